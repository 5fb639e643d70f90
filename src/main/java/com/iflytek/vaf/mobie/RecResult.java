/*
 * A recognition result with speech and display text and their types plus an ordered list of
 * CandidateInfo entries, read through the RemoteVAF.IVAFRecResult interface and passed between
 * processes as a Parcelable.
 */
package com.iflytek.vaf.mobie;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecResult implements Parcelable,RemoteVAF.IVAFRecResult {

	public List<CandidateInfo> m_lList;
	public String m_sSpeakText;
	public String m_sSpeakType;
	public String m_sDisplayText;
	public String m_sDisplayType;

	public String getSpeakText() {
		return m_sSpeakText;
	}

	@Override
	public String getDisplayText() {
		return m_sDisplayText;
	}

	public String getSpeakType() {
		return m_sSpeakType;
	}

	public String getDisplayType() {
		return m_sDisplayType;
	}

	public RecResult() {
		m_lList = new ArrayList<CandidateInfo>();
	}

	/**
	 * Reads the four strings in writeToParcel's order, then the list; CandidateInfo's class loader
	 * is needed to rebuild its entries.
	 */
	public RecResult(Parcel src) {
		m_lList = new ArrayList<CandidateInfo>();
		m_sSpeakText = src.readString();
		m_sSpeakType = src.readString();
		m_sDisplayText = src.readString();
		m_sDisplayType = src.readString();
		m_lList.clear();
		src.readList(m_lList, CandidateInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_sSpeakText);
		dest.writeString(m_sSpeakType);
		dest.writeString(m_sDisplayText);
		dest.writeString(m_sDisplayType);
		// Written last, after the four strings, which matches the order the Parcel constructor
		// reads them.
		dest.writeList(m_lList);
	}

	@Override
	public int getCandidateCount() {
		return m_lList.size();
	}

	@Override
	public RemoteVAF.IVAFCandidateInfo getCandidate(int index) {
		// Indexes straight into the list, so an index outside 0 to getCandidateCount() - 1 throws
		// IndexOutOfBoundsException.
		return m_lList.get(index);
	}

	public static final Parcelable.Creator<RecResult> CREATOR = new Parcelable.Creator<RecResult>() {
		public RecResult createFromParcel(Parcel in) {
			return new RecResult(in);
		}

		public RecResult[] newArray(int size) {
			return new RecResult[size];
		}
	};
}
