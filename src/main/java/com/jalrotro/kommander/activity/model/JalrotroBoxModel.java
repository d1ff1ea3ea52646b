/*
 * Model whose load step does nothing, leaving only BaseModel's shared error and loading state.
 */
package com.jalrotro.kommander.activity.model;

import android.app.Application;

public class JalrotroBoxModel extends BaseModel {

    public JalrotroBoxModel(Application application) {
        super(application);
    }

    @Override
    protected void loadData() {
    }
}
