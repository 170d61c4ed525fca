/*
 * Describes known file types and looks them up by MIME type. Each entry pairs a MediaGroup with
 * one or more MIME types, one or more extensions and an optional description. The public static
 * constants form the built-in catalog, and each of them is passed to add when the map supplied
 * through Lazy is built, which files the entry once under each of its MIME types.
 * getMediaFileMetasByMimeType is the only reader of that map. Instances keep the arrays they are
 * given as they are and compare by content, so two separately built entries with equal arrays and
 * description are equal.
 */
package com.drarerio.net.common;

import com.drarerio.util.Lazy;
import com.drarerio.util.LazyArrayMap;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class MediaFileMeta {

	//region Media Info

	public static final MediaFileMeta PDF                   = new MediaFileMeta(MediaGroup.PDF, "application/pdf", "pdf", "Adobe Portable Document Format");

	/**
	 * Each constant uses one of the short constructors below, which wraps a single MIME type or
	 * extension in a one-element array, so for these entries both arrays are non-null and hold at
	 * least one element.
	 */
	public static final MediaFileMeta DOC                   = new MediaFileMeta(MediaGroup.Document, "application/msword", "doc", "Microsoft Word");
	public static final MediaFileMeta DOCX                  = new MediaFileMeta(MediaGroup.Document, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx", "Microsoft Word");
	public static final MediaFileMeta DOTX                  = new MediaFileMeta(MediaGroup.Document, "application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx", "Microsoft Word");

	public static final MediaFileMeta XLS                   = new MediaFileMeta(MediaGroup.Spreadsheet, "application/vnd.ms-excel", "xls", "Microsoft Excel");
	public static final MediaFileMeta XLSX                  = new MediaFileMeta(MediaGroup.Spreadsheet, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx", "Microsoft Excel");
	public static final MediaFileMeta XLTX                  = new MediaFileMeta(MediaGroup.Spreadsheet, "application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx", "Microsoft Excel");
	public static final MediaFileMeta ODS                   = new MediaFileMeta(MediaGroup.Spreadsheet, "application/vnd.oasis.opendocument.spreadsheet", "ods", "OpenDocument Spreadsheet");
	public static final MediaFileMeta OTS                   = new MediaFileMeta(MediaGroup.Spreadsheet, "application/vnd.oasis.opendocument.spreadsheet-template", "ots", "OpenDocument Spreadsheet Template");
	public static final MediaFileMeta SDC                   = new MediaFileMeta(MediaGroup.Spreadsheet, "application/vnd.stardivision.calc", "sdc", "StarCalc 5.x spreadsheets");
	public static final MediaFileMeta SXC                   = new MediaFileMeta(MediaGroup.Spreadsheet, "application/vnd.sun.xml.calc", "sxc", "Calc 6.0 spreadsheets");
	public static final MediaFileMeta STC                   = new MediaFileMeta(MediaGroup.Spreadsheet, "application/vnd.sun.xml.calc.template", "stc", "Calc 6.0 templates");
	public static final MediaFileMeta KSP                   = new MediaFileMeta(MediaGroup.Spreadsheet, "application/x-kspread", "ksp", "KOffice Spreadsheet");

	public static final MediaFileMeta PPT                   = new MediaFileMeta(MediaGroup.Presentation, "application/vnd.ms-powerpoint", "ppt", "Microsoft PowerPoint");
	public static final MediaFileMeta PPTX                  = new MediaFileMeta(MediaGroup.Presentation, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx", "Microsoft PowerPoint");
	public static final MediaFileMeta POTX                  = new MediaFileMeta(MediaGroup.Presentation, "application/vnd.openxmlformats-officedocument.presentationml.template", "potx", "Microsoft PowerPoint");
	public static final MediaFileMeta PPSX                  = new MediaFileMeta(MediaGroup.Presentation, "application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx", "Microsoft PowerPoint");
	public static final MediaFileMeta SDD                   = new MediaFileMeta(MediaGroup.Presentation, "application/vnd.stardivision.impress", "sdd", "StarImpress 5.x presentations");
	public static final MediaFileMeta SXI                   = new MediaFileMeta(MediaGroup.Presentation, "application/vnd.sun.xml.impress", "sxi", "Impress 6.0 presentations");
	public static final MediaFileMeta STI                   = new MediaFileMeta(MediaGroup.Presentation, "application/vnd.sun.xml.impress.template", "sti", "Impress 6.0 templates");
	/**
	 * One MIME type with two extensions: the map files this entry once, under
	 * application/x-kpresenter, because only MIME types become keys and extensions are not
	 * indexed.
	 */
	public static final MediaFileMeta KPT_KPR               = new MediaFileMeta(MediaGroup.Presentation, "application/x-kpresenter", new String[]{"kpr", "kpt"}, "KOffice Presenter");
	public static final MediaFileMeta ODP                   = new MediaFileMeta(MediaGroup.Presentation, "application/vnd.oasis.opendocument.presentation", "odp", "OpenDocument Presentation");

	public static final MediaFileMeta TEXT                  = new MediaFileMeta(MediaGroup.Text, "text/plain", new String[]{"txt", "text"}, "Text File");
	/**
	 * TEXT, ASC, DIFF and PO all use text/plain, so add is called four times with that same key,
	 * in the order TEXT, ASC, DIFF, PO; what the list for that key holds is decided by
	 * LazyArrayMap.
	 */
	public static final MediaFileMeta ASC                   = new MediaFileMeta(MediaGroup.Text, "text/plain", "asc", "ACSII Text File");
	public static final MediaFileMeta DIFF                  = new MediaFileMeta(MediaGroup.Text, "text/plain", "diff", "Text File");
	public static final MediaFileMeta PO                    = new MediaFileMeta(MediaGroup.Text, "text/plain", "po", "Portable Object File");
	public static final MediaFileMeta XML                   = new MediaFileMeta(MediaGroup.Text, "application/xml", "xml", "XML - Extensible Markup Language");
	/**
	 * Two MIME types and one extension: add files this entry under both text/csv and
	 * text/comma-separated-values, so a lookup by either key can reach it.
	 */
	public static final MediaFileMeta CSV                   = new MediaFileMeta(MediaGroup.Text, new String[]{"text/csv", "text/comma-separated-values"}, "csv", "Comma-Seperated Values");

	public static final MediaFileMeta PSD                   = new MediaFileMeta(MediaGroup.Image, "image/vnd.adobe.photoshop", "psd", "Photoshop Document");
	public static final MediaFileMeta SVG                   = new MediaFileMeta(MediaGroup.Image, "image/svg+xml", new String[]{"svg", "svgz"}, "Scalable Vector Graphics (SVG)");
	public static final MediaFileMeta TIFF                  = new MediaFileMeta(MediaGroup.Image, "image/tiff", new String[]{"tif", "tiff"}, "Tagged Image File Format");
	public static final MediaFileMeta GIF                   = new MediaFileMeta(MediaGroup.Image, "image/gif", "gif", "Graphics Interchange Format");
	/**
	 * BMP_X_MS and BMP share the extension bmp but differ in MIME type, so each is reached through
	 * a different lookup key.
	 */
	public static final MediaFileMeta BMP_X_MS              = new MediaFileMeta(MediaGroup.Image, "image/x-ms-bmp", "bmp", "Bitmap Image File");
	public static final MediaFileMeta BMP                   = new MediaFileMeta(MediaGroup.Image, "image/bmp", "bmp", "Bitmap Image File");
	public static final MediaFileMeta PNG                   = new MediaFileMeta(MediaGroup.Image, "image/png", "png", "Portable Network Graphics (PNG)");
	public static final MediaFileMeta JPG                   = new MediaFileMeta(MediaGroup.Image, "image/jpeg", new String[]{"jpg", "jpeg", "jpe"}, "JPEG Image");

	public static final MediaFileMeta H261                  = new MediaFileMeta(MediaGroup.Video, "video/h261", "h261", "H.261");
	public static final MediaFileMeta H263                  = new MediaFileMeta(MediaGroup.Video, "video/h263", "h263", "H.263");
	public static final MediaFileMeta H264                  = new MediaFileMeta(MediaGroup.Video, "video/h264", "h264", "H.264");
	public static final MediaFileMeta JPGV                  = new MediaFileMeta(MediaGroup.Video, "video/jpeg", "jpgv", "JPGVideo");
	public static final MediaFileMeta M4V                   = new MediaFileMeta(MediaGroup.Video, new String[]{"video/m4v", "video/x-m4v"}, "m4v", "M4v");
	public static final MediaFileMeta WM                    = new MediaFileMeta(MediaGroup.Video, "video/x-ms-wm", "wm", "Microsoft Windows Media");
	public static final MediaFileMeta WMV                   = new MediaFileMeta(MediaGroup.Video, "video/x-ms-wmv", "wmv", "Microsoft Windows Media Video");
	/**
	 * Four extensions under one MIME type; mpg is first only by position, and nothing in this
	 * class treats it differently from the other three.
	 */
	public static final MediaFileMeta MPEG_VIDEO            = new MediaFileMeta(MediaGroup.Video, "video/mpeg", new String[]{"mpg", "mpeg", "mpe", "vob"}, "MPEG Video");
	public static final MediaFileMeta MP4_VIDEO             = new MediaFileMeta(MediaGroup.Video, new String[]{"video/mp4", "application/mp4"}, "mp4", "MPEG-4 Video");
	public static final MediaFileMeta WEBM                  = new MediaFileMeta(MediaGroup.Video, "video/webm", "webm", "Open Web Media Project - Video");
	public static final MediaFileMeta AVI                   = new MediaFileMeta(MediaGroup.Video, "video/x-msvideo", "avi", "Audio Video Interleave(AVI)");

	/**
	 * MOV and QT share video/quicktime and differ only in extension, so both fall under one key.
	 */
	public static final MediaFileMeta MOV                   = new MediaFileMeta(MediaGroup.Video, "video/quicktime", "mov", "Quicktime Video");
	public static final MediaFileMeta QT                    = new MediaFileMeta(MediaGroup.Video, "video/quicktime", "qt", "Quicktime Video");

	public static final MediaFileMeta M3U8                  = new MediaFileMeta(MediaGroup.Video, "application/vnd.apple.mpegurl", "m3u8", "Multimedia Playlist Unicode");

	public static final MediaFileMeta RM                    = new MediaFileMeta(MediaGroup.Video, "application/vnd.rn-realmedia", "rm", "RealMedia");
	public static final MediaFileMeta QuickTimePlayer       = new MediaFileMeta(MediaGroup.Video, "application/x-quicktimeplayer", "qtl", "QuickTime Player");
	public static final MediaFileMeta SWF                   = new MediaFileMeta(MediaGroup.Video, "application/x-shockwave-flash", "swf", "Adobe Shockwave");

	public static final MediaFileMeta MPEG_AUDIO            = new MediaFileMeta(MediaGroup.Audio, "audio/mpeg", new String[]{"mpga", "mpega"}, "MPEG Audio");
	/**
	 * MPEG_AUDIO, MP3 and MP2 share audio/mpeg, so a lookup by that key cannot tell them apart;
	 * only their extension arrays distinguish them.
	 */
	public static final MediaFileMeta MP3                   = new MediaFileMeta(MediaGroup.Audio, "audio/mpeg", "mp3", "MPEG Audio");
	public static final MediaFileMeta MP2                   = new MediaFileMeta(MediaGroup.Audio, "audio/mpeg", "mp2", "MPEG Audio");
	public static final MediaFileMeta MP4_AUDIO             = new MediaFileMeta(MediaGroup.Audio, "audio/mp4", "mp4a", "MPEG-4 Audio");
	public static final MediaFileMeta M4A                   = new MediaFileMeta(MediaGroup.Audio, new String[]{"audio/m4a", "audio/x-m4a"}, "m4a", "MPEG Audio");
	public static final MediaFileMeta OGG                   = new MediaFileMeta(MediaGroup.Audio, "application/ogg", new String[]{"ogg", "oga"}, "Ogg");
	public static final MediaFileMeta FLAC                  = new MediaFileMeta(MediaGroup.Audio, new String[]{"audio/flac", "application/x-flac"}, "flac", "FLAC");
	public static final MediaFileMeta WMA                   = new MediaFileMeta(MediaGroup.Audio, "audio/x-ms-wma", "wma", "Microsoft Windows Media Audio");
	public static final MediaFileMeta WEBA                  = new MediaFileMeta(MediaGroup.Audio, "audio/webm", "weba", "Open Web Media Project - Audio");
	public static final MediaFileMeta WAV                   = new MediaFileMeta(MediaGroup.Audio, "audio/x-wav","wav", "Waveform Audio File Format (WAV)");
	public static final MediaFileMeta AAC                   = new MediaFileMeta(MediaGroup.Audio, "audio/x-aac", "aac", "Advanced Audio Coding (AAC)");

	public static final MediaFileMeta RAR                   = new MediaFileMeta(MediaGroup.Zip, "application/x-rar-compressed", "rar", "RAR Archive");
	public static final MediaFileMeta ZIP                   = new MediaFileMeta(MediaGroup.Zip, "application/zip", "zip", "Zip Archive");
	public static final MediaFileMeta ZIP_7Z                = new MediaFileMeta(MediaGroup.Zip, "application/x-7z-compressed", "7z", "7-Zip");

	//endregion

	private final MediaGroup mediaGroup;
	/**
	 * Stored by reference without copying; the getters return these same arrays.
	 */
	private final String[] mimeTypes;
	private final String[] extensions;
	private final String description;

	public final MediaGroup getMediaGroup() {
		return mediaGroup;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this instance and the results of
	 * its equals and hashCode, including on the shared constants.
	 */
	public final String[] getMimeTypes() {
		return mimeTypes;
	}

	public final String[] getExtensions() {
		return extensions;
	}

	/**
	 * Null when the entry was built with a constructor that takes no description; none of the
	 * constants in this class is built that way.
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Use this constructor if you don't want to provide description.
	 *
	 * @param mediaGroup  MediaGroup type so it can be easily classified.
	 * @param mimeTypes   MIME types which associated to the extensions.
	 * @param extensions  Extensions without periods(.)
	 */
	public MediaFileMeta(MediaGroup mediaGroup, String[] mimeTypes, String[] extensions) {
		// Every constructor ends in the four-argument array constructor, which is the only place
		// fields are assigned; the shorter forms wrap single strings in one-element arrays and
		// pass null for a missing description.
		this(mediaGroup, mimeTypes, extensions, null);
	}

	/**
	 * Use this constructor if you don't want to provide description.
	 *
	 * @param mediaGroup MediaGroup type so it can be easily classified.
	 * @param mimeType   MIME type which associated to the extension.
	 * @param extension  Extension without period(.)
	 */
	public MediaFileMeta(MediaGroup mediaGroup, String mimeType, String extension) {
		this(mediaGroup, mimeType, extension, null);
	}

	/**
	 * Use this constructor if you want to provide description.
	 *
	 * @param mediaGroup  MediaGroup type so it can be easily classified.
	 * @param mimeType    MIME type which associated to the extension.
	 * @param extension   Extension without period(.)
	 * @param description Description about media file.
	 */
	public MediaFileMeta(MediaGroup mediaGroup, String mimeType, String extension, String description) {
		// For example, new MediaFileMeta(MediaGroup.Image, "image/gif", "gif", d) ends with
		// mimeTypes [image/gif] and extensions [gif].
		this(mediaGroup, new String[]{mimeType}, new String[]{extension}, description);
	}

	/**
	 * Use this constructor if you have multiple MIME types and don't want to provide description.
	 *
	 * @param mediaGroup MediaGroup type so it can be easily classified.
	 * @param mimeTypes  MIME types which associated to the extension.
	 * @param extension  Extension without period(.)
	 */
	public MediaFileMeta(MediaGroup mediaGroup, String[] mimeTypes, String extension) {
		this(mediaGroup, mimeTypes, new String[]{extension}, null);
	}

	/**
	 * Use this constructor if you have multiple MIME types and want provide description.
	 *
	 * @param mediaGroup  MediaGroup type so it can be easily classified.
	 * @param mimeTypes   MIME types which associated to the extension.
	 * @param extension   Extension without period(.)
	 * @param description Description about media file.
	 */
	public MediaFileMeta(MediaGroup mediaGroup, String[] mimeTypes, String extension, String description) {
		this(mediaGroup, mimeTypes, new String[]{extension}, description);
	}

	/**
	 * Use this constructor if you have multiple extensions.
	 *
	 * @param mediaGroup  MediaGroup type so it can be easily classified.
	 * @param mimeType    MIME type which associated to the extensions.
	 * @param extensions  Extensions without periods(.)
	 */
	public MediaFileMeta(MediaGroup mediaGroup, String mimeType, String[] extensions) {
		this(mediaGroup, new String[]{mimeType}, extensions, null);
	}

	public MediaFileMeta(MediaGroup mediaGroup, String mimeType, String[] extensions, String description) {
		// Same as the three-argument single-MIME form but keeps the given description; SVG, TIFF,
		// JPG and the other entries with several extensions and one MIME type use it.
		this(mediaGroup, new String[]{mimeType}, extensions, description);
	}

	/**
	 * @param mediaGroup  MediaGroup type so it can be easily classified.
	 * @param mimeTypes   MIME types which associated to the extensions.
	 * @param extensions  Extensions without periods(.)
	 * @param description Description about media file.
	 */
	public MediaFileMeta(MediaGroup mediaGroup, String[] mimeTypes, String[] extensions, String description) {
		// Arguments are stored without checks; a null mimeTypes array would make add throw
		// NullPointerException when it loops over the MIME types.
		this.mediaGroup = mediaGroup;
		this.mimeTypes = mimeTypes;
		this.extensions = extensions;
		this.description = description;
	}

	/**
	 * Equal when both are exactly MediaFileMeta, the groups are the same enum constant, both
	 * arrays match element by element in order, and the descriptions match, with null equal to
	 * null. Order counts: extensions [jpg, jpeg] differ from [jpeg, jpg].
	 */
	@Override
	public boolean equals(Object o) {
		// Identity shortcut, so any constant compared with itself returns true without comparing
		// arrays.
		if (this == o) {
			return true;
		}
		// The getClass comparison rejects null and every other type; the class is final, so no
		// subclass can take part.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		MediaFileMeta meta = (MediaFileMeta) o;
		return mediaGroup == meta.mediaGroup
				&& Arrays.equals(mimeTypes, meta.mimeTypes)
				&& Arrays.equals(extensions, meta.extensions)
				&& Objects.equals(description, meta.description);
	}

	/**
	 * Mixes group and description through Objects.hash, then folds in each array's content hash
	 * with the factor 31. It uses exactly the fields equals compares, so equal entries get equal
	 * hashes.
	 */
	@Override
	public int hashCode() {
		int result = Objects.hash(mediaGroup, description);
		result = 31 * result + Arrays.hashCode(mimeTypes);
		result = 31 * result + Arrays.hashCode(extensions);
		return result;
	}

	/**
	 * Arrays.toString prints array contents, for example extensions=[txt, text]; a missing
	 * description prints as null.
	 */
	@Override
	public String toString() {
		return "MediaFileMeta(mediaGroup=" + mediaGroup + ", mimeTypes=" + Arrays.toString(mimeTypes)
				+ ", extensions=" + Arrays.toString(extensions) + ", description=" + description + ")";
	}

	//region Utilities

	private static final Lazy<LazyArrayMap<String, MediaFileMeta>> mimeTypeMap = new Lazy<>(() -> {
		// The supplier refers to the constants declared above. This field is declared after them,
		// so they are already assigned when the supplier is created, whenever Lazy runs it.
		LazyArrayMap<String, MediaFileMeta> map = new LazyArrayMap<>();

		//region Media Info

		// PDF
		add(map, PDF);

		// Office
		add(map, DOC);
		// These add calls cover every constant declared above; a new constant needs its own add
		// call here or lookups will not find it.
		add(map, DOCX);
		add(map, DOTX);
		add(map, XLS);
		add(map, XLSX);
		add(map, XLTX);
		add(map, ODS);
		add(map, OTS);
		add(map, SDC);
		add(map, SXC);
		add(map, STC);
		add(map, KSP);
		add(map, PPT);
		add(map, PPTX);
		add(map, POTX);
		add(map, PPSX);
		add(map, SDD);
		add(map, SXI);
		add(map, STI);
		add(map, KPT_KPR);
		add(map, ODP);

		// Image
		add(map, PSD);
		add(map, SVG);
		add(map, TIFF);
		add(map, GIF);
		add(map, BMP_X_MS);
		add(map, BMP);
		add(map, PNG);
		add(map, JPG);

		// Video
		add(map, H261);
		add(map, H263);
		add(map, H264);
		add(map, JPGV);
		add(map, M4V);
		add(map, WM);
		add(map, WMV);
		add(map, MPEG_VIDEO);
		add(map, MP4_VIDEO);
		add(map, WEBM);
		add(map, AVI);
		add(map, MOV);
		add(map, QT);
		add(map, M3U8);
		add(map, RM);
		add(map, QuickTimePlayer);
		add(map, SWF);

		// Audio
		add(map, MPEG_AUDIO);
		add(map, MP3);
		add(map, MP2);
		add(map, MP4_AUDIO);
		add(map, M4A);
		add(map, OGG);
		add(map, FLAC);
		add(map, WMA);
		add(map, WEBA);
		add(map, WAV);
		add(map, AAC);

		// Text
		add(map, TEXT);
		add(map, ASC);
		add(map, DIFF);
		add(map, PO);
		add(map, XML);
		add(map, CSV);

		// Compressed
		add(map, RAR);
		add(map, ZIP);
		add(map, ZIP_7Z);

		//endregion

		return map;
	});

	/**
	 * Files the entry once under each of its MIME types; extensions and description are never
	 * keys. For CSV this means two calls: map.add(text/csv, CSV) and
	 * map.add(text/comma-separated-values, CSV).
	 */
	private static void add(LazyArrayMap<String, MediaFileMeta> map, MediaFileMeta currentMediaFileMeta) {
		for (String mimeType : currentMediaFileMeta.getMimeTypes()) {
			map.add(mimeType, currentMediaFileMeta);
		}
	}

	/**
	 * Passes the string unchanged to get on the map from Lazy.getValue. No trimming or case
	 * folding happens here, so a key such as Image/PNG, or image/png with a parameter attached,
	 * does not equal the stored image/png.
	 */
	public static List<MediaFileMeta> getMediaFileMetasByMimeType(String mimeType) {
		return mimeTypeMap.getValue().get(mimeType);
	}

	//endregion
}
