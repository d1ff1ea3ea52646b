/*
 * Connects to the device registered under the current id and publishes its server, presets, names,
 * screen grids, source groups, play URL and selected preset as LiveData for the UI. loadData picks
 * the transport, and the one that connects becomes the closeable that clearData later closes.
 * Whether client is non-null decides whether selectPreset and sendSource talk through the
 * KommanderClient or through the UDP Connection. After connecting, state read from ServerSession
 * is pushed through the same handlers that EventBus events reach (onScreenName, onSourceAction,
 * onScreenAction), so rows, columns and the LiveData are filled the same way on both paths.
 * createPlayer reads that state to size a TexturePlayer and opens it at the current play URL.
 */
package com.jalrotro.kommander.activity.model;

import app.helper.DeviceRegistry;
import app.helper.MaybeValue;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.cmd.KS9000Pro;
import com.jalrotro.kommander.cmd.sv16.Cmd82;
import com.jalrotro.kommander.cmd.sv16.Cmd89;
import com.jalrotro.kommander.cmd.sv16.Cmd90;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.model.Preset;

import app.resources.styleable.DisplayConfig;
import app.model.CellConfig;
import app.model.Layer;
import app.model.ServerSession;
import app.model.TileGrid;
import app.command.Connection;
import app.command.KommanderClient;
import app.command.TcpClient;
import app.command.UdpConnection;
import app.protocol.json.DeviceCommands;
import printer.command.AckPacket;
import printer.command.CommandFactory;
import printer.command.Packet;
import surface.TexturePlayer;

import util.ErrorLogger;
import com.jalrotro.kommander.widget.ProgressDialog;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import event.CellListEvent;
import event.DisplayConfigEvent;
import event.RawCommandEvent;

import io.reactivex.Observable;

import logging.Logger;

import org.greenrobot.eventbus.Subscribe;

public class JalrotroViewModel extends BaseModel {

	/**
	 * Grid size taken from ServerSession in onSourceAction and applyConnectedState; createPlayer
	 * sizes the player from these, and a zero in either sends it down the cell-list branch.
	 */
	private int rows;
	private int columns;
	public MutableLiveData<KServer> serverData = new MutableLiveData<>();
	public MutableLiveData<List<Preset>> presetsData = new MutableLiveData<>();
	public MutableLiveData<KsNameModel> nameModelData = new MutableLiveData<>();
	public MutableLiveData<List<TileGrid>> tileGridData = new MutableLiveData<>();
	public MutableLiveData<List<List<CellConfig>>> cellListData = new MutableLiveData<>();
	public MutableLiveData<String> playUrlData = new MutableLiveData<>(null);
	public MutableLiveData<Boolean> activeData = new MutableLiveData<>(true);
	/**
	 * Zero-based index of the selected preset, with -1 for none; onScreenAction derives it from a
	 * one-based selectedCell.
	 */
	public MutableLiveData<Integer> selectedIndexData = new MutableLiveData<>(-1);
	/**
	 * The live transport, either the client or the connection; createPlayer returns null while it
	 * is null, and clearData closes and clears it.
	 */
	private Closeable closeable;
	public KommanderClient client;
	public Connection connection;

	public JalrotroViewModel(Application application) {
		super(application);
	}

	@Override
	public boolean usesEventBus() {
		return true;
	}

	@Override
	protected void loadData() {
		// With no device for this id, the view drops any open transport and shows the
		// not-configured state instead of loading.
		KapolloDevice device = DeviceRegistry.getDevice(getDeviceId());
        if (device == null) {
            resetInProgress();
            clearData();
            return;
        }
		// Old values are cleared before connecting so observers do not show the previous device;
		// setPresetCount(0) publishes an empty preset list.
		showLoadingState();
		serverData.setValue(null);
		setPresetCount(0);
		tileGridData.setValue(null);
		cellListData.setValue(null);
		playUrlData.setValue(null);

		// 端口 1702 走 KommanderClient，其余走 UDP 连接
		if (device.getNetPort() == 1702) {
			KommanderClient.connect(context, device.getNetAddr(), 1702)
					.subscribe(this::onKommanderConnected, this::onConnectFailed);
			return;
		}
		// Success and failure of the UDP connect both clear the in-progress state; only success
		// fills serverData and starts the reset/init handshake.
		UdpConnection.connect(context, device.getNetAddr(), 1).subscribe(this::onUdpConnected, this::onUdpConnectFailed);
	}

	/**
	 * The dialog stays up until one of the callbacks dismisses it, on success, refusal or error.
	 */
	public void selectPreset(Context context, Preset preset) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.show();

		if (client != null) {
			client.sendCommand(DeviceCommands.presetLoadCommand(preset.getId()))
					.subscribe(
							success -> loadPresetConfig(preset, progressDialog, success),
							error -> onSendPresetError(progressDialog, error));
			return;
		}

		// On the UDP path the preset is sent as id + 1, so preset 0 goes out as 1; an ack whose
		// isError() is true means the processor accepted it.
		int id = preset.getId();
		connection
				.send(AckPacket.create(id + 1))
				.subscribe(ack -> onPresetAck(progressDialog, id, ack), error -> onPresetCreateError(progressDialog, error),
						() -> applyLocalPreset(progressDialog, id));
	}

	/**
	 * A window's new source (already on the layer) goes to the processor: KEX swsrc through the
	 * client, a KS window open (103) through the UDP connection. A refusal or timeout fails it.
	 */
	public Observable<Boolean> sendSource(Layer layer) {
		if (client != null) {
			return client.sendCommand(DeviceCommands.sourceCommand(layer, layer.groupId, layer.sourceId, layer.regionIndex));
		}
		return connection.send(CommandFactory.createStart(layer)).map(ack -> {
			// Read as the preset select's ack: isError() is the processor's "done".
			if (!ack.isError()) {
				throw new KommanderError(context.getString(R.string.tip_failed));
			}
			return true;
		});
	}

	/**
	 * Only type 0x32 is handled: its payload is either the all-0xFF marker or a raw IP address for
	 * the RTSP stream.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void commonEvent(RawCommandEvent event) {
		Logger.log(new Object[] { event.data });
		switch (event.type) {
			case 0x32:
				try {
					if (Arrays.equals(event.data, new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF })) {
						playUrlData.setValue(DisplayConfig.rtspUrl);
					} else {
						InetAddress addr = InetAddress.getByAddress(event.data);
						Logger.log(addr);
						playUrlData.setValue(String.format("rtsp://%s:8554", addr.getHostAddress()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Returns null whenever the player cannot yet be sized: no transport, no server, or a type
	 * other than 2 with no grid size.
	 */
	public TexturePlayer createPlayer(Context context) {
		if (closeable == null) {
			return null;
		}

		TexturePlayer player = null;
		// A local connection always gets a fixed 2 x 2 player regardless of server or grid state.
		if (connection != null && connection.isLocal()) {
			player = new TexturePlayer(context, 2, 2);
		} else {
			KServer server = serverData.getValue();
			if (server == null) {
				return null;
			}
			// Without a grid size only a type-2 server is served; it needs the cell list, whose
			// group count picks the grid.
			if (columns == 0 || rows == 0) {
				if (server.getType().intValue() != 2) {
					return null;
				}
				List<List<CellConfig>> cellList = cellListData.getValue();
				if (cellList == null) {
					return null;
				}
				// More than 6 source groups gives a 12 x 6 player, otherwise 6 x 6; for example 8
				// groups gives 12 columns.
				player = new TexturePlayer(context, cellList.size() > 6 ? 12 : 6, 6);
				// This branch opens the stream only when a URL is known, whereas the shared tail
				// below opens it even if the URL is null.
				if (playUrlData.getValue() != null) {
					player.setActive(activeData.getValue());
					player.openPath(playUrlData.getValue());
				}
				return player;
			} else {
				player = new TexturePlayer(context, columns, rows);
			}
		}
		player.setActive(activeData.getValue());
		player.openPath(playUrlData.getValue());
		return player;
	}

	/**
	 * Called both from EventBus and directly after connecting; it expects serverData to be set,
	 * since it reads the server type.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScreenAction(DisplayConfigEvent event) {
		List<TileGrid> dataList = event.layers;

		// postValue publishes asynchronously, so observers may see this list after the setValue
		// calls that follow.
		tileGridData.postValue(dataList);
		if (serverData.getValue().getType().intValue() == 2) {
			if (!dataList.isEmpty()) {
				// selectedCell is one-based; 3 becomes index 2, and 0 becomes -1, the "none"
				// value.
				selectedIndexData.setValue(dataList.get(0).selectedCell - 1);
				Logger.log(selectedIndexData.getValue(), "xxxxxxxxxxxxxxxxxxx");
			}
			// One second later a status request goes out on connection; the reply and any error
			// are discarded.
			Observable.timer(1, TimeUnit.SECONDS)
					.flatMap(aLong -> this.requestStatus(aLong))
					.subscribe(data -> onStatusReceived(data), err -> ignoreStatusError(err));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScreenName(KsNameModel event) {
		// The name model is kept in the session as well, so applyConnectedState and
		// applyPresetState can replay it later.
		ServerSession.getCurrent().setNameModel(event);
		nameModelData.setValue(event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSourceAction(CellListEvent event) {
		// Rows come from pageCount and columns from columnCount; both feed createPlayer.
		rows = ServerSession.getCurrent().pageCount;
		columns = ServerSession.getCurrent().columnCount;
		cellListData.postValue(event.cells);
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		clearData();
	}

	@Override
	public void clearData() {
		// A close failure is only printed, and the field is cleared either way so a later close is
		// not repeated.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			closeable = null;
		}
		showDeviceNotConfigured();
	}

	private void onConnectFailed(Throwable throwable) {
		resetInProgress();
		showErrorRes(R.string.error_connect_failed_refresh);
	}

	/**
	 * The server's object is the KommanderClient itself; keeping it in closeable lets clearData
	 * close it.
	 */
	private void onKommanderConnected(MaybeValue keepAlive) {
		resetInProgress();
		clearLoadState();
		KServer server = (KServer) keepAlive.get();
		serverData.setValue(server);
		closeable = (Closeable) server.getObj();
		client = (KommanderClient) closeable;
		// The device configuration is loaded into ServerSession first; only when that succeeds is
		// the UI state rebuilt from it.
		client.loadConfigAsync()
				.subscribe(
						success -> applyConnectedState(server, success),
						this::printError);
	}

	/**
	 * Replays session state through the event handlers; onSourceAction runs before onScreenAction
	 * so rows and columns are current when the grids are published.
	 */
	private void applyConnectedState(KServer server, Boolean success) {
		rows = ServerSession.getCurrent().pageCount;
		columns = ServerSession.getCurrent().columnCount;
		onScreenName(ServerSession.getCurrent().getNameModel());
		DisplayConfigEvent displayConfigEvent = new DisplayConfigEvent(ServerSession.getCurrent().layers);
		onSourceAction(new CellListEvent(ServerSession.getCurrent().sourceGroups));
		onScreenAction(displayConfigEvent);
		// The session's preset list replaces the empty placeholder list set in loadData.
		presetsData.setValue(ServerSession.getCurrent().presets);
		playUrlData.setValue(server.getPlayUrl());
		// Set last, so the session's index overrides the one onScreenAction derived for a type-2
		// server.
		selectedIndexData.setValue(ServerSession.getCurrent().selectedIndex);
	}

	private void printError(Throwable throwable) {
		throwable.printStackTrace();
	}

	private void onUdpConnectFailed(Throwable throwable) {
		resetInProgress();
		showErrorRes(R.string.error_connect_failed_refresh);
	}

	/**
	 * Handles a successful UDP connect: it starts the reset/init handshake and, for an SV16, reads
	 * its sources and screen over TCP.
	 */
	private void onUdpConnected(MaybeValue keepAlive) {
		resetInProgress();
		clearLoadState();
		KServer server = (KServer) keepAlive.get();
		Logger.log(server.getIp());
		connection = (Connection) server.getObj();
		// A client kept from a device reached before on port 1702 is dropped; commands now go through this connection.
		client = null;
		// The UDP connection becomes the closeable, and the cleared client makes selectPreset and
		// sendSource use it.
		closeable = connection;
		serverData.setValue(server);
		// The session is reset so nothing from an earlier device is replayed into this one.
		ServerSession.getCurrent().reset();
		// A type-1 server gets 32 placeholder presets, any other type 200; onInitComplete raises a
		// local connection to 200.
		setPresetCount(server.getType().intValue() == 1 ? 32 : 200);
		// A reply to the reset schedules the init a second later; completion finishes loading only
		// for a local connection.
		connection.send(CommandFactory.createReset())
				.subscribe(this::scheduleSync, this::onInitError, this::onInitComplete);
		if (server.getType() == KServer.SV16) {
			KapolloDevice device = DeviceRegistry.getDevice(getDeviceId());
			// The TCP client is keyed by the device's address and netPort; any failure in the
			// 0x90, 0x82, 0x89 chain shows the connect-failed error.
			TcpClient tcp = TcpClient.getOrCreate(device.getNetAddr(), device.getNetPort());
			tcp.sendCommand(new Cmd90()).subscribe(sources -> onSv16Sources(tcp, sources), this::onConnectFailed);
		}
	}

	/**
	 * An SV16 (type 6) is read over its TCP command port, the device's netPort: its sources (0x90) as the one
	 * source group, then its output size (0x82) and windows (0x89) as the one screen.
	 */
	private void onSv16Sources(TcpClient tcp, Cmd90 sources) {
		ServerSession.getCurrent().sourceGroups = Collections.singletonList(sources.sources());
		onSourceAction(new CellListEvent(ServerSession.getCurrent().sourceGroups));
		tcp.sendCommand(new Cmd82()).subscribe(output -> loadSv16Windows(tcp, output), this::onConnectFailed);
	}

	private void loadSv16Windows(TcpClient tcp, Cmd82 output) {
		tcp.sendCommand(new Cmd89()).subscribe(windows -> onSv16Windows(output, windows), this::onConnectFailed);
	}

	/**
	 * Builds one screen with one column and one row the size of the output, so 1920 x 1080 gives
	 * columnWidths {1920} and rowHeights {1080}.
	 */
	private void onSv16Windows(Cmd82 output, Cmd89 windows) {
		TileGrid screen = new TileGrid();
		screen.columnWidths = new int[] { output.resolution().width };
		screen.rowHeights = new int[] { output.resolution().height };
		screen.layers = windows.layers();
		ServerSession.getCurrent().layers = Collections.singletonList(screen);
		onScreenAction(new DisplayConfigEvent(ServerSession.getCurrent().layers));
	}

	private void onInitError(Throwable throwable) {
		Logger.log("sync????111");
		ErrorLogger.report(throwable);
	}

	/**
	 * For a local connection, reset completion sets 200 presets and mode 2, publishes the server's
	 * play URL and ends the loading state that the remote path leaves to later data.
	 */
	private void onInitComplete() {
		Logger.log("sync????1114444");
		if (connection != null && connection.isLocal()) {
			setPresetCount(200);
			KS9000Pro.gen(2);
			playUrlData.setValue(serverData.getValue().getPlayUrl());
			resetInProgress();
			clearLoadState();
		}
	}

	/**
	 * The packet itself is not read; any reply to the reset triggers the init one second later.
	 */
	private void scheduleSync(Packet packet) {
		Logger.log("sync????");
		Observable.timer(1, TimeUnit.SECONDS)
				.subscribe(this::sendInit, JalrotroViewModel::ignoreError);
	}

	private static void ignoreError(Throwable throwable) {
		// 定时器的错误不作处理
	}

	/**
	 * The init's replies, error and completion are only logged.
	 */
	private void sendInit(Long aLong) {
		connection.send(CommandFactory.createInit()).subscribe(JalrotroViewModel::logPacket, JalrotroViewModel::logError,
				JalrotroViewModel::logDone);
	}

	private static void ignoreStatusError(Throwable throwable) {
		// 状态请求的错误不作处理
	}

	private static void onStatusReceived(Packet data) {
		// 状态应答无需处理
	}

	/**
	 * The timer tick is not used; it only delays the status request.
	 */
	private io.reactivex.ObservableSource<Packet> requestStatus(Long aLong) {
		return connection.send(CommandFactory.createStatus());
	}

	/**
	 * Builds placeholder presets with ids 0 to count - 1; a count of 0 publishes an empty list.
	 */
	private void setPresetCount(int count) {
		List<Preset> presets = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			presets.add(new Preset.PresetWrap(i));
		}
		presetsData.setValue(presets);
	}

	/**
	 * Runs on completion of the preset send and acts only for a local connection, which applies
	 * the mode itself.
	 */
	private void applyLocalPreset(ProgressDialog progressDialog, int id) {
		if (!connection.isLocal()) {
			return;
		}
		progressDialog.dismiss();
		int mode;
		// Preset ids map to modes 0 to 2, 1 to 1 and 3 to 4; any other id, such as 2, shows the
		// "mode does not exist" message and keeps the selection.
		switch (id) {
			case 0:
				mode = 2;
				break;
			case 1:
				mode = 1;
				break;
			case 3:
				mode = 4;
				break;
			default:
				ErrorLogger.showMessage(R.string.ks_user_mode_not_exits);
				return;
		}
		KS9000Pro.gen(mode);
		selectedIndexData.setValue(id);
	}

	private static void onPresetCreateError(ProgressDialog progressDialog, Throwable error) {
		progressDialog.dismiss();
		error.printStackTrace();
		ErrorLogger.showError(KommanderError.valueOf(error));
	}

	/**
	 * isError() true is the processor's accept; false shows the "mode does not exist" message and
	 * leaves the selection unchanged.
	 */
	private void onPresetAck(ProgressDialog progressDialog, int id, AckPacket ack) {
		progressDialog.dismiss();
		if (!ack.isError()) {
			ErrorLogger.showMessage(R.string.ks_user_mode_not_exits);
			return;
		}
		selectedIndexData.setValue(id);
	}

	private static void onSendPresetError(ProgressDialog progressDialog, Throwable error) {
		progressDialog.dismiss();
		ErrorLogger.showError(KommanderError.valueOf(error));
	}

	/**
	 * After the device loads the preset, the configuration is reloaded so the UI shows the
	 * preset's layout.
	 */
	private void loadPresetConfig(Preset preset, ProgressDialog progressDialog, Boolean success) {
		client.loadConfigAsync()
				.subscribe(
						configLoaded -> applyPresetState(preset, progressDialog, configLoaded),
						loadError -> onLoadConfigError(progressDialog, loadError));
	}

	private static void onLoadConfigError(ProgressDialog progressDialog, Throwable loadError) {
		progressDialog.dismiss();
		ErrorLogger.showError(KommanderError.valueOf(loadError));
	}

	/**
	 * Replays the reloaded session like applyConnectedState does, then selects the preset by its
	 * id and closes the dialog.
	 */
	private void applyPresetState(Preset preset, ProgressDialog progressDialog, Boolean configLoaded) {
		onScreenName(ServerSession.getCurrent().getNameModel());
		DisplayConfigEvent displayConfigEvent = new DisplayConfigEvent(ServerSession.getCurrent().layers);
		onSourceAction(new CellListEvent(ServerSession.getCurrent().sourceGroups));
		onScreenAction(displayConfigEvent);
		presetsData.setValue(ServerSession.getCurrent().presets);
		selectedIndexData.setValue(preset.id);
		progressDialog.dismiss();
	}

	/**
	 * Logs each init reply frame; logError and logDone log the other two outcomes of the same
	 * send.
	 */
	private static void logPacket(Packet packet) {
		Logger.log("abc");
		Logger.log(new Object[] { packet.getFrame() });
	}

	private static void logError(Throwable error) {
		Logger.log("abc");
		Logger.log(error);
	}

	private static void logDone() {
		Logger.log("abc");
	}
}
