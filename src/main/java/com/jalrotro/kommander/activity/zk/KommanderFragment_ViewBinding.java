/*
 * Binds KommanderFragment's player, lists, mode radios, error views and seek bar, and routes its
 * action buttons to handler methods through debouncing click listeners. Several buttons share a
 * handler that tells them apart by the View passed in: up and down go to actionUpDown, the two
 * mode radios to modeSwitch, and play, pause and stop to actionPlay. The schedule button is
 * optional and is wired only when the layout has it. unbind clears every field and listener once,
 * and a second call throws.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.widget.KommanderEditFragment;
import com.jalrotro.kommander.widget.SeekbarView;

public class KommanderFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It is set to null in unbind, which also marks the binding as cleared.
   */
  private KommanderFragment target;

  /**
   * These views are kept only so unbind can remove their click listeners; a few also fill a
   * fragment field.
   */
  private View viewBtnActionBlack;

  private View viewBtnActionMute;

  private View viewBtnActionWeb;

  private View viewBtnActionUp;

  private View viewBtnActionDown;

  private View viewBtnActionGengxin;

  private View viewBtnActionAnnotation;

  private View viewToggleListMode;

  private View viewModePvw;

  private View viewModePgm;

  private View viewBtnShuchu;

  private View viewSchedule;

  private View viewBtnActionPlay;

  private View viewBtnActionPause;

  private View viewBtnActionStop;

  private View viewBtnActionMore;

  public KommanderFragment_ViewBinding(final KommanderFragment target, View source) {
    this.target = target;

    View view;
    target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mVideoPlayer'", CustomerVideoPlayer.class);
    target.mKommanderEditFragment = Utils.findRequiredViewAsType(source, R.id.video_player_edit, "field 'mKommanderEditFragment'", KommanderEditFragment.class);
    // When the view serves as both a field and a click target it is looked up once, then cast to
    // the field's type for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.btn_action_black, "field 'btnBlackScreen' and method 'actionBlack'");
    target.btnBlackScreen = Utils.castView(view, R.id.btn_action_black, "field 'btnBlackScreen'", ImageButton.class);
    viewBtnActionBlack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionBlack(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action_mute, "field 'btnActionMute' and method 'actionVoice'");
    target.btnActionMute = view;
    viewBtnActionMute = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionVoice(v);
      }
    });
    // actionWeb, actionUpdateMedia, actionAnnotation and setBtnShuchu take no View, so their
    // listeners drop the clicked view.
    view = Utils.findRequiredView(source, R.id.btn_action_web, "field 'btnActionWeb' and method 'actionWeb'");
    target.btnActionWeb = view;
    viewBtnActionWeb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionWeb();
      }
    });
    // Up and down share actionUpDown, which receives the clicked view to tell the two buttons
    // apart.
    view = Utils.findRequiredView(source, R.id.btn_action_up, "field 'btnActionUp' and method 'actionUpDown'");
    target.btnActionUp = view;
    viewBtnActionUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpDown(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action_down, "field 'btnActionDown' and method 'actionUpDown'");
    target.btnActionDown = view;
    viewBtnActionDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpDown(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action_gengxin, "field 'btnShareUpdate' and method 'actionUpdateMedia'");
    target.btnShareUpdate = view;
    viewBtnActionGengxin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpdateMedia();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action_annotation, "field 'btnAnnotation' and method 'actionAnnotation'");
    target.btnAnnotation = view;
    viewBtnActionAnnotation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionAnnotation();
      }
    });
    target.mediaRecyclerView = Utils.findRequiredViewAsType(source, R.id.media_recyclerview, "field 'mediaRecyclerView'", RecyclerView.class);
    target.presetRecyclerView = Utils.findRequiredViewAsType(source, R.id.preset_recyclerview, "field 'presetRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.toggle_list_mode, "field 'toggleListMode' and method 'toggleListMode'");
    target.toggleListMode = view;
    viewToggleListMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleListMode(v);
      }
    });
    target.rgRealMode = Utils.findRequiredViewAsType(source, R.id.rg_mode, "field 'rgRealMode'", RadioGroup.class);
    // Both mode radios call modeSwitch. The casts give the fragment typed RadioButton fields, and
    // a view of another type fails here.
    view = Utils.findRequiredView(source, R.id.mode_pvw, "field 'modePvw' and method 'modeSwitch'");
    target.modePvw = Utils.castView(view, R.id.mode_pvw, "field 'modePvw'", RadioButton.class);
    viewModePvw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modeSwitch(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mode_pgm, "field 'modePgm' and method 'modeSwitch'");
    target.modePgm = Utils.castView(view, R.id.mode_pgm, "field 'modePgm'", RadioButton.class);
    viewModePgm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modeSwitch(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shuchu, "field 'btnShuchu' and method 'setBtnShuchu'");
    target.btnShuchu = Utils.castView(view, R.id.btn_shuchu, "field 'btnShuchu'", ImageButton.class);
    viewBtnShuchu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnShuchu();
      }
    });
    target.scheduleRecyclerview = Utils.findRequiredViewAsType(source, R.id.schedule_recyclerview, "field 'scheduleRecyclerview'", RecyclerView.class);
    target.layoutSchedule = Utils.findRequiredView(source, R.id.layout_schedule, "field 'layoutSchedule'");
    target.layoutError = Utils.findRequiredView(source, R.id.layout_error, "field 'layoutError'");
    target.errorInfoView = Utils.findRequiredViewAsType(source, R.id.error_info, "field 'errorInfoView'", TextView.class);
    target.seekBarLayout = Utils.findRequiredViewAsType(source, R.id.seek_bar_layout, "field 'seekBarLayout'", SeekbarView.class);
    // findViewById is used instead of a required lookup, so a layout without a schedule view binds
    // normally and viewSchedule stays null.
    view = source.findViewById(R.id.schedule);
    if (view != null) {
      viewSchedule = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.schedule(v);
        }
      });
    }
    // Play, pause and stop all go to actionPlay with the clicked view. These views have no
    // fragment field, so they are stored only for unbind.
    view = Utils.findRequiredView(source, R.id.btn_action_play, "method 'actionPlay'");
    viewBtnActionPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionPlay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action_pause, "method 'actionPlay'");
    viewBtnActionPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionPlay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action_stop, "method 'actionPlay'");
    viewBtnActionStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionPlay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_action_more, "method 'actionMore'");
    viewBtnActionMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionMore(v);
      }
    });
  }

  @Override
  public void unbind() {
    KommanderFragment target = this.target;
    // Throws if unbind is called again after the bindings were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field on the fragment so it no longer holds views from the unbound layout.
    target.mVideoPlayer = null;
    target.mKommanderEditFragment = null;
    target.btnBlackScreen = null;
    target.btnActionMute = null;
    target.btnActionWeb = null;
    target.btnActionUp = null;
    target.btnActionDown = null;
    target.btnShareUpdate = null;
    target.btnAnnotation = null;
    target.mediaRecyclerView = null;
    target.presetRecyclerView = null;
    target.toggleListMode = null;
    target.rgRealMode = null;
    target.modePvw = null;
    target.modePgm = null;
    target.btnShuchu = null;
    target.scheduleRecyclerview = null;
    target.layoutSchedule = null;
    target.layoutError = null;
    target.errorInfoView = null;
    target.seekBarLayout = null;

    // Removing each listener drops the views' references to the fragment held by the anonymous
    // listener classes.
    viewBtnActionBlack.setOnClickListener(null);
    viewBtnActionBlack = null;
    viewBtnActionMute.setOnClickListener(null);
    viewBtnActionMute = null;
    viewBtnActionWeb.setOnClickListener(null);
    viewBtnActionWeb = null;
    viewBtnActionUp.setOnClickListener(null);
    viewBtnActionUp = null;
    viewBtnActionDown.setOnClickListener(null);
    viewBtnActionDown = null;
    viewBtnActionGengxin.setOnClickListener(null);
    viewBtnActionGengxin = null;
    viewBtnActionAnnotation.setOnClickListener(null);
    viewBtnActionAnnotation = null;
    viewToggleListMode.setOnClickListener(null);
    viewToggleListMode = null;
    viewModePvw.setOnClickListener(null);
    viewModePvw = null;
    viewModePgm.setOnClickListener(null);
    viewModePgm = null;
    viewBtnShuchu.setOnClickListener(null);
    viewBtnShuchu = null;
    // Only the schedule view may be absent, so it alone is checked for null before its listener is
    // removed.
    if (viewSchedule != null) {
      viewSchedule.setOnClickListener(null);
      viewSchedule = null;
    }
    viewBtnActionPlay.setOnClickListener(null);
    viewBtnActionPlay = null;
    viewBtnActionPause.setOnClickListener(null);
    viewBtnActionPause = null;
    viewBtnActionStop.setOnClickListener(null);
    viewBtnActionStop = null;
    viewBtnActionMore.setOnClickListener(null);
    viewBtnActionMore = null;
  }
}
