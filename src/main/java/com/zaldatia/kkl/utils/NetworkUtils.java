package com.zaldatia.kkl.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

/**
 * Phone helpers.
 */
public class NetworkUtils {

    /**
     * Dials phone at once (ACTION_CALL). Without the CALL_PHONE grant it opens the dialer with the
     * number filled in instead, since ACTION_CALL would throw.
     */
    public static void call(String phone, Context context) {
        if (context == null || phone == null) {
            return;
        }
        Uri uri = Uri.parse("tel:" + phone.trim());
        Intent intent;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Intent.ACTION_CALL, uri);
        } else {
            intent = new Intent(Intent.ACTION_DIAL, uri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
