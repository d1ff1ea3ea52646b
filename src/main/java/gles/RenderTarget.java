package gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL surface that frames are drawn into and then shown with swapBuffers.
 */
public abstract class RenderTarget {

    protected EglContext eglContext;
    protected EGLSurface eglSurface;

    protected RenderTarget(EglContext eglContext, EGLSurface eglSurface) {
        this.eglContext = eglContext;
        this.eglSurface = eglSurface;
    }

    /**
     * Makes the context current drawing into this target and reading from readFrom. Throws if EGL
     * refuses, for example once the window behind this target is gone.
     */
    public void makeCurrent(OffscreenSurface readFrom) {
        eglContext.makeCurrent(eglSurface, readFrom.eglSurface);
    }

    public void swapBuffers() {
        eglContext.swapBuffers(eglSurface);
    }

    public void release() {
        eglContext.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
