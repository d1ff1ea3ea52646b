package com.jalrotro.kommander;

import android.app.Application;
import android.content.Context;

import io.reactivex.plugins.RxJavaPlugins;

import logging.Logger;

/**
 * The application: every static getter gives the one instance, which exists before any activity
 * (AppStorage and BaseModel.LoadError read resources and files through it in their static blocks).
 */
public class MyApp extends Application {
    private static MyApp instance;

    public MyApp() {
        instance = this;
        // An emitter that fails after its subscriber is gone (a login cancelled by dismissing its
        // dialog) only logs, instead of ending the app.
        RxJavaPlugins.setErrorHandler(Logger::trace);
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
