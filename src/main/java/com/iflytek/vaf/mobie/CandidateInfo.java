/*
 * Holds one recognition candidate's speech and display text, their types, flags, intent and index,
 * and carries it between processes as a Parcelable.
 */
package com.iflytek.vaf.mobie;

import android.os.Parcel;
import android.os.Parcelable;

public class CandidateInfo implements Parcelable,RemoteVAF.IVAFCandidateInfo {

	
	@Override
	public String getDisplayText() {
		return m_sDisplayText;
	}
	public String m_sSpeakText;
	public String m_sSpeakType;
	public String m_sDisplayText;
	public String m_sDisplayType;
	public String m_sQuite;
	/**
	 * Defaults to "true", so IsClose is true unless the value is exactly "false"; a null also
	 * counts as closed.
	 */
	public String m_sClose = "true";
	public String m_sIntent;
	public String m_sIntentType;
	
	public int m_iIndex;
	/**
	 * Only the exact string "true" gives true; null or any other value gives false.
	 */
	public boolean IsQuite()
	{	
		return ("true".equals(m_sQuite));
	}
	
	public boolean IsClose()
	{
		return !"false".equals(m_sClose);
	}
	
	public int getIndex()
	{
		return m_iIndex;
	}
	public void setIndex(int index)
	{
		m_iIndex = index;
	}
	public CandidateInfo()
	{

	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Field order here must match the Parcel constructor; m_sClose is written before m_sQuite, the
	 * reverse of their declaration order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_sSpeakText);
		dest.writeString(m_sSpeakType);
		dest.writeString(m_sDisplayText);
		dest.writeString(m_sDisplayType);
		dest.writeString(m_sClose);
		dest.writeString(m_sQuite);
		dest.writeString(m_sIntent);
		dest.writeString(m_sIntentType);
		dest.writeInt(m_iIndex);
	}
	
	public String getDisplayType() {
		return m_sDisplayType;
	}
	public String getSpeakText() {
		return m_sSpeakText;
	}
	public String getSpeakType() {
		return m_sSpeakType;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; a null m_sClose that was written
	 * comes back null rather than the default.
	 */
	private CandidateInfo(Parcel src)
	{
		m_sSpeakText = src.readString();
		m_sSpeakType = src.readString();
		m_sDisplayText = src.readString();
		m_sDisplayType = src.readString();
		m_sClose = src.readString();
		m_sQuite = src.readString();
		m_sIntent = src.readString();
		m_sIntentType = src.readString();
		m_iIndex = src.readInt();
	}

	/**
	 * Used by Parcel readers to rebuild instances, as RecResult does when reading its candidate
	 * list.
	 */
	public static final Parcelable.Creator<CandidateInfo> CREATOR = new Parcelable.Creator<CandidateInfo>() {
		public CandidateInfo createFromParcel(Parcel in) {
			return new CandidateInfo(in);
		}

		public CandidateInfo [] newArray(int size) {
			return new CandidateInfo[size];
		}
	};
}
