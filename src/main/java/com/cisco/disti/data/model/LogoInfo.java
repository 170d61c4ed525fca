package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Logo of a distributor profile, read from a FileInfo-shaped JSON object like an attachment.
 */
public class LogoInfo extends AttachmentInfo {

	public LogoInfo() {

	}

	private LogoInfo(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<LogoInfo> CREATOR = new Parcelable.Creator<LogoInfo>() {
		@Override
		public LogoInfo createFromParcel(Parcel source) {
			return new LogoInfo(source);
		}

		@Override
		public LogoInfo[] newArray(int size) {
			return new LogoInfo[size];
		}
	};
}
