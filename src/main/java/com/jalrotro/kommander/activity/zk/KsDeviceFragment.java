package com.jalrotro.kommander.activity.zk;

import com.jalrotro.kommander.activity.model.JalrotroViewModel;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.Preset;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import java.util.List;

import app.command.TcpClient;
import app.helper.DeviceRegistry;
import app.model.CellConfig;
import app.model.Layer;
import app.model.TileGrid;

import io.reactivex.Observable;

/**
 * The splicer (KS) tab of module type 2: BaseKSFragment fed by the JalrotroViewModel of the tab's
 * processor (sources, screens with their windows, names, presets), made by
 * BaseKSFragment.newInstance.
 */
public class KsDeviceFragment extends BaseKSFragment {

    JalrotroViewModel viewModel;

    /**
     * A layer created on the edit canvas becomes the selected window of owner.
     */
    public static void onLayerSelect(KsDeviceFragment owner, Layer layer) {
        owner.onWindowSelected(layer);
    }

    @Override
    public void onTabSelected(FunctionTab f) {
        super.onTabSelected(f);
        if (viewModel != null || kommanderKsEditFragment == null) {
            return;
        }
        kommanderKsEditFragment.setLayerCreatedListener(new KommanderEditListener(this));
        viewModel = mainViewModel.createTabModel(f, JalrotroViewModel.class);
        viewModel.attach(this);
        viewModel.serverData.observe(this, this::onServerChanged);
        viewModel.cellListData.observe(this, this::onSourcesChanged);
        viewModel.tileGridData.observe(this, this::onScreensChanged);
        viewModel.nameModelData.observe(this, nameModel -> {
            if (nameModel != null) {
                onNameChanged(nameModel);
            }
        });
        viewModel.presetsData.observe(this, presets -> presetAdapter.setList(presets));
        viewModel.selectedIndexData.observe(this, index -> presetAdapter.notifyDataSetChanged());
        viewModel.playUrlData.observe(this, url -> createPlayer());
    }

    /**
     * The preview player, made once the processor's play URL and sources are known: the tab
     * follows its states, the canvas draws its windows from it, and onDestroyView releases it.
     */
    private void createPlayer() {
        if (audioPlayer != null || viewModel.playUrlData.getValue() == null || viewModel.cellListData.getValue() == null) {
            return;
        }
        audioPlayer = viewModel.createPlayer(getContext());
        if (audioPlayer != null) {
            audioPlayer.setListener(this);
            kommanderKsEditFragment.setSurfaceHelper(audioPlayer);
            auxSwitch.setChecked(audioPlayer.isActive());
        }
    }

    /**
     * The edit canvas follows the processor's type; an SV16 (type 6) takes its source changes
     * over TCP, through the client the canvas holds as its tag.
     */
    private void onServerChanged(KServer server) {
        if (server == null) {
            return;
        }
        kommanderKsEditFragment.setDeviceType(server);
        KapolloDevice device = DeviceRegistry.getDevice(functionTab.getDevGuid());
        if (server.getType() == KServer.SV16 && device != null) {
            kommanderKsEditFragment.setTag(TcpClient.getOrCreate(device.getNetAddr(), device.getNetPort()));
        }
    }

    private void onSourcesChanged(List<List<CellConfig>> groups) {
        KServer server = viewModel.serverData.getValue();
        setLayerData(server == null ? 0 : server.getType(), groups);
        createPlayer();
    }

    private void onScreensChanged(List<TileGrid> screens) {
        if (screens == null) {
            return;
        }
        refreshWindows(screens);
        screenAdapter.setList(screens);
    }

    @Override
    public void onPresetClicked(int position) {
        Preset preset = presetAdapter.getItem(position);
        viewModel.selectPreset(getActivity(), preset);
    }

    @Override
    protected Observable<Boolean> onBeforeSourceChange(KommanderKsEditFragment.BoundChangedListener listener, Layer layer, int groupId, int sourceId, int sourceIndex) {
        return viewModel.sendSource(layer);
    }

    @Override
    protected boolean isPresetSelected(int id) {
        Integer selected = viewModel == null ? null : viewModel.selectedIndexData.getValue();
        return selected != null && selected == id;
    }
}
