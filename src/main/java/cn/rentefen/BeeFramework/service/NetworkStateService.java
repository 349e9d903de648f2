/*
 * Registers a connectivity broadcast receiver for the service's lifetime, from onCreate until
 * onDestroy. Whenever a connectivity change leaves no active connected network, it shows a centred
 * toast.
 */
package cn.rentefen.BeeFramework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.Gravity;

import cn.rentefen.BeeFramework.view.ToastView;

/**
 * Started by action "com.BeeFramework.NetworkStateService"; while it runs, the user is told when
 * the network goes away.
 */
public class NetworkStateService extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The service's own getSystemService is used, not the receiver context's. A missing
			// manager counts as no network.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				ToastView toast = new ToastView(context, "网络连接已断开");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// This registration pairs with the unregister in onDestroy, so the receiver lives only as
		// long as the service.
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started only; binding returns no interface.
		return null;
	}
}
