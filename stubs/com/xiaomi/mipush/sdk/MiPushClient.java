/*
 * Stand-in for the Xiaomi push SDK's client, which no registry serves: written from the app's calls. It
 * talks to no push server: it keeps the registration and the aliases it is given, and reports each
 * command's result to the app's PushMessageReceiver as a broadcast (see there), as the real service would.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MiPushClient {
    private static String sAppId;
    private static String sRegId;
    private static final List<String> sAliases = new ArrayList<String>();

    /** Registers the app; a registration id is made once and kept for the process. */
    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            report(context, "register", null, 1, "empty app id or app key");
            return;
        }
        if (sRegId == null || !appId.equals(sAppId)) {
            sAppId = appId;
            sRegId = UUID.randomUUID().toString().replace("-", "");
        }
        report(context, "register", sRegId, 0, null);
    }

    public static void setAlias(Context context, String alias, String category) {
        if (TextUtils.isEmpty(alias)) {
            report(context, "set-alias", alias, 1, "empty alias");
            return;
        }
        if (!sAliases.contains(alias)) {
            sAliases.add(alias);
        }
        report(context, "set-alias", alias, 0, null);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        if (TextUtils.isEmpty(alias)) {
            report(context, "unset-alias", alias, 1, "empty alias");
            return;
        }
        sAliases.remove(alias);
        report(context, "unset-alias", alias, 0, null);
    }

    public static String getRegId(Context context) {
        return sRegId;
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(sAliases);
    }

    private static void report(Context context, String command, String argument, long code, String reason) {
        Logger.log(command + " " + argument + (code == 0 ? " ok" : " failed: " + reason));
        MiPushCommandMessage message = new MiPushCommandMessage(command, Arrays.asList(argument), code, reason);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
    }
}
