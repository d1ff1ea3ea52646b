/*
 * Base screen for a multi-window layout editor: it fills three lists (screens, a tree of source
 * groups, sources and crops, and presets) and hooks an edit canvas whose window selection drives a
 * per-window volume slider. Moving a source onto a window, dragging the slider and rebuilding the
 * window list all turn into audio-matrix commands sent through the tab's audio-in or audio-out
 * device. A video player's open and close callbacks post onto the aux checkbox, and toggling that
 * checkbox starts or stops live previews in the source rows. initViews must run before
 * setLayerData or refreshWindows, because it creates the adapters they use, and window ids
 * everywhere are indexes into the flattened windows list that refreshWindows builds.
 */
package com.jalrotro.kommander.activity.zk;

import android.content.ClipData;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import surface.TexturePlayer;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.model.Preset;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.WindowInfoView;

import app.command.DeviceCommander;
import app.helper.DebouncedSeekBarListener;
import app.helper.DeviceRegistry;
import app.model.Bounds;
import app.model.CellConfig;
import app.model.Layer;
import app.model.ScaledRegion;
import app.model.ServerSession;
import app.model.TileGrid;
import app.resources.styleable.DisplayConfig;

import util.ErrorLogger;
import util.LayerDefaults;
import app.list.RecyclerItemClickListener;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;

import io.reactivex.Observable;

/**
 * Leaves preset clicks, preset highlighting, the aux hook and audio building as overridable
 * defaults, and answers the tab and player callbacks itself.
 */
public abstract class BaseKSFragment extends ViewModelBaseFragment implements FunctionTabCallback, TexturePlayer.PlayerListener {

    @BindView(R.id.title_user_mode)
    protected TextView titleUserMode;
    @BindView(R.id.title_source)
    protected TextView titleSource;

    @BindView(R.id.layout_seek_bar)
    View layoutSeekBar;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;


    /**
     * Outer list holds source groups and inner lists hold a group's sources; exactly one group
     * drops the group prefix from source titles, and null makes refreshWindows skip rebuilding.
     */
    protected List<List<CellConfig>> layerData;

    @BindView(R.id.aux_switch)
    CheckBox auxSwitch;

    /**
     * May be null, so each use checks it first; source rows attach previews only while it is
     * active.
     */
    public TexturePlayer audioPlayer;

    /**
     * Every window of every screen in screen order; a window's position here is the id used by
     * windowVolumes and the volume slider.
     */
    protected List<Layer> windows;

    /**
     * Renders SourceItem nodes with one provider per item type (0 group header, 1 source, 2 crop),
     * picked by getItemType.
     */
    protected static class SourceAdapter extends BaseNodeAdapter {

        /**
         * Holds the mode last passed to setLayerData.
         */
        private int selectedPosition;
        BaseKSFragment fragment;

        public SourceAdapter(BaseKSFragment fragment) {
            this.fragment = fragment;
            addNodeProvider(new BaseNodeProvider() {

                @Override
                public int getItemViewType() {
                    return 2;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_source_crop;
                }

                @Override
                public void convert(BaseViewHolder holder, BaseNode item) {
                    SourceItem si = (SourceItem) item;
                    CellConfig source = si.source;
                    ScaledRegion region = si.crop;

                    // Invalid sources stay listed but get a disabled border and a title dimmed to
                    // 40 percent alpha.
                    boolean enabled = source.isValid();
                    holder.getView(R.id.border).setEnabled(enabled);
                    holder.setText(R.id.title, region.label);
                    holder.getView(R.id.title).setAlpha(enabled ? 1.0f : 0.4f);


                    // Rows attach a preview only while the player is active; auxChangedListener
                    // rebinds every row when that changes, so previews appear or stop without
                    // rebuilding the list.
                    TexturePlayer player = fragment.audioPlayer;
                    if (player != null && player.isActive()) {
                        // Crop rows pass their region so only that part of the source is shown,
                        // while plain source rows use attachSpec for the whole picture.
                        player.attachSpecTransformed((TextureView) holder.getView(R.id.texture_view), source, region);
                    }
                }
            });
            addNodeProvider(new BaseNodeProvider() {
                @Override
                public int getItemViewType() {
                    return 1;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_source;
                }

                @Override
                public void convert(BaseViewHolder holder, BaseNode item) {
                    SourceItem si = (SourceItem) item;
                    CellConfig source = si.source;

                    boolean enabled = source.isValid();
                    holder.setImageResource(R.id.icon, enabled ? R.drawable.zk_img_signal_nor : R.drawable.zk_img_signal_invalid);
                    holder.getView(R.id.border).setEnabled(enabled);

                    String title;
                    // The fallback title is 1-based: with one group, source index 2 gives "3";
                    // with several groups, group 1 and source 2 give "2-3"; the session may
                    // replace it with a stored name.
                    if (fragment.layerData != null && fragment.layerData.size() == 1) {
                        title = "" + (si.index + 1);
                    } else {
                        title = String.valueOf(si.groupIndex + 1) + "-" + (si.index + 1);
                    }
                    String sourceName = ServerSession.getCurrent().getSourceName(source, title);
                    holder.setText(R.id.title, sourceName + "\n" + source.getDescription());
                    holder.getView(R.id.title).setAlpha(enabled ? 1.0f : 0.4f);

                    holder.getView(R.id.crop_info).setAlpha(enabled ? 1.0f : 0.4f);
                    // A positive crop count shows as "(3)"; zero or less clears the text.
                    holder.setText(R.id.crop_info, source.cropNum > 0 ? "(" + source.cropNum + ")" : null);

                    TexturePlayer player = fragment.audioPlayer;
                    if (player != null && player.isActive()) {
                        player.attachSpec((TextureView) holder.getView(R.id.texture_view), source);
                    }
                }

                @Override
                public void onClick(BaseViewHolder holder, View view, BaseNode item, int position) {
                    Logger.log("onclick", ((SourceItem) item).source.cropNum);
                }


            });
            addNodeProvider(new BaseNodeProvider() {
                @Override
                public int getItemViewType() {
                    return 0;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_media_group;
                }

                @Override
                public void convert(BaseViewHolder holder, BaseNode item) {
                    SourceItem si = (SourceItem) item;
                    // The arrow shows only for groups that have children, and its selected state
                    // follows the expansion state.
                    boolean hasChildren = si.getChildNode() != null && !si.getChildNode().isEmpty();
                    holder.setVisible(R.id.arrow, hasChildren);
                    holder.getView(R.id.arrow).setSelected(si.isExpanded());
                    String title = ServerSession.getCurrent().getSrcGroupName(si.groupIndex, si.groupName);
                    holder.setText(R.id.title, title);
                }

                @Override
                public void onClick(BaseViewHolder holder, View view, BaseNode item, int position) {
                    // Tapping a group header toggles it; source rows expand on double tap instead,
                    // in the touch listener set up in initViews.
                    getAdapter().expandOrCollapse(position);
                }
            });

        }

        /**
         * The node adapter asks for each row's type here, so every node it holds must be a
         * SourceItem.
         */
        @Override
        protected int getItemType(List<? extends BaseNode> data, int position) {
            return ((SourceItem) data.get(position)).getItemType();
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    BaseQuickAdapter<TileGrid, BaseViewHolder> screenAdapter;

    @BindView(R.id.screen_recycler_view)
    RecyclerView screenRecyclerView;

    SourceAdapter sourceAdapter;
    @BindView(R.id.source_recyclerview)
    RecyclerView sourceRecyclerView;

    @BindView(R.id.layout_top)
    View layoutScreen;
    @BindView(R.id.ks_fragment)
    KommanderKsEditFragment kommanderKsEditFragment;

    BaseQuickAdapter<Preset, BaseViewHolder> presetAdapter;

    @BindView(R.id.preset_recyclerview)
    RecyclerView presetRecyclerView;

    protected FunctionTab functionTab;
    private Layer selectedWindow = null;
    SparseIntArray windowVolumes = new SparseIntArray();

    /**
     * Posted from onClosed once the player has shut.
     */
    private void enableAuxSwitch() {
        auxSwitch.setEnabled(true);
    }

    /**
     * Re-enables and unchecks the aux box; unchecking a checked box fires auxChangedListener,
     * which turns the previews off again.
     */
    private void showAuxOpenFailed() {
        auxSwitch.setEnabled(true);
        auxSwitch.setChecked(false);
        ErrorLogger.show(R.string.error_open_video_aux_failed);
    }

    /**
     * The old index is read before switching so both rows rebind: the new one shows its marker
     * icon and the old one hides it.
     */
    private void onScreenSelected(BaseQuickAdapter adapter, View view, int position) {
        int lastSelected = kommanderKsEditFragment.getCurrentScreenIndex();
        kommanderKsEditFragment.setCurrentScreen(position);
        screenAdapter.notifyItemChanged(position);
        screenAdapter.notifyItemChanged(lastSelected);
    }

    /**
     * Once the player is ready, the canvas lets its windows be dragged again.
     */
    private void onAuxOpened() {
        auxSwitch.setEnabled(true);
        kommanderKsEditFragment.setChildrenMoveable(true);
    }

    private void disableAuxSwitch() {
        auxSwitch.setEnabled(false);
    }

    /**
     * Tree node whose constructor decides its type: a group holds source nodes, a source holds one
     * crop node per region, and a crop has no children.
     */
    private static class SourceItem extends BaseExpandNode {

        private List<BaseNode> children;
        public final int groupIndex;
        public final String groupName;
        public final CellConfig source;
        public ScaledRegion crop;
        // 0 = source group, 1 = source, 2 = crop of a source
        private final int itemType;

        /**
         * Builds a type-1 node; when getCrops returns null the children stay null, so the source
         * has nothing to expand.
         */
        public SourceItem(CellConfig source, int groupIndex, int index) {
            this.source = source;
            this.groupName = null;
            this.groupIndex = groupIndex;
            this.index = index;
            this.itemType = 1;
            List<ScaledRegion> regions = source.getCrops();
            if (regions != null) {
                children = new ArrayList<>(regions.size());
                for (int i = 0; i < regions.size(); i++) {
                    children.add(new SourceItem(source, regions.get(i)));
                }
            }
        }

        /**
         * Position of the source within its group; it is -1 for group headers, and crop nodes copy
         * the source's own index.
         */
        public final int index;

        /**
         * Builds a type-0 header; a null source list gives an empty child list, and the header has
         * no source of its own.
         */
        public SourceItem(List<CellConfig> sources, String groupName, int groupIndex) {
            itemType = 0;
            if (sources == null) {
                children = new ArrayList<>();
            } else {
                children = new ArrayList<>(sources.size());
                int i = 0;
                for (CellConfig s : sources) {
                    children.add(new SourceItem(s, groupIndex, i));
                    i++;
                }
            }

            this.source = null;
            this.groupName = groupName;
            this.groupIndex = groupIndex;
            index = -1;
        }

        /**
         * A crop takes its group and index from the source's fields rather than from a list
         * position.
         */
        public SourceItem(CellConfig source, ScaledRegion crop) {
            this.source = source;
            this.crop = crop;
            this.groupName = null;
            this.groupIndex = source.groupIndex;
            this.index = source.index;
            itemType = 2;
        }

        @Override
        public List<BaseNode> getChildNode() {
            return children;
        }

        /**
         * Null or empty data gives an empty list. A single group, with mode other than 2 or 10, is
         * shown flat as its source nodes without a header. Otherwise each non-empty group gets a
         * header; the 1-based counter rises before the empty check, so groups [A, empty, B] are
         * labelled 1 and 3 with groupIndex 0 and 2. Mode 10 uses "IN n" labels and any other mode
         * the source_group_d string.
         */
        static List<BaseNode> buildItems(int selectedPosition, List<List<CellConfig>> data) {
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            if (data.size() == 1 && selectedPosition != 2 && selectedPosition != 10) {
                SourceItem item = new SourceItem(data.get(0), null, 0);
                return item.getChildNode();
            }
            List<BaseNode> subItems = new ArrayList<>(data.size());
            int i = 0;
            for (List<CellConfig> group : data) {
                i++;
                if (group.isEmpty()) {
                    continue;
                }
                String defaultTitle = MyApp.getInstance().getString(R.string.source_group_d, i);
                if (selectedPosition == 10) {
                    subItems.add(new SourceItem(group, "IN " + i, i - 1));
                } else {
                    subItems.add(new SourceItem(group, defaultTitle, i - 1));
                }
            }

            return subItems;
        }

        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Hook for preset taps, called with the tapped row's position; it does nothing here.
     */
    public void onPresetClicked(int position) {
    }

    /**
     * Decides whether a preset row binds as selected; here none is.
     */
    protected boolean isPresetSelected(int id) {
        return false;
    }

    /**
     * Always builds a KsDeviceFragment; the tab is set before initViews, whose last step hands it
     * to onTabSelected.
     */
    public static BaseKSFragment newInstance(FunctionTab tab) {
        KsDeviceFragment f = new KsDeviceFragment();
        f.functionTab = tab;
        return f;
    }


    /**
     * Hook run after the aux box toggles a present player; it does nothing here.
     */
    public void onAuxChecked(boolean checked) {
    }

    /**
     * Stops the player while hidden, and onResume restarts it through start2.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.stopPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioPlayer != null) {
            audioPlayer.start2();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zk_ks;
    }

    @Override
    public void initViews() {
        // Edit mode: a tap selects a window, a drag on an empty part draws one (KsDeviceFragment).
        kommanderKsEditFragment.setMove(false);
        kommanderKsEditFragment.setLayerInfo(true);
        // Moves and move failures go to LayerDefaults; a window gaining a source goes to the
        // overridable onBeforeSourceChange, whose groupId, sourceId and sourceIndex parameters
        // receive gridWidth, gridHeight and srcId in that order.
        kommanderKsEditFragment.setBoundChangedListener(new KommanderKsEditFragment.BoundChangedListener() {
            @Override
            public Observable onBeforeMove(Layer data, Bounds newBound) {
                return LayerDefaults.onBeforeMove(this, data, newBound);
            }

            @Override
            public void onMoveFailed(Layer data) {
                LayerDefaults.onMoveFailed(this, data);
            }

            @Override
            public void onLayerChanged(Layer data) {
            }

            @Override
            public Observable onBeforeLayerCreate(Layer defaultLayer, int gridWidth, int gridHeight, int srcId) {
                return onBeforeSourceChange(this, defaultLayer, gridWidth, gridHeight, srcId);
            }

            @Override
            public void onSelectionChanged(Layer data) {
                onWindowSelected(data);
            }
        });

        screenAdapter = new BaseQuickAdapter<TileGrid, BaseViewHolder>(R.layout.item_screen_manager_tag_zk) {
            @Override
            protected void convert(BaseViewHolder holder, TileGrid tileGrid) {
                // An empty label falls back to the session's loop name, defaulting to a 1-based
                // "screen group" string; only the current screen shows the marker icon.
                int layoutPosition = holder.getAdapterPosition();
                String screenName = tileGrid.label;
                if (TextUtils.isEmpty(screenName)) {
                    screenName = ServerSession.getCurrent().getSceneLoopName(layoutPosition, BaseKSFragment.this.getString(R.string.title_screen_group_d, layoutPosition + 1));
                }
                holder.setText(R.id.title, screenName);
                holder.setVisible(R.id.icon, kommanderKsEditFragment.getCurrentScreenIndex() == layoutPosition);
            }
        };
        screenAdapter.setOnItemClickListener(this::onScreenSelected);
        screenRecyclerView.setAdapter(screenAdapter);

        // Hidden until onWindowSelected receives a window that is in the windows list.
        layoutSeekBar.setVisibility(View.INVISIBLE);

        sourceAdapter = new SourceAdapter(this);
        sourceRecyclerView.setAdapter(sourceAdapter);
        sourceRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener() {
            @Override
            public void onItemDoubleClick(RecyclerView.ViewHolder vh, View view, int position) {
                // Double tap expands or collapses only source rows, showing their crops; groups
                // toggle through their provider's single tap.
                if (((SourceItem) sourceAdapter.getItem(position)).getItemType() == 1) {
                    sourceAdapter.expandOrCollapse(position);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                // Group headers do nothing. Nothing happens without a current layer; otherwise the
                // selected window takes this source, with crop id 0 for the whole source or the
                // crop's own index.
                SourceItem si = (SourceItem) sourceAdapter.getItem(position);
                if (si.getItemType() == 0) {
                    return;
                }
                CellConfig source = si.source;
                if (kommanderKsEditFragment.getCurrentLayer() == null) return;
                WindowInfoView childView = (WindowInfoView) kommanderKsEditFragment.getCurrentSelectView();
                int cropId = 0;
                if (si.crop != null) {
                    cropId = si.crop.index;
                }
                kommanderKsEditFragment.moveLayer(childView, source.groupIndex, source.index, cropId);
            }

            // A long press drags a source or crop, carrying the CellConfig as the drag's local
            // state and, for crops, a cropId extra.
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, View view, int position) {
                //start drag event
                Intent intent = new Intent();
                SourceItem si = (SourceItem) sourceAdapter.getItem(position);
                if (si.getItemType() == 0) {
                    return;
                }
                ClipData dragData = ClipData.newIntent("sourceData", intent);

                if (si.crop != null) {
                    intent.putExtra("cropId", si.crop.index);
                }

                view.startDrag(dragData, new View.DragShadowBuilder(view), si.source, 0);
            }
        });

        presetAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(R.layout.item_zk_ks_preset) {
            @Override
            protected void convert(BaseViewHolder holder, Preset preset) {
                holder.setText(R.id.title, preset.getName());
                // Row highlight comes from isPresetSelected, so subclasses decide which preset
                // shows as active.
                holder.itemView.setSelected(isPresetSelected(preset.getId()));
            }
        };
        presetRecyclerView.setAdapter(presetAdapter);
        presetAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                onPresetClicked(position);
            }
        });
        // The debounced listener sends one volume command per output key of the selected window,
        // merged into one stream; no selection, or a window missing from the list, ends in an
        // error instead.
        seekBar.setOnSeekBarChangeListener(new DebouncedSeekBarListener<Boolean>() {
            @Override
            public Observable<Boolean> getSource() {
                if (BaseKSFragment.this.selectedWindow == null) {
                    return Observable.error(new RuntimeException(getString(R.string.error_no_window_selected)));
                }
                int winId = windows.indexOf(BaseKSFragment.this.selectedWindow);
                if (winId < 0) {
                    return Observable.error(new RuntimeException(getString(R.string.error_no_window_selected)));
                }
                // The flat index is kept as trueWinId, while winId becomes an index within its
                // screen. With more than one screen, each screen's window count is subtracted in
                // turn; with screens of 3 and 4 windows, flat index 5 gives screenId 1 and winId
                // 2. This assumes the session's screens list their windows in the same order as
                // windows.
                int trueWinId = winId;
                int screenId = 0;
                if (ServerSession.getCurrent().layers != null && ServerSession.getCurrent().layers.size() > 1) {
                    for (TileGrid layer : ServerSession.getCurrent().layers) {
                        if (winId < layer.layers.size()) {
                            break;
                        }
                        winId -= layer.layers.size();
                        screenId++;
                    }
                    Logger.log(screenId, winId);
                }
                // Commands go out when debugEnabled is off, or when the audio-out device is
                // registered; otherwise the stream fails with a device-not-configured error. Each
                // command carries the slider's current progress as its value.
                if ((!DisplayConfig.debugEnabled || DeviceRegistry.getDevice(functionTab.getAudioOut().getDevGuid()) != null)) {
                    List<String> outputKeys = functionTab.getAudioMatrixInfo().getWindowOutput(screenId, winId, trueWinId);
                    List<Observable<Boolean>> sources = new ArrayList<>(outputKeys.size());
                    for (int i = 0; i < outputKeys.size(); i++) {
                        sources.add(CommonFragment.sendPackageCommand(mainViewModel.commander, functionTab.getAudioOut(), "null", outputKeys.get(i), seekBar.getProgress()));
                    }
                    return Observable.merge(sources);
                } else {
                    return Observable.error(new KommanderError(getString(R.string.error_device_not_config)));
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                int winId = windows.indexOf(BaseKSFragment.this.selectedWindow);
                // Stores the level under the window's index, so reselecting the window restores
                // it.
                windowVolumes.put(winId, progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                int winId = windows.indexOf(BaseKSFragment.this.selectedWindow);
                // Logs a 1-based window number and progress divided by ten, so progress 750 logs
                // as 75.
                DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_change_win_volume_to_dd, winId + 1, seekBar.getProgress() / 10);
            }
        });
        // Hands the tab set by newInstance through the tab callback.
        onTabSelected(functionTab);
    }

    /**
     * Needs initViews first, since sourceAdapter is created there; the mode picks flat or grouped
     * layout and the group label style in buildItems.
     */
    public void setLayerData(int mode, List<List<CellConfig>> layerData) {
        this.layerData = layerData;
        sourceAdapter.setSelectedPosition(mode);
        sourceAdapter.setList(SourceItem.buildItems(mode, layerData));
    }

    /**
     * Default returns null; subclasses can supply an audio stream.
     */
    public Observable<Boolean> buildAudioSource(Layer layer, CellConfig source) {
        return null;
    }

    /**
     * A window's new source (already on the layer) before the canvas keeps it; an error puts the
     * window back. The tab's processor takes it in KsDeviceFragment.
     */
    protected Observable<Boolean> onBeforeSourceChange(KommanderKsEditFragment.BoundChangedListener listener, Layer layer, int groupId, int sourceId, int sourceIndex) {
        return LayerDefaults.onBeforeLayerCreate(listener, layer, groupId, sourceId, sourceIndex);
    }

    /**
     * Routes a window's audio from the source input keys to the window output keys, and logs the
     * change. Windows not in the windows list are skipped.
     */
    public final void setWindowSource(Layer layer, CellConfig source) {
        int id = windows.indexOf(layer);
        if (id < 0) return;
        String trueAudioId = null;
        int finalAudioId = id;
        // With several screens, the window counts of the screens before layer.winId are summed and
        // layer.flag added: screens of 3 and 4 windows, winId 1 and flag 2 give 5 and the label
        // "2-3". When winId is not below the screen count, the loop runs out, the sum is every
        // window, and the label is "FF".
        if (ServerSession.getCurrent().layers != null && ServerSession.getCurrent().layers.size() > 1) {
            finalAudioId = 0;
            int i = 0;

            search:
            for (i = 0; i < ServerSession.getCurrent().layers.size(); i++) {
                if (layer.winId <= i) {
                    finalAudioId += layer.flag;
                    trueAudioId = (layer.winId + 1) + "-" + (layer.flag + 1);
                    break search;
                } else {
                    finalAudioId += ServerSession.getCurrent().layers.get(i).layers.size();
                }
            }
            if (i == ServerSession.getCurrent().layers.size()) {
                trueAudioId = "FF";
            }
        } else {
            // With one screen, the id is the flag itself and the label is flag plus one.
            finalAudioId = layer.flag;
            trueAudioId = String.valueOf(finalAudioId + 1);
        }


        // In debug mode a tab whose audio-in has no commands sends nothing, and a missing device
        // reports an error and stops; outside debug mode neither check is made.
        if (DisplayConfig.debugEnabled) {
            KapolloDevice dev = DeviceRegistry.getDevice(functionTab.getAudioIn().getDevGuid());
            if (functionTab.getAudioIn().getCommands() == null || functionTab.getAudioIn().getCommands().isEmpty())
                return;
            if (dev == null) {
                DeviceCommander.execute(getActivity(), Observable.error(new KommanderError(getString(R.string.error_device_not_config))));
                return;
            }
        }

        List<String> sendId = functionTab.getAudioMatrixInfo().getSourceInput(
                layer.groupId,
                layer.sourceId,
                source.inputIndex
        );
        List<String> keys = functionTab.getAudioMatrixInfo().getWindowOutput(
                layer.winId,
                layer.flag,
                finalAudioId
        );
        Logger.log(sendId, keys);
        // Inputs and outputs pair up by position only up to the shorter list, so 2 input keys and
        // 3 output keys give 2 commands, each with value 0.
        int max = Math.min(sendId.size(), keys.size());
        List<Observable<Boolean>> source2 = new ArrayList<>(max);
        for (int i = 0; i < max; i++) {
            source2.add(CommonFragment.sendPackageCommand(mainViewModel.commander, functionTab.getAudioIn(), sendId.get(i), keys.get(i), 0));
            DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_audio_marix_id_to_win_dd, sendId.get(i), keys.get(i));

        }
        DeviceCommander.execute(getActivity(), Observable.merge(source2));
        DisplayConfig.logResource(functionTab.getModuleName(), R.string.log_change_source_to_win_ss, source.toString(), trueAudioId);
    }

    @Override
    public void onFailed() {
        // Player callbacks are posted onto the checkbox so the UI changes run on the main thread;
        // the other player callbacks work the same way.
        auxSwitch.post(this::showAuxOpenFailed);
    }

    /**
     * null hides the slider. Otherwise the stored level, or 1000 if none, is restored and child
     * grid fragments are told of the selection. When setProgress changes the value it also reaches
     * onProgressChanged, which stores the same level back.
     */
    public void onWindowSelected(Layer layer) {
        selectedWindow = layer;
        if (layer == null) {
            layoutSeekBar.setVisibility(View.INVISIBLE);
            return;
        }
        int winId = windows.indexOf(layer);
        int volume = windowVolumes.get(winId, 1000);
        seekBar.setProgress(volume);

        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ZkLayerGridFragment) {
                ((ZkLayerGridFragment) fragment).setSelectedLayer(layer);
            }
        }
        layoutSeekBar.setVisibility(winId >= 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onTabSelected(FunctionTab f) {
        functionTab = f;
    }

    @Override
    public void onTabUpdated(FunctionTab f) {
        // TabBinder applies the updated tab to this fragment.
        TabBinder.applyTab(this, f);
    }

    /**
     * Stores the new names, then rebinds all three lists and every window view so each shown name
     * is rebuilt; each child of the edit view must be a WindowInfoView for the cast.
     */
    public void onNameChanged(KsNameModel nameModel) {
        ServerSession.getCurrent().setNameModel(nameModel);
        sourceAdapter.notifyDataSetChanged();
        presetAdapter.notifyDataSetChanged();
        screenAdapter.notifyDataSetChanged();
        kommanderKsEditFragment.invalidate();
        for (int i = 0; i < kommanderKsEditFragment.getChildCount(); i++) {
            WindowInfoView child = (WindowInfoView) kommanderKsEditFragment.getChildAt(i);
            child.updateInfo();
        }
    }


    /**
     * Acts only when a player exists: it sets the player active, makes windows draggable, rebinds
     * source rows so previews attach, and then calls the hook.
     */
    @OnCheckedChanged(R.id.aux_switch)
    void auxChangedListener(CompoundButton button) {
        if (audioPlayer != null) {
            audioPlayer.setActive(button.isChecked());
            kommanderKsEditFragment.setChildrenMoveable(button.isChecked());
            sourceAdapter.notifyDataSetChanged();
            onAuxChecked(button.isChecked());
        }
    }

    @Override
    public void onClosing() {
        // The box stays disabled while the player closes or opens, and is enabled again by
        // onClosed or onReady.
        auxSwitch.post(this::disableAuxSwitch);
    }

    @Override
    public void onOpening() {
        auxSwitch.post(this::lockAuxSwitch);
    }

    @Override
    public void onClosed() {
        auxSwitch.post(this::enableAuxSwitch);
    }

    /**
     * Clears stored volumes first, because window indexes are rebuilt. With no layer data, only
     * the tab is reapplied and windows stays as it was. Otherwise each screen's layers are pruned
     * in place: a layer is dropped when its group or source is outside layerData, or when it
     * sticks out of the screen, such as posX 1000 with width 1000 on a 1920-wide screen. The
     * backward loop keeps unvisited indexes stable while removing. The surviving windows then go
     * to the canvas and have their audio routing sent again.
     */
    public void refreshWindows(List<TileGrid> layers) {
        windowVolumes.clear();
        layoutSeekBar.setVisibility(View.INVISIBLE);
        if (layerData == null) {
            onTabSelected(functionTab);
            return;
        }
        windows = new ArrayList<>();
        for (TileGrid layer : layers) {
            for (int i = layer.layers.size() - 1; i >= 0; i--) {
                Layer l = layer.layers.get(i);
                Bounds bound = l.position;
                if (l.groupId >= layerData.size()
                        || l.sourceId >= layerData.get(l.groupId).size()
                        || (bound.posX + bound.width) > layer.getTotalWidth()
                        || (bound.posY + bound.height) > layer.getTotalHeight()) {
                    layer.layers.remove(i);
                }
            }
            windows.addAll(layer.layers);
        }

        kommanderKsEditFragment.setScreens(layers);

        for (Layer window : windows) {
            setWindowSource(window, window.getSource());
        }
    }

    private void lockAuxSwitch() {
        auxSwitch.setEnabled(false);
    }

    @Override
    public void onReady() {
        Logger.log("opened");
        auxSwitch.post(this::onAuxOpened);
    }

    /**
     * The player is stopped and released before the view goes away.
     */
    @Override
    public void onDestroyView() {
        if (audioPlayer != null) {
            audioPlayer.stopPlayer();
            audioPlayer.release();
        }
        super.onDestroyView();
    }

}
