/*
 * Robolectric tests of the GAPrivacyDialog consent fragment: which layout and permission rows it
 * shows, how its policy links open pages in its web view or in the browser, and how agree,
 * disagree and back behave. Each test starts from the shared IZTLibBase user info, which setUp
 * clears and fills with a game id, a channel id and a permission list, so values set by one test
 * don't reach the next. show() registers a callback that records agree or disagree into results.
 * It then commits the fragment and idles the main looper, so the view exists before find() looks
 * up ids by resource name.
 */
package com.quadania.mobileappsdk.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GAPrivacyDialogTest {
    private Activity activity;
    /**
     * Filled by the callback from show() and compared as a string, for example "[agree]".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        IZTLibBase.getUserInfo().clear();
        IZTLibBase.getUserInfo().put("game_id", "5078");
        IZTLibBase.getUserInfo().put(IZTLibBase.KEY_CHANNEL_ID, "1001");
        // Two codes joined by '|'; the first test expects a single row from them, so only one of
        // the two is recognised.
        IZTLibBase.getUserInfo().put(GAPrivacyDialog.KEY_PERMISSION, "201|999");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private GAPrivacyDialog show() {
        GAPrivacyDialog dialog = new GAPrivacyDialog();
        dialog.registerLoginCallback(new GAPrivacyDialog.GAPrivacyResultCallBack() {
            @Override
            public void agree() {
                results.add("agree");
            }

            @Override
            public void disagree() {
                results.add("disagree");
            }
        });
        // executePendingTransactions attaches the fragment at once, and idle runs the work it
        // posts, so getView is non-null on return.
        dialog.show(activity.getFragmentManager(), GAPrivacyDialog.TAG);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private <T extends View> T find(GAPrivacyDialog dialog, String name) {
        // Ids are resolved by resource name through ResourceUtil; the result is null when the
        // inflated layout lacks that view, which the first test uses to tell the two layouts
        // apart.
        return dialog.getView().findViewById(ResourceUtil.getId(activity, name));
    }

    /**
     * Returns the ClickableSpan covering exactly the first occurrence of linked; gives null when
     * no span matches, or when linked is absent and start is -1.
     */
    private static ClickableSpan spanAt(TextView view, String linked) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(linked);
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + linked.length()) {
                return span;
            }
        }
        return null;
    }

    private static int spanCount(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class).length;
    }

    private void click(GAPrivacyDialog dialog, String name) {
        // The click is followed by idle, so any work it posts has run before the asserts.
        find(dialog, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showPicksLayoutListsKnownPermissionsAndLinksPolicies() {
        // With KEY_PRIVACY and the permission list set, the layout has no board view; the second
        // case removes both and sets the privacy switch, which gives the board layout.
        IZTLibBase.getUserInfo().put(GAPrivacyDialog.KEY_PRIVACY, "1");
        GAPrivacyDialog first = show();
        assertNull(find(first, "evvenia_base_id_privacy_view_board"));
        ViewGroup rows = find(first, "evvenia_base_id_private_permission_ll");
        assertEquals(1, rows.getChildCount());
        TextView title = rows.getChildAt(0).findViewById(ResourceUtil.getId(activity, "evvenia_base_id_permission_item_tv_title"));
        assertEquals("存储权限：", title.getText().toString());
        assertEquals(2, spanCount(find(first, "evvenia_base_id_tv_privacy_content")));
        // the bottom text also has the span over its first 7 characters that ticks the box
        assertEquals(3, spanCount(find(first, "evvenia_base_id_privacy_check_text")));
        // Showing the dialog sets this static flag; agreeing clears it again, as the second test
        // checks.
        assertTrue(GAAntiAddictionApi.isShowing);
        // Dismissed so that the second show() adds a new fragment under the same tag.
        first.dismiss();

        IZTLibBase.getUserInfo().remove(GAPrivacyDialog.KEY_PRIVACY);
        IZTLibBase.getUserInfo().remove(GAPrivacyDialog.KEY_PERMISSION);
        IZTLibBase.getUserInfo().put(ZTConsts.Config.CONFIG_USER_PRIVACY_SWITCH, "1");
        GAPrivacyDialog second = show();
        assertNotNull(find(second, "evvenia_base_id_privacy_view_board"));
        assertEquals(View.GONE, find(second, "evvenia_base_id_tv_privacy_content_end").getVisibility());
        assertEquals(0, ((ViewGroup) find(second, "evvenia_base_id_private_permission_ll")).getChildCount());
        // The board layout adds one link to each text: the content goes from 2 spans to 3, and the
        // bottom text from 3 to 4.
        assertEquals(3, spanCount(find(second, "evvenia_base_id_tv_privacy_content")));
        assertEquals(4, spanCount(find(second, "evvenia_base_id_privacy_check_text")));
    }

    @Test
    public void agreeNeedsTheTickIgnoresFastTapsAndStoresTheChoice() throws InterruptedException {
        GAPrivacyDialog dialog = show();
        // With the box unticked, agree only shows the need-to-read toast and reports nothing.
        click(dialog, "evvenia_base_privacy_agree");
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "evvenia_base_string_need_private_read")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        ((CheckBox) find(dialog, "evvenia_base_id_privacy_check_box")).setChecked(true);
        click(dialog, "evvenia_base_privacy_agree");
        assertTrue("a tap within 800 ms is ignored", results.isEmpty());

        // Thread.sleep, not looper idling, moves the test past the 800 ms window; 850 ms leaves a
        // 50 ms margin.
        Thread.sleep(850);
        click(dialog, "evvenia_base_privacy_agree");
        assertEquals("[agree]", results.toString());
        // A counted agree stores true under GIANT_USER_AGREE_PRIVACY in the shared prefs file,
        // clears isShowing and removes the fragment.
        assertTrue(activity.getSharedPreferences(ZTSharedPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, false));
        assertFalse(GAAntiAddictionApi.isShowing);
        assertNull(activity.getFragmentManager().findFragmentByTag(GAPrivacyDialog.TAG));
    }

    @Test
    public void backLeavesItUpAndDisagreeDismissesAndReports() {
        GAPrivacyDialog dialog = show();
        // Back is sent to the Dialog itself: it stays showing and no result is reported.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("back leaves the consent up", dialog.getDialog().isShowing());
        assertTrue(results.isEmpty());
        // Disagree reports once and removes the fragment, with no tick needed.
        click(dialog, "evvenia_base_privacy_dis_agree");
        assertEquals("[disagree]", results.toString());
        assertNull(activity.getFragmentManager().findFragmentByTag(GAPrivacyDialog.TAG));
    }

    @Test
    public void policyLinkOpensTheRulePageInTheForcedLanguageAndBackHidesIt() {
        // The language pref "en" selects privacy.en.html; once it is set back to the Chinese
        // value, the children's page loads without a language suffix.
        ZTSharedPrefs.putPair(activity, "evvenia_base_Language", "en");
        GAPrivacyDialog dialog = show();
        spanAt(find(dialog, "evvenia_base_id_tv_privacy_content"), "《隐私政策》").onClick(dialog.getView());
        View web = find(dialog, "evvenia_base_id_lin_privacy_web");
        assertEquals(View.VISIBLE, web.getVisibility());
        WebView webView = (WebView) ((ViewGroup) find(dialog, "evvenia_base_id_lin_webview_content")).getChildAt(0);
        // The query carries the channel_id and game_id put into the user info in setUp.
        assertEquals("https://www.sdkportal.example/privacy.en.html?channel_id=1001&game_id=5078",
                shadowOf(webView).getLastLoadedUrl());
        // a link on the rule pages' site stays in the view; any other opens in the browser
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.sdkportal.example/faq.html"));
        // Both calls return true: the portal link is loaded by the client into the same view, and
        // the other is handed to a started activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        assertEquals("https://www.sdkportal.example/faq.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        ZTSharedPrefs.putPair(activity, "evvenia_base_Language", ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH);
        // The children's policy link sits in the bottom text, not in the content text.
        spanAt(find(dialog, "evvenia_base_id_privacy_check_text"), "《儿童隐私政策》").onClick(dialog.getView());
        assertEquals("https://www.sdkportal.example/children.html?channel_id=1001&game_id=5078",
                shadowOf(webView).getLastLoadedUrl());

        // The page panel's own button hides it again.
        click(dialog, "evvenia_base_privacy_btn");
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void pageOpensUrlsInTheBrowser() {
        GAPrivacyDialog dialog = show();
        // Called directly; it must start an ACTION_VIEW intent with the URL as its data.
        dialog.browser_open_url("https://www.sdkportal.example/more.html");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.sdkportal.example/more.html", intent.getDataString());
    }
}
