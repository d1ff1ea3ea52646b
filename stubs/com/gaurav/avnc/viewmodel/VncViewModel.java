// Stand-in for the VNC client's session view model (com.gaurav.avnc, not served): holds the profile and the viewer state the app reads and writes.
package com.gaurav.avnc.viewmodel;

import android.graphics.RectF;

import androidx.lifecycle.ViewModel;

import com.gaurav.avnc.model.ServerProfile;

public class VncViewModel extends ViewModel {
    private ServerProfile profile;
    private final Prefs prefs = new Prefs();
    private final FrameState frameState = new FrameState();
    private final ViewerState viewerState = new ViewerState();
    private RectF safeArea = new RectF();

    public ServerProfile getProfile() {
        return profile;
    }

    public void setProfile(ServerProfile profile) {
        this.profile = profile;
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public FrameState getFrameState() {
        return frameState;
    }

    public ViewerState getViewerState() {
        return viewerState;
    }

    public RectF getSafeArea() {
        return safeArea;
    }

    public void setSafeArea(RectF safeArea) {
        this.safeArea = safeArea;
    }

    /** The real view model redraws the remote frame here; this one has none to draw. */
    public void onLayoutUpdated() {
    }

    public static class Prefs {
        private final Viewer viewer = new Viewer();

        public Viewer getViewer() {
            return viewer;
        }
    }

    public static class Viewer {
        private boolean fullscreen = true;

        public boolean getFullscreen() {
            return fullscreen;
        }
    }

    public static class FrameState {
        private int windowWidth;

        public void setWindowSize(int width, int height) {
            windowWidth = width;
        }

        /** The real frame state scales the remote screen to the viewport; this one shows none. */
        public void setViewportSize(int width, int height) {
        }

        public int getWindowWidth() {
            return windowWidth;
        }
    }

    public static class ViewerState {
        private boolean fullscreen;

        public boolean isFullscreen() {
            return fullscreen;
        }
    }
}
