package com.jalrotro.kommander.activity;

import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;

import observers.ActivityObserver;
import observers.ObserverGroup;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private ObserverGroup compositeDisposables;

    /**
     * A group that was never made or is already disposed is replaced. Each add reports status
     * true.
     */
    public void addObserver(ActivityObserver disposable) {
        if (compositeDisposables == null || compositeDisposables.isDisposed()) {
            compositeDisposables = new ObserverGroup();
        }
        compositeDisposables.add(disposable);
        updateCommandStatus(true);
    }

    public abstract int getLayoutId();

    public void initView() {

    }

    /**
     * Order matters: the layout must be set before binding so the views exist. initView runs after
     * binding so subclasses can use bound fields.
     */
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
            compositeDisposables.clear();
        }
    }

    public void registerEvents() {

    }

    /**
     * Status stays true only if observers remain: a count of 2 reports true, a count of 1 reports
     * false. An empty group does nothing.
     */
    public void removeObserver(ActivityObserver disposable) {
        if (compositeDisposables == null || compositeDisposables.isDisposed()) {
            compositeDisposables = new ObserverGroup();
        }
        int orgSize = compositeDisposables.size();
        if (orgSize > 0) {
            compositeDisposables.remove(disposable);
            updateCommandStatus(orgSize - 1 > 0);
        }
    }

    public void updateCommandStatus(boolean ing) {

    }
}
