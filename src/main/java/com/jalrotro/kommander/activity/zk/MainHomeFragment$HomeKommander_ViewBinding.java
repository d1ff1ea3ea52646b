/*
 * Binds the commander panel's list, video player and edit view on top of the base binding. The
 * base sets the error layout before these three. Each lookup throws if its id is missing or holds
 * a view of another type. unbind nulls all three before the base unbind.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import butterknife.internal.Utils;

public class MainHomeFragment$HomeKommander_ViewBinding extends MainHomeFragment$HomeBase_ViewBinding {
  private MainHomeFragment.HomeKommander target;

  public MainHomeFragment$HomeKommander_ViewBinding(MainHomeFragment.HomeKommander target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_kommander, "field 'recyclerView'", RecyclerView.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player_kommander, "field 'videoPlayer'", CustomerVideoPlayer.class);
    // The edit view lives under R.id.video_player_edit and must be a KommanderEditFragment view.
    target.kommanderEditFragment = Utils.findRequiredViewAsType(source, R.id.video_player_edit, "field 'kommanderEditFragment'", KommanderEditFragment.class);
  }

  @Override
  public void unbind() {
    MainHomeFragment.HomeKommander target = this.target;
    // Throws on a second call, since the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.videoPlayer = null;
    target.kommanderEditFragment = null;

    super.unbind();
  }
}
