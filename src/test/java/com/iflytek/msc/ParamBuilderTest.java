/*
 * Robolectric tests that pin the exact text ParamBuilder produces for session, base and listen
 * params, including which defaults are added and which caller values win.
 */
package com.iflytek.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.iflytek.speech.SpeechError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParamBuilderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sessionParamsNeedAnAppid() {
		// Both an empty string and params without an appid must fail with code 20007.
		for (String params : new String[] { "", "usr=a,timeout=1" }) {
			assertEquals(20007, assertThrows(SpeechError.class,
					() -> ParamBuilder.buildSessionParams(context, "sms", params)).getErrorCode());
		}
	}

	@Test
	public void sessionDefaultsOnlyWhereTheCallerGaveNone() throws SpeechError {
		// The caller's timeout and auth must survive as given, with wap_proxy=wifi first and
		// device and OS fields appended.
		String p = ParamBuilder.buildSessionParams(context, "sms", "appid=42,timeout=500,auth=0");
		assertTrue(p, p.startsWith("wap_proxy=wifi,appid=42,timeout=500,auth=0"));
		// No default is added for a key the caller already gave.
		assertFalse(p, p.contains("timeout=20000") || p.contains("auth=1") || p.contains("usr="));
		assertTrue(p, p.contains(",dvc=") && p.contains(",osversion=") && p.contains(",ossystem=Android"));

		// With a null service type and only an appid, usr, timeout 20000 and auth 1 are expected
		// as defaults.
		p = ParamBuilder.buildSessionParams(context, null, "appid=42");
		assertTrue(p, p.contains(",usr=") && p.contains(",timeout=20000") && p.contains(",auth=1"));
	}

	@Test
	public void callersWapProxyIsKeptAndOnlyTrimmed() {
		// Leading and trailing commas are trimmed, the caller's wap_proxy and ssm are kept, and
		// rst and rse are appended.
		String p = ParamBuilder.buildBaseParams(context, ",wap_proxy=cmwap,ssm=2,");
		assertEquals("wap_proxy=cmwap,ssm=2,rst=json,rse=utf-8", p);
		// With a null context, wap_proxy=none comes first and ssm=0 is added.
		assertEquals("wap_proxy=none,a=1,ssm=0,rst=json,rse=utf-8", ParamBuilder.buildBaseParams(null, "a=1,"));
	}

	@Test
	public void listenParamsForAServiceTypeAndForParagraphs() {
		// Service type sms maps to sub=iat with ent sms16k at 16000 Hz, and the caller's
		// vad_timeout replaces the default.
		String p = ParamBuilder.buildListenParams(context, "sms", "vad_timeout=500", false);
		assertTrue(p, p.contains(",sub=iat,ent=sms16k,auf=audio/L16;rate=16000"));
		assertTrue(p, p.contains(",vad_speech_tail=700") && !p.contains("vad_timeout=3000"));

		// Paragraph mode for asr gives no ent, and the string ends with vad_timeout 4000 and
		// speech tail 1800.
		p = ParamBuilder.buildListenParams(context, "asr", null, true);
		assertTrue(p, p.contains(",sub=asr,") && !p.contains("ent="));
		assertTrue(p, p.endsWith(",vad_timeout=4000,vad_speech_tail=1800"));
	}
}
