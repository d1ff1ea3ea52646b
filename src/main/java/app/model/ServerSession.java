/*
 * Holds per-server state. A static map keyed by server IP keeps one session per server, and
 * selectServer makes one of them the current session, which Layer reads through getCurrent. Each
 * session carries source groups, layers and presets. Display names are resolved in three tiers:
 * names saved locally in SharedPreferences, then the name model set for the server, then the
 * caller's default. Locally saved names load lazily on the first lookup; reset drops them, so they
 * are read again on the next lookup.
 */
package app.model;

import app.helper.JsonUtils;

import app.resources.styleable.AppStorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.model.Preset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class ServerSession {
    /**
     * Null until selectServer is first called, so getCurrent returns null before that.
     */
    private static ServerSession current;
    private static Map<String, ServerSession> sessions = new HashMap();
    private CellConfig source;
    public int layerCount;
    public List<TileGrid> layers;
    public boolean[][] occupancy;
    /**
     * Name models keyed by server IP, with a null key used while no server is set.
     */
    private Map<String, KsNameModel> nameModels = new HashMap();
    public List<Preset> presets;
    public SparseArray<String> presetNames = null;
    public int selectedIndex = -1;
    public int[] sizes;
    public SparseArray<SparseArray<String>> sourceNames = null;
    public List<List<CellConfig>> sourceGroups;
    public KServer server;
    public int columnCount = 6;
    public int pageCount = 8;

    ServerSession() {
    }

    public static ServerSession getCurrent() {
        return current;
    }

    /* 加载预设名称 */
    private void loadPresetNames() {
        // Runs only while presetNames is null. The store key joins the IP and product name of
        // AppStorage's current server, not this session's server field.
        if (this.presetNames == null) {
            Context appContext = MyApp.getAppContext();
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("preset_save2", 0);
            KServer currentServer = AppStorage.getInstance().getCurrentServer();
            String key = currentServer.getIp() + currentServer.getProductName();
            String string = sharedPreferences.getString(key, null);
            if (string != null) {
                try {
                    // A parse failure or a null result leaves an empty array, so once this method
                    // returns, presetNames is non-null on every path.
                    this.presetNames = JsonUtils.getGson().fromJson(string, new com.google.gson.reflect.TypeToken<SparseArray<String>>() {
                    }.getType());
                    if (this.presetNames == null) {
                        this.presetNames = new SparseArray<>();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    if (this.presetNames == null) {
                        this.presetNames = new SparseArray<>();
                        return;
                    }
                    return;
                } catch (Throwable t) {
                    if (this.presetNames == null) {
                        this.presetNames = new SparseArray<>();
                    }
                    return;
                }
            } else {
                this.presetNames = new SparseArray<>();
                /* 从旧存储迁移预设名称 */
                SharedPreferences legacyPreferences = appContext.getSharedPreferences("preset_save", 0);
                String legacy = legacyPreferences.getString(key, null);
                if (legacy != null) {
                    // The legacy text holds one name per line. Line i is stored under key i+1,
                    // skipping empty lines and lines equal to the default string resource
                    // formatted with i+1.
                    String[] split = legacy.split("\n");
                    for (int i = 0; i < split.length; i++) {
                        String line = split[i];
                        if (line.length() != 0 && !MyApp.getAppContext().getString(R.string.ks_user_mode_d, Integer.valueOf(i + 1)).equals(line)) {
                            this.presetNames.put(i + 1, line);
                        }
                    }
                    // The legacy entry is removed and the migrated names are written to
                    // preset_save2, so the next load for this key finds the new entry.
                    legacyPreferences.edit().remove(key).apply();
                    savePresetNames();/* 序列化预设名称 */
                }
            }
        }
    }

    /* 从本地持久化存储加载源名称 */
    private void loadSourceNames() {
        // Loads lazily from source_save, like the preset loader, keyed by group and then by source
        // index; there is no legacy migration.
        if (this.sourceNames == null) {
            Context appContext = MyApp.getAppContext();
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("source_save", 0);
            KServer currentServer = AppStorage.getInstance().getCurrentServer();
            String string = sharedPreferences.getString(currentServer.getIp() + currentServer.getProductName(), null);
            if (string != null) {
                try {
                    this.sourceNames = JsonUtils.getGson().fromJson(string, new com.google.gson.reflect.TypeToken<SparseArray<SparseArray<String>>>() {
                    }.getType());
                    if (this.sourceNames == null) {
                        this.sourceNames = new SparseArray<>();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    if (this.sourceNames == null) {
                        this.sourceNames = new SparseArray<>();
                        return;
                    }
                    return;
                } catch (Throwable t) {
                    // Unlike the preset loader, an Error caught here is rethrown after sourceNames
                    // is made non-null.
                    if (this.sourceNames == null) {
                        this.sourceNames = new SparseArray<>();
                    }
                    throw t;
                }
            } else if (this.sourceNames == null) {
                this.sourceNames = new SparseArray<>();
            }
        }
    }

    /* 序列化预设名称 */
    private void savePresetNames() {
        SharedPreferences sharedPreferences = MyApp.getAppContext().getSharedPreferences("preset_save2", 0);
        KServer currentServer = AppStorage.getInstance().getCurrentServer();
        String json = JsonUtils.getGson().toJson(this.presetNames);
        Logger.log(json);
        sharedPreferences.edit().putString(currentServer.getIp() + currentServer.getProductName(), json).apply();
    }

    /**
     * Reuses the session stored for this IP or creates one; in both cases its server is replaced
     * with the given object.
     */
    public static void selectServer(KServer kServer) {
        current = sessions.get(kServer.getIp());
        if (current == null) {
            current = new ServerSession();
            sessions.put(kServer.getIp(), current);
        }
        Logger.log(sessions.keySet(), current, kServer.getIp(), current.sourceGroups);

        current.server = kServer;
    }

    /**
     * Creates an empty CellConfig on the first call; reset drops it, so the next call creates a
     * new one.
     */
    public CellConfig getSource() {
        if (this.source == null) {
            this.source = new CellConfig();
        }
        return this.source;
    }

    public String getSrcGroupName(int i, String str) {
        if (getNameModel() == null) {
            return str;
        }
        String name = getNameModel().srcGroupInfo.get(i);
        return name != null ? name : str;
    }

    public KsNameModel getNameModel() {
        Map<String, KsNameModel> map = this.nameModels;
        KServer kServer = this.server;
        return map.get(kServer == null ? null : kServer.getIp());
    }

    public void setNameModel(KsNameModel model) {
        if (this.server == null) {
            this.nameModels.put(null, model);
        } else {
            this.nameModels.put(this.server.getIp(), model);
        }
    }

    /**
     * Preset keys are 1-based: index 0 looks up key 1, first in the locally saved names and then
     * in the name model's userModeInfo.
     */
    public String getPresetName(int i, String str) {
        int key = i + 1;
        loadPresetNames();
        String name = this.presetNames.get(key);
        if (name != null) {
            return name;
        }
        if (getNameModel() != null) {
            String modelName = getNameModel().userModeInfo.get(key);
            if (modelName != null) {
                return modelName;
            }
        }
        return str;
    }

    /**
     * Clears cached data and the name model under the current server key. Locally saved names are
     * not deleted from storage; they are only reloaded on the next lookup.
     */
    public void reset() {
        this.sourceGroups = null;
        this.layers = null;
        this.occupancy = null;
        this.source = null;
        this.sizes = null;
        setNameModel(null);
        this.sourceNames = null;
        this.presetNames = null;
    }

    public String getSceneLoopName(int i, String str) {
        if (getNameModel() == null) {
            return str;
        }
        String name = getNameModel().sceneLoopInfo.get(i);
        return name != null ? name : str;
    }

    /**
     * Local names are looked up by groupIndex and then by index; the name model's sourceInfo is
     * consulted only when no local name exists.
     */
    public String getSourceName(CellConfig cellConfig, String str) {
        loadSourceNames();
        SparseArray localNames = this.sourceNames.get(cellConfig.groupIndex);
        String name = null;
        if (localNames != null) {
            name = (String) localNames.get(cellConfig.index);
        }
        if (name != null) {
            return name;
        }
        if (getNameModel() == null) {
            return str;
        }
        SparseArray modelNames = getNameModel().sourceInfo.get(cellConfig.groupIndex);
        if (modelNames != null) {
            name = (String) modelNames.get(cellConfig.index);
        }
        return name != null ? name : str;
    }

    /**
     * A missing name model, or a missing i or j level, throws and yields str; a missing layer.flag
     * entry returns null.
     */
    public String getWinName(int i, int j, Layer layer, String str) {
        try {
            return (String) ((SparseArray) getNameModel().winInfo.get(i).get(j)).get(layer.flag);
        } catch (Exception e) {
            return str;
        }
    }
}
