/*
 * Robolectric tests of SdkJniHelper driven through a real AppActivity: each test starts the
 * activity, calls the helper's static entry points, then checks which native callbacks
 * ShadowSdkJniHelper recorded and on which thread. reset() clears the helper's static state and
 * the recorded calls before every test, and destroyActivities() tears down each activity that
 * start() made. Calls must be read through nativeCalls, because callbacks are posted to the GL
 * thread and show up only once it has run them. Index 0 is always the init callback from starting
 * the activity, so later checks begin at index 1.
 */
package com.ralratia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ralratia.AppActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkJniHelperTest {
    /**
     * Every controller that start() builds, kept so destroyActivities can pause, stop and destroy
     * each after the test.
     */
    private final List<ActivityController<AppActivity>> started = new ArrayList<ActivityController<AppActivity>>();

    /** Records each hook that reaches it, with its arguments and whether it ran on the UI thread. */
    static class Recorder extends SdkJniInterface {
        /**
         * Each entry is the hook name, the arguments as Arrays.toString prints them, and " on UI"
         * when the hook ran on the main looper's thread.
         */
        final List<String> hooks = new ArrayList<String>();

        private void record(String hook, Object... args) {
            hooks.add(hook + Arrays.toString(args) + (Looper.myLooper() == Looper.getMainLooper() ? " on UI" : ""));
        }

        /**
         * initSDK, pay and login record nothing; the test that installs a Recorder never checks
         * them.
         */
        @Override
        public void initSDK(String gameid, boolean debug) {
        }

        @Override
        public void pay(int payRmb, String server_id, String server_name, String role_id, String role_name, String role_level, String customInfo, String rechargeNotifyUrl, String OrderNumber, int paycode) {
        }

        @Override
        public void login(String channel) {
        }

        @Override
        public void enterGame(String server_id, String server_name, String role_id, String role_name, String role_level, String customInfo) throws JSONException {
            record("enterGame", server_id, server_name, role_id, role_name, role_level, customInfo);
            // Thrown after recording, so the hook test also shows that the helper goes on to the
            // later hooks when one of them fails.
            throw new JSONException("bad role");
        }

        @Override
        public void upgrade(String server_id, String role_name, String role_Level) {
            record("upgrade", server_id, role_name, role_Level);
        }

        @Override
        public void loginExData(String userID, String sessionId, String strCustomInfo) {
            record("loginExData", userID, sessionId, strCustomInfo);
        }

        @Override
        public void GyManage(int code, String strJson) {
            record("GyManage", code, strJson);
        }

        @Override
        public void SDKEventLog(String server_id, String server_name, String role_id, String role_name, String role_level, String customInfo, int type) {
            record("SDKEventLog", server_id, server_name, role_id, role_name, role_level, customInfo, type);
        }

        @Override
        public void Updated(String updateDataId, String updateProgress, boolean updateIsSuccess) {
            record("Updated", updateDataId, updateProgress, updateIsSuccess);
        }

        @Override
        public void Updating(String updateDataId) {
            record("Updating", updateDataId);
        }
    }

    /**
     * Opens a private static field of SdkJniHelper; callers pass null as the target because the
     * fields are static.
     */
    private static Field helperField(String name) throws Exception {
        Field f = SdkJniHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** SdkJniHelper's static fields outlive a test: each test starts as a new process would. */
    @Before
    public void reset() throws Exception {
        // The first test expects getSdkInterface() to be null before any activity starts, which
        // needs both fields cleared.
        helperField("sdkInterface").set(null, null);
        helperField("context").set(null, null);
        // calls is static in the shadow, so without this a test would also see every earlier
        // test's callbacks.
        ShadowSdkJniHelper.calls.clear();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<AppActivity> c : started) {
            // Runs the rest of each activity's lifecycle so no activity outlives its test.
            c.pause().stop().destroy();
        }
    }

    private AppActivity start() {
        // setup() runs the lifecycle through resume, so AppActivity.onCreate, and with it
        // SdkJniHelper.initSDK, has already run when this returns.
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        started.add(c);
        return c.get();
    }

    /** Waits until the GL thread has run all that was posted to it, then returns the native calls. */
    private static List<String> nativeCalls(AppActivity activity) throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // The countdown is queued behind every callback posted before it, so once it runs, those
        // callbacks have been recorded.
        activity.runOnGLThread(drained::countDown);
        // A GL thread that never gets to the countdown fails the test after 10 seconds instead of
        // hanging.
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        // A copy, so later appends to the synchronized list don't change what the test checks.
        return new ArrayList<String>(ShadowSdkJniHelper.calls);
    }

    @Test
    public void startInitsOnceAndASecondActivityReloads() throws Exception {
        assertNull(SdkJniHelper.getSdkInterface());
        AppActivity first = start();
        SdkJniInterface sdk = SdkJniHelper.getSdkInterface();
        assertTrue(sdk instanceof ChannelSdk);
        assertEquals(Arrays.asList("GLThread: initCallBack[0, success]"), nativeCalls(first));

        AppActivity second = start();
        assertSame(sdk, SdkJniHelper.getSdkInterface());
        // The second activity reuses the first one's SdkJniInterface but rebinds its context and
        // the helper's context to itself.
        assertSame(second, sdk.context);
        assertSame(second, helperField("context").get(null));
        assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxActivity").size());
        // The list was not cleared between starts, so a size of 1 means the second start sent no
        // second init callback.
        assertEquals(1, nativeCalls(second).size());
    }

    @Test
    public void loginReportsUidAndSession() throws Exception {
        AppActivity activity = start();
        SdkJniHelper.login("channel");
        SdkJniHelper.loginToSDK("uid");
        List<String> calls = nativeCalls(activity);
        // ChannelSdk.login sends a "guest-" uid and a random session with the channel, while
        // loginToSDK sends the given uid with an empty custom info, which Arrays.toString prints
        // as the trailing ", ]".
        assertTrue(calls.get(1), calls.get(1).matches("GLThread: loginCallBack\\[guest-\\S+, \\S+, channel\\]"));
        assertTrue(calls.get(2), calls.get(2).matches("GLThread: loginCallBack\\[uid, \\S+, \\]"));
    }

    @Test
    public void logoutReportsSuccess() throws Exception {
        AppActivity activity = start();
        SdkJniHelper.logout();
        assertEquals("GLThread: logoutCallBack[0, success]", nativeCalls(activity).get(1));
    }

    @Test
    public void payAnswersUnpaid() throws Exception {
        AppActivity activity = start();
        SdkJniHelper.pay(600, "s1", "server", "r1", "role", "10", "info", "http://notify", "order-7", 3, 6);
        SdkJniHelper.pay(600, "s1", "server", "r1", "role", "10", "info", "http://notify", "order-8", 3, 0);
        List<String> calls = nativeCalls(activity);
        // ChannelSdk answers every pay as unpaid, with a code that reaches native code as -1001;
        // the two calls differ only in order number and last argument, and the messages differ
        // only in the order.
        assertEquals("GLThread: payCallBack[-1001, order order-7 unpaid (amount 600, paycode 3)]", calls.get(1));
        assertEquals("GLThread: payCallBack[-1001, order order-8 unpaid (amount 600, paycode 3)]", calls.get(2));
    }

    @Test
    public void exitReportsSuccessAndCloseGameDoesNothing() throws Exception {
        AppActivity activity = start();
        SdkJniHelper.closeGame();
        SdkJniHelper.exitSDK(true);
        // closeGame adds no native call, so only init and exit appear.
        assertEquals(Arrays.asList("GLThread: initCallBack[0, success]", "GLThread: exitCallBack[0, success]"),
                nativeCalls(activity));
    }

    @Test
    public void hooksReachTheImplementationOnTheUiThread() throws Exception {
        Recorder recorder = new Recorder();
        // Set before start(): the second-activity test shows an interface already in place is
        // kept, so the hooks reach this Recorder rather than a ChannelSdk.
        helperField("sdkInterface").set(null, recorder);
        start();
        SdkJniHelper.enterGame("s1", "server", "r1", "role", "10", "info");
        SdkJniHelper.upgrade("s1", "role", "11");
        SdkJniHelper.loginExData("u1", "token", "info");
        SdkJniHelper.SDKEventLog("s1", "server", "r1", "role", "10", "info", 2);
        SdkJniHelper.GyManage(5, "msg");
        SdkJniHelper.Updated("d1", "100", true);
        SdkJniHelper.Updating("d1");
        // Expects all seven hooks in call order, each on the UI thread, including those called
        // after enterGame threw.
        assertEquals(Arrays.asList("enterGame[s1, server, r1, role, 10, info] on UI", "upgrade[s1, role, 11] on UI",
                "loginExData[u1, token, info] on UI", "SDKEventLog[s1, server, r1, role, 10, info, 2] on UI",
                "GyManage[5, msg] on UI", "Updated[d1, 100, true] on UI", "Updating[d1] on UI"), recorder.hooks);
    }

    @Test
    public void portUsableAndPayExDataReachNativeCode() throws Exception {
        AppActivity activity = start();
        // _portUsable is a static of SdkJniInterface and _PlayExData a static of SdkJniHelper;
        // both are expected to reach native code on the GL thread.
        SdkJniInterface._portUsable("1", "0", "1", "0", "1");
        SdkJniHelper._PlayExData("extra");
        List<String> calls = nativeCalls(activity);
        assertEquals("GLThread: portUsable[1, 0, 1, 0, 1]", calls.get(1));
        assertEquals("GLThread: payExData[extra]", calls.get(2));
    }
}
