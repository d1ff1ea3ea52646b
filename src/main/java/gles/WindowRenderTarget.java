package gles;

import android.view.Surface;

/**
 * A render target on a window Surface, such as one made from a TextureView's SurfaceTexture.
 */
public class WindowRenderTarget extends RenderTarget {

    private Surface surface;
    private final boolean releaseSurface;

    /**
     * With releaseSurface set, release() also releases the Surface.
     */
    public WindowRenderTarget(EglContext eglContext, Surface surface, boolean releaseSurface) {
        super(eglContext, eglContext.createWindowSurface(surface));
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    @Override
    public void release() {
        super.release();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
