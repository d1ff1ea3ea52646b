/*
 * Stores the app's settings in two places: small flags go to a SharedPreferences file, and the
 * device id, the saved server list and per-server data (devices, tabs, home page, name and logo)
 * go to JSON files in the app's private json_data directory. One instance is built up front and
 * holds two pieces of state: the device id read at construction and the server chosen last through
 * selectServer or setCurrentServer. Each per-server file name is a fixed prefix with the current
 * server's IP appended, so those getters and savers need a current server to be set first.
 * setCurrentServer keeps the saved server list ordered with the most recently selected server
 * first.
 */
package app.resources.styleable;

import app.helper.JsonUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.HomePageConfig;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppStorage {

    /**
     * Built when the class is first initialised, so the constructor's file access through
     * MyApp.getInstance() runs at that moment and needs the application object to exist already.
     */
    private static final AppStorage instance = new AppStorage();

    /**
     * Null until selectServer or setCurrentServer runs; every per-server file method dereferences
     * it.
     */
    private KServer currentServer;
    private String deviceId;

    private AppStorage() {
        loadDeviceId();
    }

    /**
     * Resolves a name inside the app-private json_data directory; getDir creates that directory if
     * it does not exist yet.
     */
    private static File fileFor(String name) {
        return new File(MyApp.getInstance().getDir("json_data", Context.MODE_PRIVATE), name);
    }

    public static AppStorage getInstance() {
        return instance;
    }

    /**
     * Reads the id saved by an earlier run. If the file is missing or cannot be parsed, it builds
     * one from the build brand and model and writes it back so later runs reuse the same value. A
     * failed write only loses persistence; the in-memory id is still set.
     */
    private void loadDeviceId() {
        try {
            deviceId = JsonUtils.fromFile(fileFor("deviceId"), String.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ignore) {
        }
        if (deviceId == null) {
            deviceId = Build.BRAND + " " + Build.MODEL;
            try {
                JsonUtils.toFile(deviceId, fileFor("deviceId"));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static SharedPreferences getPreferences() {
        return MyApp.getInstance().getSharedPreferences("kommander_config", Context.MODE_PRIVATE);
    }

    /**
     * Both command flags default to true when they have never been written.
     */
    public Boolean getCommandProcess() {
        return getPreferences().getBoolean("zk_command_process", true);
    }

    public Boolean getCommandResult() {
        return getPreferences().getBoolean("zk_command_result", true);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Reads the list stored for the current server, whose file name is the prefix followed by that
     * server's IP, so each server gets its own file. Returns null when that server has nothing
     * saved yet.
     */
    public List<KapolloDevice> getDevices() {
        try {
            return (List<KapolloDevice>) JsonUtils.fromFileWithType(fileFor("zk_devices" + currentServer.getIp()),
                    new TypeToken<List<KapolloDevice>>() {
                    }.getType());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public HomePageConfig getHomePageConfig() {
        try {
            return JsonUtils.fromFile(fileFor("zk_home_page" + currentServer.getIp()), HomePageConfig.class);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Unlike the other per-server getters, a missing file gives a two-slot array of nulls instead
     * of null, so callers can read slot 0 as the name and slot 1 as the logo, matching the order
     * saveNameAndLogo writes.
     */
    public String[] getNameAndLogo() {
        try {
            return JsonUtils.fromFile(fileFor("zk_name_logo" + currentServer.getIp()), String[].class);
        } catch (FileNotFoundException e) {
            return new String[2];
        }
    }

    public KServer getCurrentServer() {
        return currentServer;
    }

    /**
     * 按IP在服务器列表中查找
     *
     * @param ip ip
     * @return KServer 查找不到则为null
     */
    public KServer findServerByIp(String ip) {
        KServer server = null;
        List<KServer> servers = null;
        try {
            servers = (List<KServer>) JsonUtils.fromFileWithType(fileFor("kommander_server_list"),
                    new TypeToken<List<KServer>>() {
                    }.getType());
        } catch (FileNotFoundException e) {
        }
        if (servers != null) {
            for (KServer tmp : servers) {
                // ip must not be null; the first entry whose IP matches wins.
                if (ip.equals(tmp.getIp())) {
                    server = tmp;
                    break;
                }
            }
        }

        // A stored entry without a play URL gets the default stream URL from DisplayConfig. The
        // change exists only on the returned object and is not written back to the list file.
        if (server != null) {
            if (TextUtils.isEmpty(server.getPlayUrl())) {
                server.setPlayUrl(DisplayConfig.rtspUrl);
            }
            return server;
        }
        return null;
    }


    /**
     * Same search as findServerByIp, but an entry must also match on username, compared with
     * axisModel, and on type, compared with usbpid.
     */
    public KServer findServer(String ip, String axisModel, int usbpid) {
        KServer server = null;
        List<KServer> servers = null;
        try {
            servers = (List<KServer>) JsonUtils.fromFileWithType(fileFor("kommander_server_list"),
                    new TypeToken<List<KServer>>() {
                    }.getType());
        } catch (FileNotFoundException e) {
        }
        if (servers != null) {
            for (KServer tmp : servers) {
                if (ip.equals(tmp.getIp()) &&
                        tmp.getUsername().equals(axisModel) &&
                        usbpid == tmp.getType()) {
                    server = tmp;
                    break;
                }
            }
        }

        if (server != null) {
            if (TextUtils.isEmpty(server.getPlayUrl())) {
                server.setPlayUrl(DisplayConfig.rtspUrl);
            }
            return server;
        }
        return null;
    }

    /**
     * Never returns null: a missing file and a file that parses to null both give a new empty
     * list, which setCurrentServer relies on when it inserts at the front.
     */
    public List<KServer> getServerList() {
        try {
            List<KServer> list = (List<KServer>) JsonUtils.fromFileWithType(fileFor("kommander_server_list"),
                    new TypeToken<List<KServer>>() {
                    }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (FileNotFoundException e) {
            return new ArrayList<>();
        }
    }

    public List<FunctionTab> getTabs() {
        try {
            return (List<FunctionTab>) JsonUtils.fromFileWithType(fileFor("zk_tabs" + currentServer.getIp()),
                    new TypeToken<List<FunctionTab>>() {
                    }.getType());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Replaces the whole list file with the given list; an IO failure is only printed.
     */
    public void saveServerList(List<KServer> serverList) {
        try {
            JsonUtils.toFile(serverList, fileFor("kommander_server_list"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * commit() writes synchronously before returning, so a following read sees the new value.
     */
    public void setCommandProcess(Boolean b) {
        getPreferences().edit().putBoolean("zk_command_process", b).commit();
    }

    public void setCommandResult(Boolean b) {
        getPreferences().edit().putBoolean("zk_command_result", b).commit();
    }

    public void saveDevices(List<KapolloDevice> devices) {
        try {
            JsonUtils.toFile(devices, fileFor("zk_devices" + currentServer.getIp()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveHomePageConfig(HomePageConfig homePageConfig) {
        try {
            JsonUtils.toFile(homePageConfig, fileFor("zk_home_page" + currentServer.getIp()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveNameAndLogo(String name, String logo) {
        try {
            JsonUtils.toFile(new String[]{name, logo}, fileFor("zk_name_logo" + currentServer.getIp()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListModeType(int listModeType) {
        getPreferences().edit().putInt("zk_list_mode_type", listModeType).commit();
    }

    public void saveTabs(List<FunctionTab> functionTabs) {
        try {
            JsonUtils.toFile(functionTabs, fileFor("zk_tabs" + currentServer.getIp()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always stamps the server's last login time before making it current.
     */
    public void selectServer(KServer server) {
        setCurrentServer(server, true);
    }

    /**
     * 设置当前服务器,同时更新历史记录
     */
    public void setCurrentServer(KServer server, boolean shouldUpdateLastLoginTime) {
        // server must be non-null. Its login time is set before it is stored, so the saved copy
        // carries the new time.
        if (shouldUpdateLastLoginTime) {
            server.setLastLoginTime(new Date());
        }
        this.currentServer = server;
        // A server with no IP or with the all-zero IP becomes current but is not added to the
        // saved history.
        if (server.getIp() == null || "0.0.0.0".equals(server.getIp())) return;
        List<KServer> serverList = getServerList();
        // Drops only the first entry that isSimilar matches, then puts the server at the front.
        // For example, with saved [A, B, C] and a server similar to B, the file ends up as [new,
        // A, C].
        for (int i = 0; i < serverList.size(); i++) {
            KServer tmp = serverList.get(i);
            if (tmp.isSimilar(server)) {
                //移除相似的旧记录
                serverList.remove(i);
                break;
            }
        }

        serverList.add(0, server);
        saveServerList(serverList);
    }

    /**
     * Defaults to 0 when it has never been set.
     */
    public int getListModeType() {
        return getPreferences().getInt("zk_list_mode_type", 0);
    }
}
