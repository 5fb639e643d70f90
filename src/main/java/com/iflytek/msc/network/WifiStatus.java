package com.iflytek.msc.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiStatus {
	private final ConnectivityManager mManager;

	public WifiStatus(Context context) {
		// Looked up once; getState asks it again on every call.
		mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The type of the connected active network (1 is wifi), or -1 when none is connected.
	 */
	public int getState() {
		NetworkInfo info = mManager.getActiveNetworkInfo();
		// A network that exists but is not connected also gives -1.
		return (info != null && info.isConnected()) ? info.getType() : -1;
	}
}
