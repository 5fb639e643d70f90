/*
 * A RecResult holding one CandidateInfo is written to a Parcel and read back through CREATOR, and
 * every field must come back unchanged.
 */
package com.iflytek.vaf.mobie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecResultTest {
	@Test
	public void candidatesCrossAParcelWhole() {
		CandidateInfo info = new CandidateInfo();
		info.m_sDisplayText = "湖南卫视";
		// Stored as strings; IsQuite and IsClose read them back as booleans.
		info.m_sQuite = "true";
		info.m_sClose = "false";
		info.m_sIntent = "channel:hunan";
		info.m_sIntentType = "tv";
		info.setIndex(2);
		RecResult result = new RecResult();
		result.m_sDisplayText = "找到1个频道";
		result.m_lList.add(info);

		Parcel parcel = Parcel.obtain();
		result.writeToParcel(parcel, 0);
		// Rewind to the start; reading continues from the write position otherwise.
		parcel.setDataPosition(0);
		RecResult back = RecResult.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("找到1个频道", back.getDisplayText());
		CandidateInfo got = back.m_lList.get(0);
		assertEquals("湖南卫视", got.getDisplayText());
		assertTrue(got.IsQuite());
		assertFalse(got.IsClose());
		assertEquals("channel:hunan", got.m_sIntent);
		assertEquals("tv", got.m_sIntentType);
		assertEquals(2, got.getIndex());
	}
}
