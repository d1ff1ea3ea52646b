package com.jalrotro.kommander.model;

/**
 * The visible part of the media server's canvas: x, y, w, h of the view and nx, ny of the canvas
 * origin. Also posted on the EventBus for KommanderMsg_UpdateViewCanvasInfo.
 */
public class CanvasPosition {
    private float x;
    private float y;
    private float w;
    private float h;
    private float nx;
    private float ny;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public float getNx() {
        return nx;
    }

    public float getNy() {
        return ny;
    }
}
