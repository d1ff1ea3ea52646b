package com.jalrotro.kommander.model.math;

/**
 * 二维点
 */
public final class Point2D {
    public float x;
    public float y;

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 点沿向量平移得到的新点
     */
    public Point2D add(Vector2D v) {
        return new Point2D(this.x + v.x, this.y + v.y);
    }

    public float distanceTo(Point2D other) {
        return distance(x, y, other.x, other.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
