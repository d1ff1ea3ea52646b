/*
 * Mutable integer rectangle stored as origin plus size. Equality covers all four fields, the hit
 * test counts only the strict interior, and toRect produces an Android Rect whose right and bottom
 * edges are origin plus size.
 */
package app.model;

import android.graphics.Rect;

import java.util.Objects;

public class Bounds implements Cloneable {
    public int height;
    public int posX;
    public int posY;
    public int width;

    public Bounds() {
    }

    public Bounds(int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Copy constructor; the argument must be non-null, and because every field is an int the copy
     * shares nothing with it.
     */
    public Bounds(Bounds bounds) {
        this(bounds.posX, bounds.posY, bounds.width, bounds.height);
    }

    /**
     * Copies field by field through Object.clone; the checked exception cannot occur because the
     * class implements Cloneable.
     */
    public Bounds clone() {
        try {
            return (Bounds) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Edges are excluded: for posX 10 and width 100, only 10 < x < 110 passes, so a point exactly
     * on any border returns false.
     */
    public boolean contains(float x, float y) {
        int left = this.posX;
        if (x <= left || x >= left + this.width) {
            return false;
        }
        int top = this.posY;
        return y > ((float) top) && y < ((float) (top + this.height));
    }

    public Rect toRect() {
        int left = this.posX;
        int top = this.posY;
        return new Rect(left, top, this.width + left, this.height + top);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Bounds other = (Bounds) obj;
        if (this.posX == other.posX && this.posY == other.posY && this.width == other.width && this.height == other.height) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(this.posX), Integer.valueOf(this.posY), Integer.valueOf(this.width), Integer.valueOf(this.height)});
    }

    public String toString() {
        return "Bound{x=" + this.posX + ", y=" + this.posY + ", w=" + this.width + ", h=" + this.height + '}';
    }
}
