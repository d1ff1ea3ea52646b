/*
 * Coordinates the main screen's connection to a device server and publishes the screen's data as
 * LiveData for the activity. The constructor takes a pending socket from DeviceRegistry and
 * registers on EventBus. attach must follow, because the lifecycle hooks, child model creation and
 * dialogs all use the stored activity. loadInitialData fills devices, tabs, home page config, name
 * and logo, and feature info from bundled assets in demo mode, from AppStorage when offline, or
 * from server requests. Each result goes through an on...Updated method that persists it and
 * refreshes the child models kept in the models map. Server pushes and connection events arrive on
 * the main thread through EventBus; a dropped link starts a polling reconnect, and alarms play
 * looping sounds until they are cleared or silenced.
 */
package com.jalrotro.kommander.activity.model;

import app.helper.AddressUtil;
import app.helper.DensityUtil;
import app.helper.DeviceRegistry;
import app.helper.JsonUtils;
import app.helper.MaybeValue;
import app.resources.styleable.AppStorage;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.HomePageConfig;
import com.jalrotro.kommander.model.InformAlarm;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KapolloMsg;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.TempBox;
import com.jalrotro.kommander.model.TempMode;
import com.jalrotro.kommander.widget.AlertDialog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.command.DeviceCommander;
import app.command.DeviceSocket;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import logging.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.Disposable;
import event.ConnectionEvent;

/**
 * The attached activity's start, stop and destroy events drive connecting, stopping the reconnect
 * poll and releasing alarm players.
 */
public class MainViewModel extends AndroidViewModel implements LifecycleObserver {

    /**
     * Set by attach and cleared on ON_DESTROY; createModel, createTabModel, showEncryptionLimit,
     * connect and the disconnect dialog all dereference it.
     */
    AppCompatActivity activity;
    /**
     * Starts as online and is then set from the pending socket by the constructor. closed is set
     * only after a server-side disconnect dialog is dismissed or after a connect error with code
     * -4; display is set only in demo mode.
     */
    public MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>(ConnectionState.online);
    public MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    /**
     * Handle of the reconnect poll started by reconnectIfNeeded. Both reconnectIfNeeded and
     * connect dispose it first, so at most one poll runs at a time.
     */
    private Disposable connectSubscription;
    public final KServer server;
    public final boolean offlineMode;

    /**
     * Replaced by each successful connect and set to null after a server-side disconnect; from
     * then on onStart and onConnectionChanged return immediately.
     */
    public DeviceSocket commander;
    /**
     * Encryption-limit dialog, created on the first nonzero level and reused after that.
     */
    AlertDialog alertDialog;

    // View Data
    public final MutableLiveData<Map<String, SparseArray<TempMode>>> deviceFeatures = new MutableLiveData<>(new HashMap<>());
    /**
     * Alarms currently shown; each alarm push replaces the list, and removeAlarm edits it in
     * place.
     */
    public final MutableLiveData<List<InformAlarm>> alarms = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<FunctionTab>> tabs = new MutableLiveData<>(new ArrayList<>());
    /**
     * Two slots, with the name at index 0 and the logo at index 1; onAppConfigUpdated writes into
     * this same array.
     */
    public final MutableLiveData<String[]> nameAndLogo = new MutableLiveData<>(new String[2]);
    public final MutableLiveData<HomePageConfig> homePageConfig = new MutableLiveData<>(null);
    public final MutableLiveData<Boolean> ready = new MutableLiveData<>(false);

    /**
     * Set in onCleared, so a connection that completes later is closed in onConnected instead of
     * being kept.
     */
    private boolean disposed = false;

    /**
     * Requires DeviceRegistry to hold a pending DeviceSocket. Its demoMode fixes offlineMode for
     * the model's lifetime. The EventBus registration made here is undone in onCleared.
     */
    public MainViewModel(Application application) {
        super(application);
        server = AppStorage.getInstance().getCurrentServer();
        commander = (DeviceSocket) DeviceRegistry.takePending();
        offlineMode = commander.demoMode;
        connectionState.setValue(commander.isOffline() ? ConnectionState.offline : ConnectionState.online);
        EventBus.getDefault().register(this);
    }

    public enum ConnectionState {// 离线 在线 正在连接 没有wifi
        online, offline, connecting, nowifi, display, closed
    }

    public void attach(AppCompatActivity activity) {
        this.activity = activity;
        this.activity.getLifecycle().addObserver(this);
    }

    /**
     * Models come from a ViewModelProvider scoped to the activity, so the same device id returns
     * the same instance. Recording the model in models lets later tab, device and config updates
     * rebind or clear it.
     */
    public <T extends BaseModel> T createModel(String deviceId, Class<T> clazz) {
        String key = deviceKey(deviceId);
        T model = new ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(key, clazz);
        model.setDeviceId(deviceId);
        model.context = activity;
        models.put(key, model);
        return model;
    }

    /**
     * tabKey makes module types 1 and 2 share the device key. For example, a type 1 tab with
     * devGuid "a" resolves to the same model as createModel("a"), while a tab of any other type
     * gets "tab_" plus its own guid.
     */
    public <T extends BaseModel> T createTabModel(FunctionTab tab, Class<T> clazz) {
        String key = tabKey(tab);
        T model = new ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(key, clazz);
        model.setDeviceId(tab.getDevGuid());
        model.context = activity;
        models.put(key, model);
        return model;
    }

    /**
     * Matches the config's commander guid against each tab's own guid, not its device guid.
     * Returns null when either LiveData value is unset, when the guid is empty, or when no tab
     * matches.
     */
    public FunctionTab getCommanderTab() {
        HomePageConfig config = homePageConfig.getValue();
        List<FunctionTab> tabList = tabs.getValue();
        if (config == null) return null;
        if (tabList == null) return null;
        String commanderGuid = config.getStrCommanderGuid();
        if (TextUtils.isEmpty(commanderGuid)) return null;
        for (FunctionTab tab : tabList) {
            if (commanderGuid.equals(tab.getGuid())) {
                return tab;
            }
        }
        return null;
    }

    private static String deviceKey(String id) {
        return "device_" + id;
    }

    private static String tabKey(FunctionTab tab) {
        switch (tab.getModuleType()) {
            case 1:
            case 2:
                return deviceKey(tab.getDevGuid());
            default:
                return "tab_" + tab.getGuid();
        }
    }

    // 这里填入一些演示数据, 用于测试页面展示
    private void loadDemoData() {
        // Demo data passes through the same update methods as live data, so it is also persisted
        // to AppStorage. An IOException from any asset stops the rest of the load and is only
        // logged.
        try {
            changeState(ConnectionState.display);
            HomePageConfig config = new HomePageConfig();

            Type deviceListType = new TypeToken<List<KapolloDevice>>() {
            }.getType();
            List<KapolloDevice> devices = (List<KapolloDevice>) JsonUtils.fromAsset(getApplication(), "kapollo/zk_devices", deviceListType);

            // A type 3 device sets the splicer guid and a type 2 device sets the server guid; only
            // those two types get their net address cleared, and all other devices pass through
            // unchanged.
            for (KapolloDevice device : devices) {
                if (device.getDevType() == 3) {
                    config.setStrSplicerGuid(device.getGuid());
                } else if (device.getDevType() == 2) {
                    config.setStrServerGuid(device.getGuid());
                } else {
                    continue;
                }
                device.setNetAddr(null);
            }
            // Two extra camera devices get fresh random guids on every run and become the config's
            // camera list.
            KapolloDevice device1 = new KapolloDevice();
            List<String> cameraGuids = new ArrayList<>();
            device1.setGuid(UUID.randomUUID().toString());
            device1.setName("左侧: 192.168.0.101");
            devices.add(device1);
            cameraGuids.add(device1.getGuid());

            KapolloDevice device2 = new KapolloDevice();
            device2.setGuid(UUID.randomUUID().toString());
            device2.setName("右侧: 192.168.0.102");
            devices.add(device2);
            cameraGuids.add(device2.getGuid());

            config.setListCamera(cameraGuids);
            config.setStrCommanderGuid("{c1cf5e9b-914e-4f39-adab-30156785e734}");

            DeviceRegistry.replaceAll(devices);
            Type modulesType = new TypeToken<List<FunctionTab>>() {
            }.getType();
            List<FunctionTab> modules = (List<FunctionTab>) JsonUtils.fromAsset(getApplication(), "kapollo/zk_tabs", modulesType);
            onTabsUpdated(modules);
            String[] iconAndName = (String[]) JsonUtils.fromAsset(getApplication(), "kapollo/zk_name_logo", String[].class);
            // The asset array holds the name at index 0 and the logo at index 1, which is the
            // argument order onAppConfigUpdated takes.
            onAppConfigUpdated(iconAndName[0], iconAndName[1]);
            onHomePageConfigUpdated(config);

            Type type = new TypeToken<List<TempBox>>() {
            }.getType();
            List<TempBox> tempBoxes = (List<TempBox>) JsonUtils.fromAsset(getApplication(), "kapollo/zk_temp_device", type);
            Logger.log("=====================================================");
            // The existing map is cleared and refilled in place, then set again so that observers
            // of deviceFeatures are notified.
            deviceFeatures.getValue().clear();
            for (TempBox box : tempBoxes) {
                deviceFeatures.getValue().put(box.getGuid(), box.toArray());
            }
            deviceFeatures.setValue(deviceFeatures.getValue());
        } catch (IOException e) {
            Logger.log(e);
        }
    }

    /**
     * Handles only events that arrive while the socket is online and that are marked successful. A
     * null payload counts as code 0 with an empty device id. Code 0 marks the socket offline and
     * starts polling without a dialog; every other code ends the session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(ConnectionEvent e) {
        if (commander == null) return;
        if (commander.isOffline()) return;
        if (!e.success) return;
        String msg;
        JSONObject data = (JSONObject) e.data;
        String deviceId = "";
        int resultCode = 0;
        if (data != null) {
            resultCode = data.optInt("discode");
            deviceId = data.optString("deviceid", "");
        }
        Logger.log(resultCode);

        switch (resultCode) {
            case 0:// 网络连接断开
                msg = getApplication().getString(R.string.tip_connect_breaked);
                commander.setOffline(true);
                changeOffline();
                reconnectIfNeeded();
                break;
            case 2:// 服务器关机
                msg = getApplication().getString(R.string.tip_server_closed);
                break;
            case 3:// 设备断连
                msg = getApplication().getString(R.string.tip_connect_break_by_other_device_s, deviceId);
                break;
            case 1:// 服务器手动断开连接
            default:
                msg = getApplication().getString(R.string.tip_break_connect_by_server);
                break;
        }
        // Nonzero codes stop the poll, close and drop the socket, and clear every child model.
        // They then show a dialog that a touch outside cannot dismiss; only dismissing it moves
        // the state to closed.
        if (resultCode != 0) {
            cancelConnect();
            if (commander != null) {
            	commander.close();
            	commander = null;
            }
            for (BaseModel model : models.values()) {
                model.clearData();
            }

            Dialog dialog = new AlertDialog(activity)
                    .setMessage(msg)
                    .setOkButton(R.string.ok, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    connectionState.setValue(ConnectionState.closed);
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Dispatches server pushes by action name and ignores unknown names. The config, name and
     * logo, module list and device pushes reuse the same update methods as the initial load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction action) {
        switch (action.action) {
            case "KapolloMsg_UpdateHomePageConfig"://修改首页配置
                onHomePageConfigUpdated(JsonUtils.getGson().fromJson(action.data.toString(), HomePageConfig.class));
                break;
            case "KapolloMsg_UpdateKapolloAppConfiger"://修改App名称
                onAppConfigUpdated(String.valueOf(action.data.opt("name")), String.valueOf(action.data.opt("logo")));
                break;
            case "KapolloMsg_UpdateDeviceListFeatureInfo":
                deviceFeatures.setValue((Map) action.data());
                break;
            case "KapolloMsg_InformAlarm":
                // The incoming list is the full set of active alarms. Example: shown [A, B],
                // silenced {C}, incoming [B, C, D]. old becomes [A] and is stopped. C stays
                // silenced and is dropped from the incoming list, while any silenced alarm absent
                // from it leaves the set. B keeps its player and D starts, giving [B, D]. Matching
                // relies on InformAlarm equality.
                List<InformAlarm> list = (List<InformAlarm>) JsonUtils.getGson().fromJson(action.data2.toString(), new TypeToken<List<InformAlarm>>() {
                }.getType());
                List<InformAlarm> old = alarms.getValue();
                old.removeAll(list);
                Iterator<InformAlarm> oi = silencedAlarms.iterator();
                while (oi.hasNext()) {
                    if (!list.remove(oi.next())) {
                        oi.remove();
                    }
                }
                for (InformAlarm informAlarm : old) {
                    stopAlarm(informAlarm);
                }
                for (InformAlarm informAlarm : list) {
                    playAlarm(informAlarm);
                }
                alarms.setValue(list);
                break;
            case "KapolloMsg_AddDevice":
            case "KapolloMsg_DeviceInfoChange":
                onDeviceChanged(JsonUtils.getGson().fromJson(action.data.toString(), KapolloDevice.class));
                break;

            case "KapolloMsg_DelDevice"://服务端删除设备
                DeviceRegistry.removeDevice(action.data.optString("id"));
                break;
            case "KapolloMsg_UpdateModuleList":
                onTabsUpdated((List<FunctionTab>) JsonUtils.getGson().fromJson(action.data2.toString(), new TypeToken<List<FunctionTab>>() {
                }.getType()));
                break;

            case "KapolloMsg_EncryptionLimit": // 加密限制
                // A missing Encryption field reads as 0, which dismisses the dialog.
                int level = action.data.optInt("Encryption", 0);
                showEncryptionLimit(level);
                break;
            default:
                break;
        }
    }

    /**
     * Sound index 0, or any index at or past the end of the table, means silent, so any player for
     * this alarm is stopped instead. An alarm that already has a player is not restarted. A new
     * player loops until stopAlarm or releaseAlarmPlayers.
     */
    private void playAlarm(InformAlarm alarm) {
        if (alarm.getAlarmSoundIndex() == 0 || alarm.getAlarmSoundIndex() >= alarmSoundIds.length) {
            stopAlarm(alarm);
            return;
        }
        if (alarmPlayers.containsKey(alarm)) return;
        MediaPlayer player = MediaPlayer.create(getApplication(), alarmSoundIds[alarm.getAlarmSoundIndex()]);
        player.start();
        player.setLooping(true);
        alarmPlayers.put(alarm, player);
    }

    /**
     * Removes the alarm by list position, so an out-of-range position throws. It stops the alarm's
     * sound and adds it to silencedAlarms, which keeps later alarm pushes from showing it again
     * while the server still reports it.
     */
    public void removeAlarm(int position) {
        InformAlarm alarm = alarms.getValue().remove(position);
        if (alarm == null) return;
        stopAlarm(alarm);
        silencedAlarms.add(alarm);
        stopAlarm(alarm);
    }

    /**
     * Does nothing for an alarm without a player. Otherwise the player is stopped and released and
     * its entry is dropped.
     */
    public void stopAlarm(InformAlarm alarm) {
        MediaPlayer player1 = alarmPlayers.remove(alarm);
        if (player1 != null) {
            player1.stop();
            player1.release();
        }
    }

    /**
     * Marks the model disposed, closes the socket, clears every child model and leaves EventBus.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        disposed = true;
        if (commander != null) {
        	commander.close();
        }
        for (BaseModel model : models.values()) {
            model.clearData();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Demo mode reads assets, an offline socket restores what AppStorage cached, and an online
     * socket sends five requests. In the offline branch any exception is swallowed, so values
     * after the failing step stay as they were. Only the module-list request clears loading, on
     * success or on error; failures of the other requests are ignored or only logged.
     */
    public void loadInitialData() {
        if (offlineMode) {
            loadDemoData();
            return;
        }
        if (commander.isOffline()) {// 加载缓存的数据 离线状态
            try {
                onDevicesUpdated(AppStorage.getInstance().getDevices());
                onTabsUpdated(AppStorage.getInstance().getTabs());
                onHomePageConfigUpdated(AppStorage.getInstance().getHomePageConfig());
                String[] iconAndName = AppStorage.getInstance().getNameAndLogo();
                onAppConfigUpdated(iconAndName[0], iconAndName[1]);
            } catch (Exception ignored) {
            }
        } else { // 获取最新的数据
            loading.setValue(true);
            commander.requestAsyncType(KapolloMsg.getDevices().timeout(10), new TypeToken<List<KapolloDevice>>() {
                    }.getType())//刷新设备列表
                    .subscribe(this::onDevicesLoaded, MainViewModel::onDevicesError);
            commander.requestAsyncType(KapolloMsg.getModules().timeout(10), new TypeToken<List<FunctionTab>>() {
                    }.getType())//刷新Tab选项卡
                    .subscribe(this::onModulesLoaded, this::onModulesError);
            commander.requestAsyncClass(KapolloMsg.homePageConfig(), HomePageConfig.class)
                    .subscribe(this::onHomePageConfigLoaded, MainViewModel::onHomePageConfigError);
            commander.requestAsyncClass(KapolloMsg.getConfigIcon().timeout(10), Map.class)
                    .subscribe(this::onConfigIconLoaded, MainViewModel::onConfigIconError);
            commander.requestAsyncType(KapolloMsg.getDeviceListFeatureInfo(), new TypeToken<List<TempBox>>() {
                    }.getType())//获取特征信息
                    .subscribe(this::onFeatureInfoLoaded, MainViewModel::onFeatureInfoError);
        }
    }

    private void onDevicesLoaded(MaybeValue e) {
        onDevicesUpdated((List<KapolloDevice>) e.get());
    }

    private static void onDevicesError(Throwable e) {
    }

    /**
     * loading is tied to this request alone.
     */
    private void onModulesLoaded(MaybeValue e) {
        onTabsUpdated((List<FunctionTab>) e.get());
        loading.setValue(false);
    }

    private void onModulesError(Throwable e) {
        loading.setValue(false);
    }

    private void onHomePageConfigLoaded(MaybeValue e) {
        onHomePageConfigUpdated((HomePageConfig) e.get());
    }

    private static void onHomePageConfigError(Throwable e) {
    }

    /**
     * String.valueOf turns a missing key into the text "null".
     */
    private void onConfigIconLoaded(MaybeValue e) {
        Map icon = (Map) e.get();
        onAppConfigUpdated(String.valueOf(icon.get("name")), String.valueOf(icon.get("logo")));
    }

    private static void onConfigIconError(Throwable e) {
    }

    /**
     * Builds a new map keyed by box guid and publishes it with postValue; the other handlers use
     * setValue.
     */
    private void onFeatureInfoLoaded(MaybeValue args) {
        List<TempBox> boxes = (List<TempBox>) args.get();
        Map<String, SparseArray<TempMode>> map = new HashMap<>();
        for (TempBox box : boxes) {
            map.put(box.getGuid(), box.toArray());
        }
        deviceFeatures.postValue(map);
    }

    private static void onFeatureInfoError(Throwable e) {
        Logger.log(e);
    }

    /**
     * Does nothing once the session has ended. Otherwise it starts the poll if the socket is
     * offline, and opens a new connection if the socket is closed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        if (commander == null) return;
        reconnectIfNeeded();
        if (commander.isClosed()) {
            connect();
        }
    }

    /**
     * Stops only the reconnect poll; the socket itself stays open.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        cancelConnect();
    }

    /**
     * Drops the activity reference and releases every alarm player. Because the player map is
     * emptied, later alarm pushes create new players.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        activity = null;
        releaseAlarmPlayers();
    }

    private void changeOffline() {
        connectionState.setValue(ConnectionState.offline);
    }

    private void changeState(ConnectionState state) {
        connectionState.setValue(state);
    }

    private void onDeviceChanged(KapolloDevice device) {
        DeviceRegistry.addDevice(device);
    }

    /**
     * After the list is replaced and cached, every device model whose device id is no longer in
     * the registry is cleared but kept in models. Keys are copied first so the loop does not
     * iterate the live key set. Tab keys start with "tab_", so the "device" prefix skips them.
     */
    private void onDevicesUpdated(List<KapolloDevice> devices) {
        DeviceRegistry.replaceAll(devices);
        AppStorage.getInstance().saveDevices(devices);

        Set<String> set = new HashSet<>(models.keySet());
        for (String key : set) {
            if (key.startsWith("device")) {
                BaseModel model = models.get(key);
                KapolloDevice device = DeviceRegistry.getDevice(model.getDeviceId());
                if (device == null) {
                    model.clearData();
                }
            }
        }
    }

    /**
     * Each tab that already has a model gets that model rebound to the tab's device guid and set
     * to loading. Models matched by no tab and not holding the config's commander, splicer or
     * camera guid are removed and cleared. Example: models device_a, tab_x, device_s; tabs [type 1
     * with devGuid a]; config splicer s. device_a reloads, device_s stays and tab_x is removed.
     */
    private void onTabsUpdated(List<FunctionTab> tabs) {
        AppStorage.getInstance().saveTabs(tabs);
        this.tabs.setValue(tabs);

        Set<String> set = new HashSet<>(models.keySet());
        for (FunctionTab tab : tabs) {
            String key = tabKey(tab);
            if (!set.remove(key)) continue;
            BaseModel model = models.get(key);
            if (model == null) {
                throw new RuntimeException("这里不应该不存在的");
            }
            model.setDeviceId(tab.getDevGuid());
            model.showLoading();
        }
        HomePageConfig config = homePageConfig.getValue();
        if (config != null) {
            set.remove(deviceKey(config.getStrCommanderGuid()));
            set.remove(deviceKey(config.getStrSplicerGuid()));
            for (String s : config.getListCamera()) {
                set.remove(deviceKey(s));
            }
        }
        for (String rm : set) {
            models.remove(rm).clearData();
        }
    }

    /**
     * Writes into the existing array and sets it again so observers see the change; both values
     * are also persisted.
     */
    private void onAppConfigUpdated(String name, String logo) {
        AppStorage.getInstance().saveNameAndLogo(name, logo);
        String[] strings = nameAndLogo.getValue();
        strings[0] = name;
        strings[1] = logo;
        nameAndLogo.setValue(strings);
    }

    /**
     * Persists and publishes the config, then puts the server and splicer device models, if they
     * were created, into the loading state.
     */
    private void onHomePageConfigUpdated(HomePageConfig config) {
        AppStorage.getInstance().saveHomePageConfig(config);
        homePageConfig.setValue(config);
        deviceKey(config.getStrCommanderGuid());
        String[] guids = {
                config.getStrServerGuid(),
                config.getStrSplicerGuid()
        };
        for (String guid : guids) {
            BaseModel model = models.get(deviceKey(guid));
            if (model != null) {
                model.showLoading();
            }
        }
    }

    /**
     * Level 0 dismisses any shown dialog. Levels 1 and 2 have their own messages, and any other
     * nonzero level uses the third message. The same dialog is reused, so a new level only changes
     * its message.
     */
    private void showEncryptionLimit(int level) {
        if (level == 0) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            return;
        }
        if (alertDialog == null) {
            alertDialog = new AlertDialog(activity);
            alertDialog.setOkButton(R.string.ok, null);
        }
        int errorTip;
        switch (level) {
            case 1:
                errorTip = R.string.error_encryption_limit1;
                break;
            case 2:
                errorTip = R.string.error_encryption_limit2;
                break;
            default:
                errorTip = R.string.error_encryption_limit3;
                break;
        }
        alertDialog.setMessage(errorTip);
        alertDialog.show();
    }

    /**
     * Without a network the state goes offline, and no poll is started here. Otherwise the state
     * becomes connecting, the poll stops, and a new server connection opens with the stored
     * credentials. The result goes to onConnected or onConnectError.
     */
    private void connect() {
        Logger.log();
        if (!DensityUtil.isNetworkAvailable()) {
            changeOffline();
            return;
        }
        changeState(ConnectionState.connecting);
        cancelConnect();
        DeviceCommander.openServer(activity, server.getIp(), server.getUsername(), server.getPassword())
                .subscribe(this::onConnected, this::onConnectError);
    }

    /**
     * The old socket is closed before the socket from the KServer result replaces it. If the model
     * was cleared in the meantime, the new socket is closed as well. An online result reloads all
     * initial data.
     */
    private void onConnected(MaybeValue kServerMaybeResult) {
        commander.close();
        commander = (DeviceSocket) ((KServer) kServerMaybeResult.get()).getObj();
        if (disposed) {
            Logger.log("???", "has closed");
            if (commander != null) {
            	commander.close();
            }
            return;
        }
        changeState(commander.isOffline() ? ConnectionState.offline : ConnectionState.online);
        if (!commander.isOffline()) {// 连接成功
            loadInitialData();
        }
    }

    /**
     * Error code -4 ends in the closed state with no retry. Any other error clears loading, goes
     * offline and starts polling.
     */
    private void onConnectError(Throwable throwable) {
        if (throwable instanceof KommanderError && ((KommanderError) throwable).code == -4) {
            changeState(ConnectionState.closed);
        } else {
            loading.setValue(false);
            changeOffline();
            reconnectIfNeeded();
        }
    }

    /**
     * Runs only while the socket is offline, and replaces any earlier poll. Each pass emits the
     * Boolean that AddressUtil.create returns for the server ip and port 1704, running on an IO
     * thread, then waits 3 seconds before repeating. The chain ends once isDisconnected returns
     * true, and results reach onReconnectResult on the main thread.
     */
    private void reconnectIfNeeded() {
        if (!commander.isOffline()) return;
        Logger.log();
        cancelConnect();
        connectSubscription = Observable.create(this::connectSocket).repeatWhen(MainViewModel::retryAfterDelay)
                .repeatUntil(this::isDisconnected).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(this::onReconnectResult, MainViewModel::onSyncError);
    }

    private void connectSocket(ObservableEmitter<Boolean> e) {
        e.onNext(AddressUtil.create(server.getIp(), 1704));
        e.onComplete();
    }

    /**
     * A true result stops the poll and calls connect; a false result waits for the next pass.
     */
    private void onReconnectResult(Boolean success) {
        if (success) {
            cancelConnect();
            connect();
        }
    }

    private static ObservableSource<Long> timerDelay(Object it) {
        return Observable.timer(3L, TimeUnit.SECONDS);
    }

    /**
     * True when the socket is gone or back online; either condition ends the poll in
     * reconnectIfNeeded.
     */
    private boolean isDisconnected() {
        return !(commander != null && commander.isOffline());
    }


    /**
     * Each completed pass maps to a 3 second timer, so passes run 3 seconds apart.
     */
    private static ObservableSource<?> retryAfterDelay(Observable<Object> it) {
        return it.flatMap(MainViewModel::timerDelay);
    }

    private static void onSyncError(Throwable it) {
        Logger.log(it);
    }

    /**
     * Indexed by an alarm's sound index. playAlarm skips index 0 and any index at or past the 7
     * entries, so only indices 1 to 6 play.
     */
    private int[] alarmSoundIds = new int[]{
            0, R.raw.alarm_air, R.raw.alarm_fire, R.raw.alarm_radar,
            R.raw.alarm_bit, R.raw.alarm_bubble, R.raw.alarm_single
    };

    // 告警列表中的告警
    Map<InformAlarm, MediaPlayer> alarmPlayers = new HashMap<>();
    // 移除任务再次进入后需要被移除
    Set<InformAlarm> silencedAlarms = new HashSet<>();

    private void releaseAlarmPlayers() {
        for (MediaPlayer player : alarmPlayers.values()) {
            player.stop();
            player.release();
        }
        alarmPlayers.clear();
    }

    /**
     * A null handle means no poll was started, and the isDisposed check keeps an already ended
     * poll from being disposed again.
     */
    private void cancelConnect() {
        Logger.log("stop");
        if (connectSubscription == null) return;
        if(connectSubscription.isDisposed()) return;
        connectSubscription.dispose();
    }

    /**
     * Child models keyed as by deviceKey and tabKey. onTabsUpdated removes and clears entries,
     * while onDevicesUpdated, server disconnects and onCleared only clear them.
     */
    private Map<String, BaseModel> models = new HashMap<>();
}
