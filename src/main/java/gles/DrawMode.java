package gles;

import android.opengl.Matrix;

/**
 * Matrices passed as a draw's model-view-projection matrix.
 */
public class DrawMode {

    /**
     * Draws vertices as given, in normalized device coordinates. Read-only by convention.
     */
    public static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private DrawMode() {
    }
}
