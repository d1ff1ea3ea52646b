package gles;

import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A quad covering the whole viewport, textured with one region of the video. The video is seen as
 * a canvas of cells (canvasWidth x canvasHeight); the region is a rectangle of those cells,
 * optionally narrowed to a fraction of it.
 */
public class VideoTransform {

    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int TEX_COORDS_PER_VERTEX = 2;

    /**
     * Triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {
        -1f, -1f,
        1f, -1f,
        -1f, 1f,
        1f, 1f,
    };

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;

    public VideoTransform() {
        vertexBuffer = createFloatBuffer(VERTICES.length);
        vertexBuffer.put(VERTICES).position(0);
        texCoordBuffer = createFloatBuffer(VERTICES.length / COORDS_PER_VERTEX * TEX_COORDS_PER_VERTEX);
        // The whole frame until a region is set.
        setTexCoords(0f, 0f, 1f, 1f);
    }

    /**
     * Shows the cells of rect out of a canvasWidth x canvasHeight canvas; crop, when not null,
     * narrows that to a part of it given as 0..1 fractions of the rect (left, top, right, bottom,
     * top down).
     */
    public void setCroppedRegion(Rect rect, float canvasHeight, float canvasWidth, RectF crop) {
        float left = rect.left / canvasWidth;
        float right = rect.right / canvasWidth;
        float top = rect.top / canvasHeight;
        float bottom = rect.bottom / canvasHeight;
        if (crop != null) {
            float w = right - left;
            float h = bottom - top;
            right = left + w * crop.right;
            left = left + w * crop.left;
            bottom = top + h * crop.bottom;
            top = top + h * crop.top;
        }
        setTexCoords(left, top, right, bottom);
    }

    /**
     * Shows the cells of rect out of a canvasWidth x canvasHeight canvas, uncropped.
     */
    public void setRegion(Rect rect, float canvasHeight, float canvasWidth) {
        setCroppedRegion(rect, canvasHeight, canvasWidth, null);
    }

    /**
     * Takes image fractions measured from the top and writes GL texture coordinates, whose v runs
     * from the bottom, one pair per vertex in VERTICES order.
     */
    private void setTexCoords(float left, float top, float right, float bottom) {
        float[] coords = {
            left, 1f - bottom,
            right, 1f - bottom,
            left, 1f - top,
            right, 1f - top,
        };
        texCoordBuffer.clear();
        texCoordBuffer.put(coords).position(0);
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
    }

    public int getVertexCount() {
        return VERTICES.length / COORDS_PER_VERTEX;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    /**
     * Bytes from one vertex to the next.
     */
    public int getVertexStride() {
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    /**
     * Bytes from one texture coordinate pair to the next.
     */
    public int getTexCoordStride() {
        return TEX_COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    private static FloatBuffer createFloatBuffer(int floats) {
        return ByteBuffer.allocateDirect(floats * SIZEOF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
