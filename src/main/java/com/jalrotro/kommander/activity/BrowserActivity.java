/*
 * Shows a web page inside the app, with the URL and an optional heading taken from the starting
 * intent's "url" and "title" extras. Navigation to http and https stays inside the WebView, while
 * other schemes are handed to the system through an ACTION_VIEW intent. The Back key walks the
 * page history before leaving. Both inner clients write to the activity's progress bar and title
 * view, so initView must assign those fields before any page loads.
 */
package com.jalrotro.kommander.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.OnClick;

import com.jalrotro.kapollo.R;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class BrowserActivity extends BaseActivity {
    protected WebView webView;
    protected ProgressBar progressBar;
    protected TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_web;
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        titleView = (TextView) findViewById(R.id.title);
        // The clients are installed before loadUrl below, so the first load already reports
        // progress and titles.
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        // The title extra is only the starting heading; onReceivedTitle replaces it once the page
        // reports its own title.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history, and the activity closes only when no earlier
        // page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.btn_close)
    void onClose() {
        finish();
    }

    public class BrowserWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {

            } else {
                // non-web schemes are handed over to the system
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }
                // Returning true tells the WebView not to load the URL. This holds even when
                // starting the intent throws and the exception is caught.
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }
    }

    public class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // While loading, the bar is made visible if hidden and follows the percentage. At 100
            // it is filled, given a one-second fade from opaque to transparent, and set to GONE.
            if (newProgress < 100) {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setProgress(100);
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(1000);

                progressBar.startAnimation(anim);
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitle(title);
            titleView.setText(title);
        }
    }
}
