/*
 * Resolves an RTSP address for an ONVIF camera found through the device registry and publishes it
 * in rtspUrl. loadData looks the device up, asks OnvifService for the camera at its network
 * address, then loads the camera's media profiles. The device's video server credentials are
 * inserted into the first profile's RTSP URL. Both the success and error callbacks call
 * resetInProgress so that the base retry can run again.
 */
package com.jalrotro.kommander.activity.model;

import app.helper.DeviceRegistry;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KommanderError;

import java.util.ArrayList;

import onvif.MediaProfile;
import onvif.OnvifDevice;
import onvif.OnvifService;

public class IpCamViewModel extends BaseModel {
    /**
     * Holds either the first profile's URL with credentials embedded, or a packaged
     * android.resource URI when the camera reports no creation value.
     */
    public MutableLiveData<String> rtspUrl = new MutableLiveData<>();
    private OnvifDevice camera;

    public IpCamViewModel(Application application) {
        super(application);
    }

    @Override
    protected void loadData() {
        //根据设备id从注册器中获取设备网络信息
        KapolloDevice device = DeviceRegistry.getDevice(getDeviceId());
        // With no registered device, the not-configured state is shown, which BaseModel does not
        // offer a retry for.
        if (device == null) {
            this.showDeviceNotConfigured();
            this.resetInProgress();
            return;
        }
        this.showLoadingState();
        // take(1) keeps only the first camera the service emits.
        OnvifService.fetchProfiles(device.getNetAddr())
                .take(1L)
                .subscribe((OnvifDevice camera) -> {
                    // When getCreated is null, a resource URI inside this package is published in
                    // place of a camera stream, and the error view is hidden.
                    if (camera.getCreated() == null) {
                        this.rtspUrl.setValue("android.resource://" + context.getPackageName() + "/2131820550");
                        resetInProgress();
                        clearLoadState(); //无错误
                        return;
                    }
                    // The credentials are copied onto the camera before fetchProfiles, because
                    // onOnvifProfiles reads them back through getUsername and getNonce.
                    camera.setUsername(device.getVideoServerUserName());
                    camera.setNonce(device.getVideoServerPassword());
                    this.fetchProfiles(camera);
                    this.camera = camera;
                }, error -> {
                    this.resetInProgress();
                    this.showErrorText("Device not found,please make sure the device is online");
                }, () -> {
                });
    }

    /**
     * The loaded device supplies the profiles; the original camera object is passed along for its
     * credentials.
     */
    private void fetchProfiles(OnvifDevice camera) {
        OnvifService.loadDevice(camera).subscribe((OnvifDevice cm) -> onOnvifProfiles(camera, cm), this::onOnvifError);
    }

    private void onOnvifProfiles(OnvifDevice camera, OnvifDevice data) {
        ArrayList<MediaProfile> profiles = data.getProfiles();
        this.resetInProgress();

        if (!profiles.isEmpty()) {
            String rtsp = profiles.get(0).getRtspUrl();
            int idx = rtsp.indexOf("//") + 2;
            rtspUrl.setValue(rtsp.substring(0, idx) + Uri.encode(camera.getUsername()) + ":" + Uri.encode(camera.getNonce()) + "@" + rtsp.substring(idx));
            this.clearLoadState();
        } else {
            this.showErrorText("Cannot find  onvif profiles");
            this.resetInProgress();
        }
    }

    /**
     * Shows the text produced by KommanderError.valueOf for the failure.
     */
    private void onOnvifError(Throwable error) {
        this.resetInProgress();
        this.showErrorText(KommanderError.valueOf(error));
    }
}
