package com.jalrotro.kommander.activity.zk;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.activity.model.MainViewModel;

/**
 * Fragments resolving from the same requireActivity() owner get one shared MainViewModel. mainViewModel stays
 * null until onCreate runs.
 */
public abstract class ViewModelBaseFragment extends BaseFragment {

    protected MainViewModel mainViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = new ViewModelProvider(
                requireActivity(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication())
        ).get(MainViewModel.class);
    }
}
