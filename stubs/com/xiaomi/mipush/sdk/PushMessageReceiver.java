/*
 * Stand-in for the Xiaomi push SDK's receiver base, which no registry serves. A push arrives as a broadcast
 * with action ACTION: extra EXTRA_MESSAGE holds a MiPushMessage or a MiPushCommandMessage (Serializable),
 * and for a MiPushMessage extra EXTRA_TYPE says what happened to it (TYPE_PASS_THROUGH, the default,
 * TYPE_ARRIVED or TYPE_CLICKED). onReceive hands it to the matching callback; a command result goes to
 * onCommandResult, and a "register" result to onReceiveRegisterResult as well. MiPushClient reports its
 * command results this way; the app's subclass must be registered for ACTION in the manifest.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_TYPE = "mipush_type";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_ARRIVED = "arrived";
    public static final String TYPE_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        } else if (message instanceof MiPushMessage) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            if (TYPE_CLICKED.equals(type)) {
                onNotificationMessageClicked(context, (MiPushMessage) message);
            } else if (TYPE_ARRIVED.equals(type)) {
                onNotificationMessageArrived(context, (MiPushMessage) message);
            } else {
                onReceivePassThroughMessage(context, (MiPushMessage) message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
