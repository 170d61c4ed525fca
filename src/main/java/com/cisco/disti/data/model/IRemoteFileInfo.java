package com.cisco.disti.data.model;

import com.cisco.disti.data.constant.FileType;
import com.cisco.disti.data.constant.ImageSize;

/**
 * Read-only view of a remote file: name, type, size and a URL for a given image size.
 */
public interface IRemoteFileInfo {
	public String getFileName();

	public FileType getFileType();

	public String getRemoteFileUrl(ImageSize size);

	public long getFileSize();
}
