/*
 * Routes calls between the game and a pluggable SdkJniInterface implementation across two threads.
 * Requests toward the SDK, such as login, pay, logout and enterGame, are wrapped in a Runnable and
 * posted to the activity's UI thread, where they call the stored implementation. Results coming
 * back through the underscore-prefixed methods are posted to the GL thread and handed to the
 * native callbacks. Both static fields start null and only initSDK fills them, so it must run
 * before any other method, or the first dereference throws a NullPointerException.
 */
package com.ralratia.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

public class SdkJniHelper {
    private static final String TAG = "SdkJniHelper";
    /**
     * Set by the first initSDK call. Later calls keep this instance and ignore the one they pass
     * in.
     */
    private static SdkJniInterface sdkInterface = null;
    /**
     * Activity used to reach both the UI thread and the GL thread. Every initSDK call refreshes
     * it.
     */
    private static Cocos2dxActivity context = null;

    /**
     * Posts the id and message to the implementation's GyManage on the UI thread and returns
     * before that runs.
     */
    public static void GyManage(final int id,final String retMsg) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInterface.GyManage(id, retMsg);
            }
        });
    }
    
    /**
     * Forwards the server and role details plus the event type to the implementation, on the UI
     * thread like the other requests.
     */
    public static void SDKEventLog(final String server_id,final String server_name,final String role_id,final String role_name,final String role_level,final String customInfo,final int type) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(type == 2)
                {

                }
                sdkInterface.SDKEventLog(server_id,server_name,role_id,role_name,role_level,customInfo,type);
            }
        });
    }
    /**
     * Update progress is reported as the id, a progress string and a success flag. Updating below
     * carries only the id.
     */
    public static void Updated(final String updateDataId, final String updateProgress,final boolean updateIsSuccess) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInterface.Updated(updateDataId,updateProgress,updateIsSuccess);
            }
        });

    }
    public static void Updating(final String updateDataId) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInterface.Updating(updateDataId);
            }
        });
    }
    
    /**
     * From here on, the underscore methods run their native callback on the GL thread, so native
     * code always receives results there, whatever thread reported them.
     */
    public static void _PlayExData(final String info) {
    	context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				payExData(info);
			}
		});
    }

    public static void _exitCallBack(final String code,final String strJson) {
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(code == "0")
                {

                }
                exitCallBack(code,strJson);
            }
        });
    }

    public static void _initCallBack(final String code,final String strJson) {
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // code is already a String, so String.valueOf(Object) passes it through unchanged.
                // A null code arrives as the text null.
                initCallBack(String.valueOf(code),strJson);
            }
        });
    }

    public static void _loginCallBack(final String mUin,final String mSessionId,final String strCustomInfo){
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                loginCallBack(mUin,mSessionId,strCustomInfo);
            }
        });
    }

    public static void _logoutCallBack(final String code,final String strJson){
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                logoutCallBack(code,strJson);

            }
        });
    }

    public static void _payCallBack(final String code,final String msg){
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                payCallBack(code,msg);
            }
        });
    }

    /**
     * The five availability values pass unchanged, in the same order, to the native portUsable
     * callback.
     */
    public static void _portUsable(final String logoutgy,final String usercenter,final String guard,final String autonym, final String tuichu){
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	portUsable(logoutgy, usercenter, guard, autonym, tuichu);
            }
        });
    }
    
    /**
     * Does nothing; no exit is requested from the SDK here.
     */
    public static void closeGame(){

    }

    /**
     * The render flag goes to the implementation's exitSDK. The base implementation ignores it and
     * reports success through _exitCallBack.
     */
    public static void exitSDK(final boolean render) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInterface.exitSDK(render);
            }
        });

    }

    public static void enterGame(final String server_id,final String server_name,final String role_id,final String role_name,final String role_level,final String customInfo) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The implementation may throw JSONException. It is caught and printed here on the
                // UI thread, because the Runnable cannot rethrow it and the caller has already
                // returned.
                try {
					sdkInterface.enterGame(server_id,server_name,role_id,role_name,role_level,customInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        });

    }

    public static void upgrade(final String server_id,final String role_name,final String role_Level) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInterface.upgrade(server_id,role_name,role_Level);
            }
        });

    }

    public static void loginExData(final String userID, final String token,final String strCustomInfo) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInterface.loginExData(userID,token,strCustomInfo);
            }
        });
    }

    public static void login(final String channel){

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sdkInterface.login(channel);
            }
        });
    }

    public static void loginToSDK(final String uid){

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sdkInterface.loginToSDK(uid);
            }
        });
    }

    public static void logout(){

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sdkInterface.logout();
            }
        });
    }

    /**
     * The implementation's pay receives amount, paycode and the server, role and order fields.
     * itemid is not passed on.
     */
    public static void pay(final int amount, final String server_id,final String server_name,final String role_id,final String role_name,final String role_level,final String customInfo,final String rechargeNotifyUrl,final String OrderNumber,final int paycode, final int itemid)
    {
        context.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                int payunit = (itemid == 0? 1: itemid);
                int payRMB = amount / payunit * 10;
                sdkInterface.pay(amount,server_id,server_name,role_id,role_name,role_level,customInfo,rechargeNotifyUrl,OrderNumber,paycode);
            }
        });
    }
    
    /**
     * Native callbacks implemented outside Java. They are invoked only from the GL-thread
     * Runnables above.
     */
    private static native void exitCallBack(String code, String strJson );
    private static native void initCallBack(String code, String strJson );
    private static native void loginCallBack(String mUin, String mSessionId, String strCustomInfo);
    private static native void logoutCallBack(String code, String strJson);
    private static native void payCallBack(String code,String msg);
    private static native void payExData(String info);
    private static native void portUsable(String logoutgy,String usercenter,String guard,String autonym,String tuichu);

    /**
     * The first call stores sdkImp and runs its initSDK with gameid and debug. Any later call
     * ignores sdkImp, gameid and debug, points the stored implementation at the current activity,
     * and asks the activity to reload its GL view instead of initialising again. previousInterface
     * records whether an implementation existed before this call, and that chooses the branch.
     */
    public static void initSDK(final SdkJniInterface sdkImp,final String gameid,final boolean debug) {
        SdkJniInterface previousInterface = sdkInterface;
        if(sdkInterface == null){
            sdkInterface = sdkImp;
        }
        context = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // The implementation gets the same activity, so its own code can reach the UI.
        sdkInterface.context = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if(previousInterface != null){
            context.switchToReloadGlView();
        }else {
            sdkInterface.initSDK(gameid, debug);
        }
    }

    /**
     * Looks up a key in the application's manifest meta-data and returns the value's toString
     * form, so an integer value comes back as its decimal text. A missing package, or an absent
     * meta-data block or key, ends in a RuntimeException rather than a null return.
     */
    private static String getMetaDataValue(final String name) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (null != applicationInfo.metaData) {
                    value = applicationInfo.metaData.get(name);
                }
            }
        }catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException( "Could not read the name in the manifest file.", e);
        }
        if(null == value) {
            throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
        }
        return value.toString();
    }

    /**
     * Returns null until initSDK has run.
     */
    public static SdkJniInterface getSdkInterface(){
        return sdkInterface;
    }

}
