/*
 * Classifies the active connection as unknown, wifi, 2G or 3G, and builds its availability and
 * cmwap checks on that label.
 */
package com.zaltatro.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		String networkType = getNetworkType2(context);
		// Of the four labels, only "unknown" is a suffix of this literal, so the check is false
		// exactly when no network is active.
		return !"unknown".endsWith(networkType);
	}
	
	public static String getNetworkType2(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo == null) {
			return "unknown";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else {
			// Non-wifi networks are sorted by telephony type: the listed old types give 2G, and
			// every other value falls through to 3G.
			int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
			switch (networkType) {
	    		case TelephonyManager.NETWORK_TYPE_GPRS:		// 1
	    		case TelephonyManager.NETWORK_TYPE_EDGE:		// 2
	    		case TelephonyManager.NETWORK_TYPE_CDMA:		// 4
	    		case 7:											// 1xRTT
	    		case 11:										// iDen
	    			return "2G";
			}
		}
		return "3G";
	}
	
	/**
	 * 当前为2G网络且移动网络的APN为cmwap时返回true
	 */
	public static boolean isCmwapProxy(Context context) {
		String networkType = getNetworkType2(context);
		if ("2G".equals(networkType)) {
			// Any exception while reading mobile info is swallowed, and the method returns false.
			try {
				ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (networkInfo != null && networkInfo.isConnected()) {
						String apn = networkInfo.getExtraInfo();
						if ("cmwap".equalsIgnoreCase(apn)) {
							return true;
						}
					}
				}
			} catch (Exception ignore) {
			}
		}
		return false;
	}

}
