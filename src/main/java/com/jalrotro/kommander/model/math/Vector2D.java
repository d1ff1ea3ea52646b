/*
 * Mutable 2D float vector. add, multiply, normalize and rotateBy return new instances and leave
 * the receiver unchanged, while the direction tests compare cross products against MathHelper
 * tolerances.
 */
package com.jalrotro.kommander.model.math;

/**
 * 二维向量
 */
public final class Vector2D {

    /**
     * OY轴方向
     */
    public final static Vector2D yAxis = new Vector2D(0.0f, 1.0f);

    /**
     * OX轴方向
     */
    public final static Vector2D xAxis = new Vector2D(1.0f, 0.0f);

    /**
     * 零向量
     */
    public final static Vector2D ZERO = new Vector2D(0.0f, 0.0f);

    /**
     * x and y are public and mutable, so writing to the shared yAxis, xAxis or ZERO constants
     * would change them for every user.
     */
    public float x;
    public float y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D(float x1, float y1, float x2, float y2) {
        this.x = x2 - x1;
        this.y = y2 - y1;
    }

    /**
     * 新建从a到b向量
     *
     * @param a 起点
     * @param b 终点
     */
    public Vector2D(Point2D a, Point2D b) {
        this.x = b.x - a.x;
        this.y = b.y - a.y;
    }

    public Vector2D add(Vector2D v) {
        return new Vector2D(this.x + v.x, this.y + v.y);
    }

    /**
     * 两个向量的夹角
     *
     * @return [0~2π]
     */
    public float angleTo(Vector2D other) {
        // 判断方向
        float det = this.x * other.y - this.y * other.x;
        // det is the 2D cross product; it is negative when other lies clockwise of this. E.g. with
        // this (1,0), other (0,-1) gives π/2, other (0,1) gives 2π - π/2 = 3π/2, and the same
        // direction gives 2π. A zero-length vector yields NaN.
        if (det < 0) {
            return (float) Math.acos(this.dotProduct(other) / this.length() / other.length());
        } else {
            return (float) (2 * Math.PI - (float) Math.acos(this.dotProduct(other) / this.length() / other.length()));
        }
    }

    public float dotProduct(Vector2D p) {
        return (x * p.x + y * p.y);
    }

    /**
     * 判断与其它向量在同一直线上
     */
    public boolean isParallelDirTo(Vector2D other) {
        return isParallelDirTo(other, MathHelper.TOL);
    }

    /**
     * 判断与其它向量在同一直线上
     */
    public boolean isParallelDirTo(Vector2D other, float tol) {
        // The cross terms are compared with an absolute tolerance that is not scaled by length,
        // and opposite vectors pass too: (1,0) and (-1,0) give 0 and 0.
        return MathHelper.equals(other.x * this.y, other.y * this.x, tol);
    }

    public boolean isParallelTo(Vector2D other) {
        return isParallelTo(other, MathHelper.TOL);
    }

    /**
     * 不区分向量方向
     */
    public boolean isParallelTo(Vector2D other, float tol) {
        return MathHelper.equals(other.x * this.y, other.y * this.x, tol) ||
                MathHelper.equals(-other.x * this.y, -other.y * this.x, tol);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public Vector2D multiply(float f) {
        Vector2D res = new Vector2D();
        res.x = x * f;
        res.y = y * f;
        return res;
    }

    /**
     * 单位向量
     */
    public Vector2D normalize() {
        Vector2D res = new Vector2D();
        float ml = this.length();
        // A length below TOL returns (0,0) instead of dividing by almost zero.
        if (!MathHelper.isZero(ml)) {
            res.x = x / ml;
            res.y = y / ml;
        }
        return res;
    }

    /**
     * 绕原点旋转所得到的新向量
     *
     * @param angle 逆时针为正方向
     */
    public Vector2D rotateBy(float angle) {
        // angle is in radians; e.g. (1,0) rotated by π/2 gives about (0,1).
        Vector2D res = new Vector2D();
        res.x = (float) (x * Math.cos(angle) - y * Math.sin(angle));
        res.y = (float) (x * Math.sin(angle) + y * Math.cos(angle));
        return res;
    }
}
