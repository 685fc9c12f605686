/*
 * Base class that SDK integrations extend. Subclasses must supply initSDK, pay and login, and may
 * override the other request hooks, which do nothing by default. exitSDK and logout by default
 * report success at once. The static underscore methods are how an implementation reports results:
 * each forwards to SdkJniHelper, which delivers the result to native code on the GL thread.
 */
package com.ralratia.util;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

public abstract class SdkJniInterface {
    /**
     * SdkJniHelper.initSDK fills this with the current activity; it is null before that.
     */
    public Cocos2dxActivity context = null;
    /**
     * Result codes passed as the code argument of the callbacks. Several success codes share the
     * value "0", so the callback used tells them apart.
     */
    public static final String SDK_INIT_SUCCESS_CHANNEL = "100011";
    public static final String SDK_INIT_SUCCESS = "0";
    public static final String SDK_EXIT_SUCCESS = "0";
    public static final String SDK_LOGOUT_SUCCESS = "0";
    public static final String SDK_PAY_SUCCESS = "0";
    public static final String SDK_LOGOUT_SUCCESS_NOLOGIN = "100012";
    public static final String SDK_PAY_SHOW_MSG = "-1001";

    /**
     * The default reports a successful exit at once and ignores render.
     */
    public  void exitSDK(boolean render){
        _exitCallBack(SDK_EXIT_SUCCESS,"success");
    }

    public  void logout(){
            Log.e("logout 00000", "===========");
        _logoutCallBack(SDK_LOGOUT_SUCCESS,"success");
    }

    public void enterGame(String server_id, String server_name, String role_id, String role_name, String role_level, String customInfo) throws JSONException{

    }
    public void upgrade(String server_id, String role_name, String role_Level){

    }

    public void loginExData(String userID,String sessionId,String strCustomInfo){

    }
    public void GyManage(int code,String strJson){

    }
    public void loginToSDK(String uid){

    }
    public void SDKEventLog(String server_id, String server_name, String role_id, String role_name, String role_level, String customInfo,int type){

    }
    public void Updated(String updateDataId, String updateProgress,boolean updateIsSuccess){

    }
    public void Updating(String updateDataId){
        
    }
    /**
     * Safe to call from any thread, because the helper posts the delivery onto the GL thread.
     */
    public static void _initCallBack(String code, String strJson ){
        SdkJniHelper._initCallBack(code,strJson);
    }
    public static void _exitCallBack(String code, String strJson ){
        SdkJniHelper._exitCallBack(code,strJson);
    }
    public static void _loginCallBack(String mUin, String mSessionId, String strCustomInfo)
	{
		SdkJniHelper._loginCallBack(mUin,mSessionId,strCustomInfo);
	}
    public static void _payCallBack(String mCode, String mResult)
	{
		SdkJniHelper._payCallBack(mCode,mResult);
	}

    public static void _portUsable(final String logoutgy,final String usercenter,final String guard,final String autonym, final String tuichu){
        SdkJniHelper._portUsable(logoutgy,usercenter,guard,autonym,tuichu);
	}
	public static void _logoutCallBack(String mCode, String mResult) {
		SdkJniHelper._logoutCallBack(mCode,mResult);
	}
    /**
     * Called by SdkJniHelper.initSDK on the first initialisation only.
     */
    public abstract  void initSDK(String gameid,boolean debug);
    public abstract void pay(int payRmb, String server_id, String server_name, String role_id, String role_name, String role_level, String customInfo, String rechargeNotifyUrl,String OrderNumber,int paycode);

    public abstract void login(String channel);
}
