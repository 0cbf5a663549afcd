/*
 * Reports the active network: 0 not connected, 1 wifi (or another non-mobile network), 2 mobile.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return 2;
		return 1;
	}
}
