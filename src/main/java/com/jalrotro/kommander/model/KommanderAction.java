package com.jalrotro.kommander.model;

import org.json.JSONObject;

public class KommanderAction {
    public final String action;
    public final JSONObject data;
    public Object data2;

    public KommanderAction(String action, Object data2) {
        // The null selects the more specific JSONObject constructor, so this does not recurse, and
        // data stays null.
        this(action, null);
        this.data2 = data2;
    }

    public KommanderAction(String action, JSONObject data) {
        this.action = action;
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <T> T data() {
        // Unchecked cast, so a wrong T fails with ClassCastException at the caller.
        return (T) data2;
    }
}
