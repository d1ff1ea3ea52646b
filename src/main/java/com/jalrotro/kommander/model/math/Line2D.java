/*
 * Segment or vector from a start point to an end point, with helpers for the midpoint, the
 * direction vector and the projection of a point onto its line.
 */
package com.jalrotro.kommander.model.math;

/**
 * 线段和向量
 */
public class Line2D {
    private Point2D start;
    private Point2D end;

    public Line2D(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
    }

    public Line2D(Point2D start, Vector2D vector) {
        this.start = start;
        this.end = start.add(vector);
    }

    public Point2D endPoint() {
        return end;
    }

    /**
     * Projects point onto the unbounded line through start, writes the foot into closePoint and
     * returns distanceTo of that foot. E.g. start (0,0), end (2,0) and point (5,1) give foot
     * (5,0), beyond end. If start equals end, the foot is start.
     */
    public float getClosePoint(Point2D point, Point2D closePoint) {
        Vector2D n = vector().normalize();
        Vector2D closeVector = n.multiply(new Vector2D(start, point).dotProduct(n));
        Point2D closePos = start.add(closeVector);
        closePoint.x = closePos.x;
        closePoint.y = closePos.y;
        return point.distanceTo(closePoint);
    }

    public Point2D midPoint() {
        return new Point2D((start.x + end.x) / 2.0f, (start.y + end.y) / 2.0f);
    }

    public void set(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
    }

    public Point2D startPoint() {
        return start;
    }

    public Vector2D vector() {
        // 向量为从起点指向终点
        return new Vector2D(start, end);
    }

}
