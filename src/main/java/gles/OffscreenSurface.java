package gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * A pbuffer surface of a fixed size, for GL work that needs a current context but no window.
 */
public class OffscreenSurface {

    EglContext eglContext;
    EGLSurface eglSurface;

    public OffscreenSurface(EglContext eglContext, int width, int height) {
        this.eglContext = eglContext;
        this.eglSurface = eglContext.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglContext.makeCurrent(eglSurface, eglSurface);
    }

    /**
     * Destroys the pbuffer; the object holds EGL_NO_SURFACE afterwards.
     */
    public void release() {
        eglContext.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
