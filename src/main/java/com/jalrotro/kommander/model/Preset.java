package com.jalrotro.kommander.model;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;

import app.model.ServerSession;

/**
 * A preset (user mode) of a video processor.
 */
public class Preset {
    public int id;
    private String name;

    public Preset() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A numbered preset of a KS processor, whose name comes from the current server session
     * (locally saved names, then the device's names, then "mode n").
     */
    public static class PresetWrap extends Preset {
        public PresetWrap(int id) {
            this.id = id;
        }

        @Override
        public String getName() {
            String defaultName = MyApp.getAppContext().getString(R.string.ks_user_mode_d, id + 1);
            ServerSession session = ServerSession.getCurrent();
            return session == null ? defaultName : session.getPresetName(id, defaultName);
        }
    }
}
