/*
 * Plain stand-in for the Cocos2d-x engine's activity, so that the SDK bridge compiles and runs
 * without the engine: a GL thread without rendering, and a GL view reload that is only logged.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private HandlerThread glThread;
    private Handler glHandler;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        glThread.quit();
        super.onDestroy();
    }

    public void runOnGLThread(final Runnable runnable) {
        glHandler.post(runnable);
    }

    public void switchToReloadGlView() {
        Log.i("Cocos2dxActivity", "GL view reloaded");
    }
}
