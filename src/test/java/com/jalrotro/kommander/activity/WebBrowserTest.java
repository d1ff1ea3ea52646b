package com.jalrotro.kommander.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.zk.KommanderFragment;
import com.jalrotro.kommander.activity.zk.ListTabs;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.MediaServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web media: on the "Media server" tab a program file showing a web page (media type 4096) opens
 * WebBrowserActivity, which loads the page and reports each page visited to the media-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();
    private MediaServer media;

    @After
    public void tearDown() throws Exception {
        Hosts.stop(media);
    }

    @Test
    public void webMediaOpensItsPageAndReportsTheVisitedUrls() throws Exception {
        media = Hosts.startMedia();
        KommanderFragment tab = ListTabs.openMediaServerTab();
        RecyclerView mediaList = tab.requireView().findViewById(R.id.media_recyclerview);

        // Tap the first program file (the left half of the canvas), then the "Web page" media to show it there.
        KommanderEditFragment editor = tab.mKommanderEditFragment;
        ListTabs.tap(editor, editor.getWidth() / 4f, editor.getHeight() / 2f);
        ListTabs.until("the file to be selected", 10, () -> "f1".equals(media.selectedFile()));
        View webRow = row(mediaList, "Web page");
        ListTabs.tap(mediaList, webRow.getX() + webRow.getWidth() / 2f, webRow.getY() + webRow.getHeight() / 2f);
        ListTabs.until("the web page on the file", 10, () -> editor.getSelect() != null
                && editor.getSelect().getMedia().getType() == 4096);

        tab.requireView().findViewById(R.id.btn_action_web).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
        WebBrowserActivity browser = ListTabs.startScreen(WebBrowserActivity.class, next);
        WebView webView = browser.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://127.0.0.1:8080/", page.getLastLoadedUrl());

        // The engine reports the visit (Robolectric's WebView loads nothing): the address bar shows it and the
        // media server hears it; so does a page entered in the address bar.
        visited(webView, "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/", ((TextView) browser.findViewById(R.id.edit_text)).getText().toString());
        TextView address = browser.findViewById(R.id.edit_text);
        address.setText("http://127.0.0.1:8080/next");
        address.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertEquals("http://127.0.0.1:8080/next", page.getLastLoadedUrl());
        visited(webView, "http://127.0.0.1:8080/next");
        Hosts.until("the visited pages", 10, () -> media.reportedUrls.size() == 2);
        assertEquals(java.util.List.of("http://127.0.0.1:8080/", "http://127.0.0.1:8080/next"), media.reportedUrls);

        // The media server going away closes the browser.
        Hosts.stop(media);
        Hosts.until("the browser to close", 10, browser::isFinishing);
    }

    /** What the WebView engine does once a page is in its history. */
    private static void visited(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, url, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
