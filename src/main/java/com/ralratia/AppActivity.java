/*
 * The game's start activity: creates the channel SDK integration and hands it to SdkJniHelper.
 */
package com.ralratia;

import android.os.Bundle;

import com.ralratia.util.ChannelSdk;
import com.ralratia.util.SdkJniHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String GAME_ID = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkJniHelper.initSDK(new ChannelSdk(), GAME_ID, false);
    }
}
