/*
 * Drives the SDK the way a game would, inside a Robolectric test, and prints each answer. play
 * runs the privacy dialog, the pay page, share and login, and then the security runtime. Each step
 * builds its own blank Activity to act as the game. It calls idle so that work posted to the main
 * looper runs before output is read. Answers that arrive asynchronously are awaited through
 * CountDownLatch callbacks with a five-second limit, and waitForStart polls for started
 * activities. Values put into SDK singletons, such as the user info map and the pay listener, stay
 * set for the later steps.
 */
package com.quadania.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.WindowManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.facebook.login.LoginManager;
import com.quadania.hpsdk.HpSdk;
import com.quadania.hpsdk.HpStub;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The example: plays the game's part under Robolectric and prints what the SDK gives back.
 * Run it with: mvn -B -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Runs the tasks already queued on the main looper, so work the SDK posted to the UI thread
     * has taken effect before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the four scenarios one after another. Nothing is caught, so an exception in one step
     * stops the steps after it.
     */
    @Test
    public void play() throws InterruptedException {
        privacyDialog();
        payment();
        share();
        securityRuntime();
    }

    /**
     * Feeds the security runtime a game's lifecycle: initialise with an activity, report that the
     * SDK has started, report the game login, then resume and pause. HpStub's login result is
     * printed exactly as returned.
     */
    private void securityRuntime() {
        System.out.println("== Security runtime (lines from the native stand-in start with 'cybrex:')");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        HpSdk.Initialize(game);
        HpSdk.OnGiantSdkFinishedInit("3.2.1", "player-2048", "{\"channel\":\"1001\"}");
        HpSdk.OnGameUserLogin("s12", "role-88", "Aria", "login-token-7", "{\"level\":31}");
        HpSdk.OnResume();
        HpSdk.OnPause();
        System.out.println("HpStub.OnGiantUserLogin returned "
                + HpStub.OnGiantUserLogin("giant-5150", "session-xyz", "{}"));
    }

    /**
     * Polls up to 100 times, 20 ms apart, so for about two seconds, for an activity started for
     * result. Each pass idles the main looper first, because the start may come from posted work.
     * getNextStartedActivityForResult takes the entry it returns off the queue, so the next call
     * gets the next start.
     */
    private static ShadowActivity.IntentForResult waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        // Fails the run instead of returning null, so callers can read requestCode and intent
        // without a check.
        throw new IllegalStateException("nothing was started");
    }

    /** A game callback that prints what it is told and then counts the latch down. */
    private static MShareSDKCallback printing(final String what, final CountDownLatch answered) {
        // All three outcomes count the latch down, so a latch of 1 is released by whichever answer
        // comes first; any later answers still print.
        return new MShareSDKCallback() {
            @Override
            public void onSuccess(int code, String msg) {
                System.out.println(what + " onSuccess(" + code + ", " + msg + ")");
                answered.countDown();
            }

            @Override
            public void onError(int code, String msg) {
                System.out.println(what + " onError(" + code + ", " + msg + ")");
                answered.countDown();
            }

            @Override
            public void onCancel(int code, String msg) {
                System.out.println(what + " onCancel(" + code + ", " + msg + ")");
                answered.countDown();
            }
        };
    }

    /**
     * Logs in to the platform named MPlatformFB and then shares a web page through it, answering
     * each started activity by hand through handleResult.
     */
    private void share() throws InterruptedException {
        System.out.println("== Share and login");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MShareSDK.initSdk(game);
        final CountDownLatch answered = new CountDownLatch(1);
        // The login answer reaches this latch only after handleResult below; printing counts it
        // down on success, error or cancel alike.
        MShareSDK.getInstance().doLogin(game, "MPlatformFB", printing("login", answered));
        // The requestCode of the started sign-in is what handleResult is given back, so the
        // platform can match the answer to its request.
        ShadowActivity.IntentForResult signIn = waitForStart(game);
        System.out.println("sign-in started: " + signIn.intent.getAction());
        // the Facebook app answers; the game forwards its onActivityResult to the platform
        MShareSDK.getInstance().getmPlatform().handleResult(signIn.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "EAAB-example-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "10203040"));
        // Results go through MPlatform.deliver, which runs them on the platform handler thread
        // once that thread is started, so the latch wait is needed on top of idling.
        idle();
        // await's result is ignored: if five seconds pass without an answer, the run still goes on
        // and prints the platform details.
        answered.await(5, TimeUnit.SECONDS);
        System.out.println("platform id " + MShareSDK.getInstance().getPlatformId()
                + ", version " + MShareSDK.getInstance().getVersion());

        final CountDownLatch shareAnswered = new CountDownLatch(1);
        // Set before doShare: marsShareSendMessage falls back to this callback when the acting
        // platform has none of its own.
        MPlatform.setShareCallback(printing("share", shareAnswered));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installs a package named com.facebook.katana in Robolectric's package manager, so code
        // that looks that package up finds it installed.
        shadowOf(game.getPackageManager()).installPackage(facebook);
        // GAShareTypeWebPage selects the web-page share; a title and a target URL are the only
        // parameters set.
        MShareSDK.getInstance().doShare(game, "MPlatformFB", new GAShareParams().setTitle("Season gift")
                .setTargetUrl("https://game.example/gift"), GAShareType.GAShareTypeWebPage);
        ShadowActivity.IntentForResult shared = waitForStart(game);
        System.out.println("share started: " + shared.intent.getAction() + " with " + shared.intent.getDataString());
        // An empty Intent with RESULT_OK is handed to the platform under the share's requestCode,
        // as a game's onActivityResult would hand it on.
        MShareSDK.getInstance().getmPlatform().handleResult(shared.requestCode, Activity.RESULT_OK, new Intent());
        idle();
        shareAnswered.await(5, TimeUnit.SECONDS);
    }

    /**
     * Opens WebPayActivity with a default-kind order and prints the address its web view loaded
     * and the window size. It then delivers a channel result of 10 through a new Intent and prints
     * the address loaded after that.
     */
    private void payment() {
        System.out.println("== Payment page");
        Context app = RuntimeEnvironment.getApplication();
        // Written before the activity is built, so the value is already stored when the page first
        // runs onCreate.
        ZTSharedPrefs.putPair(app, "game_id", "1001");
        // The listener stays registered in the PayPlatformSdk singleton after this method returns.
        // It prints at most once per page, because callback reports only while sendmessge is true.
        PayPlatformSdk.getInstance().setPayListener(new PayPlatformSdk.PayListener() {
            @Override
            public void onPayResult(int state, String msg) {
                System.out.println("pay listener: state=" + state + " msg='" + msg + "'");
            }
        });
        // GIANT_PAY_TYPE "0" asks for the default page. The other extras form the order, which
        // MethodsUtil.orderQuery would sort by name into order_id=…&product=60+gems, leaving
        // GIANT_PAY_TYPE out.
        Intent order = new Intent(app, WebPayActivity.class)
                .putExtra(ConstantsUtil.GIANT_PAY_TYPE, "0")
                .putExtra("order_id", "G-20261216-0001")
                .putExtra("product", "60 gems");
        // setup runs create, start, postCreate, resume and visible in that order; idle then lets
        // the page's posted work finish.
        ActivityController<WebPayActivity> page = Robolectric.buildActivity(WebPayActivity.class, order).setup();
        idle();
        // The pay page is taken to be the BaseWebDefault fragment in the activity's content
        // container; the cast throws if anything else is placed there.
        android.webkit.WebView webView = ((BaseWebDefault) page.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getWebView();
        WindowManager.LayoutParams window = page.get().getWindow().getAttributes();
        System.out.println("page loaded " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("window " + window.width + "x" + window.height);

        // newIntent delivers this Intent to the running page; 10 is the status that ConstantsUtil
        // lists as done.
        page.newIntent(new Intent().putExtra(ConstantsUtil.GIANT_PAY_STATUS, 10));
        System.out.println("channel result 10 ran " + shadowOf(webView).getLastLoadedUrl());
        // Finishes the page's lifecycle so the activity is destroyed before the next step.
        page.pause().stop().destroy();
    }

    /**
     * Shows the privacy dialog over a blank activity, ticks its check box and presses agree as a
     * player would, then prints the agreement flag read back from the SDK's shared preferences.
     */
    private void privacyDialog() {
        System.out.println("== Privacy dialog");
        // Filled before the activity and the dialog exist, in the static map that
        // IZTLibBase.getUserInfo returns; the values stay set for the rest of the run.
        IZTLibBase.getUserInfo().put("game_id", "5078");
        IZTLibBase.getUserInfo().put(IZTLibBase.KEY_CHANNEL_ID, "1001");
        IZTLibBase.getUserInfo().put(GAPrivacyDialog.KEY_PRIVACY, "1");
        IZTLibBase.getUserInfo().put(GAPrivacyDialog.KEY_PERMISSION, "201|202");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        GAPrivacyDialog dialog = new GAPrivacyDialog();
        dialog.registerLoginCallback(new GAPrivacyDialog.GAPrivacyResultCallBack() {
            @Override
            public void agree() {
                System.out.println("callback: agree()");
            }

            @Override
            public void disagree() {
                System.out.println("callback: disagree()");
            }
        });
        // show only queues a fragment transaction. executePendingTransactions commits it now, so
        // getView below is not null, and idle runs any work the dialog posted.
        dialog.show(game.getFragmentManager(), GAPrivacyDialog.TAG);
        game.getFragmentManager().executePendingTransactions();
        idle();
        ((CheckBox) dialog.getView().findViewById(ResourceUtil.getId(game, "evvenia_base_id_privacy_check_box"))).setChecked(true);
        // Agree is pressed only after the check box is ticked; the outcome goes to the registered
        // callback and is read back below.
        dialog.getView().findViewById(ResourceUtil.getId(game, "evvenia_base_privacy_agree")).performClick();
        idle();
        // Reads the flag with false as the default, so false is printed both when the player
        // disagreed and when nothing was stored.
        System.out.println("stored " + GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY + " = "
                + game.getSharedPreferences(ZTSharedPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, false));
    }
}
