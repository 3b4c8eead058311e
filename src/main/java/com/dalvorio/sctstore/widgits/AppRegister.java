/*
 * On each broadcast it receives, it creates an IWXAPI with a null app ID and then registers
 * BuildConfig.WX_APP_ID with it.
 */
package com.dalvorio.sctstore.widgits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvorio.sctstore.BuildConfig;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(BuildConfig.WX_APP_ID);
    }
}
