/*
 * In-app browser that opens the URL of a Media passed as JSON in the intent extra "data".
 * WebPageClient drives navigation: it updates the URL bar and back/forward buttons, reports each
 * URL to the device socket, and keeps a move-to-front history saved to a cache file. A per-host
 * sessionStorage snapshot is read through JavaScript when the activity is destroyed, kept in a
 * static map, and written back into pages as they start, change history and finish. The activity
 * registers with EventBus in initView, unregisters in onDestroy, and closes on any
 * ConnectionEvent.
 */
package com.jalrotro.kommander.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;

import app.command.DeviceSocket;
import app.helper.DensityUtil;
import app.helper.DeviceRegistry;
import app.helper.JsonUtils;
import app.helper.MaybeValue;
import app.helper.ViewUtils;

import adapter.ItemAdapter;
import adapter.ItemHelper;
import adapter.ItemHolder;
import adapter.OnItemClickListener;

import event.ConnectionEvent;

import logging.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebBrowserActivity extends BaseActivity {
	protected WebView webView;
	protected ProgressBar progressBar;
	@BindView(R.id.btn_clear)
	View btnClear;
	@BindView(R.id.edit_text)
	EditText mEditText;
	@BindView(R.id.go_back)
	View goBack;
	@BindView(R.id.go_next)
	View goForward;
	// Parsed from the intent in initView; its URL is replaced after the socket answers a setUrl
	// request.
	private Media media;
	// Taken from DeviceRegistry.takePending in initView and used by doUpdateVisitedHistory.
	public DeviceSocket msgService;
	// Static, so snapshots outlive this activity and are shared by later instances in the same
	// process; keys are hosts and values are the sessionStorage JSON text.
	static Map<String, String> sessionByHost = new HashMap<>();

	private void fetchSessionStorage() {
		Logger.log("get session");
		// evaluateJavascript hands its result back JSON-encoded, so the stringified storage
		// arrives as a quoted string literal that storeSessionStorage unwraps.
		webView.evaluateJavascript("(function(){return JSON.stringify(sessionStorage);})();", this::storeSessionStorage);
	}

	private void storeSessionStorage(String v) {
		try {
			Uri uri = Uri.parse(webView.getUrl());
			Logger.log(uri.getHost(), v);
			// Gson turns the quoted literal back into raw text, e.g. the literal for {"a":"1"}
			// becomes {"a":"1"}.
			String decoded = JsonUtils.getGson().fromJson(v, String.class);
			Logger.log(uri.getHost(), decoded);
			// Parsing throws on text that is not a JSON object, so such results are logged and the
			// map is left unchanged.
			JSONObject json = new JSONObject(decoded);
			// A newer snapshot for the same host replaces the older one.
			sessionByHost.put(uri.getHost(), decoded);
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	private void restoreSessionOnMain(String url) {
		restoreSession(url);
	}

	private boolean stopped = false;

	private void restoreSession(String url) {
		if (stopped) return;
		// WebView callbacks may arrive on other threads, and the WebView may only be used on the
		// main thread, so the call is reposted there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> restoreSessionOnMain(url));
			return;
		}
		Uri uri = Uri.parse(url);
		String raw = sessionByHost.get(uri.getHost());
		if (raw == null) return;
		try {
			JSONObject json = new JSONObject(raw);
			Iterator<String> keys = json.keys();
			StringBuilder sb = new StringBuilder();
			while (keys.hasNext()) {
				String key = keys.next();
				String v = json.optString(key);
				// Empty values are skipped: {"a":"1","b":""} yields only
				// sessionStorage.setItem("a","1");.
				if (v.length() > 0) {
					// keys and values are quoted as JSON strings so they cannot break out of the script
					sb.append("sessionStorage.setItem(").append(JSONObject.quote(key)).append(",").append(JSONObject.quote(v)).append(");");
				}
			}
			// The result is not needed, so no callback is passed.
			webView.evaluateJavascript(sb.toString(), null);
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	@OnClick(R.id.btn_clear)
	void clearText() {
		mEditText.setText(null);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_web;
	}

	@OnClick(R.id.go_back)
	void goBack() {
		webView.goBack();
	}

	@OnClick(R.id.go_next)
	void goForward() {
		webView.goForward();
	}

	// Created in initView and shared by the history popup and onPageFinished, which edits its list
	// directly.
	private ItemAdapter<WebData> historyAdapter;

	@OnClick(R.id.btn_history)
	void history(View view) {
		// A new popup and RecyclerView are built on each click, but they reuse the same adapter.
		View contentView = View.inflate(mContext, R.layout.popup_web_list, null);
		RecyclerView mRecyclerView = contentView.findViewById(R.id.recycle_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		PopupWindow popupWindow = ViewUtils.createPopupWindow(contentView);
		mRecyclerView.setAdapter(historyAdapter);
		mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ItemHolder helper, View view, int position) {
				popupWindow.dismiss();
				WebData content = historyAdapter.getItem(position);
				webView.loadUrl(content.url);
				popupWindow.dismiss();
			}
		});
		ViewUtils.showPopup(popupWindow, view);
	}

	@Override
	public void initView() {
		// Must run before any page loads, because doUpdateVisitedHistory sends each URL through
		// this socket.
		msgService = (DeviceSocket) DeviceRegistry.takePending();
		EventBus.getDefault().register(this);
		overridePendingTransition(android.R.anim.fade_in, R.anim.push_out);
		webView = findViewById(R.id.web_view);
		progressBar = findViewById(R.id.progress_bar);
		webView.setWebViewClient(new WebPageClient());
		webView.setWebChromeClient(new WebProgressClient());
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(false); //设置支持缩放
		settings.setBuiltInZoomControls(false); //使用内置缩放机制
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUserAgentString(" Mozilla/5.0 (Linux;wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.136 Safari/537.36");
		settings.setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		//读取传入链接
		media = JsonUtils.getGson().fromJson(getIntent().getStringExtra("data"), Media.class);
		String Url = media.getUrl();
		if (Url != null) {
			webView.loadUrl(Url);
		}
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				btnClear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action is handled; empty input is consumed by returning true, while
				// the other paths return false.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String url = v.getText().toString().trim();
					if (url.length() == 0) {
						return true;
					}
					Uri uri = Uri.parse(url);
					String protocol = uri.getScheme();
					if (protocol == null) {
						Uri http = Uri.parse("http://" + url);
						if ("http".equals(http.getScheme())) {
							webView.loadUrl("http://" + url);
						}
					} else if (protocol.equals("http") || protocol.equals("https")) {
						webView.loadUrl(url);
					}
				}
				return false;
			}
		});
		// History comes from the cache file, newest first.
		historyAdapter = new ItemAdapter<WebData>(R.layout.item_main_server, WebData.getAll(mContext)) {
			@Override
			protected void onBindItem(ItemHelper helper, WebData item) {
				helper.setTextColor(R.id.text, 0xFF333333);
				helper.setText(R.id.text, item.title + " -- " + item.url);
				helper.setVisible(R.id.image, false);
			}

			@Override
			public int getItemCount() {
				// At most 100 rows are shown, matching WebData.MAX used when saving.
				return Math.min(super.getItemCount(), 100);
			}
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@OnClick(R.id.btn_close)
	void onClose() {
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectionChanged(ConnectionEvent event) {
		finish();
	}

	// @Keep keeps the class and fields under their names for Gson's reflective read and write.
	// Equality and hash use only url, so entries with the same URL and different titles count as
	// one.
	@Keep
	static class WebData {
		static final int MAX = 100;
		@Keep
		String favIcon;
		@Keep
		String title;
		@Keep
		String url;

		static File get(Context context) {
			return new File(context.getCacheDir(), "web_history");
		}

		/**
		 * A missing history file yields an empty list.
		 */
		static List<WebData> getAll(Context context) {
			try {
				return JsonUtils.fromFileWithType(get(context), new TypeToken<List<WebData>>() {
				}.getType());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return new ArrayList<>();
			}
		}

		static void save(Context context, List<WebData> list) {
			// Only the first MAX entries are written; since new pages go to index 0, a 150-entry
			// list saves its 100 most recent.
			List<WebData> all = list.subList(0, Math.min(MAX, list.size()));
			try {
				JsonUtils.toFile(all, get(context));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof WebData)) return false;
			WebData webData = (WebData) obj;
			return url.equals(webData.url);
		}

		@Override
		public int hashCode() {
			return Objects.hash(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The snapshot is read asynchronously and reaches storeSessionStorage later through the
		// callback.
		fetchSessionStorage();
	}

	public class WebProgressClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Below 100 the bar is shown and updated; at 100 it starts a one-second fade and is
			// marked GONE, so the next load under 100 shows it again.
			if (newProgress < 100) {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			} else {
				progressBar.setProgress(100);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
				alphaAnimation.setDuration(1000);
				progressBar.startAnimation(alphaAnimation);
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			// setCompoundDrawables uses the drawable's bounds, so they are set to 18dp square
			// first.
			Drawable drawable = new BitmapDrawable(icon);
			int size = DensityUtil.dp2px(18);
			drawable.setBounds(0, 0, size, size);
			mEditText.setCompoundDrawables(drawable, null, null, null);
		}
	}

	public class WebPageClient extends WebViewClient {
		private static void logError(Throwable e) {

		}

		private void saveUrl(String url, MaybeValue v) {
			// The local Media takes the new URL only after the socket request emits a value.
			media.setUrl(url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// Back/forward state is refreshed on every history change, since the WebView is its
			// only source.
			goBack.setEnabled(webView.canGoBack());
			goForward.setEnabled(webView.canGoForward());
			mEditText.setText(url);
			// The current URL is sent with the Media id; errors go to logError instead of the
			// default Rx error handler.
			msgService.requestAsyncClass(KommanderMsg.setUrl(media.getId(), url), Object.class)
					.subscribe(v -> saveUrl(url, v), WebPageClient::logError);
			restoreSession(url);
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			WebData data = new WebData();
			data.url = url;
			data.title = view.getTitle();
			// Move-to-front: removing an entry with the same URL first keeps the list free of
			// duplicates before the page is inserted at index 0.
			historyAdapter.getData().remove(data);
			historyAdapter.getData().add(0, data);
			historyAdapter.notifyDataSetChanged();
			// The whole list is saved, and save trims it to MAX.
			WebData.save(mContext, historyAdapter.getData());
			restoreSession(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.log("-----", url);
			// The snapshot is also restored when the page starts loading, in addition to on
			// history change and on page finish.
			restoreSession(url.toString());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.log(url);
			// The scheme check ignores case; other schemes such as mailto: are passed to other
			// apps via ACTION_VIEW, launch failures such as no handling app are ignored, and true
			// stops the WebView from loading them.
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {

				}
				return true;
			} else {
				return false;
			}
		}

	}
}
