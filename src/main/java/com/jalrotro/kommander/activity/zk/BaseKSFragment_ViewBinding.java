/*
 * Looks up the views of a BaseKSFragment layout, stores them in the fragment's fields, and routes
 * the auxiliary checkbox's checked changes to auxChangedListener; unbind reverses both. Every
 * lookup is required and throws when an id is missing or has another view type, so the layout must
 * already be inflated and must contain every id. unbind may run only once per binding.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import butterknife.internal.Utils;

public class BaseKSFragment_ViewBinding implements Unbinder {
  private BaseKSFragment target;

  /**
   * Kept apart from target.auxSwitch so unbind can still detach the listener after the fragment's
   * fields have been nulled.
   */
  private View auxSwitchView;

  public BaseKSFragment_ViewBinding(final BaseKSFragment target, View source) {
    this.target = target;

    View view;
    // The one lookup feeds both the field and the listener registration below, so the view is
    // captured here as well.
    target.auxSwitch = Utils.castView(view = Utils.findRequiredView(source, R.id.aux_switch, "field 'auxSwitch' and method 'auxChangedListener'"), R.id.aux_switch, "field 'auxSwitch'", CheckBox.class);
    auxSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Runs on every checked-state change, including changes made in code; the isChecked flag
        // is dropped and only the button reaches the fragment.
        target.auxChangedListener(button);
      }
    });
    target.sourceRecyclerView = Utils.findRequiredViewAsType(source, R.id.source_recyclerview, "field 'sourceRecyclerView'", RecyclerView.class);
    target.presetRecyclerView = Utils.findRequiredViewAsType(source, R.id.preset_recyclerview, "field 'presetRecyclerView'", RecyclerView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.layoutSeekBar = Utils.findRequiredView(source, R.id.layout_seek_bar, "field 'layoutSeekBar'");
    target.kommanderKsEditFragment = Utils.findRequiredViewAsType(source, R.id.ks_fragment, "field 'kommanderKsEditFragment'", KommanderKsEditFragment.class);
    target.screenRecyclerView = Utils.findRequiredViewAsType(source, R.id.screen_recycler_view, "field 'screenRecyclerView'", RecyclerView.class);
    target.layoutScreen = Utils.findRequiredView(source, R.id.layout_top, "field 'layoutScreen'");
    target.titleSource = Utils.findRequiredViewAsType(source, R.id.title_source, "field 'titleSource'", TextView.class);
    target.titleUserMode = Utils.findRequiredViewAsType(source, R.id.title_user_mode, "field 'titleUserMode'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseKSFragment target = this.target;
    // A null target means unbind already ran, and clearing target on the next line makes any
    // second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.auxSwitch = null;
    target.sourceRecyclerView = null;
    target.presetRecyclerView = null;
    target.seekBar = null;
    target.layoutSeekBar = null;
    target.kommanderKsEditFragment = null;
    target.screenRecyclerView = null;
    target.layoutScreen = null;
    target.titleSource = null;
    target.titleUserMode = null;

    ((CompoundButton) auxSwitchView).setOnCheckedChangeListener(null);
    // The listener was removed just before this, so the checkbox no longer holds the fragment
    // through the anonymous listener once the reference is dropped.
    auxSwitchView = null;
  }
}
