// Stand-in for the Xiaomi push SDK (MiPush), which is not served here.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * Registers the app for push. The stand-in makes a registration id once, keeps it in its own
 * preferences, and hands it to the app's push receiver as a successful register result.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "regId";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("registerPush " + appId + ": regId " + regId);

        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        result.setResultCode(0);
        result.setCommandArguments(Collections.singletonList(regId));
        context.sendBroadcast(PushMessageReceiver.commandIntent(context, result));
    }
}
