/*
 * Guesses the mobile network type from the device's preferred APN record and the carrier detected
 * when the object is built. detect() reads the first row of the telephony preferred-APN provider
 * and matches prefixes of the APN name, and for one carrier also of the APN user, against that
 * carrier's cases. A missing row, an unrecognised carrier or any exception falls back to wifi.
 */
package com.iflytek.msc.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ApnResolver {
	private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private Context context;
	private OperatorProvider.Operator operator;

	public ApnResolver(Context ctx) throws Exception {
		this.context = ctx;
		// Carrier detection runs once in the constructor, so a failure here aborts construction
		// and reaches the caller of detectNetworkType.
		operator = new OperatorProvider(this.context).detectOperator();
	}

	/**
	 * Returns null when the cursor is null or empty. Only the first row is read, and columns the
	 * provider lacks (index -1) keep ApnInfo's defaults. The cursor is closed in finally even if
	 * reading throws.
	 */
	private ApnInfo queryApn() throws Exception {
		ApnInfo apnInfo = null;
		ContentResolver resolver = this.context.getContentResolver();
		Cursor cursor = resolver.query(PREFER_APN_URI, null, null, null, null);
		try {
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				int id = cursor.getColumnIndex("_id");
				int name = cursor.getColumnIndex("name");
				int apn = cursor.getColumnIndex("apn");
				int proxy = cursor.getColumnIndex("proxy");
				int port = cursor.getColumnIndex("port");
				int user = cursor.getColumnIndex("user");
				int password = cursor.getColumnIndex("password");

				apnInfo = new ApnInfo();

				if (id != -1)
					apnInfo.setId(cursor.getShort(id));
				if (name != -1)
					apnInfo.setName(cursor.getString(name));
				if (apn != -1)
					apnInfo.setApn(cursor.getString(apn));
				if (proxy != -1)
					apnInfo.setProxy(cursor.getString(proxy));
				if (port != -1)
					apnInfo.setPort(cursor.getString(port));
				if (user != -1)
					apnInfo.setUser(cursor.getString(user));
				if (password != -1)
					apnInfo.setPassword(cursor.getString(password));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return apnInfo;
	}

	/**
	 * Every exception is swallowed here and yields wifi; a row with no APN name makes startsWith
	 * throw and ends up the same way.
	 */
	public NetworkType detect() throws Exception {
		try {
			ApnInfo apn = queryApn();
			if (apn != null) {
				String apnName = apn.getApn();
				String apnUser = apn.getUser();
				switch (operator) {
				// Wap type only for a "cmwap" name prefix; any other name is treated as net.
				case China_Mobile:
					if (apnName.startsWith("cmwap")) {
						return NetworkType.cmwap;
					}
					return NetworkType.cmnet;
				// This case also inspects the APN user, which may be null.
				case China_Telecom:
					if ((apnName.startsWith("ctwap"))
							|| ((apnUser != null) && (apnUser
									.startsWith("ctwap")))) {
						return NetworkType.ctwap;
					}
					return NetworkType.ctnet;
				// Three different name prefixes all count as the wap type here.
				case China_Unicom:
					if ((apnName.startsWith("uniwap"))
							|| (apnName.startsWith("3gwap"))
							|| (apnName.startsWith("cmwap"))) {
						return NetworkType.uniwap;
					}
					return NetworkType.uninet;
				// An operator matching none of the cases falls through to the wifi result.
				default:
					break;
				}
			}
		} catch (Exception ex) {
		}

		return NetworkType.wifi;
	}

	/**
	 * buildWapProxy uses each constant's name as the wap_proxy value.
	 */
	public static enum NetworkType {
		wifi, cmwap, ctwap, uniwap, cmnet, uninet, ctnet;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing ApnResolver.
	 */
	public class ApnInfo {
		private String apn;
		private String name;
		private String proxy;
		private String port;
		private String user;
		private String password;
		private int id;
		private String mmsc;

		/**
		 * All strings start as null and the id as -1 until a cursor column fills them.
		 */
		public ApnInfo() {
			this(null, null, -1, null, null, null, null, null);
		}

		public ApnInfo(String name, String apn, int id, String proxy,
				String port, String user, String password, String mmsc) {
			this.name = name;
			this.apn = apn;
			this.id = id;
			this.proxy = proxy;
			this.port = port;
			this.user = user;
			this.password = password;
			this.mmsc = mmsc;
		}

		public String getApn() {
			return this.apn;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUser() {
			return this.user;
		}

		public void setApn(String apn) {
			this.apn = apn;
		}

		public void setProxy(String proxy) {
			this.proxy = proxy;
		}

		public void setPort(String port) {
			this.port = port;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
