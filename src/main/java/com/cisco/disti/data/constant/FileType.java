/*
 * File categories that pair a MIME type with an icon mipmap resource. The constant name is the
 * serialized value, and Unknown is the default.
 */
package com.cisco.disti.data.constant;

import com.cisco.android.pems.R;
import com.drarerio.android.serialize.parser.EnumGenericParser;

public enum FileType implements EnumGenericParser<FileType, String>
{
    Image("image/*", R.mipmap.ic_image),
    Video("video/*", R.mipmap.ic_video),
    Audio("audio/*", R.mipmap.ic_audio),
    Excel("application/vnd.ms-excel", R.mipmap.ic_xls),
    Word("application/msword", R.mipmap.ic_doc),
    PPT("application/vnd.ms-powerpoint", R.mipmap.ic_ppt),
    PDF("application/pdf", R.mipmap.ic_pdf),
    Unknown("application/unknown", R.mipmap.ic_unknown_file);

    public static final FileType DEFAULT = FileType.Unknown;

    private final String mimeType;
    private final int iconResId;

    public String getMimeType()
    {
        return mimeType;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    private FileType(final String mimeType, final int iconResId)
    {
        this.mimeType = mimeType;
        this.iconResId = iconResId;
    }

    /**
     * Serializes by constant name rather than by mimeType, so editing a MIME string leaves the
     * serialized value unchanged.
     */
    @Override
    public String getValue()
    {
        return this.name();
    }

    @Override
    public FileType getDefaultValue()
    {
        return DEFAULT;
    }
}
