/*
 * Robolectric tests for ApnResolver and StringUtils. ApnProvider is registered under the authority
 * "telephony" and returns whatever APN row the test has set, so detection can be checked for each
 * combination of SIM operator and APN.
 */
package com.iflytek.msc.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/** The preferred APN table: one row, or none. */
	public static class ApnProvider extends ContentProvider {
		/**
		 * Static so each case can set it before calling detect; it holds apn and user, or null for
		 * an empty table.
		 */
		static String[] row;

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Columns are _id, apn and user, and _id is always 1.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "apn", "user" });
			if (row != null) {
				cursor.addRow(new Object[] { 1, row[0], row[1] });
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void apnResolverDetectsByOperatorAndApnRow() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		// Each row lists the SIM operator, apn, user and the expected network name.
		String[][] cases = { // sim operator, apn, user, network
				{ "46000", "cmwap", null, "cmwap" }, { "46002", "cmnet", null, "cmnet" },
				{ "46003", "ctnet", "ctwap@mycdma.cn", "ctwap" }, { "46011", "ctnet", null, "ctnet" },
				{ "46001", "cmwap", null, "uniwap" }, { "46006", "3gnet", null, "uninet" },
				{ "31026", "cmwap", null, "wifi" }, { "46000", null, null, "wifi" } };
		// For example, operator 46003 expects ctwap even though its apn reads ctnet, told apart
		// only by the user column, while the unlisted operator 31026 expects wifi.
		for (String[] c : cases) {
			shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator(c[0]);
			ApnProvider.row = new String[] { c[1], c[2] };
			assertEquals(c[0] + "/" + c[1], c[3], new ApnResolver(context).detect().toString());
		}
		// With no row at all, detection falls back to wifi.
		ApnProvider.row = null;
		assertEquals(ApnResolver.NetworkType.wifi, new ApnResolver(context).detect());
	}

	@Test
	public void stringUtilsReadsParams() {
		String p = "vad_timeout=500,ssm=x,ok=1,no=false";
		// getParamValue matches a bare prefix, so "vad" returns the rest of that entry up to its
		// comma.
		assertEquals("_timeout=500", StringUtils.getParamValue(p, "vad"));
		assertNull(StringUtils.getParamValue(p, "rate="));
		assertEquals(500, StringUtils.getIntParam(p, "vad_timeout=", 3000));
		// A non-numeric value falls back to the default of 7.
		assertEquals(7, StringUtils.getIntParam(p, "ssm=", 7));
		assertTrue(StringUtils.getBoolParam(p, "ok=", false));
		assertFalse(StringUtils.getBoolParam(p, "no=", true));
		// The unparsable value x reads as true here, the same as the default given.
		assertTrue(StringUtils.getBoolParam(p, "ssm=", true));
		// sanitize turns commas and newlines into bars, and 80 characters are cut to 63.
		assertEquals("a|b|c", StringUtils.sanitize("a,b\nc"));
		assertEquals(63, StringUtils.sanitize(new String(new char[80]).replace('\0', 'x')).length());
	}
}
