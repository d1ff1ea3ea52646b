// Stand-in for the VNC client's screen (com.gaurav.avnc, not served): takes the server profile it is given and shows an empty frame; it opens no connection.
package com.gaurav.avnc.ui.vnc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.gaurav.avnc.model.ServerProfile;
import com.gaurav.avnc.viewmodel.VncViewModel;

import app.insets.ToolbarHolder;

public class VncActivity extends AppCompatActivity {
    public static final String EXTRA_PROFILE = "server_profile";

    private VncViewModel viewModel;
    private Binding binding;
    private ToolbarHolder toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(VncViewModel.class);
        viewModel.setProfile((ServerProfile) getIntent().getSerializableExtra(EXTRA_PROFILE));
        binding = new Binding(this);
        toolbar = new ToolbarHolder(null);
        setContentView(binding.getRoot());
    }

    public VncViewModel getViewModel() {
        return viewModel;
    }

    public Binding getBinding() {
        return binding;
    }

    public ToolbarHolder getToolbar() {
        return toolbar;
    }

    public static class Binding {
        private final FrameLayout root;
        public final FrameView frameView;

        Binding(VncActivity activity) {
            root = new FrameLayout(activity);
            frameView = new FrameView(activity);
            root.addView(frameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public View getRoot() {
            return root;
        }
    }
}
