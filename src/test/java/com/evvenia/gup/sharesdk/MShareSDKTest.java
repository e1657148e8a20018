/*
 * Robolectric tests of MShareSDK with its Facebook platform. They cover login through
 * LoginManager, sharing through ShareDialog, picking the current platform by name or by
 * third-party type, and the size limit in MPlatformFB.decodeUrl. Each test builds a plain Activity
 * to act as the game, initialises the SDK with it and registers one callback that writes every
 * outcome as a line into results. Login and share start an activity for result on the game. The
 * tests read that intent back from the shadow and then feed an answer into the current platform's
 * handleResult, the same path a real result takes.
 */
package com.evvenia.gup.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.fb.MPlatformFB;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MShareSDKTest {
    private Activity game;
    /**
     * A blocking queue because platform work may finish on another thread. Lines read kind, code
     * and message, except that cancel lines keep only the code.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final MShareSDKCallback callback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int code, String msg) {
            results.add("success " + code + " " + msg);
        }

        @Override
        public void onError(int code, String msg) {
            results.add("error " + code + " " + msg);
        }

        @Override
        public void onCancel(int code, String msg) {
            results.add("cancel " + code);
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MShareSDK.initSdk(game);
        MPlatform.setShareCallback(callback);
    }

    private String nextResult() throws InterruptedException {
        // Idling before the wait runs work already posted. Idling after it lets toasts and
        // follow-on posts from the callback land before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null if no result arrives within five seconds.
        String result = results.poll(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private ShadowActivity.IntentForResult started() throws InterruptedException {
        // Polls up to 50 times at 20 ms, about one second in all, because the start may come from
        // a background thread. Null means nothing was started.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private void signIn(int resultCode, Intent answer) throws InterruptedException {
        MShareSDK.getInstance().doLogin(game, "MPlatformFB", callback);
        ShadowActivity.IntentForResult signIn = started();
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        // The request code the platform chose is passed back so handleResult matches the answer to
        // the pending login.
        MShareSDK.getInstance().getmPlatform().handleResult(signIn.requestCode, resultCode, answer);
    }

    @Test
    public void loginGivesTheAccountJsonOrCancelOrError() throws Exception {
        signIn(Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "tok-1").putExtra(LoginManager.EXTRA_USER_ID, "1001"));
        // Success carries code 0 followed by the account as JSON. token and openid come from the
        // result extras, and os is always android.
        JSONObject account = new JSONObject(nextResult().substring("success 0 ".length()));
        assertEquals("tok-1", account.getString("token"));
        assertEquals("1001", account.getString("openid"));
        assertEquals("android", account.getString("os"));
        // The login also installs the token as the Facebook SDK's current access token.
        assertEquals("tok-1", AccessToken.getCurrentAccessToken().getToken());

        signIn(Activity.RESULT_CANCELED, null);
        // A cancelled result gives code -1, and an OK result without token or user id is an error
        // with code -2.
        assertEquals("cancel -1", nextResult());
        signIn(Activity.RESULT_OK, new Intent());
        assertEquals("error -2 error", nextResult());

        // An unknown platform name starts nothing and reports nothing at all.
        MShareSDK.getInstance().doLogin(game, "MPlatformNone", callback);
        assertNull(started());
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
    }

    private void installFacebook() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registers the Facebook app's package with the shadow package manager, so the share path
        // sees the app as installed.
        shadowOf(game.getPackageManager()).installPackage(facebook);
    }

    @Test
    public void shareSendsTheContentOrFailsWithMinus4() throws Exception {
        GAShareParams page = new GAShareParams().setTitle("Gems").setTargetUrl("https://game.example/gift");
        // Without the app, sharing shows a toast naming Facebook and fails with -4 before starting
        // anything.
        MShareSDK.getInstance().doShare(game, "MPlatformFB", page, GAShareType.GAShareTypeWebPage);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Facebook"));
        assertTrue(nextResult().startsWith("error -4 "));
        assertNull(started());

        installFacebook();
        MShareSDK.getInstance().doShare(game, "MPlatformFB", page, GAShareType.GAShareTypeWebPage);
        ShadowActivity.IntentForResult shared = started();
        assertEquals(ShareDialog.ACTION_SHARE, shared.intent.getAction());
        // The web page link travels as the started intent's data.
        assertEquals("https://game.example/gift", shared.intent.getDataString());
        MShareSDK.getInstance().getmPlatform().handleResult(shared.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(nextResult().startsWith("success 0 "));
        MShareSDK.getInstance().doShare(game, "MPlatformFB", page, GAShareType.GAShareTypeWebPage);
        // Cancelling the share dialog gives -1, just as a cancelled login does.
        MShareSDK.getInstance().getmPlatform().handleResult(started().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("cancel -1", nextResult());

        // a text share without an image shares the link
        MShareSDK.getInstance().doShare(game, "MPlatformFB", page, GAShareType.GAShareTypeText);
        assertEquals("https://game.example/gift", started().intent.getDataString());

        MShareSDK.getInstance().doShare(game, "MPlatformFB",
                new GAShareParams().setVideoUrl("/sdcard/clip.mp4"), GAShareType.GAShareTypeVideo);
        // A local video path is passed on as a file URI.
        assertEquals("file:///sdcard/clip.mp4", started().intent.getDataString());

        MShareSDK.getInstance().doShare(game, "MPlatformFB",
                new GAShareParams().setTargetUrl("https://game.example/gift"), GAShareType.GAShareTypeWebPage);
        assertNull(started());
        // A web page share without a title is refused before anything starts, with a message that
        // begins with targetUrl.
        assertTrue(nextResult().startsWith("error -4 targetUrl"));

        // An unknown share type, here 99, also fails with -4 and starts nothing.
        MShareSDK.getInstance().doShare(game, "MPlatformFB", page, 99);
        assertNull(started());
        assertTrue(nextResult().startsWith("error -4 "));
    }

    @Test
    public void currentPlatformAnswersForTheLastLookup() throws Exception {
        // getContext returns the activity that was passed to initSdk.
        assertSame(game, MShareSDK.getInstance().getContext());
        MShareSDK.getInstance().doLogin(game, "MPlatformNone", callback);
        // After looking up an unknown name, the platform id is 0 and the version is empty.
        assertEquals(0, MShareSDK.getInstance().getPlatformId());
        assertEquals("", MShareSDK.getInstance().getVersion());

        MShareSDK.getInstance().doLogin(game, "MPlatformFB", callback);
        assertTrue(MShareSDK.getInstance().getmPlatform() instanceof MPlatformFB);
        // After looking up MPlatformFB the id is 6, the same action id GAShareType maps to that
        // class.
        assertEquals(6, MShareSDK.getInstance().getPlatformId());
        assertEquals("15.0.1", MShareSDK.getInstance().getVersion());
        MShareSDK.getInstance().logout();
    }

    @Test
    public void onlyUrlVideoPlatforms() {
        // MPlatformLINE shares videos only by address, while MPlatformFB also takes local files,
        // as the share test shows.
        assertTrue(MShareSDK.getInstance().onlySupportUrlVideoShare("MPlatformLINE"));
        assertFalse(MShareSDK.getInstance().onlySupportUrlVideoShare("MPlatformFB"));
    }

    @Test
    public void thirdRelationLogsInOnThePlatformOfTheType() throws Exception {
        Map<String, String> relation = new HashMap<>();
        // Type 6 is the action id that GAShareType maps to MPlatformFB, so the relation signs in
        // through it.
        relation.put("type", "6");
        MShareSDK.getInstance().doThirdRelation(relation, callback);
        ShadowActivity.IntentForResult signIn = started();
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        MShareSDK.getInstance().getmPlatform().handleResult(signIn.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("cancel -1", nextResult());

        // A relation with no type matches no platform: nothing starts and the callback gets -2.
        MShareSDK.getInstance().doThirdRelation(new HashMap<String, String>(), callback);
        assertNull(started());
        assertEquals("error -2 error", nextResult());

        // WeChat is a separate plug-in: without it nothing signs in
        MShareSDK.getInstance().getThirdInfo(new HashMap<String, String>());
        assertNull(started());
        // With no matching plug-in, the current platform is left null.
        assertNull(MShareSDK.getInstance().getmPlatform());
    }

    @Test
    public void decodeUrlTakesOnlySmallImages() throws Exception {
        Bitmap small = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system choose a free port, which the test reads back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/small.png", exchange -> {
            // Serves the 4 by 4 PNG with its exact length as the response size.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // A small image fetched over HTTP decodes to a bitmap of its original size.
            Bitmap decoded = new MPlatformFB().decodeUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/small.png");
            assertNotNull(decoded);
            assertEquals(4, decoded.getWidth());
        } finally {
            server.stop(0);
        }

        // 60 KiB is over the limit
        File large = File.createTempFile("large", ".png");
        try (FileOutputStream out = new FileOutputStream(large)) {
            out.write(body);
            out.write(new byte[60 * 1024]);
        }
        // decodeUrl also reads file URIs. The PNG padded past the size limit makes it return null
        // rather than a bitmap.
        assertNull(new MPlatformFB().decodeUrl(large.toURI().toString()));
        // An empty address also gives null instead of throwing.
        assertNull(new MPlatformFB().decodeUrl(""));
    }
}
