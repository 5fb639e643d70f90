/*
 * Reads the SIM operator code from TelephonyManager once at construction, and detectOperator maps
 * it to an operator through fixed code lists.
 */
package com.iflytek.msc.network;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Tells the SIM's operator from its MCC+MNC code.
 */
public class OperatorProvider {
	public static enum Operator {
		China_Mobile, China_Telecom, China_Unicom, Other;
	}

	private final String mSimOperator;

	public OperatorProvider(Context context) throws Exception {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mSimOperator = manager.getSimOperator();
	}

	public Operator detectOperator() {
		// A null code is treated as empty and falls to Other; for example "46011" gives
		// China_Telecom and "31026" gives Other.
		switch (mSimOperator == null ? "" : mSimOperator) {
		case "46000":
		case "46002":
		case "46007":
			return Operator.China_Mobile;
		case "46001":
		case "46006":
			return Operator.China_Unicom;
		case "46003":
		case "46005":
		case "46011":
			return Operator.China_Telecom;
		default:
			return Operator.Other;
		}
	}
}
