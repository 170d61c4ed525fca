/*
 * Describes a remote file and builds its download URLs by joining a base URL, an image size
 * segment and the file name. Fields are mapped from JSON by the annotations, and the object moves
 * through a Parcel with its optional thumbnail, itself a FileInfo, nested inside.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cisco.android.pems.util.CommonUtil;
import com.cisco.disti.data.constant.FileType;
import com.cisco.disti.data.constant.ImageSize;
import com.drarerio.android.serialize.annotation.JSONProperty;

import java.util.Date;

public class FileInfo implements Parcelable, IRemoteFileInfo {

	@JSONProperty
	private long id;
	/**
	 * Defaults to "" so the URL string join never inserts the text "null" when no name was set.
	 */
	@JSONProperty
	private String fileName = "";
	@JSONProperty
	private FileType fileType = FileType.DEFAULT;
	@JSONProperty
	private Date lastUpdateTime;
	@JSONProperty
	private String fileUrl = "";
	@JSONProperty
	private String virtualFileUrl;
	@JSONProperty
	private FileInfo thumbnailFile;
	@JSONProperty
	private long fileSize = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public FileType getFileType() {
		return fileType;
	}

	public FileInfo getThumbnailFile() {
		return thumbnailFile;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public String getRemoteFileUrl(ImageSize size) {
		// The size's toString() forms the middle path segment, and the joined string then goes
		// through CommonUtil.refineUrl.
		return CommonUtil.refineUrl(fileUrl + "/" + size.toString() + "/" + fileName);
	}

	public String getRemoteVirtualFileUrl() {
		// Returns null for a null or empty virtual URL; otherwise the size segment is always
		// ImageSize.AC.
		if (TextUtils.isEmpty(virtualFileUrl)) {
			return null;
		}
		return CommonUtil.refineUrl(virtualFileUrl + "/" + ImageSize.AC.toString() + "/" + fileName);
	}

	public FileInfo() {

	}

	private FileInfo(Parcel in) {
		this.id = in.readLong();
		this.fileName = in.readString();
		int tmpFileType = in.readInt();
		this.fileType = FileType.values()[tmpFileType];
		long tmpLastUpdateTime = in.readLong();
		// -1 is the marker for a null date, matching writeToParcel.
		this.lastUpdateTime = tmpLastUpdateTime == -1 ? null : new Date(tmpLastUpdateTime);
		this.fileUrl = in.readString();
		this.virtualFileUrl = in.readString();
		// The thumbnail is read as a nested Parcelable with this class's loader, so a thumbnail
		// can carry its own thumbnail.
		this.thumbnailFile = in.readParcelable(FileInfo.class.getClassLoader());
		this.fileSize = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.fileName);
		dest.writeInt(this.fileType.ordinal());
		// The date is stored as epoch milliseconds, or -1 when absent.
		dest.writeLong(this.lastUpdateTime != null ? this.lastUpdateTime.getTime() : -1);
		dest.writeString(this.fileUrl);
		dest.writeString(this.virtualFileUrl);
		// writeParcelable writes a null marker for a missing thumbnail, and readParcelable gives
		// null back.
		dest.writeParcelable(this.thumbnailFile, flags);
		dest.writeLong(this.fileSize);
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel source) {
			return new FileInfo(source);
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
