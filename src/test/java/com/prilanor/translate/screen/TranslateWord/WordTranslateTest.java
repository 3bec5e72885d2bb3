/*
 * Robolectric tests for the word screens, each opening WordTranslateActivity as the text screen
 * does: they type a word, press the word-translate button, click that word's span, and replay the
 * Intent the click starts. They then check the URL each dictionary tab's WebView last loaded and
 * the tab order the sort dialog saves under "listWebview". They also cover the Cambridge client's
 * single retry of an unknown plural, the ad-host interception, and WordTranslateScrollActivity's
 * concise tab, drag resizing and close button. Static state in TestSupport and ScreenUtils
 * outlives a test, so setUp clears it before each one.
 */
package com.prilanor.translate.screen.TranslateWord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.TestSupport;
import com.prilanor.translate.screen.TranslateText.TextTranslateActivity;
import com.translate.onscreen.transphotos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Word translation screens. */
@RunWith(RobolectricTestRunner.class)
public class WordTranslateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The pager size is static on ScreenUtils, so it is zeroed to keep a size dragged in an
        // earlier test from carrying into the next.
        ScreenUtils.pagerHeight = ScreenUtils.pagerWidth = 0;
    }

    private static void frames() {
        // Runs the main Looper's tasks that fall due within 100 ms of virtual time, so posted
        // layout and loading work is done before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** WordTranslateActivity as the text screen opens it: the input's word "hello" tapped. */
    private static WordTranslateActivity openFromTextScreen() {
        return openFromTextScreen("hello");
    }

    private static WordTranslateActivity openFromTextScreen(String word) {
        // A new text screen is built for every call, so a second call in one test goes through the
        // whole path again and rereads saved preferences.
        TextTranslateActivity text = Robolectric.buildActivity(TextTranslateActivity.class).setup().get();
        ((TextView) text.findViewById(R.id.edt_dich_van_ban)).setText(word);
        text.findViewById(R.id.img_dvb_word_translate).performClick();
        Spanned words = (Spanned) ((TextView) text.findViewById(R.id.tv_dich_van_ban)).getText();
        // The first WordClickSpan inside the word's characters is clicked; if the result view
        // holds no span there, the [0] throws and the test fails at this line.
        words.getSpans(0, word.length(), TextTranslateActivity.WordClickSpan.class)[0].onClick(null);
        // Robolectric records the started Intent instead of launching it, so the word screen is
        // built from that Intent here.
        Intent intent = shadowOf(text).getNextStartedActivity();
        WordTranslateActivity activity = Robolectric.buildActivity(WordTranslateActivity.class, intent).setup().get();
        frames();
        return activity;
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static String url(WebView webView) {
        // The shadow records the URL passed to loadUrl; no page is fetched.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** One tab per web dictionary loading the word; the sort dialog moves a tab up and saves. */
    @Test
    public void dictionaryTabsLoadTheWordAndSortingSavesTheOrder() {
        WordTranslateActivity activity = openFromTextScreen();
        // Default order; each WebView below got the word appended to its dictionary's address.
        assertEquals(Arrays.asList("Bab.la", "Cambridge", "Lingea", "Oxford", "Image"), titles(activity.tabLayout));
        assertEquals("https://en.bab.la/dictionary/english-vietnamese/hello", url(activity.babLaFragment.webView));
        assertEquals("https://dictionary.cambridge.org/dictionary/english-vietnamese/hello", url(activity.cambrideFragment.webView));
        assertEquals("https://www.dict.com/English-Vietnamese/hello", url(activity.lingeaFragment.webView));
        assertEquals("https://www.oxfordlearnersdictionaries.com/definition/english/hello", url(activity.oxfordFragment.webView));
        assertEquals("https://www.google.com/search?tbm=isch&q=hello", url(activity.imageFragment.webView));

        shadowOf(activity).clickMenuItem(R.id.mn_sort_webview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        frames();
        RecyclerView list = dialog.findViewById(R.id.dialog_language_source_lv_choose);
        // Rows follow the tab order, so position 3 is Oxford; clicking it moves it one place up,
        // swapping it with Lingea.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The saved order is each title followed by ", ", the last one included.
        assertEquals("Bab.la, Cambridge, Oxford, Lingea, Image, ",
                ScreenUtils.getPreferences(activity).getString("listWebview"));

        WordTranslateActivity again = openFromTextScreen();
        assertEquals(Arrays.asList("Bab.la", "Cambridge", "Oxford", "Lingea", "Image"), titles(again.tabLayout));
        // The fragment list follows the saved order, so index 2 now holds the Oxford fragment.
        assertTrue(again.fragments.get(2) instanceof OxfordMeanFragment);
    }

    /** Cambridge tries an unknown plural once more without its ending; each link loads once. */
    @Test
    public void unknownPluralIsRetriedOnceAndImageSearchKeepsTheWord() {
        WordTranslateActivity activity = openFromTextScreen("houses");
        WebView webView = activity.cambrideFragment.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The dictionary address with no word after it.
        String notFound = "https://dictionary.cambridge.org/dictionary/english-vietnamese/";
        // The client takes over both calls (true), and what the WebView then loaded is "house",
        // the plural without its final s, not the bare address.
        assertTrue(client.shouldOverrideUrlLoading(webView, notFound + "house"));
        assertTrue(client.shouldOverrideUrlLoading(webView, notFound));
        assertEquals(notFound + "house", url(webView));
        webView.loadUrl("about:blank");
        // With the retry spent, a second not-found address is left to the WebView (false) and
        // nothing new is loaded.
        assertFalse(client.shouldOverrideUrlLoading(webView, notFound));
        assertEquals("about:blank", url(webView));

        activity = openFromTextScreen("fish&chips");
        // The & is percent-encoded as %26, so it stays inside q instead of starting a new query
        // parameter.
        assertEquals("https://www.google.com/search?tbm=isch&q=fish%26chips", url(activity.imageFragment.webView));
    }

    /** The dictionary pages answer listed ad hosts (and their subdomains) with an empty page. */
    @Test
    public void adHostsAreBlocked() throws Exception {
        WordTranslateActivity activity = openFromTextScreen();
        WebView webView = activity.lingeaFragment.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Interception may not block at first, so the test polls up to 5 s for the first listed
        // host to get a response.
        assertTrue(TestSupport.waitFor(() ->
                client.shouldInterceptRequest(webView, "https://stats.g.doubleclick.net/r/collect") != null, 5000));
        assertNotNull(client.shouldInterceptRequest(webView, "https://taboola.com/libtrc/loader.js"));
        assertNull(client.shouldInterceptRequest(webView, "https://www.dict.com/English-Vietnamese/hello"));
        // The match is by whole host labels: stats.g.doubleclick.net is a subdomain and is
        // blocked, while notdoubleclick.net only ends with the same letters and gets null, so it
        // loads normally.
        assertNull(client.shouldInterceptRequest(webView, "https://notdoubleclick.net/page"));
    }

    /** The concise tab lists the dictionary meanings; dragging resizes the pager, kept on reopen; close. */
    @Test
    public void conciseTabMeaningsResizeAndClose() throws Exception {
        // as the overlay's tapped word passes it
        ScreenUtils.lookupWord = "hello";
        ScreenUtils.lookupSourceLanguage = "English";
        ScreenUtils.lookupTargetLanguage = "Vietnamese";
        // No word extra goes in the Intent; the screen reads the word and languages from the
        // ScreenUtils statics set above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordTranslateScrollActivity.class);
        WordTranslateScrollActivity activity = Robolectric.buildActivity(WordTranslateScrollActivity.class, intent).setup().get();
        frames();
        // The concise tab comes first, then the same five dictionary tabs.
        assertEquals(Arrays.asList("Concise", "Bab.la", "Cambridge", "Lingea", "Oxford", "Image"), titles(activity.tabLayout));
        GooMeanFragment concise = activity.gooFragment;
        assertEquals("hello", concise.wordView.getText().toString());
        // The meanings arrive asynchronously, so the test polls up to 10 s for the adapter.
        assertTrue(TestSupport.waitFor(() -> concise.resultList.getAdapter() != null, 10000));
        frames();
        View row = concise.resultList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("interjection.", ((TextView) row.findViewById(R.id.item_goo_tv_type)).getText().toString());
        // Each meaning is followed by "; ", the last one included.
        assertEquals("xin chào; chào; ", ((TextView) row.findViewById(R.id.item_goo_tv_mean)).getText().toString());
        assertEquals(View.GONE, concise.loadingBar.getVisibility());

        // The pager's top offset is 70 dp; at a density of 1 this is 70 px.
        int top = (int) ScreenUtils.dpToPixels(70, activity);
        activity.findViewById(R.id.img_scroll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        // Dragging to y = 300 makes the pager height 300 minus the top offset, so 230 at a density
        // of 1.
        assertEquals(300 - top, activity.viewPager.getLayoutParams().height);
        WordTranslateScrollActivity again = Robolectric.buildActivity(WordTranslateScrollActivity.class, intent).setup().get();
        // A new activity built from the same Intent gets the dragged height, so the size is kept
        // outside the activity instance.
        assertEquals(300 - top, again.viewPager.getLayoutParams().height);

        again.findViewById(R.id.tv_close_dialog_word).performClick();
        assertTrue(again.isFinishing());
    }
}
