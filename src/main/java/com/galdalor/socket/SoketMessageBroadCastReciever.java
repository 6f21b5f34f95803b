/*
 * Receives broadcasts but takes no action: onReceive is empty, so every intent delivered to this
 * receiver is dropped.
 */
package com.galdalor.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdalor.utils.AppConstants;

public class SoketMessageBroadCastReciever extends BroadcastReceiver implements AppConstants {


    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
