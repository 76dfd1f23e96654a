package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Singleton answering questions about the device for the running game activity.
 */
public class DeviceAndSystem
{
    private static DeviceAndSystem instance = null;

    public static DeviceAndSystem getInstance()
    {
        if ( instance == null ) {
            instance = new DeviceAndSystem();
        }
        return instance;
    }

    /**
     * True when the game activity's ConnectivityManager reports an active, connected network.
     */
    public boolean isActiveNetworkConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.getActivity().getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
