package com.jalrotro.kommander;

import android.app.Application;
import android.content.Context;

/**
 * The application: every static getter gives the one instance, which exists before any activity
 * (AppStorage and BaseModel.LoadError read resources and files through it in their static blocks).
 */
public class MyApp extends Application {
    private static MyApp instance;

    public MyApp() {
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
