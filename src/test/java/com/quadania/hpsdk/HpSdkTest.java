/*
 * Robolectric tests of the SDK's Java entry points: Initialize registers one network callback,
 * HpStub forwards calls and returns 0, HpSdkRt.CheckPermission weighs both the grant and the
 * app-op, and HpSdkRuntime.PostArtDelay schedules on the main looper. The last test starts a
 * second JVM that runs the nested Game class through JUnitCore. It then checks that the combined
 * output of that process holds one line per native call, with the values Game passed. Game must
 * therefore stay a public static class with its own runner, and the expected lines must change
 * whenever its arguments do.
 */
package com.quadania.hpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HpSdkTest {

    /**
     * Reads the ConnectivityManager of the Robolectric application, so the callbacks HpSdk
     * registered can be inspected and driven from the test.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void initializeRegistersTheNetworkCallback() {
        HpSdk.Initialize(Robolectric.buildActivity(Activity.class).setup().get());
        // Robolectric resets its shadows between tests, so the count covers only this Initialize
        // call.
        assertEquals(1, shadowOf(connectivity()).getNetworkCallbacks().size());
    }

    @Test
    public void stubResolvesAndCallsTheSdk() {
        assertEquals(0, HpStub.Initialize(Robolectric.buildActivity(Activity.class).setup().get()));
        assertEquals(0, HpStub.OnGiantSdkFinishedInit("3.2.1", "u-77", "{}"));
        assertEquals(0, HpStub.OnGiantUserLogin("g-1", "s-9", "{}"));
    }

    @Test
    public void checkPermissionHonoursGrantsAndIgnoredAppOps() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A granted CAMERA gives 0 and the never-granted RECORD_AUDIO gives -1, the values of
        // PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        assertEquals(0, HpSdkRt.CheckPermission(Manifest.permission.CAMERA));
        assertEquals(-1, HpSdkRt.CheckPermission(Manifest.permission.RECORD_AUDIO));

        AppOpsManager ops = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // Setting the camera app-op to MODE_IGNORED for this uid and package must turn the
        // still-granted CAMERA into -1, so CheckPermission consults AppOpsManager as well as the
        // grant.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-1, HpSdkRt.CheckPermission(Manifest.permission.CAMERA));
        assertFalse("no applet ships here", HpSdkRt.appletStartup());
    }

    @Test
    public void postArtDelayRunsOnTheMainLooperAfterTheDelay() {
        // native code calls this once the game's Initialize has loaded the library
        HpSdk.Initialize(Robolectric.buildActivity(Activity.class).setup().get());
        // The looper clock moves only through idleFor, so taking due before the call pins the task
        // to exactly now + 500.
        long due = SystemClock.uptimeMillis() + 500;
        HpSdkRuntime.PostArtDelay(42, 500);
        // After 499 ms the task is still queued at due; one more millisecond runs it, and an empty
        // queue reports 0 as the next task time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(due, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    /**
     * The native stand-in writes to the process's standard output, which is not System.out: so the
     * game below runs in a JVM of its own, and its output is read.
     */
    @Test
    public void callsReachTheNativeLibraryWithTheirValues() throws Exception {
        List<String> command = new ArrayList<>();
        // The child uses the same java binary and class path as this JVM, so it loads the same
        // classes and resources.
        command.add(System.getProperty("java.home") + "/bin/java");
        for (String key : System.getProperties().stringPropertyNames()) {
            // Only the robolectric.* settings and java.library.path are copied: the child needs
            // the same Robolectric configuration and must find the native library.
            if (key.startsWith("robolectric.") || key.equals("java.library.path")) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // JUnitCore's main runs the named class and exits with 0 only when all its tests pass,
        // which the exitValue check relies on.
        command.add(JUnitCore.class.getName());
        command.add(Game.class.getName());
        // Standard error is merged into standard output, so a crash trace ends up in the assertion
        // message.
        java.lang.Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The stream is read to its end before waitFor, so the child cannot block on a full pipe.
        try (InputStream in = game.getInputStream()) {
            in.transferTo(output);
        }
        // waitFor returns false when the child is still running after 120 seconds.
        assertTrue(game.waitFor(120, TimeUnit.SECONDS));
        String lines = output.toString("UTF-8");
        // The whole output serves as the failure message, so a failing child shows why it failed.
        assertEquals(lines, 0, game.exitValue());
        // An expected line that ends at an open bracket checks only that the call was made, not
        // its arguments.
        for (String expected : new String[] {
                "cybrex: nativeInitialize(",
                "cybrex: nativeOnGiantSdkInited(u-77, {\"ch\":1})",
                "cybrex: nativeOnGiantUserLogin(g-1, s-9, {})",
                "cybrex: nativeOnGameUserLogin(s1, r2, Hero, tk, {\"lv\":3})",
                "cybrex: nativeOnGameActivityStatusChanged(2)",
                "cybrex: nativeOnGameActivityStatusChanged(7)",
                "cybrex: nativeOnNetworkStateChanged(1)",
                "cybrex: nativeOnNetworkStateChanged(0)",
                "cybrex: nativeOnNetworkChanged(",
                "cybrex: NativeFunc(42)"}) {
            assertTrue(expected + " in:\n" + lines, lines.contains(expected));
        }
    }

    /** The game's calls, run by the test above in a JVM of its own. */
    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void play() {
            // Initialize comes first because it registers the network callback that the loop below
            // drives.
            HpSdk.Initialize(Robolectric.buildActivity(Activity.class).setup().get());
            HpSdk.OnGiantSdkFinishedInit("3.2.1", "u-77", "{\"ch\":1}");
            HpSdk.OnGiantUserLogin("g-1", "s-9", "{}");
            HpSdk.OnGameUserLogin("s1", "r2", "Hero", "tk", "{\"lv\":3}");
            HpSdk.OnStart();
            HpSdk.OnRestart();
            HpSdk.OnResume();
            HpSdk.OnPause();
            HpSdk.OnStop();
            HpSdk.OnDestroy();
            // Each registered callback sees available, capabilities changed and lost for a shadow
            // network with id 1; these must produce the network state and network changed lines
            // the parent test expects.
            Network network = ShadowNetwork.newInstance(1);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, ShadowNetworkCapabilities.newInstance());
                callback.onLost(network);
            }
            // Idling 100 ms runs the delayed task, whose native call produces the NativeFunc(42)
            // line.
            HpSdkRuntime.PostArtDelay(42, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
