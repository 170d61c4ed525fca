package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.android.pems.util.CommonUtil;
import com.cisco.disti.data.constant.FileType;
import com.cisco.disti.data.constant.ImageSize;
import com.drarerio.android.serialize.annotation.JSONProperty;

/**
 * A downloadable attachment of a distributor profile, read from a FileInfo-shaped JSON object.
 */
public class AttachmentInfo implements Parcelable, IRemoteFileInfo {

	@JSONProperty
	private String fileName = "";
	@JSONProperty
	private FileType fileType = FileType.DEFAULT;
	@JSONProperty
	private String fileUrl = "";
	@JSONProperty
	private long fileSize = 0;

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public FileType getFileType() {
		return fileType;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}

	@Override
	public String getRemoteFileUrl(ImageSize size) {
		// Same form as FileInfo: fileUrl/size/fileName.
		return CommonUtil.refineUrl(fileUrl + "/" + size.toString() + "/" + fileName);
	}

	public AttachmentInfo() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	protected AttachmentInfo(Parcel in) {
		this.fileName = in.readString();
		this.fileType = FileType.values()[in.readInt()];
		this.fileUrl = in.readString();
		this.fileSize = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fileName);
		// Stored as its ordinal, so it only matches the current order of the FileType constants.
		dest.writeInt(this.fileType.ordinal());
		dest.writeString(this.fileUrl);
		dest.writeLong(this.fileSize);
	}

	public static final Parcelable.Creator<AttachmentInfo> CREATOR = new Parcelable.Creator<AttachmentInfo>() {
		@Override
		public AttachmentInfo createFromParcel(Parcel source) {
			return new AttachmentInfo(source);
		}

		@Override
		public AttachmentInfo[] newArray(int size) {
			return new AttachmentInfo[size];
		}
	};
}
