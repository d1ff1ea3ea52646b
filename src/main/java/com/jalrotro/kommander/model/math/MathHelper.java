/*
 * Float comparisons against an absolute tolerance, 1e-5 by default; a value within it counts as
 * zero.
 */
package com.jalrotro.kommander.model.math;

public class MathHelper {
    public static final float TOL = 1e-5f;

    public static boolean equals(float a, float b) {
        return isZero(a - b, TOL);
    }

    public static boolean equals(float a, float b, float tol) {
        return isZero(a - b, tol);
    }

    public static boolean isZero(float value) {
        return isZero(value, TOL);
    }

    public static boolean isZero(float value, float tol) {
        // The interval is open, so a value exactly equal to tol or -tol is not zero.
        return ((value > -tol) && (value < tol));
    }
}
