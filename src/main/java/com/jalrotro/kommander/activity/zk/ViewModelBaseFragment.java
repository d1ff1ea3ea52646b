package com.jalrotro.kommander.activity.zk;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.activity.model.MainViewModel;

/**
 * Fragments resolving from the same o1() owner get one shared MainViewModel. mainViewModel stays
 * null until o0 runs.
 */
public abstract class ViewModelBaseFragment extends BaseFragment {

    protected MainViewModel mainViewModel;

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
        mainViewModel = new ViewModelProvider(
                o1(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(o1().getApplication())
        ).get(MainViewModel.class);
    }
}
