/*
 * Binds one function tab's view model to a video player, media, preset and schedule lists, and an
 * embedded editor fragment. initViews wires the player's retry logic, adapters and touch and drag
 * listeners, then subscribes handlers to the view model's LiveData fields; those handlers push
 * values into the editor and buttons. User actions take one of two routes: in demo mode they
 * change local state, otherwise they send a KommanderMsg request over the DeviceSocket held in
 * viewModel.connection. The tab stored by newInstance2 is read by initViews for createTabModel,
 * onTabSelected and log module names.
 */
package com.jalrotro.kommander.activity.zk;

import app.command.DeviceSocket;
import app.helper.MaybeValue;
import app.resources.styleable.AppStorage;
import app.resources.styleable.DisplayConfig;

import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.model.BaseModel;
import com.jalrotro.kommander.activity.model.KommmanderViewModel;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import util.ErrorLogger;

import java.util.List;

import app.list.RecyclerItemClickListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import logging.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class KommanderBoxFragment extends KommanderFragment {
    /**
     * Stores the tab on a new fragment before any view setup, because initViews passes it to
     * createTabModel and onTabSelected and reads its module name when logging.
     */
    public static KommanderBoxFragment newInstance2(FunctionTab tab) {
        KommanderBoxFragment fragment = new KommanderBoxFragment();
        fragment.tab = tab;
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zk_kommander_box;
    }

    @Override
    public void initViews() {
        // A single retry runnable is kept in the player's tag. Each error removes any pending post
        // of it and reposts it 1000 ms later, so repeated errors keep one reload queued instead of
        // stacking several.
        mVideoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            private void retry() {
                mVideoPlayer.reload();
            }

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                Runnable runnable = (Runnable) mVideoPlayer.getTag();
                if (runnable != null) {
                    mVideoPlayer.removeCallbacks(runnable);
                } else {
                    runnable = () -> retry();
                    mVideoPlayer.setTag(runnable);
                }
                mVideoPlayer.postDelayed(runnable, 1_000);
                return false;
            }
        });
        // Once playback prepares, any queued retry is cancelled and the tag cleared, so the next
        // error builds a fresh runnable.
        mVideoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                Runnable runnable = (Runnable) mVideoPlayer.getTag();
                if (runnable != null) {
                    mVideoPlayer.removeCallbacks(runnable);
                }
                mVideoPlayer.setTag(null);
            }
        });
        // The view model has to exist before attachSeekbar and every observe call below, since
        // they all read its fields.
        viewModel = mainViewModel.createTabModel(tab, KommmanderViewModel.class);
        viewModel.previewEnabled.observe(this, this::onEditorFlagChanged);
        viewModel.attachSeekbar(seekBarLayout, this);

        mediaRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        presetRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mediaAdapter = MediaAdapter.createMediaAdapter();
        presetAdapter = MediaAdapter.createPresetAdapter();

        // onWsClientChanged hands each new non-null socket to both adapters, which are created
        // just above so they exist when the observer first fires.
        viewModel.connection.observe(this, this::onWsClientChanged);

        mediaRecyclerView.setAdapter(mediaAdapter);
        presetRecyclerView.setAdapter(presetAdapter);

        mKommanderEditFragment.setOnPositionChangedListener(new KommanderEditFragment.OnPositionChangedListener() {
            @Override
            public void onFileTapped(ProgramFile file) {
            }

            @Override
            public void onDrop(View view, DragEvent event, boolean first) {
                // A drop not flagged as first is rejected with an error message only while debug
                // is enabled; otherwise it proceeds like a first drop.
                if (!first && DisplayConfig.debugEnabled) {
                    ErrorLogger.show(R.string.text_error_1);
                    return;
                }

                // Converts the drop point to fractions of the target view's size, e.g. x=300 on a
                // 600 px wide view gives 0.5, so the request carries relative rather than pixel
                // coordinates.
                float x = event.getX() / view.getWidth();
                float y = event.getY() / view.getHeight();
                Media localState = (Media) event.getLocalState();
                // The "id" extra and the Media local state are the ones set in onItemLongClick() when the drag
                // starts.
                Intent intent = event.getClipData().getItemAt(0).getIntent();
                // Logs the dragged media name under the tab's module name, with the message
                // resource chosen by realMode.
                DisplayConfig.logResource(tab.getModuleName(),
                        viewModel.realMode.getValue() ? R.string.log_drag_mdedia_to_pvw_s : R.string.log_drag_mdedia_to_pgm_s, localState.getName());

                // Sends the dragged media id with the relative drop point over the current socket;
                // failures go to handleError and results are ignored.
                viewModel.connection.getValue().requestAsyncClass(
                        KommanderMsg.dropFile(intent.getStringExtra("id"), x, y), Object.class)
                        .subscribe(result -> logDropSuccess(result),
                                error -> onDropError(error));
            }

            private static void logDropSuccess(MaybeValue result) {
            }

            private void onDropError(Throwable error) {
                handleError(error);
            }

            @Override
            public void onFileMoved(ProgramFile file) {
            }

            @Override
            public DeviceSocket getClient() {
                // Gives the editor fragment the same socket the view model currently holds, read
                // at call time rather than cached.
                return viewModel.connection.getValue();
            }

            @Override
            public void onFileSelected(ProgramFile file) {
                Logger.log("selected ", file);
                // Editor selections are routed into the view model, whose selectedFile observer
                // then feeds onSelectedFileChanged.
                viewModel.selectProgramFile(file, true);
            }
        });

        mediaRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // A media tap only acts when the editor has a selected program file, whose content
                // it then replaces.
                ProgramFile select = mKommanderEditFragment.getSelect();
                if (select == null) {
                    return;
                }
                Media media = ((MediaTreeItem) mediaAdapter.getItem(position)).media;
                if (media.isGroup()) return;
                // In demo mode the replacement is applied locally and the editor redrawn;
                // otherwise a replaceFile request pairs the media id with the selected file's id
                // and only errors are handled.
                if (viewModel.connection.getValue().demoMode) {
                    select.setMedia(media);
                    mKommanderEditFragment.invalidate();
                } else {
                    viewModel.connection.getValue().requestAsyncClass(
                            KommanderMsg.replaceFile(media.getId(), select.getId()), Object.class)
                            .subscribe(result -> logReplaceSuccess(result),
                                    error -> onReplaceError(error));
                }
            }

            private static void logReplaceSuccess(MaybeValue result) {
            }

            private void onReplaceError(Throwable error) {
                handleError(error);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Long-press starts a drag of the row's image, carrying the media id in an Intent
                // inside the ClipData and the Media object as local state; onDrop reads both back.
                Media media = ((MediaTreeItem) mediaAdapter.getItem(position)).media;
                if (media.isGroup()) return;
                View image = view.findViewById(R.id.image);
                Intent extras = new Intent();
                extras.putExtra("id", media.getId());

                ClipData dragData = ClipData.newIntent("sourceData", extras);
                // Start the drag.
                image.startDrag(dragData,  // data to be dragged
                        new View.DragShadowBuilder(image),
                        media,  // local state data
                        0);
            }
        });

        presetAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Media media = ((MediaTreeItem) presetAdapter.getItem(position)).media;
                Logger.log(media.getId());
                // Group rows stop after expandOrCollapse, so only leaf presets reach the apply paths below.
                if (media.isGroup()) {
                    presetAdapter.expandOrCollapse(position);
                    return;
                }
                // In demo mode the preset project is read from the asset "kommander/<id>.json" on
                // a new thread and applied on the main thread. Setting outputPlanId and
                // programFiles then fires onPresetFilterChanged and onMediaListChanged, and no
                // server request is made.
                if (viewModel.connection.getValue().demoMode) {
                    Observable.<ProjectInfo>create(
                            (em) -> emitPresetJson(media, em))
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(info -> applyPresetProject(media, info),
                                    error -> logError(error));
                    return;
                }
                // The program wording is logged only when realMode is false and the fragment is
                // pre-editing; every other case logs the preview wording.
                DisplayConfig.logResource(tab.getModuleName(),
                        !viewModel.realMode.getValue() && isPreEditing
                                ? R.string.log_apply_preset_to_pgm_s
                                : R.string.log_apply_preset_to_pvw_s, media.getName());

                // playPrePlan receives the inverse of isPreEditing as its flag, alongside the
                // preset id.
                viewModel.connection.getValue().requestAsyncClass(
                        KommanderMsg.playPrePlan(media.getId(), !isPreEditing), Object.class)
                        .subscribe(result -> logResult(result),
                                error -> onPresetError(error));
            }

            private static void emitPresetJson(Media media, ObservableEmitter em) {
                // Emits the parsed project once; the observable never completes, so only the first
                // value reaches applyPresetProject.
                em.onNext(DeviceSocket.readProjectInfoAsset("kommander/" + media.getId() + ".json"));
            }

            private void applyPresetProject(Media media, ProjectInfo info) {
                viewModel.outputPlanId.setValue(media.getId());
                viewModel.programFiles.setValue(info.getProgramFiles());
                Logger.log("????");
            }

            private static void logError(Throwable error) {
                Logger.log(error);
            }

            private static void logResult(MaybeValue result) {
                Logger.log(result);
            }

            private void onPresetError(Throwable error) {
                handleError(error);
            }
        });
        // Stored list mode type 1 switches the list mode once at startup; other values leave the
        // default layout.
        if (AppStorage.getInstance().getListModeType() == 1) {
            toggleListMode(toggleListMode);
        }
        scheduleRecyclerview.setAdapter(scheduleAdapter);
        scheduleRecyclerview.setLayoutManager(new MyLayoutManager(context));
        onTabSelected(tab);
        viewModel.server.observe(this, this::onServerChanged);
        mKommanderEditFragment.setSimpleMode(true);
        viewModel.mediaLibs.observe(this, this::onMediaLibChanged);
        viewModel.blackScreen.observe(this, this::onBlackScreenStateChanged);
        viewModel.mute.observe(this, this::onMuteStateChanged);
        viewModel.volume.observe(this, KommanderBoxFragment::onVolumeChanged);
        viewModel.canvasPosition.observe(this, this::onCanvasPositionChanged);
        viewModel.programFiles.observe(this, this::onMediaListChanged);
        viewModel.screens.observe(this, this::onSelectedListChanged);
        viewModel.realMode.observe(this, this::onRealModeChanged);
        viewModel.outputPlanId.observe(this, this::onPresetFilterChanged);
        viewModel.selectedFile.observe(this, this::onSelectedFileChanged);
        viewModel.bindErrorView(this, layoutError);
        viewModel.loadState.observe(this, this::onProjectLoaded);
        viewModel.schedules.observe(this, this::onScheduleChanged);
        viewModel.screenshotResult.observe(this, KommanderBoxFragment::showCompoundResult);
        // attach is called last, after every observer and view binding above is in place.
        viewModel.attach(this);
    }

    private void onEditorFlagChanged(Boolean show) {
        mKommanderEditFragment.setShowNames(show);
    }

    /**
     * Null sockets are ignored, so the adapters and editor keep the previous client's settings.
     */
    private void onWsClientChanged(DeviceSocket client) {
        Logger.log("wsclient changed", client);
        if (client == null) {
            return;
        }
        mKommanderEditFragment.setDisplayMode(client.demoMode);
        mediaAdapter.client = client;
        presetAdapter.client = client;
    }

    private void onSelectedListChanged(List screens) {
        mKommanderEditFragment.setScreens(screens);
    }

    /**
     * True checks the PGM radio and shows the mute, up and down buttons; false checks PVW and
     * hides all three.
     */
    private void onRealModeChanged(Boolean show) {
        rgRealMode.check(show ? R.id.mode_pgm : R.id.mode_pvw);
        btnActionMute.setVisibility(show ? View.VISIBLE : View.GONE);
        btnActionUp.setVisibility(show ? View.VISIBLE : View.GONE);
        btnActionDown.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onPresetFilterChanged(String presetId) {
        presetAdapter.setUsingMediaId(presetId);
    }

    /**
     * The mute button mirrors the selected file's own mute flag, or the global mute value when
     * nothing is selected; onMuteStateChanged applies the same rule, so a global change does not
     * override a selected file's state.
     */
    private void onSelectedFileChanged(ProgramFile f) {
        mKommanderEditFragment.selectFileById(f == null ? null : f.getId());
        mKommanderEditFragment.invalidate();
        if (f == null) {
            btnActionMute.setSelected(viewModel.mute.getValue());
        } else {
            btnActionMute.setSelected(f.isbMute());
        }
    }

    /**
     * Null means the load succeeded and nothing changes. On error the player is released and
     * hidden, all three lists are emptied and the editor gets a blank ProjectInfo.
     */
    private void onProjectLoaded(BaseModel.LoadError loadError) {
        if (loadError != null) {
            Logger.log(loadError);
            mVideoPlayer.release();

            mVideoPlayer.setVisibility(View.INVISIBLE);
            presetAdapter.setList(null);
            mediaAdapter.setList(null);
            scheduleAdapter.setList(null);
            mKommanderEditFragment.setProjectInfo(new ProjectInfo());
        }
    }

    /**
     * A null or empty list only hides the schedule layout; the adapter keeps its previous items.
     */
    private void onScheduleChanged(List files) {
        if (files == null || files.isEmpty()) {
            layoutSchedule.setVisibility(View.GONE);
        } else {
            layoutSchedule.setVisibility(View.VISIBLE);
            scheduleAdapter.setList(files);
        }
    }

    private static void showCompoundResult(Boolean result) {
        ErrorLogger.show(result ? R.string.zk_compound_photo_success : R.string.zk_compound_photo_failed);
    }

    /**
     * The checked label gets 15 sp, bold and the lighter color, and the other gets 14 sp and the
     * darker color. t holds the unchecked label so its bold flag is cleared once after either
     * branch.
     */
    private void onModeRadioChecked(RadioGroup group, int checkedId) {
        TextView t;
        if (checkedId == R.id.mode_pvw) {
            modePvw.setTextColor(0xFFD3F3FF);
            modePvw.setTextSize(15);
            modePvw.getPaint().setFakeBoldText(true);

            modePgm.setTextColor(0xFFA1E6FF);
            modePgm.setTextSize(14);
            t = modePgm;
        } else {
            modePgm.setTextColor(0xFFD3F3FF);
            modePgm.setTextSize(15);
            modePgm.getPaint().setFakeBoldText(true);

            modePvw.setTextColor(0xFFA1E6FF);
            modePvw.setTextSize(14);
            t = modePvw;
        }
        t.getPaint().setFakeBoldText(false);
    }

    /**
     * Video starts for every non-null server. The mode radio group and btnShuchu show only when
     * the server allows pre-editing and this fragment is pre-editing; otherwise the group is
     * hidden while btnShuchu is left as it was.
     */
    private void onServerChanged(KServer kServer) {
        if (kServer == null) {
            return;
        }
        playVideo(kServer);
        if (kServer.isShowPreediting() && isPreEditing) {
            rgRealMode.setVisibility(View.VISIBLE);
            btnShuchu.setVisibility(View.VISIBLE);
            rgRealMode.setOnCheckedChangeListener((group, checkedId) -> onModeRadioChecked(group, checkedId));
        } else {
            rgRealMode.setVisibility(View.GONE);
        }
    }

    private void onMediaLibChanged(List medias) {
        fillLibNames(medias);
    }

    /**
     * State 1 marks black screen selected, and any negative state disables the button: 1 gives
     * enabled and selected, 0 enabled and unselected, -1 disabled.
     */
    private void onBlackScreenStateChanged(Integer state) {
        btnBlackScreen.setSelected(state == 1);
        btnBlackScreen.setEnabled(state >= 0);
    }

    private static void onVolumeChanged(Integer v) {
    }

    private void onCanvasPositionChanged(CanvasPosition pos) {
        mKommanderEditFragment.applyCanvasPosition(pos);
    }

    /**
     * Passes the files to the editor and re-enables the black screen button, overriding a disabled
     * state set by onBlackScreenStateChanged.
     */
    private void onMediaListChanged(List<ProgramFile> programFiles) {
        mKommanderEditFragment.setFiles(programFiles);
        btnBlackScreen.setEnabled(true);
    }

    /**
     * Global mute only updates the button while no file is selected, matching
     * onSelectedFileChanged.
     */
    private void onMuteStateChanged(Boolean mute) {
        if (mKommanderEditFragment.getSelect() == null) {
            btnActionMute.setSelected(mute);
        }
    }
}
