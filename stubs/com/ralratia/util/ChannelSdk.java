/*
 * Plain stand-in for the channel's login and billing SDK integration: it reaches no SDK or server.
 * Login signs a guest in; pay charges nothing and always answers unpaid.
 */
package com.ralratia.util;

import java.util.UUID;

public class ChannelSdk extends SdkJniInterface {
    @Override
    public void initSDK(String gameid, boolean debug) {
        _initCallBack(SDK_INIT_SUCCESS, "success");
    }

    @Override
    public void login(String channel) {
        _loginCallBack("guest-" + UUID.randomUUID(), UUID.randomUUID().toString(), channel);
    }

    @Override
    public void loginToSDK(String uid) {
        _loginCallBack(uid, UUID.randomUUID().toString(), "");
    }

    @Override
    public void pay(int payRmb, String server_id, String server_name, String role_id, String role_name, String role_level, String customInfo, String rechargeNotifyUrl, String OrderNumber, int paycode) {
        _payCallBack(SDK_PAY_SHOW_MSG, "order " + OrderNumber + " unpaid (amount " + payRmb + ", paycode " + paycode + ")");
    }
}
