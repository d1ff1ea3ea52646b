/*
 * Base for the app's activities: onCreate sets the layout from getLayoutId, binds views with
 * ButterKnife, then calls the initView and registerEvents hooks in that order. It also tracks Rx
 * subscriptions in a CompositeDisposable that is created on demand. It reports busy or idle
 * through updateCommandStatus as subscriptions are added or removed, and clears them all when the
 * activity is destroyed.
 */
package com.jalrotro.kommander.activity;

import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private CompositeDisposable compositeDisposables;

    public void addObserver(Disposable disposable) {
        // The container is rebuilt when missing or disposed, because a disposed
        // CompositeDisposable would dispose a newly added item at once instead of keeping it.
        if (compositeDisposables == null || compositeDisposables.isDisposed()) {
            compositeDisposables = new CompositeDisposable();
        }
        compositeDisposables.add(disposable);
        updateCommandStatus(true);
    }

    public abstract int getLayoutId();

    public void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
        registerEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposables != null) {
            // clear() disposes every tracked subscription but leaves the container usable, unlike
            // dispose().
            compositeDisposables.clear();
        }
    }

    public void registerEvents() {

    }

    public void removeObserver(Disposable disposable) {
        if (compositeDisposables == null || compositeDisposables.isDisposed()) {
            compositeDisposables = new CompositeDisposable();
        }
        // The status comes from the size before removal: with 1 tracked item it reports false,
        // with 3 it reports true; with 0 nothing is removed and no status is sent.
        int orgSize = compositeDisposables.size();
        if (orgSize > 0) {
            // remove() also disposes the given disposable if the container holds it.
            compositeDisposables.remove(disposable);
            updateCommandStatus(orgSize - 1 > 0);
        }
    }

    /**
     * Hook for subclasses: receives true while subscriptions are tracked and false once the last
     * one is removed.
     */
    public void updateCommandStatus(boolean ing) {

    }
}
