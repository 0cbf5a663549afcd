package com.pelvania.MyCCTV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// Sends a local broadcast (INTENT_FILTER) each time the device is online, so that WebEye
// fetches the FCM token and sends the unit list to the server.
public class PresenceEventListener {
	public static final IntentFilter INTENT_FILTER = new IntentFilter("com.pelvania.MyCCTV.PRESENCE_EVENT");

	private Context mContext;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(INTENT_FILTER.getAction(0)));
			}
		}
	};

	public PresenceEventListener(Context context) {
		mContext = context;
	}

	public void register() {
		mContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unregister() {
		mContext.unregisterReceiver(receiver);
	}
}
