package com.jalrotro.kommander.model;

import android.graphics.RectF;

import com.jalrotro.kommander.model.math.Vector2D;

/**
 * A rectangle on the canvas given by its four corners (left-top, right-top, left-bottom,
 * right-bottom), so it may be rotated. The x axis runs from lt to rt, the y axis from lt to lb.
 */
public class PointRect {
    public float lt_x;
    public float lt_y;
    public float rt_x;
    public float rt_y;
    public float lb_x;
    public float lb_y;
    public float rb_x;
    public float rb_y;

    public PointRect() {
    }

    public PointRect(PointRect other) {
        this.lt_x = other.lt_x;
        this.lt_y = other.lt_y;
        this.rt_x = other.rt_x;
        this.rt_y = other.rt_y;
        this.lb_x = other.lb_x;
        this.lb_y = other.lb_y;
        this.rb_x = other.rb_x;
        this.rb_y = other.rb_y;
    }

    /**
     * Unit vector from lt to rt.
     */
    public Vector2D xAxis() {
        return new Vector2D(lt_x, lt_y, rt_x, rt_y).normalize();
    }

    /**
     * Unit vector from lt to lb.
     */
    public Vector2D yAxis() {
        return new Vector2D(lt_x, lt_y, lb_x, lb_y).normalize();
    }

    /**
     * Unit vector from the bottom edge toward the top edge, where the rotate handle sits.
     */
    public Vector2D getRotateVector() {
        return new Vector2D(lb_x, lb_y, lt_x, lt_y).normalize();
    }

    public float getWidth() {
        return new Vector2D(lt_x, lt_y, rt_x, rt_y).length();
    }

    public float getHeight() {
        return new Vector2D(lt_x, lt_y, lb_x, lb_y).length();
    }

    /**
     * True when (x, y) lies inside the (possibly rotated) rectangle.
     */
    public boolean contains(float x, float y) {
        Vector2D v = new Vector2D(lt_x, lt_y, x, y);
        float px = v.dotProduct(xAxis());
        float py = v.dotProduct(yAxis());
        return px >= 0 && px <= getWidth() && py >= 0 && py <= getHeight();
    }

    /**
     * Axis-aligned bounds of the four corners.
     */
    public RectF rect() {
        float left = Math.min(Math.min(lt_x, rt_x), Math.min(lb_x, rb_x));
        float top = Math.min(Math.min(lt_y, rt_y), Math.min(lb_y, rb_y));
        float right = Math.max(Math.max(lt_x, rt_x), Math.max(lb_x, rb_x));
        float bottom = Math.max(Math.max(lt_y, rt_y), Math.max(lb_y, rb_y));
        return new RectF(left, top, right, bottom);
    }
}
