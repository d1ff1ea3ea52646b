/*
 * Shows a live stream from an ONVIF camera picked by the current function tab, and sends pan, tilt
 * and zoom steps to it. Selecting a tab cancels any pending load and looks the device up in
 * DeviceRegistry. It then reuses an OnvifDevice cached on that device, or discovers one by network
 * address. fetchProfiles loads the camera's profiles, and the first one is played with the
 * device's stored user name and password put into its RTSP address. Rx callbacks bound to the
 * view's lifetime report results, and the error layout shows the loading text until playback
 * starts.
 */
package com.jalrotro.kommander.activity.zk;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.helper.DeviceRegistry;

import butterknife.BindView;

import com.trello.rxlifecycle3.android.FragmentEvent;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KommanderError;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import onvif.MediaProfile;
import onvif.OnvifDevice;
import onvif.OnvifService;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import logging.Logger;

public class IpcamFragment extends BaseFragment implements FunctionTabCallback {
    FunctionTab functionTab;
    @BindView(R.id.video_player)
    CustomerVideoPlayer player;
    @BindView(R.id.layout_error)
    View layoutError;
    @BindView(R.id.error_info)
    TextView errorInfoView;

    /**
     * Resolved camera for the shown tab. It is null while loading and after a tab switch, and
     * relativeMove ignores clicks until it is set.
     */
    OnvifDevice camera;
    // The load of the shown tab, disposed when another tab is selected.
    Disposable pendingLoad;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_ipcam;
    }

    @Override
    public void initViews() {
        // functionTab was set by newInstance before any view existed, so the first tab is loaded
        // as soon as the views are bound.
        onTabSelected(functionTab);
    }


    /**
     * Failed moves are only logged; the screen shows nothing for them.
     */
    private static void onMoveError(Throwable throwable) {
        Logger.log(throwable);
    }

    private static void onMoveDone(Boolean ok) {
    }

    private void onCameraError(Throwable throwable) {
        showError(KommanderError.valueOf(throwable));
    }

    /**
     * Runs when discovery completes. Because take(1) completes right after the first camera, this
     * shows the message only when the stream ended without producing one.
     */
    private void onCameraMissing() {
        if (camera == null) {
            showError("Device not found,please make sure the device is online");
        }
    }

    /**
     * Storing the camera on kapolloDevice.object lets the next selection of the same device take
     * the cached branch in onTabSelected. Credentials are copied before fetchProfiles because
     * startStream reads them from the camera.
     */
    private void onCameraReady(KapolloDevice kapolloDevice, OnvifDevice camera) {
        this.camera = camera;
        kapolloDevice.object = camera;
        camera.setUsername(kapolloDevice.getVideoServerUserName());
        camera.setNonce(kapolloDevice.getVideoServerPassword());
        fetchProfiles();
    }

    @Override
    public void onTabSelected(FunctionTab functionTab) {
        // Cancels the previous tab's discovery or profile load so its late result cannot start a
        // stream for the wrong camera.
        if (pendingLoad != null && !pendingLoad.isDisposed()) {
            pendingLoad.dispose();
        }
        this.onTabUpdated(functionTab);
        // Clearing camera and releasing the player first makes move buttons inert and stops the
        // old stream, including when the lookup below fails.
        this.camera = null;
        player.release();
        player.setVisibility(View.INVISIBLE);
        KapolloDevice kapolloDevice = DeviceRegistry.getDevice(functionTab.getDevGuid());
        if (kapolloDevice == null) {
            showErrorRes(R.string.error_device_not_config);
            return;
        }

        // Player errors are only logged; returning true reports them as handled to the player.
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Logger.log(what, extra);
                return true;
            }
        });
        // The error layout shows the loading text until onProfilesLoaded hides it or an error
        // message replaces it.
        showErrorRes(R.string.loading);
        Object cachedDevice = kapolloDevice.object;
        if (cachedDevice instanceof OnvifDevice) {
            this.camera = (OnvifDevice) cachedDevice;
            fetchProfiles();
        } else {
            // Discovers the camera by the device's network address. The stream ends when the view
            // is destroyed, and it takes at most one camera.
            pendingLoad = OnvifService.fetchProfiles(kapolloDevice.getNetAddr())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .take(1L)
                    .subscribe(it -> onCameraReady(kapolloDevice, it), this::onCameraError, this::onCameraMissing);
        }
    }

    private void onProfilesLoaded(OnvifDevice camera) {
        ArrayList<MediaProfile> profiles = camera.getProfiles();
        Logger.log(profiles);
        // Only the first profile is played; an empty list shows a message instead.
        if (!profiles.isEmpty()) {
            MediaProfile profile = profiles.get(0);
            // 开始播放
            startStream(profile.getToken(), profile.getRtspUrl());
            layoutError.setVisibility(View.GONE);
        } else {
            showError("Cannot find  onvif profiles");
        }
    }

    private void onProfilesError(Throwable throwable) {
        Logger.log(throwable);
        showError(KommanderError.valueOf(throwable));
    }

    /**
     * Returns early when isViewAttached reports false, so async callbacks that arrive without a
     * view do nothing.
     */
    public void showErrorRes(int resId) {
        if (!isViewAttached()) {
            return;
        }
        layoutError.setVisibility(View.VISIBLE);
        errorInfoView.setText(resId);
    }

    public void showError(String message) {
        if (!isViewAttached()) {
            return;
        }
        layoutError.setVisibility(View.VISIBLE);
        errorInfoView.setText(message);
    }

    @Override
    public void onTabUpdated(FunctionTab functionTab) {
        this.functionTab = functionTab;
    }

    /**
     * Each click sends one relative step of 0.05 on a single axis: top and bottom change Y by
     * -0.05 and +0.05, left and right change X by +0.05 and -0.05, zoom in and out change Z by
     * -0.05 and +0.05.
     */
    @OnClick({R.id.btn_left, R.id.btn_right, R.id.btn_top, R.id.btn_bottom, R.id.btn_zoom_in, R.id.btn_zoom_out})
    void relativeMove(View view) {
        if (camera == null) {
            return;
        }
        float X = 0f, Y = 0f, Z = 0f;
        int id = view.getId();
        switch (id) {
            case R.id.btn_top:
                Y = -0.05f;
                break;
            case R.id.btn_bottom:
                Y = 0.05f;
                break;
            case R.id.btn_left:
                X = 0.05f;
                break;
            case R.id.btn_right:
                X = -0.05f;
                break;
            case R.id.btn_zoom_in:
                Z = -0.05f;
                break;
            case R.id.btn_zoom_out:
                Z = 0.05f;
                break;
        }
        OnvifService.moveRelative(camera, X, Y, Z)
                .subscribe(IpcamFragment::onMoveDone, IpcamFragment::onMoveError);

    }

    // 开始播放
    private void startStream(String token, String rtspUrl) {
        // credentials go right after the "scheme://" part
        int prefix = rtspUrl.indexOf("//") + 2;
        String head = rtspUrl.substring(0, prefix);
        String user = Uri.encode(camera.getUsername());
        String pass = Uri.encode(camera.getNonce());
        String tail = rtspUrl.substring(prefix);
        String url = head + user + ":" + pass + "@" + tail;
        // The player is made visible and any current playback stopped before the new path is set.
        player.setVisibility(View.VISIBLE);
        player.stopPlayback();
        player.setVideoPath(url);
    }

    // 查询profiles列表
    private void fetchProfiles() {
        // Reassigning pendingLoad lets the next tab selection cancel this profile load as well.
        pendingLoad = OnvifService.loadDevice(this.camera)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onProfilesLoaded, this::onProfilesError);
    }

    /**
     * Uses onTabUpdated only to store the tab; loading waits for initViews, since the views are
     * not bound yet.
     */
    public static IpcamFragment newInstance(FunctionTab functionTab) {
        IpcamFragment fragment = new IpcamFragment();
        fragment.onTabUpdated(functionTab);
        return fragment;
    }
}
