/*
 * Builds the home screen as a stack of status panels. Each panel is a holder around one included
 * view that shows data from per-device models made by the shared MainViewModel. initViews wraps
 * every panel view in its holder and then observes the function tabs and the home page config.
 * Each config change hands every holder its device ids, and a holder given no ids hides its view.
 * The commander tab is shown in a child CommonFragment placed in R.id.content. Holders that play
 * video join the fragment's lifecycle, so start reloads their players and stop releases them.
 */
package com.jalrotro.kommander.activity.zk;

import app.command.DeviceSocket;
import com.chad.library.adapter.base.BaseQuickAdapter;
import app.helper.DeviceRegistry;
import app.helper.JsonUtils;
import logging.Logger;
import app.model.CellConfig;
import app.model.ServerSession;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.model.IpCamViewModel;
import com.jalrotro.kommander.activity.model.KommmanderViewModel;
import com.jalrotro.kommander.activity.model.JalrotroViewModel;
import com.jalrotro.kommander.activity.model.MainViewModel;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.HomePageConfig;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.JalrotroCard;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.TempMode;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MainHomeFragment extends ViewModelBaseFragment {
    @BindView(R.id.home_kommander)
    View homeKommander;
    @BindView(R.id.home_ks_server)
    View homeKsServer;
    @BindView(R.id.home_ip_cam)
    View homeIpCam;
    @BindView(R.id.home_power)
    View homePower;
    @BindView(R.id.home_env)
    View homeEnv;
    @BindView(R.id.home_jalrotro_box)
    View homeJalrotroBox;

    /**
     * Panel holders, created in initViews and used by applyHomeConfig, which expects them to be
     * non-null.
     */
    private HomeKommander kommanderHome;
    private HomeKsServer ksServerHome;
    private HomeIpCam ipCamHome;
    private HomePower powerHome;
    private HomeEnv envHome;
    private MainHomeFragment.HomeJalrotroBox jalrotroBoxHome;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zk_main_home;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The holders are built before the observers below are registered, so a config delivered
        // on observe finds them in place.
        kommanderHome = new HomeKommander(homeKommander, mainViewModel);
        ksServerHome = new HomeKsServer(homeKsServer, mainViewModel);
        ipCamHome = new HomeIpCam(homeIpCam, mainViewModel);
        powerHome = new HomePower(homePower, mainViewModel);
        envHome = new HomeEnv(homeEnv, mainViewModel);
        jalrotroBoxHome = new HomeJalrotroBox(homeJalrotroBox, mainViewModel);

        mainViewModel.tabs.observe(this, this::onHomeTabRefresh);
        mainViewModel.homePageConfig.observe(this, this::onHomeConfigChanged);
    }

    /**
     * Child fragment for the commander tab. It is kept even after removal, so a later non-null tab
     * reuses the same instance.
     */
    private CommonFragment commonFragment;

    /**
     * Reads the commander tab from the view model rather than from the delivered list, the same
     * way onHomeConfigChanged does.
     */
    private void onHomeTabRefresh(List<FunctionTab> tabs) {
        showCommonTab(mainViewModel.getCommanderTab());
    }


    /**
     * The tab is refreshed on config changes too, then every panel is rebound to the new config.
     */
    private void onHomeConfigChanged(HomePageConfig config) {
        showCommonTab(mainViewModel.getCommanderTab());
        applyHomeConfig(config);
    }



    /**
     * A null tab removes the current child fragment but leaves the field set. The next non-null
     * tab then re-adds that same instance through replace.
     */
    private void showCommonTab(FunctionTab commanderTab) {
        if (commanderTab == null) {
            if (commonFragment != null) {
                getChildFragmentManager().beginTransaction().remove(commonFragment).commit();
            }
            return;
        }


        // A fixed tag lets a fragment restored by the child fragment manager be found and reused
        // instead of creating a second one.
        String tag = "Home" + CommonFragment.class.getName();
        if (commonFragment != null) {
            // An existing instance switches to the new tab in place.
            commonFragment.onTabSelected(commanderTab);
        } else {
            commonFragment = (CommonFragment) getChildFragmentManager().findFragmentByTag(tag);
            if (commonFragment == null) {
                commonFragment = CommonFragment.newInstanceWithStyle(commanderTab, R.style.common_frame_theme_home);
            }
        }
        // The commander panel sends through the main connection, as the list page's CommonFragment does.
        commonFragment.connection = mainViewModel.commander;
        // replace with the same tag swaps out whatever sits in R.id.content, including an earlier
        // copy of this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.content, commonFragment, tag).commit();
    }


    /**
     * Each panel takes one slice of the config: the two guids each pick a single device, and the
     * lists pick several. A panel whose guid is empty, or whose list is null or empty, hides
     * itself.
     */
    private void applyHomeConfig(HomePageConfig config) {
        if (config == null) {
            return;
        }
        kommanderHome.bindViewModel(this, config.getStrServerGuid());
        ksServerHome.bindViewModel(this, config.getStrSplicerGuid());
        ipCamHome.bindCameras(this, config.getListCamera());
        powerHome.bindEnvSources(this, config.getListPower());
        envHome.bindEnvSources(this, config.getListEnv());
        jalrotroBoxHome.bindBoxSources(this, config.getListSendCard());
    }

    /**
     * Base holder for one panel: keeps the panel view and the shared MainViewModel, and binds
     * annotated fields against that view.
     */
    static class HomeBase {
        @BindView(R.id.layout_error)
        View errorLayout;
        final View view;
        final MainViewModel viewModel;

        public HomeBase(View view, MainViewModel viewModel) {
            this.view = view;
            this.viewModel = viewModel;
            // Binding happens here, before any subclass constructor body runs, so subclasses can
            // use their bound fields right after super(). A bound field in a subclass must have no
            // initializer, because Java runs subclass field initializers after this constructor
            // and would overwrite the bound value.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Panel for one commander device: a list of program files under a header naming the current
     * output plan, a live video player, and an edit view shown only in demo mode.
     */
    static class HomeKommander extends HomeBase implements LifecycleObserver {
        @BindView(R.id.recycler_view_kommander)
        RecyclerView recyclerView;
        BaseQuickAdapter<ProgramFile, BaseViewHolder> adapter = new BaseQuickAdapter<ProgramFile, BaseViewHolder>(R.layout.item_main_home_common) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, ProgramFile programFile) {
                baseViewHolder.setText(R.id.text, programFile.getName());
            }
        };
        /**
         * Per-device model; null until bindViewModel receives a non-empty id, which is why onStart
         * checks it.
         */
        private KommmanderViewModel viewModel2;
        @BindView(R.id.video_player_kommander)
        CustomerVideoPlayer videoPlayer;
        @BindView(R.id.video_player_edit)
        KommanderEditFragment kommanderEditFragment;
        /**
         * Header row; its text becomes the name of the media whose id matches the output plan id.
         */
        private BaseViewHolder holder;

        public HomeKommander(View view, MainViewModel viewModel) {
            super(view, viewModel);

            // The header reuses the row layout, recoloured white to stand apart from the rows
            // below it.
            holder = new BaseViewHolder(View.inflate(view.getContext(), R.layout.item_main_home_common, null));
            holder.setTextColor(R.id.text, view.getResources().getColor(R.color.font_white));
            adapter.addHeaderView(holder.itemView);
            recyclerView.setAdapter(adapter);

            // The pending retry Runnable is kept in the player's tag, so a burst of errors
            // reschedules one retry instead of stacking several. For example, errors at 0 ms and
            // 400 ms lead to a single reload at 1400 ms.
            videoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                private void retry() {
                    videoPlayer.reload();
                }

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // reload the stream one second after a playback error
                    Runnable retry = (Runnable) videoPlayer.getTag();
                    if (retry != null) {
                        videoPlayer.removeCallbacks(retry);
                    } else {
                        retry = this::retry;
                        videoPlayer.setTag(retry);
                    }
                    videoPlayer.postDelayed(retry, 1000);
                    return false;
                }
            });

            // A successful prepare cancels any pending retry and clears the tag, so the next error
            // starts a fresh one.
            videoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    Runnable retry = (Runnable) videoPlayer.getTag();
                    if (retry != null) {
                        videoPlayer.removeCallbacks(retry);
                    }
                    videoPlayer.setTag(null);
                }
            });

        }

        /**
         * Restarts playback from the last known server URL when the owner starts; any exception is
         * swallowed.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            try {
                if (viewModel2 != null) {
                    KServer value = viewModel2.server.getValue();
                    if (value != null) {
                        videoPlayer.setVideoURI(Uri.parse(value.getPlayUrl()));
                    }
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Releases the player and cancels a pending retry, so no reload fires while stopped. The
         * tag stays set, so the first error after a restart reuses that Runnable.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            videoPlayer.release();
            videoPlayer.release();
            Runnable remove = (Runnable) videoPlayer.getTag();
            if (remove != null) {
                videoPlayer.removeCallbacks(remove);
            }
        }


        /**
         * An empty or null id hides the panel. Otherwise this holder joins the owner's lifecycle
         * so onStart and onStop drive the player. The edit view starts invisible, read-only and in
         * display mode, until a connection reports demo mode.
         */
        public void bindViewModel(LifecycleOwner owner, String deviceId) {
            if (TextUtils.isEmpty(deviceId)) {
                view.setVisibility(View.GONE);
                return;
            }
            owner.getLifecycle().addObserver(this);
            view.setVisibility(View.VISIBLE);
            kommanderEditFragment.setVisibility(View.INVISIBLE);
            kommanderEditFragment.setSimpleMode(true);
            kommanderEditFragment.setEnabled(false);
            kommanderEditFragment.setDisplayMode(true);
            viewModel2 = viewModel.createModel(deviceId, KommmanderViewModel.class);

            viewModel2.connection.observe(owner, this::updateEditVisibility);
            viewModel2.bindErrorView(owner, errorLayout);
            viewModel2.attach(owner);
            viewModel2.server.observe(owner, this::prepareVideo);
            viewModel2.mediaLibs.observe(owner, this::bindMediaLib);
            viewModel2.outputPlanId.observe(owner, this::bindSearchResult);
            viewModel2.programFiles.observe(owner, this::onSelectionChanged);
        }

        /**
         * A null connection leaves the edit view as it is; otherwise the edit view is visible only
         * in demo mode.
         */
        private void updateEditVisibility(DeviceSocket connection) {
            if (connection == null) {
                return;
            }
            kommanderEditFragment.setVisibility(connection.demoMode ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Loads the new stream and drops any pending retry, so a retry scheduled for the old
         * stream cannot fire after the switch. A null server or URL throws inside the try and is
         * ignored.
         */
        private void prepareVideo(KServer server) {
            try {
                lastPrepareTime = System.currentTimeMillis();
                Logger.log("prepare", server.getPlayUrl());
                videoPlayer.setVideoURI(Uri.parse(server.getPlayUrl()));
                Runnable tag = (Runnable) videoPlayer.getTag();
                if (tag != null) {
                    videoPlayer.removeCallbacks(tag);
                }
                videoPlayer.setTag(null);
            } catch (Exception ignore) {
            }
        }

        long lastPrepareTime;

        /**
         * The list always shows the files. The edit view gets canvas position, screens and files
         * only while the connection is in demo mode.
         */
        private void onSelectionChanged(List<ProgramFile> files) {
            adapter.setNewData(files);
            if (viewModel2.connection.getValue() != null
                    && viewModel2.connection.getValue().demoMode) {
                kommanderEditFragment.applyCanvasPosition(viewModel2.canvasPosition.getValue());
                kommanderEditFragment.setFiles(viewModel2.screens.getValue());
                kommanderEditFragment.setFiles(files);
            }
        }

        /**
         * Sets the header from the first media library of type 8 using the current output plan id.
         * bindSearchResult does the same when the plan id arrives, so whichever of the two values
         * comes last fills the header.
         */
        private void bindMediaLib(List<MediaLib> mediaLibs) {
            if (mediaLibs == null) return;
            String planId = viewModel2.outputPlanId.getValue();
            if (TextUtils.isEmpty(planId)) return;
            for (MediaLib mediaLib : mediaLibs) {
                if (mediaLib.getType() == 8) {
                    // Groups are flattened one level: a group contributes its direct children, and
                    // any other media contributes itself. For example, [A, G{B, C}] with plan id C
                    // emits C, and the header reads C's name. With no match the header keeps its
                    // old text.
                    Observable.fromIterable(mediaLib.getData())
                            .flatMap(HomeKommander::toMediaSource)
                            .filter(media -> isSameMediaId(planId, media))
                            .subscribe(this::setHolderName);
                    // Only the first library of that type is searched.
                    return;
                }
            }
        }

        private void setHolderName(Media media) {
            holder.setText(R.id.text, media.getName());
        }

        /**
         * planId is non-null here, because bindMediaLib returned early on an empty one.
         */
        private static boolean isSameMediaId(String planId, Media source) {
            return planId.equals(source.getId());
        }

        private static ObservableSource<Media> toMediaSource(Media ms) {
            if (ms.isGroup()) {
                return Observable.fromIterable(ms.getData());
            } else {
                return Observable.just(ms);
            }
        }


        /**
         * Same lookup as bindMediaLib, but triggered by the plan id. A null id, or no media
         * libraries yet, leaves the header unchanged.
         */
        private void bindSearchResult(String planId) {
            if (planId == null) return;
            List<MediaLib> mediaLibs = viewModel2.mediaLibs.getValue();
            if (mediaLibs == null) return;
            for (MediaLib mediaLib : mediaLibs) {
                if (mediaLib.getType() == 8) {
                    Observable.fromIterable(mediaLib.getData())
                            .flatMap(HomeKommander::groupedMediaSource)
                            .filter(ms -> matchesMediaId(planId, ms))
                            .subscribe(this::setHolderMediaName);
                    return;
                }
            }
        }

        private static boolean matchesMediaId(String planId, Media ms) {
            return planId.equals(ms.getId());
        }

        private void setHolderMediaName(Media media) {
            holder.setText(R.id.text, media.getName());
        }

        private static ObservableSource<Media> groupedMediaSource(Media ms) {
            if (ms.isGroup()) {
                return Observable.fromIterable(ms.getData());
            } else {
                return Observable.just(ms);
            }
        }

    }

    /**
     * Panel for one splicer device: lists every source cell across all groups, marks active ones
     * green, and shows the current preset in a header row.
     */
    static class HomeKsServer extends HomeBase {
        @BindView(R.id.recycler_view_ks_server)
        RecyclerView recyclerView;
        /**
         * Null until bindViewModel runs. convert reads it, and the adapter only gets rows from
         * this model's observer.
         */
        JalrotroViewModel viewModel3;
        BaseQuickAdapter<CellConfig, BaseViewHolder> adapter;
        BaseViewHolder holder;


        public HomeKsServer(View view, MainViewModel viewModel) {
            super(view, viewModel);

            holder = new BaseViewHolder(View.inflate(view.getContext(), R.layout.item_main_home_common, null));
            adapter = new BaseQuickAdapter<CellConfig, BaseViewHolder>(R.layout.item_main_home_common) {
                @Override
                protected void convert(BaseViewHolder baseViewHolder, CellConfig userConfig) {
                    // Label rule: with exactly one source group, the label is the position in the
                    // source list plus one. Otherwise it is 1-based row-column, e.g. row 0, column 2 gives
                    // "1-3". A configured source name replaces the label, which serves as its
                    // fallback.
                    int position = baseViewHolder.getAdapterPosition() - getHeaderLayoutCount();
                    boolean active = userConfig.isActive();
                    String name;
                    if (viewModel3.cellListData.getValue() == null
                            || viewModel3.cellListData.getValue().size() != 1) {
                        name = String.valueOf(userConfig.groupIndex + 1) + "-" + (userConfig.index + 1);
                    } else {
                        name = String.valueOf(position + 1);
                    }

                    name = ServerSession.getCurrent().getSourceName(userConfig, name);

                    baseViewHolder.setText(R.id.text, view.getResources().getString(R.string.zk_label_source) + ": " + name);
                    baseViewHolder.setTextColor(R.id.text, active ? Color.GREEN : Color.WHITE);
                }
            };
            adapter.addHeaderView(holder.itemView);
            recyclerView.setAdapter(adapter);

        }


        /**
         * An empty id hides the panel. Otherwise a model is created for the device and attached,
         * and its cells, selected preset and errors are observed.
         */
        public void bindViewModel(LifecycleOwner owner, String deviceId) {
            if (TextUtils.isEmpty(deviceId)) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            viewModel3 = viewModel.createModel(deviceId, JalrotroViewModel.class);
            viewModel3.attach(owner);

            viewModel3.cellListData.observe(owner, this::onSourceGroupsChanged);
            viewModel3.selectedIndexData.observe(owner, this::onPresetChanged);
            viewModel3.bindErrorView(owner, errorLayout);
        }

        /**
         * Flattens the groups in order into one list; for example, [[a, b], [c]] becomes [a, b,
         * c]. A null list leaves the rows as they are.
         */
        private void onSourceGroupsChanged(List<List<CellConfig>> listList) {
            if (listList == null) return;

            ArrayList<CellConfig> cs = new ArrayList<>();
            for (List<CellConfig> list : listList) {
                cs.addAll(list);
            }
            adapter.setNewData(cs);
        }

        /**
         * A negative index shows the unknown-source text. Otherwise the session's preset name is
         * shown, falling back to the ks_user_mode_d string formatted with the index. The index
         * must not be null, since the comparison unboxes it.
         */
        private void onPresetChanged(Integer index) {
            if (index < 0) {
                holder.setText(R.id.text, view.getResources().getString(R.string.zk_preset_current_s,
                        view.getResources().getString(R.string.source_name_unknow)));
            } else {
                holder.setText(R.id.text, view.getResources().getString(R.string.zk_preset_current_s,
                        ServerSession.getCurrent().getPresetName(index,
                                view.getResources().getString(R.string.ks_user_mode_d, index))));
            }
        }
    }

    /**
     * Panel showing one video tile per configured camera, each fed by its own IpCamViewModel.
     * Players are released when tiles leave the screen and when the owner stops, and reloaded on
     * start.
     */
    static class HomeIpCam extends HomeBase implements LifecycleObserver {
        @BindView(R.id.recycler_view_ip_cam)
        RecyclerView recyclerView;
        BaseQuickAdapter<IpCamViewModel, BaseViewHolder> adapter;

        public HomeIpCam(View view, MainViewModel viewModel) {
            super(view, viewModel);

            adapter = new BaseQuickAdapter<IpCamViewModel, BaseViewHolder>(R.layout.item_main_home_ip_cam) {
                @Override
                protected void convert(BaseViewHolder helper, IpCamViewModel item, List<?> payloads) {
                    CustomerVideoPlayer videoPlayer = helper.getView(R.id.video_player);

                    try {
                        Uri uri = Uri.parse(item.rtspUrl.getValue());
                        Logger.log(uri);
                        videoPlayer.setVideoURI(uri);
                    } catch (Exception ignore) {
                        videoPlayer.release();
                    }
                }

                @Override
                protected void convert(BaseViewHolder baseViewHolder, IpCamViewModel camViewModel) {
                    KapolloDevice device = DeviceRegistry
                            .getDevice(camViewModel.getDeviceId());
                    CustomerVideoPlayer videoPlayer = baseViewHolder.getView(R.id.video_player);
                    videoPlayer.setBackgroundColor(Color.LTGRAY);
                    if (device == null) {
                        videoPlayer.release();
                        baseViewHolder.setText(R.id.text, R.string.error_device_not_config);
                        return;
                    }

                    baseViewHolder.setText(R.id.text, device.getNetAddr() == null ? device.getName() : device.getName() +":" + device.getNetAddr());
                    convert(baseViewHolder, camViewModel, Collections.emptyList());
                }
            };

            recyclerView.setAdapter(adapter);
            // Releasing on detach stops a tile's stream once it scrolls off or is removed, so only
            // attached tiles keep playing.
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    Logger.log("view removed");
                    CustomerVideoPlayer videoPlayer = ((BaseViewHolder) recyclerView.getChildViewHolder(view)).getView(R.id.video_player);
                    videoPlayer.release();
                }
            });
        }

        /**
         * Creates one model per camera id in list order, so adapter positions match the list. Each
         * model's URL change refreshes only its own row through onUrlChanged. A null or empty list
         * hides the panel.
         */
        public void bindCameras(LifecycleOwner owner, List<String> cameraList) {
            if (cameraList == null || cameraList.isEmpty()) {
                view.setVisibility(View.GONE);
                return;
            }
            owner.getLifecycle().addObserver(this);
            view.setVisibility(View.VISIBLE);
            List<IpCamViewModel> models = new ArrayList<>();
            for (String deviceId : cameraList) {
                IpCamViewModel cameraModel = viewModel.createModel(deviceId, IpCamViewModel.class);
                cameraModel.rtspUrl.observe(owner, (o) -> onUrlChanged(models, cameraModel, o));
                cameraModel.attach(owner);

                models.add(cameraModel);
            }
            adapter.setNewData(models);
        }

        /**
         * The "url" payload routes the update to the payload convert, so only the video is reset.
         */
        private void onUrlChanged(List<IpCamViewModel> models, IpCamViewModel viewModel, String o) {
            adapter.notifyItemChanged(models.indexOf(viewModel), "url");
        }

        /**
         * Rebinding every row on start reloads the players that onStop released.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            adapter.notifyDataSetChanged();
        }

        /**
         * Only attached children still have live players; detached ones were already released by
         * the attach listener.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                CustomerVideoPlayer videoPlayer = ((BaseViewHolder) recyclerView
                        .getChildViewHolder(recyclerView.getChildAt(i)))
                        .getView(R.id.video_player);
                videoPlayer.release();
            }
        }

    }

    /**
     * Power panel reusing the environment panel's list and data flow; only each row's text
     * differs, showing a feature as on or off.
     */
    static class HomePower extends HomeEnv {
        public HomePower(View view, MainViewModel viewModel) {
            super(view, viewModel);
        }

        @Override
        protected void bindEnvItem(BaseViewHolder holder, TempMode it) {
            holder.setText(R.id.text, view.getResources().getString(R.string.zk_power_state,
                    it.getName(), view.getResources().getString("0".equals(it.getContent()) ? R.string.zk_power_off : R.string.zk_power_on)));
        }
    }

    /**
     * Panel listing the feature entries of several devices from MainViewModel.deviceFeatures.
     * Subclasses change only the row text, through bindEnvItem.
     */
    static class HomeEnv extends HomeBase {
        @BindView(R.id.recycler_view_env)
        RecyclerView recyclerView;
        BaseQuickAdapter<TempMode, BaseViewHolder> adapter;

        public HomeEnv(View view, MainViewModel viewModel) {
            super(view, viewModel);
            adapter = new BaseQuickAdapter<TempMode, BaseViewHolder>(R.layout.item_main_home_common) {
                @Override
                protected void convert(BaseViewHolder baseViewHolder, TempMode n) {
                    bindEnvItem(baseViewHolder, n);
                }
            };

            recyclerView.setAdapter(adapter);
        }

        /**
         * A null or empty list hides the panel. Otherwise every update of the shared feature map
         * rebuilds the rows for these devices.
         */
        public void bindEnvSources(LifecycleOwner owner, List<String> envList) {
            if (envList == null || envList.isEmpty()) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            viewModel.deviceFeatures.observe(owner, (m) -> onEnvDataChanged(envList, m));
        }



        /**
         * Collects entries device by device in envList order and, within a device, in ascending
         * key order of its SparseArray. Devices absent from the map add nothing. For example, ids
         * [a, b], where a has keys 3 and 1 and b is absent, give [a's 1, a's 3]. A null map throws
         * inside the try, so the error is logged and the rows stay as they were.
         */
        private void onEnvDataChanged(List<String> envList, Map<String, SparseArray<TempMode>> m) {
            ArrayList<TempMode> modes = new ArrayList<>();
            try {
                for (String deviceId : envList) {
                    SparseArray<TempMode> modeSparseArray = m.get(deviceId);
                    if (modeSparseArray != null) {
                        // Grows the list once per device instead of once per added entry.
                        modes.ensureCapacity(modes.size() + modeSparseArray.size());
                        for (int i = 0; i < modeSparseArray.size(); i++) {
                            modes.add(modeSparseArray.valueAt(i));
                        }
                    }
                }
                adapter.setNewData(modes);
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        /**
         * HomePower overrides this; the base version shows the name and the description.
         */
        protected void bindEnvItem(BaseViewHolder baseViewHolder, TempMode n) {
            baseViewHolder.setText(R.id.text, n.getName() + ": " + n.getDescribe());
        }
    }

    /**
     * Panel with one card summary per configured box device, built from the first feature entry of
     * each device in MainViewModel.deviceFeatures.
     */
    static class HomeJalrotroBox extends HomeBase {
        @BindView(R.id.recycler_view_jalrotro_box)
        RecyclerView recyclerView;
        BaseQuickAdapter<JalrotroBoxItem, BaseViewHolder> adapter;

        public HomeJalrotroBox(View view, MainViewModel viewModel) {
            super(view, viewModel);
            adapter = new BaseQuickAdapter<JalrotroBoxItem, BaseViewHolder>(R.layout.item_main_home_jalrotro_box) {
                @Override
                protected void convert(BaseViewHolder baseViewHolder, JalrotroBoxItem jalrotroBoxItem) {
                    baseViewHolder.setText(R.id.title, jalrotroBoxItem.title);
                    baseViewHolder.setText(R.id.text_brightness, view.getResources().getString(R.string.home_config_card_bright, jalrotroBoxItem.brightness));
                    baseViewHolder.setText(R.id.text_contrast, view.getResources().getString(R.string.home_config_card_contrast, jalrotroBoxItem.contrast));
                    // The card count uses the primary color only when every expected card
                    // reported, as in 6 of 6; 5 of 6 uses the negative color.
                    baseViewHolder.setTextColor(R.id.text_card,
                            view.getResources().getColor(jalrotroBoxItem.totalCards == jalrotroBoxItem.cardCount? R.color.zk_font_primary: R.color.zk_font_module_button_neg_text));
                    baseViewHolder.setText(R.id.text_card, view.getResources().getString(R.string.home_config_card_info, jalrotroBoxItem.cardCount, jalrotroBoxItem.totalCards));
                    baseViewHolder.setText(R.id.text_temp, view.getResources().getString(R.string.home_config_card_temp, jalrotroBoxItem.temperatureRange));
                    baseViewHolder.setText(R.id.text_power, view.getResources().getString(R.string.home_config_card_vol, jalrotroBoxItem.voltageRange));
                }
            };

            recyclerView.setAdapter(adapter);
        }

        /**
         * Builds one item per device, skipping devices missing from DeviceRegistry or having no
         * feature entries. The first entry's content is parsed as JSON rows of cards. Any parse or
         * shape error is ignored, and the item is still added with what was set before the
         * failure, at least its title.
         */
        private void buildBoxItems(List<String> deviceList, Map<String, SparseArray<TempMode>> m) {
            List<JalrotroBoxItem> items = new ArrayList<>(deviceList.size());
            for (String deviceId : deviceList) {
                JalrotroBoxItem item = new JalrotroBoxItem();
                KapolloDevice device = DeviceRegistry.getDevice(deviceId);
                if (device == null) continue;
                item.title = device.getName();
                SparseArray<TempMode> modeSparseArray = m.get(deviceId);
                if (modeSparseArray == null || modeSparseArray.size() == 0) continue;
                TempMode first = modeSparseArray.valueAt(0);
                try {
                    List<List<JalrotroCard>> cards = JsonUtils.getGson().fromJson(first.getContent(), JalrotroCard.card_list.class).card_list;
                    // The expected total is rows times the first row's length; for example, 2 rows
                    // of 3 give 6. An empty row list makes get(0) throw, leaving the item with its
                    // title only.
                    item.totalCards = cards.size() * cards.get(0).size();
                    int brightness = 0;
                    int contrast = 0;
                    // The first card replaces both temperature bounds as long as its reading lies
                    // between -1000 and 1000. The voltage maximum starts at 0 and the voltage
                    // minimum at 1000.
                    float maxTem = -1000;
                    float minTem = 1000;
                    float maxVol = 0;
                    float minVol = 1000;
                    int size = 0;
                    // collect the reported cards and their temperature and voltage ranges
                    for (List<JalrotroCard> outer : cards) {
                        for (JalrotroCard card : outer) {
                            ++size;
                            // Brightness and contrast keep the last card's values, not an average.
                            brightness = card.getBrightness();
                            contrast = card.getContrast();
                            maxTem = Math.max(maxTem, card.getTemperature());
                            minTem = Math.min(minTem, card.getTemperature());
                            minVol = Math.min(minVol, card.getVoltage());
                            maxVol = Math.max(maxVol, card.getVoltage());
                        }
                    }
                    // cardCount counts the cards actually present, so a short row makes it smaller
                    // than totalCards.
                    item.cardCount = size;
                    // With no cards, the ranges stay null and brightness and contrast stay 0.
                    // Otherwise temperatures 35.0 and 41.5, for example, give "35.0-41.5".
                    if (size != 0) {
                        item.brightness = brightness;
                        item.contrast = contrast;
                        item.temperatureRange = minTem + "-" + maxTem;
                        item.voltageRange = minVol + "-" + maxVol;
                    }


                } catch (Exception ignore) {
                }

                items.add(item);
            }
            adapter.setNewData(items);
        }

        /**
         * A null or empty list hides the panel. Otherwise each update of the shared feature map
         * rebuilds all items.
         */
        public void bindBoxSources(LifecycleOwner lifecycleOwner, List<String> list) {
            if (list == null || list.isEmpty()) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            viewModel.deviceFeatures.observe(lifecycleOwner, (s) -> buildBoxItems(list, s));

        }


        /**
         * Display values for one row. The two ranges are "min-max" strings and stay null when no
         * card was read.
         */
        static class JalrotroBoxItem {
            String title;
            int brightness;
            int contrast;
            int totalCards;
            int cardCount;
            String temperatureRange;
            String voltageRange;
        }

    }
}
