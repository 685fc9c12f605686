/*
 * Robolectric shadow for SdkJniHelper's native callbacks: where Robolectric applies it, each
 * callback is appended to calls as the thread name, the callback name and its arguments, so tests
 * can see what reached native code and on which thread. calls is static and shared by all tests,
 * so each test must clear it first, as SdkJniHelperTest.reset does.
 */
package com.ralratia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the game's native callbacks: records each one with its arguments and the thread it
 * arrived on.
 */
@Implements(SdkJniHelper.class)
public class ShadowSdkJniHelper {
    /**
     * Synchronized because the GL thread appends to it while the test thread copies and clears it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String callback, String... args) {
        // The thread name comes first; SdkJniHelperTest expects callbacks to arrive on the thread
        // named GLThread.
        calls.add(Thread.currentThread().getName() + ": " + callback + Arrays.toString(args));
    }

    @Implementation
    protected static void exitCallBack(String code, String strJson) {
        record("exitCallBack", code, strJson);
    }

    @Implementation
    protected static void initCallBack(String code, String strJson) {
        record("initCallBack", code, strJson);
    }

    @Implementation
    protected static void loginCallBack(String mUin, String mSessionId, String strCustomInfo) {
        record("loginCallBack", mUin, mSessionId, strCustomInfo);
    }

    @Implementation
    protected static void logoutCallBack(String code, String strJson) {
        record("logoutCallBack", code, strJson);
    }

    @Implementation
    protected static void payCallBack(String code, String msg) {
        record("payCallBack", code, msg);
    }

    @Implementation
    protected static void payExData(String info) {
        record("payExData", info);
    }

    @Implementation
    protected static void portUsable(String logoutgy, String usercenter, String guard, String autonym, String tuichu) {
        record("portUsable", logoutgy, usercenter, guard, autonym, tuichu);
    }
}
