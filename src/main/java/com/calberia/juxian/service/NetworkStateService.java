/*
 * Shows a toast whenever the system broadcasts a connectivity change while this service is
 * running. The static helpers start and stop the service. onCreate registers the receiver for the
 * connectivity action and onDestroy unregisters it, so the receiver lives exactly as long as the
 * service. Each broadcast reads the active network again: no network, or one that is not
 * connected, gives the "unavailable" toast; a connected mobile network gives the data warning; any
 * other connected type, such as Wi-Fi, shows nothing.
 */
package com.calberia.juxian.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.calberia.juxian.util.ToastUtils;

/**
 * 流量提醒: while running, tells the user when the connection turns to mobile data or is lost.
 */
public class NetworkStateService extends Service {
    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is handled the same as having no network.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                ToastUtils.displayToast(context, "网络连接不可用");
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                ToastUtils.displayToast(context, "当前使用移动网络，请注意流量");
            }
        }
    };

    public static void startNetworkStateService(Context context) {
        context.startService(new Intent(context, NetworkStateService.class));
    }

    public static void stopNetworkStateService(Context context) {
        context.stopService(new Intent(context, NetworkStateService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it offers no binder.
        return null;
    }
}
