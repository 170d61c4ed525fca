package com.drarerio.net.common;

/**
 * Category for media files.
 */
public enum MediaGroup {
	Image,
	Audio,
	Video,
	Text,
	Document,
	Spreadsheet,
	Presentation,
	/**
	 * PDF is its own group, separate from Document; only MediaFileMeta.PDF uses it.
	 */
	PDF,
	Zip
}
