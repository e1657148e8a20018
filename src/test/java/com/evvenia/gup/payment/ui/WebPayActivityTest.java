/*
 * Robolectric tests of WebPayActivity, the payment web page. Each test starts the activity with an
 * order intent and checks one of: the address it loads for each pay kind, the window size and
 * orientation, how channel results reach the page, or what PayPlatformSdk's listener hears when
 * the page reports, is backed out of, is closed or fails to load. setUp resets the SDK singleton's
 * dcversion, screen flag and listener before every test, because the singleton keeps them from one
 * test to the next. Every listener call is recorded as state:msg in reports, so an assertion on
 * the whole list also catches duplicate or missing reports.
 */
package com.evvenia.gup.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.utils.LanguageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPayActivityTest {
    /**
     * Entries are kept in call order; an empty message leaves a trailing colon, as in [50:].
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        PayPlatformSdk sdk = PayPlatformSdk.getInstance();
        sdk.setDcversion(null);
        sdk.setmIsHorizontalScreen(false);
        sdk.setPayListener(new PayPlatformSdk.PayListener() {
            @Override
            public void onPayResult(int state, String msg) {
                reports.add(state + ":" + msg);
            }
        });
    }

    /**
     * The order id holds a space and an ampersand so the tests can check that they are
     * form-encoded in the query string, as + and %26.
     */
    private static Intent order(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPayActivity.class);
        intent.putExtra(ConstantsUtil.GIANT_PAY_TYPE, type);
        intent.putExtra("order_id", "A 1&2");
        // Added as an int; it appears in the loaded address as amount=600.
        intent.putExtra("amount", 600);
        return intent;
    }

    private static ActivityController<WebPayActivity> open(String type) {
        // setup drives the activity through create, start and resume. Idling the main looper
        // afterwards runs whatever it posted, such as the page load or a failure report.
        ActivityController<WebPayActivity> page = Robolectric.buildActivity(WebPayActivity.class, order(type)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static WebView webView(ActivityController<WebPayActivity> page) {
        // The web fragment sits in android.R.id.content, so it is looked up there and cast to
        // BaseWebDefault to reach its WebView.
        return ((BaseWebDefault) page.get().getSupportFragmentManager().findFragmentById(android.R.id.content)).getWebView();
    }

    private static WindowManager.LayoutParams window(ActivityController<WebPayActivity> page) {
        return page.get().getWindow().getAttributes();
    }

    @Test
    public void opensThePageOfEachKindFromTheOrder() {
        // Kind 0 loads the first page address with the order extras as query parameters and no
        // language.
        assertEquals("https://sdk.ball.pay.quadania.com/app/index.html?amount=600&order_id=A+1%262",
                shadowOf(webView(open("0"))).getLastLoadedUrl());

        // With a language forced through LanguageUtils.KEY_LANGUAGE, kind 1 loads the second page
        // address and appends that language as lang.
        ZTSharedPrefs.putPair(RuntimeEnvironment.getApplication(), LanguageUtils.KEY_LANGUAGE, "en");
        assertEquals("https://sdk.ball.pay.quadania.com/oversea/index.html?amount=600&order_id=A+1%262&lang=en",
                shadowOf(webView(open("1"))).getLastLoadedUrl());

        // Kind 2 takes its whole address from the ztht_url field of the dcversion JSON, with no
        // order parameters added.
        PayPlatformSdk.getInstance().setDcversion("{\"ztht_url\":\"https://ztht.pay.example/pay\"}");
        assertEquals("https://ztht.pay.example/pay", shadowOf(webView(open("2"))).getLastLoadedUrl());
    }

    @Test
    public void sizesTheWindowByKindGameAndPageType() {
        // the default display is 320x470, portrait
        WindowManager.LayoutParams sized = window(open("0"));
        // On the 320 by 470 display the default window is 280 by 435; 280 is 7/8 of 320.
        assertEquals(280, sized.width);
        assertEquals(435, sized.height);

        // game_id is stored as a string through putPair, and game 5078 gets its own smaller
        // window.
        ZTSharedPrefs.putPair(RuntimeEnvironment.getApplication(), "game_id", "5078");
        WindowManager.LayoutParams game5078 = window(open("0"));
        assertEquals(265, game5078.width);
        assertEquals(147, game5078.height);

        PayPlatformSdk.getInstance().setDcversion("{\"page_type\":\"1\"}");
        // page_type 1 in dcversion makes the kind 0 window fill the width, and kind 1 fills the
        // height even with no dcversion.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window(open("0")).width);
        PayPlatformSdk.getInstance().setDcversion(null);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window(open("1")).height);

        PayPlatformSdk.getInstance().setmIsHorizontalScreen(true);
        // With the horizontal-screen flag set, the page asks for sensor landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, open("0").get().getRequestedOrientation());
    }

    @Test
    public void channelResultReachesThePage() {
        ActivityController<WebPayActivity> page = open("0");
        // Each channel status maps to the word passed to the page's bridgeRedirect: 10 gives done,
        // 60 doing, 50 cancel and 99 failed.
        int[] statuses = {10, 60, 50, 99};
        String[] words = {"done", "doing", "cancel", "failed"};
        for (int i = 0; i < statuses.length; i++) {
            // Results come back to the running page as new intents, so onNewIntent, not a restart,
            // must forward them to the page.
            page.newIntent(new Intent().putExtra(ConstantsUtil.GIANT_PAY_STATUS, statuses[i]));
            assertEquals("javascript:bridgeRedirect('" + words[i] + "','')", shadowOf(webView(page)).getLastLoadedUrl());
        }
    }

    @Test
    public void pageReportsItsStateOnceAndCloses() {
        ActivityController<WebPayActivity> page = open("0");
        // The object the page calls from JavaScript, registered under BaseWebDefault.JS_OBJECT.
        BaseWebDefault.PayJsObject js = (BaseWebDefault.PayJsObject)
                shadowOf(webView(page)).getJavascriptInterface(BaseWebDefault.JS_OBJECT);
        js.setPayState(10);
        // The first closePay reports the stored state with its message and finishes the page. The
        // second closePay, and the destroy that follows, must add nothing, so reports holds
        // exactly one entry.
        js.closePay("paid");
        js.closePay("again");
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals("[10:paid]", reports.toString());
    }

    @Test
    public void backStepsThroughHistoryThenAsksTwice() {
        ActivityController<WebPayActivity> page = open("0");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history to go back to, the first back press only shows the confirm toast and
        // reports nothing.
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(page.get().getString(com.quadania.wog.R.string.evvenia_pay_string_toast_back),
                ShadowToast.getTextOfLatestToast());
        assertTrue(reports.isEmpty());
        // The second press reports state 50 with an empty message and finishes the page.
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("[50:]", reports.toString());
        assertTrue(page.get().isFinishing());

        reports.clear();
        ActivityController<WebPayActivity> second = open("0");
        // the page went on to a second address
        shadowOf(webView(second)).pushEntryToHistory("https://sdk.ball.pay.quadania.com/app/index.html");
        shadowOf(webView(second)).pushEntryToHistory("https://sdk.ball.pay.quadania.com/app/next.html");
        // Even with two history entries, this single back press reports 50 and leaves the web view
        // unable to go back.
        second.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("[50:]", reports.toString());
        assertFalse(webView(second).canGoBack());
    }

    @Test
    public void closingReportsTheStateOnceAndABrokenPageReportsItsFailure() {
        // Destroying a page that never reported a state still reports 50 exactly once.
        open("0").pause().stop().destroy();
        assertEquals("[50:]", reports.toString());

        reports.clear();
        open("2");   // no dcversion: the ZTHT page has no address
        // Kind 2 without dcversion has no address to load, so state 50 is reported at once,
        // carrying the failure message.
        assertEquals("[50:支付页面加载失败]", reports.toString());
    }

    @Test
    public void missingOptionalModulesAreIgnored() {
        ActivityController<WebPayActivity> page = open("0");
        // An activity result that no optional module takes must neither throw nor stop the page
        // from being destroyed.
        shadowOf(page.get()).callOnActivityResult(1, 0, new Intent());
        page.pause().stop().destroy();
        assertTrue(page.get().isDestroyed());
    }
}
