package com.drarerio.android.util;

/**
 * <p>
 * {@code DisplayResolution} defines popular device display resolutions.
 * </p>
 */
public enum DisplayResolution {

    /**
     * <p>
     * Ultra High Definition <i>8K</i> 16x9.
     * </p>
     */
    UHD_8K(7680, 4320),

    /**
     * <p>
     * Ultra High Definition <i>5K</i> 16x9.
     * </p>
     */
    UHD_5K(5120, 2880),

    /**
     * <p>
     * Digital Cinema Initiative <i>4K</i> 256x135.
     * </p>
     */
    DCI_4K(4096, 2160),

    /**
     * <p>
     * Ultra High Definition <i>4K</i> 16x9.
     * </p>
     */
    UHD_4K(3840, 2160),

    /**
     * <p>
     * Ultra High Quality <i>Quad HD</i> 16x9.
     * </p>
     */
    QHD_PLUS(3200, 1800),

    /**
     * <p>
     * Widescreen Quad Extended Graphics Array <i>WQXGA</i> 16x10.
     * </p>
     */
    WQXGA(2560, 1600),

    /**
     * <p>
     * Wide Quad High Definition <i>WQHD</i> 16x9.
     * </p>
     */
    WQHD(2560, 1440),

    /**
     * <p>
     * Quad Extended Graphics Array <i>QXGA</i> 4x3.
     * </p>
     */
    QXGA(2048, 1536),

    /**
     * <p>
     * Widescreen Ultra Extended Graphics Array <i>WUXGA</i> 16x10.
     * </p>
     */
    WUXGA(1920, 1200),

    /**
     * <p>
     * Full High Definition <i>FHD</i> 16x9.
     * </p>
     */
    FHD(1920, 1080),

    /**
     * <p>
     * Ultra Extended Graphics Array <i>UXGA</i> 4x3.
     * </p>
     */
    UXGA(1600, 1200),

    /**
     * <p>
     * High Definition <i>HD+</i> 16x9.
     * </p>
     */
    HD_PLUS(1600, 900),

    /**
     * <p>
     * Super Extended Graphics Array <i>SXGA</i> 5x4.
     * </p>
     */
    SXGA(1280, 1024),

    /**
     * <p>
     * Widescreen Extended Graphics Array <i>WXGA+</i> 16x10.
     * </p>
     */
    WXGA(1440, 900),

    /**
     * <p>
     * Widescreen Extended Graphics Array Plus <i>WXGA+</i> 683x384.
     * </p>
     */
    WXGA768w1366(1366, 768),

    /**
     * <p>
     * Widescreen Extended Graphics Array <i>WXGA</i> 16x10.
     * </p>
     */
    WXGA800(1280, 800),

    /**
     * <p>
     * Extended Graphics Array Plus <i>XGA+</i> 4x3.
     * </p>
     */
    XGA_PLUS(1152, 864),

    /**
     * <p>
     * Widescreen Extended Graphics Array <i>WXGA</i> 5x3.
     * </p>
     */
    WXGA768(1280, 768),

    /**
     * <p>
     * High Definition <i>HD</i> 16x9.
     * </p>
     */
    HD(1280, 720),

    /**
     * <p>
     * Extended Graphics Array <i>XGA</i> 4x3.
     * </p>
     */
    XGA(1024, 768),

    /**
     * <p>
     * Widescreen Super Video Graphics Array <i>WSVGA</i> 128x75.
     * </p>
     */
    WSVGA600(1024, 600),

    /**
     * <p>
     * Double Video Graphics Array <i>DVGA</i> 3x2.
     * </p>
     */
    DVGA(960, 640),

    /**
     * <p>
     * Widescreen Super Video Graphics Array <i>WSVGA</i> 16x9.
     * </p>
     */
    WSVGA576(1024, 576),

    /**
     * <p>
     * Quarter High Definition <i>qHD</i> 16x9.
     * </p>
     */
    QHD(960, 540),

    /**
     * <p>
     * Super Video Graphics Array <i>SVGA</i> 4x3.
     * </p>
     */
    SVGA(800, 600),

    /**
     * <p>
     * Digital Versatile Disc <i>DVD</i> 4x3.
     * </p>
     */
    DVD(768, 576),

    /**
     * <p>
     * Full Wide Video Graphics Array <i>FWVGA</i> 16x9.
     * </p>
     */
    FWVGA(854, 480),

    /**
     * <p>
     * Wide Video Graphics Array <i>WVGA</i> 5x3.
     * </p>
     */
    WVGAw800(800, 480),

    /**
     * <p>
     * Wide Video Graphics Array <i>WVGA</i> 16x10.
     * </p>
     */
    WVGAw768(768, 480),

    /**
     * <p>
     * Standard Definition <i>SD</i> 4x3.
     * </p>
     */
    SD(640, 480),

    /**
     * <p>
     * Video Graphics Array <i>VGA</i> 4x3.
     * </p>
     */
    VGA(640, 480),

    /**
     * <p>
     * Nearly High Definition <i>NHD</i> 16x9.
     * </p>
     */
    NHD(640, 360),

    /**
     * <p>
     * Half-size Video Graphics Array <i>HVGA</i> 3x2.
     * </p>
     */
    HVGA(480, 320),

    /**
     * <p>
     * Wide Quarter Video Graphics Array <i>WQVGA</i> 9x5.
     * </p>
     */
    WQVGA432(432, 240),

    /**
     * <p>
     * Wide Quarter Video Graphics Array <i>WQVGA</i> 5x3.
     * </p>
     */
    WQVGA400(400, 240),

    /**
     * <p>
     * Quarter Video Graphics Array <i>QVGA</i> 4x3.
     * </p>
     */
    QVGA(320, 240);

    /**
     * <p>
     * The width of the {@link DisplayResolution Resolution} in pixels.
     * </p>
     */
    public final int width;

    /**
     * <p>
     * The height of the {@link DisplayResolution Resolution} in pixels.
     * </p>
     */
    public final int height;

    /**
     * <p>
     * The size of the {@link DisplayResolution Resolution} in bytes.
     * </p>
     */
    public final long size;

    /**
     * Creates a new {@link DisplayResolution Resolution} for the given width and height values.
     * 
     * @param width
     *            the width of the {@link DisplayResolution Resolution} in pixels.
     * @param height
     *            the height of the {@link DisplayResolution Resolution} in pixels.
     */
    private DisplayResolution(int width, int height) {
        // Constants are declared in non-increasing order of width times height, so values() runs
        // from largest to smallest, ending with QVGA at 320x240. SD and VGA share 640x480, and
        // WSVGA600 and DVGA share 614,400 pixels, so width and height alone do not identify a
        // constant.
        this.width = width;
        this.height = height;
        // The cast to long makes the multiplication run in long arithmetic. At four bytes per
        // pixel, FHD gives 1920 * 1080 * 4 = 8,294,400 bytes and UHD_8K gives 132,710,400 bytes.
        this.size = ((long)width * height) * 4L; // 32 bit color
    }
}
