/*
 * Connects to a device's command socket and loads its project into LiveData fields: program files,
 * media libraries, screens, monitors, volume, mute, black screen and schedules. It keeps those
 * fields current from server pushes delivered over EventBus. loadData calls reconnect, which
 * reuses an open socket or opens a new one; onServerConnected then calls loadProject. The
 * project-info reply fills the fields and ends the in-progress load. KommanderAction events are
 * dispatched by action name on the main thread. clearData closes the socket and nulls the state,
 * both when the model is cleared and after a reported remote disconnect.
 */
package com.jalrotro.kommander.activity.model;

import app.resources.styleable.DisplayConfig;
import app.helper.DeviceRegistry;
import app.helper.JsonUtils;
import app.helper.MaybeValue;
import app.command.DeviceSocket;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.Monitor;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.Schedule;
import com.jalrotro.kommander.model.action.KommanderUpdateProgFileAction;
import com.jalrotro.kommander.widget.SeekbarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import livedata.DefaultLiveData;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import event.ConnectionEvent;

import io.reactivex.Observable;

import logging.Logger;
import org.greenrobot.eventbus.Subscribe;

public class KommmanderViewModel extends BaseModel {

    /**
     * Set in onServerConnected. Most requests below call connection.getValue() directly, so they
     * may only run after a connection exists.
     */
    public final MutableLiveData<DeviceSocket> connection = new MutableLiveData<>();

    public final MutableLiveData<KServer> server = new MutableLiveData<>();

    public final MutableLiveData<List<Schedule>> schedules = new MutableLiveData<>();

    public final MutableLiveData<List<MediaLib>> mediaLibs = new MutableLiveData<>();

    public final MutableLiveData<List<ProgramFile>> programFiles = new MutableLiveData<>();

    public final MutableLiveData<List<ProgramFile>> screens = new MutableLiveData<>();

    public final MutableLiveData<Boolean> realMode = new DefaultLiveData<>(false);

    public final MutableLiveData<Boolean> mute = new DefaultLiveData<>(false);

    public final MutableLiveData<Integer> volume = new DefaultLiveData<>(0);

    /**
     * 1 means the black screen is on, 0 means it is off, and -1 means it is switching, as set in
     * applyProjectInfo and onKommanderAction.
     */
    public final MutableLiveData<Integer> blackScreen = new DefaultLiveData<>(0);

    public final MutableLiveData<String> outputPlanId = new DefaultLiveData<>();

    public final MutableLiveData<ProgramFile> selectedFile = new MutableLiveData<>();

    public final MutableLiveData<CanvasPosition> canvasPosition = new MutableLiveData<>();

    /**
     * A single SeekInfo instance is shared: updates mutate it and set it again so that observers
     * are notified.
     */
    private final MutableLiveData<SeekbarView.SeekInfo> seekbarState = new MutableLiveData<>(new SeekbarView.SeekInfo());

    public final MutableLiveData<Boolean> previewEnabled = new MutableLiveData<>(false);

    public final MutableLiveData<Boolean> screenshotResult = new MutableLiveData<>();

    public final MutableLiveData<List<Monitor>> monitors = new MutableLiveData<>();


    public KommmanderViewModel(Application application) {
        super(application);
    }

    /**
     * reset is passed through to DeviceSocket.connectDefault; it is true only when a retry on
     * standbyState reaches reconnect through handleReloadError.
     */
    private void reconnect(boolean reset) {
        //设置加载状态为加载中
        this.showLoadingState();

        KapolloDevice dev = DeviceRegistry.getDevice(getDeviceId());
        if (dev == null) {
            this.showDeviceNotConfigured();
            this.resetInProgress();
            return;
        }

        DeviceSocket conn = connection.getValue();
        // With a socket already open, server is set to its own value so observers are notified
        // again, and the project is reloaded without reconnecting.
        if (conn != null && conn.isOpen()) {
            Logger.log("刷新", conn, conn.isOffline(), conn.isOpen(), conn.isClosed(), conn.getReadyState());
            server.setValue(server.getValue());
            this.loadProject();
        } else {
            // The numeric arguments are passed as given; success goes to onServerConnected and
            // failure goes to onConnectFailed.
            DeviceSocket.connectDefault(dev.getNetAddr(), 1702, dev.getVideoServerUserName(), dev.getVideoServerPassword(), 2, context, reset).subscribe(this::onServerConnected, this::onConnectFailed);
        }
    }

    private void onConnectFailed(Throwable error) {
        // A KommanderError with code 3 shows standbyState, whose retry reconnects with reset;
        // every other failure shows the connect-failed message.
        if (error instanceof KommanderError && ((KommanderError) error).code == 3) {
            this.loadState.setValue(BaseModel.LoadError.standbyState);
        } else {
            this.showErrorRes(R.string.error_connect_failed_refresh);
        }
        this.resetInProgress();
    }


    private void onServerConnected(MaybeValue data) {
        // The connection is stored before cleared is checked, so a socket that arrives after
        // clearing is closed instead of being kept open.
        connection.setValue((DeviceSocket) ((KServer) data.get()).getObj());
        if (this.cleared) {
            DeviceSocket socket = connection.getValue();
            if (socket != null) {
                socket.close();
            }
        } else {
            server.setValue((KServer) data.get());
            this.loadProject();
        }
    }

    /**
     * 读取工程信息
     */
    public void loadProject() {
        // Needs a non-null connection. Setting connection to its own value notifies observers. The
        // project and schedule requests run side by side, and only the project-info reply or its
        // error ends the in-progress load.
        Logger.log(connection.getValue(), connection.getValue().isOpen());
        connection.setValue(connection.getValue());
        connection.getValue().loadProjectInfo().subscribe(it -> applyProjectInfo(it), error -> onProjectInfoError(error));
        // Schedule load failures are ignored, so the project still loads without schedules.
        connection.getValue().requestAsyncType(KommanderMsg.getSchedules(), new TypeToken<List<Schedule>>() {
        }.getType()).subscribe(it -> onSchedulesLoaded(it), error -> ignoreSchedulesError(error));
    }


    private void onSchedulesLoaded(MaybeValue data) {
        applySchedules((List<Schedule>) data.get());
    }

    private static void ignoreSchedulesError(Throwable error) {
    }


    /**
     * A null or empty list publishes null. Otherwise filtering and sorting run on the io scheduler
     * and the result is set on the main thread.
     */
    public void applySchedules(List<Schedule> data) {
        if (data != null && !data.isEmpty()) {
            LocalTime now = LocalTime.now();
            Observable.<List<Schedule>>create(e -> {
                List<Schedule> newSchedules = filterSchedules(data);
                e.onNext(newSchedules);
                e.onComplete();
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(it -> setSchedules(it), error -> logError(error));
        } else {
            schedules.setValue(null);
        }
    }

    /**
     * 过滤掉不合适的计划
     */
    private List<Schedule> filterSchedules(List<Schedule> data) {
        // getDayOfWeek is used as an index from 0 to 6 into dayOfWeekArray.
        LocalDate today = LocalDate.now();
        int dayOfWeek = today.getDayOfWeek();
        long todayLong = today.toEpochDay();

        List<Schedule> filteredSchedules = new ArrayList<>();
        // Index 0 maps to bit 0b1000000 (64) and index n maps to 1 << (n-1). For example, with
        // dayOfWeek 3 the bit is 4, so a schedule with specifiedWeek 5 (0b101) passes because 5 &
        // 4 = 4.
        int[] dayOfWeekArray = {0b1000000, 0b1, 0b10, 0b100, 0b1000, 0b10000, 0b100000};

        long start, end;
        for (Schedule it : data) {
            // Without a date limit, start and end stay 0 and are never compared.
            if (it.isbHaveDateLimite()) {
                start = it.getStartDate().toEpochDay();
                end = it.getEndDate().toEpochDay();
            } else {
                start = end = 0L;
            }

            // With a week limit, a schedule is kept only if today's bit is set and, when it also
            // has a date limit, today lies in the inclusive range start..end; without a week limit
            // only the date range is checked.
            if (it.isbHaveWeekLimite()) {
                if ((it.getSpecifiedWeek() & dayOfWeekArray[dayOfWeek]) == 0
                        //可能有日期限制
                        || (it.isbHaveDateLimite() && (todayLong < start || todayLong > end))
                ) {
                    continue;
                }
            } else if (it.isbHaveDateLimite() && (todayLong < start || todayLong > end)) {
                continue;
            }
            filteredSchedules.add(it);
        }
        // Kept schedules are ordered by exectime ascending, using its compareTo.
        Collections.sort(filteredSchedules, KommmanderViewModel::compareExecTime);
        return filteredSchedules;
    }

    /**
     * 比较计划的执行时间-组件回调
     */
    private static int compareExecTime(Schedule a, Schedule b) {
        return a.getExectime().compareTo(b.getExectime());
    }

    /**
     * 设置计划列表-组件回调
     */
    private void setSchedules(List<Schedule> it) {
        schedules.setValue(it);
    }

    private static void logError(Throwable error) {
        Logger.log(error);
    }

    private void onProjectInfoError(Throwable error) {
        this.showErrorText(KommanderError.valueOf(error));
        this.resetInProgress();
    }


    /**
     * 应用项目属性
     */
    private void applyProjectInfo(ProjectInfo it) {
        // selectFile runs after programFiles is set because it searches that list for the selected
        // id.
        mediaLibs.setValue(it.getMediaLibs());
        blackScreen.setValue(it.isBlackScreen() ? 1 : 0);
        mute.setValue(it.isMute());
        volume.setValue(it.getVolume());
        canvasPosition.setValue(it.getCanvasPosition());
        programFiles.setValue(it.getProgramFiles());
        screens.setValue(it.getScreens());
        monitors.setValue(it.getMonitors());
        realMode.setValue(it.isRealMode());
        outputPlanId.setValue(it.getOutPutingPrePlanId());
        selectFile(it.getSelectFile());

        // Ends the load started by loadData and hides the error view.
        this.resetInProgress();
        this.clearLoadState();
    }

    /**
     * bToServer is false for local updates, such as onProgramPositionChanged, which are not sent
     * back. A null item sends an empty id, and the reply and errors are ignored.
     */
    public void selectProgramFile(ProgramFile item, boolean bToServer) {
        selectedFile.setValue(item);
        if (bToServer) {
            this.connection.getValue().requestAsyncClass(KommanderMsg.setSelectFile(item == null ? "" : item.getId()), Object.class)
                    .subscribe(d -> onSelectFileSet(d), e -> ignoreSelectFileError(e));
        }
    }

    private static void ignoreSelectFileError(Throwable e) {
    }

    private static void onSelectFileSet(MaybeValue d) {
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    protected void loadData() {
        this.reconnect(false);
    }

    @Override
    protected boolean handleReloadError(LoadError error) {
        // A retry on standbyState reconnects with reset true instead of running the plain reload.
        if (error == BaseModel.LoadError.standbyState) {
            this.reconnect(true);
            return true;
        }
        return super.handleReloadError(error);
    }

    /**
     * The seekbar is rebound on every seekbarState change, and each new selection triggers a
     * play-state request.
     */
    public void attachSeekbar(SeekbarView seekbar, LifecycleOwner lifecycle) {
        seekbar.setCurrentFile(getDeviceId());
        this.seekbarState.observe(lifecycle, it -> this.updateSeekbar(seekbar, it));
        this.selectedFile.observe(lifecycle, it -> this.refreshPlayState(it));
    }

    /**
     * 刷新播放状态
     */
    private void refreshPlayState(ProgramFile it) {
        // A null selection only clears name on the shared SeekInfo. Otherwise the file's play
        // state is requested, and failures are ignored.
        SeekbarView.SeekInfo info = seekbarState.getValue();
        if (it == null) {
            info.name = null;
            this.seekbarState.setValue(info);
            return;
        }
        this.connection.getValue().requestAsyncClass(KommanderMsg.getFilePlayState(it.getId()), JSONObject.class).subscribe(data -> applyPlayState(info, it, data), KommmanderViewModel::ignoreError);
    }

    /**
     * 加载进度条状态
     */
    private void applyPlayState(SeekbarView.SeekInfo info, ProgramFile file, MaybeValue data) throws JSONException {
        // getInt throws JSONException when a key is missing; RxJava then routes that to
        // ignoreError. curPos goes to start, duration to end and state to length.
        JSONObject playState = (JSONObject) data.get();
        int curPos = playState.getInt("curPos");
        int duration = playState.getInt("duration");
        int state = playState.getInt("state");

        info.name = file.getId();
        info.start = curPos;
        info.end = duration;
        info.length = state;
        this.seekbarState.setValue(info);
    }

    private static void ignoreError(Throwable error) {
    }

    /**
     * 更新进度条状态
     */
    private void updateSeekbar(SeekbarView seekbar, SeekbarView.SeekInfo info) {
        // Passes the current connection and the SeekInfo fields to the seekbar on every update.
        seekbar.bindFile(this.connection.getValue(), info.name, info.start, info.end, info.length);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which setValue requires; action names not
     * listed below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction action) {
        switch (action.action) {
            case "KommanderMsg_Volume": {
                // Volume 0 sets mute to true, and any other volume sets it to false.
                volume.setValue(action.data.optInt("volume"));
                mute.setValue(volume.getValue() == 0);
                break;
            }
            case "KommanderMsg_Mute": {
                mute.setValue(action.data.optBoolean("mute"));
                break;
            }
            case "KommanderMsg_UpdateBlackScreen": {
                // While switching, -1 is published and the method returns; the final on or off
                // state arrives in a later message.
                if (action.data.optBoolean("blackscreenSwitching")) {
                    blackScreen.setValue(-1);
                    return;
                }

                blackScreen.setValue(action.data.optBoolean("blackscreen") ? 1 : 0);
                break;
            }
            case "KommanderMsg_DeleteProgFile": {
                // The first file with a matching id is removed in place, and the same list is set
                // again to notify observers.
                String fileId = action.data.optString("id");

                List<ProgramFile> files = programFiles.getValue();
                if (files == null) break;

                for (int i = 0; i < files.size(); i++) {
                    ProgramFile file = files.get(i);
                    if (file.getId().equals(fileId)) {
                        files.remove(i);
                        programFiles.setValue(files);
                        break;
                    }
                }
                break;
            }
            case "KommanderMsg_MediaLibsChanged": {
                // The whole media library list is fetched again; failures are ignored.
                this.connection.getValue().requestAsyncType(KommanderMsg.mediaLibs(), new TypeToken<List<MediaLib>>() {
                }.getType()).subscribe(it -> onMediaLibs(it), KommmanderViewModel::ignoreMediaLibsError);
                break;
            }
            case "KommanderMsg_UpdateMediaLibs": {
                mediaLibs.setValue((List<MediaLib>) action.data());
                break;
            }
            case "KommanderMsg_UpdateThumbnailImage": {
                if (action.data != null) {
                    updateThumbnail(action.data.optString("id"), action.data.optString("image"));
                }
                break;
            }
            case "KommanderMsg_UpdateProgFilePlayState": {
                // curPos and duration arrive as strings and are parsed, while state is read as an
                // int; the result mutates the shared SeekInfo.
                int start = Integer.parseInt(action.data.optString("curPos"));
                int end = Integer.parseInt(action.data.optString("duration"));
                int length = action.data.optInt("state");

                SeekbarView.SeekInfo info = seekbarState.getValue();
                info.name = action.data.optString("id");
                info.start = start;
                info.end = end;
                info.length = length;
                this.seekbarState.setValue(info);
                break;
            }
            //KommanderMsg_UpdateSchedule 修改计划列表
            case "KommanderMsg_UpdateSchedule": {
                // Null data2 clears the schedules. Otherwise the JSON is parsed with Gson and
                // passed through the same filtering as the initial load.
                if (action.data2 == null) {
                    this.schedules.setValue(null);
                    break;
                }
                List<Schedule> data = (List<Schedule>) JsonUtils.getGson().fromJson(action.data2.toString(), new TypeToken<List<Schedule>>() {
                }.getType());
                applySchedules(data);
                break;
            }
            case "KommanderMsg_SetBrowserUrl": {
                String id = action.data.optString("id");
                String url = action.data.optString("url");

                // Both id and url are required. Only the first media of type 4096 with a matching
                // id is changed, in place, and programFiles is not set again.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
                    break;
                }

                List<ProgramFile> files = this.programFiles.getValue();
                if (files == null) break;
                for (ProgramFile file : files) {
                    Media media = file.getMedia();
                    if (media.getType() == 4096 && id.equals(media.getId())) {
                        media.setUrl(url);
                        break;
                    }
                }
                break;
            }
            case "KommanderMsg_SetCurSelectFile": {
                selectFile(action.data.optString("id"));
                break;
            }
            case "KommanderMsg_SetPretidingMode": {
                realMode.setValue((Boolean) action.data.opt("realMode"));
                break;
            }
            case "KommanderMsg_UpdatePrePlanUsingMark": {
                outputPlanId.setValue(action.data.optString("outPutingPrePlanId"));
                break;
            }
            // The file's mute flag is changed in place; selectedFile is set again only when it is
            // the same file, so its observers see the change.
            case "KommanderMsg_SetProgFileMute": {
                List<ProgramFile> found = programFiles.getValue();
                String fileId = action.data.optString("id");
                if (found == null) break;
                for (ProgramFile file : found) {
                    if (file.getId().equals(fileId)) {
                        file.setbMute(action.data.optBoolean("bMute"));
                        if (selectedFile.getValue() != null && fileId.equals(selectedFile.getValue().getId())) {
                            selectedFile.setValue(file);
                        }
                        break;
                    }
                }
                break;
            }
            case "KommanderMsg_ScreenshotEnd": {
                boolean data = action.data.optBoolean("res");
                // postValue is used, so the result reaches observers through the main thread.
                this.screenshotResult.postValue(data);
                break;
            }
        }
    }

    /**
     * 接收到服务器发送的节目列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgFileUpdate(KommanderUpdateProgFileAction action) {
        // Replaces the whole program file list with the one the server sent.
        programFiles.setValue(action.data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgramPositionChanged(ProgramFile file) {
        // Merges the update into the matching item with update, selects it without telling the
        // server, and then sets the list again even when no item matched.
        List<ProgramFile> list = programFiles.getValue();
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            ProgramFile dst = list.get(i);
            if (dst.getId().equals(file.getId())) {
                dst.update(file);

                selectProgramFile(dst, false);
                break;
            }
        }
        programFiles.setValue(list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanvasPosition(CanvasPosition position) {
        canvasPosition.setValue(position);
    }

    private void onMediaLibs(MaybeValue v) {
        mediaLibs.setValue((List<MediaLib>) v.get());
    }

    private static void ignoreMediaLibsError(Throwable e) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(ConnectionEvent conn) {
        // Remote disconnects are handled only when debugEnabled is set, a connection exists, it is
        // not offline, and the close was not local.
        if (!DisplayConfig.debugEnabled) {
            return;
        }

        if (connection.getValue() == null) return;
        if (connection.getValue().isOffline()) return;

        if (conn.local) {
            return;
        }

        Logger.log("closed", connection.getValue());
        String tip = "";
        int discode = 0;
        // The event data is cast to JSONObject; when it is absent, discode stays 0 and deviceid
        // stays empty.
        JSONObject disreason = (JSONObject) conn.data;
        String deviceid = "";
        if (disreason != null) {
            discode = disreason.optInt("discode");
            deviceid = disreason.optString("deviceid", "");
        }
        // For example, discode 3 formats the other-device message with deviceid; any code other
        // than 0, 2 or 3 falls to the default server-break message.
        switch (discode) {
            case 2:
                tip = this.getApplication().getString(R.string.tip_server_closed);
                break;
            case 3:
                tip = this.getApplication().getString(R.string.tip_connect_break_by_other_device_s, deviceid);
                break;
            case 0:
                tip = this.getApplication().getString(R.string.tip_connect_breaked);
                break;
            default:
                tip = this.getApplication().getString(R.string.tip_break_connect_by_server);
                break;
        }
        this.showErrorText(tip);

        // clearData leaves loadState alone, so the tip stays visible after the socket is closed
        // and the state is nulled.
        this.clearData();
    }

    private void updateThumbnail(String id, String image) {
    }

    /**
     * With no program list, or no file matching the id, the selection becomes null.
     */
    private void selectFile(String id) {
        if (TextUtils.isEmpty(id)) {
            this.selectedFile.setValue(null);
        }

        List<ProgramFile> files = programFiles.getValue();
        if (files == null) {
            this.selectedFile.setValue(null);
            return;
        }
        for (ProgramFile file : files) {
            if (file.getId().equals(id)) {
                this.selectedFile.setValue(file);
                return;
            }
        }
        this.selectedFile.setValue(null);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.clearData();
    }

    @Override
    public void clearData() {
        // Does nothing when there is no connection. Otherwise the socket is closed, every loaded
        // field is nulled, and connection itself is nulled last.
        if (this.connection.getValue() != null) {
            this.connection.getValue().close();
            this.server.setValue(null);
            this.schedules.setValue(null);
            this.mediaLibs.setValue(null);
            this.programFiles.setValue(null);
            this.screens.setValue(null);
            this.monitors.setValue(null);
            this.outputPlanId.setValue(null);
            this.selectedFile.setValue(null);
            this.canvasPosition.setValue(null);
            this.connection.setValue(null);
        }
        super.clearData();
    }


}
