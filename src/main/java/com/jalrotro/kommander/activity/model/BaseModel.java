/*
 * Provides a shared load-and-error cycle for view models. attach registers the model as a
 * lifecycle observer and watches the private loading flag. When that flag turns true, it is reset
 * to false and loadData runs, unless a load is already marked in progress. Subclasses must call
 * resetInProgress when a load ends, or every later request is dropped. bindErrorView renders
 * loadState into an error view, and tapping its text requests a new load. When usesEventBus
 * returns true, EventBus registration follows ON_CREATE and ON_DESTROY.
 */
package com.jalrotro.kommander.activity.model;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.KommanderError;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseModel extends AndroidViewModel implements LifecycleObserver {

    public Context context;
    public MutableLiveData<LoadError> loadState = new MutableLiveData<>();
    /**
     * Starts true, so the observer added in attach receives true once the owner is active, and
     * that triggers the first load.
     */
    private MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
    /**
     * Blocks overlapping loads: loadIfIdle sets it before loadData runs, and only resetInProgress
     * clears it.
     */
    private boolean inProgress = false;
    private String deviceId;
    /**
     * Set in onCleared so that subclasses can drop results which arrive after the model has been
     * cleared.
     */
    protected boolean cleared = false;

    public BaseModel(Application application) {
        super(application);
    }

    /**
     * Each call adds an observer on loading; the first delivered value (true) starts the initial
     * load.
     */
    public void attach(LifecycleOwner lifecycle) {
        lifecycle.getLifecycle().addObserver(this);
        this.loading.observe(lifecycle, this::onLoadingChanged);
    }

    public void clearData() {
    }

    protected abstract void loadData();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (usesEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (usesEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public boolean usesEventBus() {
        return false;
    }

    /**
     * Unregisters even when usesEventBus is false, so a model still registered at this point stops
     * receiving events whether or not ON_DESTROY arrived.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        cleared = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Value displayed by the error view. The three shared instances are compared by identity in
     * onRetryClicked and in subclasses, so code must reuse them rather than build equal copies.
     */
    public static class LoadError {

        public static final LoadError deviceNotConfigured = new LoadError();

        public static final LoadError loadingState = new LoadError();

        public static final LoadError standbyState = new LoadError();

        static {
            // Runs when the class is first loaded, so the application instance must already exist
            // by then.
            deviceNotConfigured.message = MyApp.getInstance().getString(R.string.error_device_not_config);
            loadingState.message = MyApp.getInstance().getString(R.string.loading);
            standbyState.message = "当前服务器工作在【备端】\n点击切换到主端";
        }

        /**
         * Text placed in the error view; when cause is set, renderError appends a line built from
         * it.
         */
        String message;

        Throwable cause;

        public static LoadError ofResource(int resId) {
            return ofResource(resId, null);
        }

        public static LoadError ofResource(int resId, Throwable cause) {
            return create(MyApp.getInstance().getString(resId), cause);
        }

        public static LoadError ofMessage(String message) {
            return create(message, null);
        }

        public static LoadError create(String message, Throwable cause) {
            LoadError e = new LoadError();
            e.message = message;
            e.cause = cause;
            return e;
        }

        @Override
        public String toString() {
            return "LoadError{" +
                    "error='" + message + '\'' +
                    '}';
        }
    }

    /**
     * errorView must contain a TextView with id error_info. Only taps on that text, not on the
     * whole view, start a retry.
     */
    public void bindErrorView(LifecycleOwner lifecycle, View errorView) {
        TextView errorText = errorView.findViewById(R.id.error_info);
        errorText.setOnClickListener(it -> this.onRetryClicked(it));

        loadState.observe(lifecycle, (it) -> {
            renderError(errorView, errorText, it);
        });
    }


    private void onRetryClicked(View v) {
        LoadError error = loadState.getValue();
        // No retry while nothing is shown, while the device is unconfigured, or while the loading
        // message is up.
        if (error == null || error == LoadError.deviceNotConfigured || error == LoadError.loadingState) return;

        // A subclass returns true to take over the retry for particular errors; the generic reload
        // is then skipped.
        if (handleReloadError(error)) return;

        // Reaches onLoadingChanged through the observer added in attach, which performs the
        // reload.
        loading.setValue(true);
    }

    protected boolean handleReloadError(LoadError error) {
        return false;
    }

    /**
     * A null error hides the view. Otherwise the message is shown, and if a cause exists a second
     * line is added, giving for example "Timeout\nError:" followed by
     * KommanderError.valueOf(cause).
     */
    private static void renderError(View errorView, TextView errorText, LoadError error) {
        if (error == null) {
            errorView.setVisibility(View.GONE);
            return;
        }

        errorView.setVisibility(View.VISIBLE);
        errorText.setText(error.message);
        if (error.cause != null) {
            errorText.append("\nError:" + KommanderError.valueOf(error.cause));
        }
    }

    /**
     * The flag is set back to false before loading, so it only holds a pending request; an
     * observer added later by another attach then sees false and does not start a second load.
     */
    private void onLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            //重置加载状态
            loading.setValue(false);
            loadIfIdle();
        }
    }

    /**
     * A request that arrives while a load is running is dropped, not queued.
     */
    private void loadIfIdle() {
        if (inProgress) return;

        markInProgress();
        loadData();
    }

    public void showDeviceNotConfigured() {
        this.loadState.setValue(LoadError.deviceNotConfigured);
    }

    /**
     * Uses postValue so it can be called off the main thread; the load itself then starts from the
     * observer on the main thread.
     */
    public void showLoading() {
        this.loading.postValue(true);
    }

    /**
     * Only shows the loading message; unlike showLoading it does not start a load.
     */
    public void showLoadingState() {
        this.loadState.setValue(LoadError.loadingState);
    }

    public void showErrorRes(int stringId) {
        this.loadState.setValue(LoadError.ofResource(stringId));
    }

    /**
     * Throws NullPointerException for a null message instead of showing it.
     */
    public void showErrorText(String error) {
        Objects.requireNonNull(error);
        this.loadState.setValue(LoadError.ofMessage(error));
    }

    /**
     * Must be reached on every way a subclass load can end, success or failure, or later loads are
     * skipped.
     */
    public void resetInProgress() {
        this.inProgress = false;
    }

    public void markInProgress() {
        this.inProgress = true;
    }
    /**
     * Null makes renderError hide the error view.
     */
    public void clearLoadState() {
        this.loadState.setValue(null);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Read by subclass loadData to look up the device, so it has to be set before the first load
     * runs.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
