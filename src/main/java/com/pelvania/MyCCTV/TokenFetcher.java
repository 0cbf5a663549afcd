package com.pelvania.MyCCTV;

import android.content.IntentFilter;

// Local broadcast sent when the FCM token has changed; WebEye's tokenReceiver then fetches it again.
public class TokenFetcher {
	public static final IntentFilter INTENT_FILTER = new IntentFilter("com.pelvania.MyCCTV.TOKEN_CHANGED");
}
