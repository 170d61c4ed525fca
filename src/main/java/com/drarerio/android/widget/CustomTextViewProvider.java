package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;

import com.drarerio.android.compat.ResourceCompatUtils;
import com.drarerio.android.compat.widget.TextViewCompatUtils;
import com.drarerio.android.framework.R;
import com.drarerio.util.ComboMap;

import java.io.IOException;
import java.text.BreakIterator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A {@code CustomTextViewProvider} is a singleton class which allows the setting up of
 * the use of custom fonts for <code>{@link CustomTextView}</code>.
 */
public class CustomTextViewProvider {

    private static final String LOG_TAG = "CustomTextViewProvider";

    /**
     * Cache of typefaces loaded from assets, keyed by asset path and shared by every provider
     * instance. It is static, so clearInstance does not empty it. A path whose load throws is
     * never stored, so the next request tries it again.
     */
    private static final Map<String, Typeface> sAssetTypefaces = new HashMap<>();

    /**
     * Font settings for one font family: asset paths and font resource ids keyed by (weight,
     * italic), plus the line spacing multiplier for views using the family. Lookups fall back to
     * the (Regular, non-italic) entry when the exact pair is missing.
     */
    private static class FontConfig {
        ComboMap<FontWeight, Boolean, String> textStyleAssetMaps;
        final ComboMap<FontWeight, Boolean, Integer> textStyleResourceMaps;
        /**
         * 1.0 leaves the XML line spacing multiplier unchanged, because setCustomAttrs multiplies
         * the two.
         */
        float lineSpacingMultiplier = 1.0f;

        FontConfig() {
            textStyleAssetMaps = new ComboMap<>();
            textStyleResourceMaps = new ComboMap<>();
        }

        /**
         * Keeps the given map itself rather than a copy, so later puts through this config also
         * change the caller's map.
         */
        FontConfig(ComboMap<FontWeight, Boolean, String> textStyleAssetMaps) {
            this();
            this.textStyleAssetMaps = textStyleAssetMaps;
        }

        FontConfig(ComboMap<FontWeight, Boolean, String> textStyleAssetMaps, float lineSpacingMultiplier) {
            this();
            this.textStyleAssetMaps = textStyleAssetMaps;
            this.lineSpacingMultiplier = lineSpacingMultiplier;
        }


        /**
         * Maps an Android text style to a (weight, italic) key: BOLD to Bold, ITALIC to Regular
         * italic. NORMAL and any unknown value read the Regular non-italic entry.
         */
        String getAssetFontPath(int textStyle) {

            String fontPath;

            switch (textStyle) {
                case Typeface.BOLD_ITALIC:
                    fontPath = getAssetFontPath(FontWeight.Bold, true);
                    break;
                case Typeface.BOLD:
                    fontPath = getAssetFontPath(FontWeight.Bold, false);
                    break;
                case Typeface.ITALIC:
                    fontPath = getAssetFontPath(FontWeight.Regular, true);
                    break;
                case Typeface.NORMAL:
                default:
                    fontPath = getAssetFontPath(FontWeight.Regular, false);
            }

            return fontPath;
        }

        /**
         * Returns the exact entry, else the Regular non-italic entry, else null. For example, a
         * family with only Regular set returns that path for (Bold, true).
         */
        String getAssetFontPath(FontWeight fontWeight, boolean fontStyleItalic) {

            String fontPath;

            if (textStyleAssetMaps.containKeys(fontWeight, fontStyleItalic)) {
                fontPath = textStyleAssetMaps.get(fontWeight, fontStyleItalic);
            } else if (textStyleAssetMaps.containKeys(FontWeight.Regular, false)) {
                // fall back
                fontPath = textStyleAssetMaps.get(FontWeight.Regular, false);
            } else {
                fontPath = null;
            }

            return fontPath;
        }

        /**
         * Unlike the getter, this has no default branch, so a style value other than the four
         * constants stores nothing.
         */
        void putAssetFontPath(int textStyle, String fontPath) {

            switch (textStyle) {
                case Typeface.BOLD_ITALIC:
                    putAssetFontPath(FontWeight.Bold, true, fontPath);
                    break;
                case Typeface.BOLD:
                    putAssetFontPath(FontWeight.Bold, false, fontPath);
                    break;
                case Typeface.ITALIC:
                    putAssetFontPath(FontWeight.Regular, true, fontPath);
                    break;
                case Typeface.NORMAL:
                    putAssetFontPath(FontWeight.Regular, false, fontPath);
            }
        }

        void putAssetFontPath(FontWeight fontWeight, boolean fontStyleItalic, String fontPath) {
            textStyleAssetMaps.put(fontWeight, fontStyleItalic, fontPath);
        }


        Typeface getTypefaceFromResource(Context context, int textStyle) {

            Typeface typeface;
            switch (textStyle) {
                case Typeface.BOLD_ITALIC:
                    typeface = getTypefaceFromResource(context, FontWeight.Bold, true);
                    break;
                case Typeface.BOLD:
                    typeface = getTypefaceFromResource(context, FontWeight.Bold, false);
                    break;
                case Typeface.ITALIC:
                    typeface = getTypefaceFromResource(context, FontWeight.Regular, true);
                    break;
                case Typeface.NORMAL:
                default:
                    typeface = getTypefaceFromResource(context, FontWeight.Regular, false);
            }

            return typeface;
        }

        /**
         * Returns null only when neither the exact pair nor the Regular fallback has a resource
         * id.
         */
        Typeface getTypefaceFromResource(Context context, FontWeight fontWeight,
                                         boolean fontStyleItalic) {

            Typeface typeface = null;
            Integer typefaceId = getResourceId(fontWeight, fontStyleItalic);
            if (typefaceId != null) {
                try {
                    // Font resources can be unsupported or missing on some platforms; in that case
                    // the same id is read as a string resource naming a system font family.
                    typeface = ResourcesCompat.getFont(context, typefaceId);
                } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                    // font resource unsupported or missing; fall back to the font name below
                }

                if (typeface == null) {
                    // Only on this path is the style derived from the weight. A Bold request that
                    // fell back to the Regular id therefore still renders bold when the family is
                    // created by name.
                    typeface = Typeface.create(
                            context.getResources().getString(typefaceId),
                            createTypefaceStyle(fontWeight, fontStyleItalic));
                }
            }

            return typeface;
        }

        /**
         * Same fallback order as the asset path lookup.
         */
        private Integer getResourceId(FontWeight fontWeight, boolean fontStyleItalic) {

            Integer typefaceId;

            if (textStyleResourceMaps.containKeys(fontWeight, fontStyleItalic)) {
                typefaceId = textStyleResourceMaps.get(fontWeight, fontStyleItalic);
            } else if (textStyleResourceMaps.containKeys(FontWeight.Regular, false)) {
                // fall back
                typefaceId = textStyleResourceMaps.get(FontWeight.Regular, false);
            } else {
                typefaceId = null;
            }

            return typefaceId;
        }

        void putResourceId(FontWeight fontWeight, boolean fontStyleItalic, int typefaceId) {
            textStyleResourceMaps.put(fontWeight, fontStyleItalic, typefaceId);
        }

        /**
         * As with asset paths, a style value other than the four constants stores nothing.
         */
        void putResourceId(int textStyle, int typefaceId) {

            switch (textStyle) {
                case Typeface.BOLD_ITALIC:
                    putResourceId(FontWeight.Bold, true, typefaceId);
                    break;
                case Typeface.BOLD:
                    putResourceId(FontWeight.Bold, false, typefaceId);
                    break;
                case Typeface.ITALIC:
                    putResourceId(FontWeight.Regular, true, typefaceId);
                    break;
                case Typeface.NORMAL:
                    putResourceId(FontWeight.Regular, false, typefaceId);
            }
        }


        /**
         * Resolution order is font resource, then asset path, then the view's current typeface,
         * then the system default for the weight. Italic is taken from the view's current style,
         * because the weight alone carries no slant.
         */
        Typeface getTypeface(TextView textView, FontWeight fontWeight) {

            // keeps the view's current typeface when no custom font is configured
            Typeface typeface = textView.getTypeface();
            boolean italic = false;
            String assetFontPath = null;

            if (typeface != null) {
                int style = typeface.getStyle();
                italic = style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC;
            }
            Typeface tf = getTypefaceFromResource(textView.getContext(), fontWeight, italic);

            if (tf == null) {
                assetFontPath = getAssetFontPath(fontWeight, italic);
                if (assetFontPath != null) {
                    Resources resources = textView.getResources();
                    // An asset that cannot be loaded throws out of here rather than falling
                    // through to the default.
                    typeface = createTypefaceFromAsset(resources.getAssets(), assetFontPath);
                }
            } else {
                typeface = tf;
            }


            // This is reached only when the view had no typeface of its own, so italic is already
            // false.
            if (typeface == null) {
                typeface = getDefaultTypeface(fontWeight, false);
            }

            return typeface;
        }
    }

    private static Typeface getDefaultTypeface(FontWeight fontWeight, boolean fontStyleItalic) {
        return Typeface.create(Typeface.DEFAULT, createTypefaceStyle(fontWeight, fontStyleItalic));
    }

    /**
     * Android styles only know normal and bold. Medium and every heavier weight round up to BOLD
     * and all other weights to NORMAL. For example, (SemiBold, italic) gives BOLD_ITALIC.
     */
    private static int createTypefaceStyle(FontWeight fontWeight, boolean fontStyleItalic) {

        int style;
        switch (fontWeight) {
            case Medium:
            case SemiBold:
            case Bold:
            case Black:
            case ExtraBlack:
                style = fontStyleItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD;
                break;
            default:
                style = fontStyleItalic ? Typeface.ITALIC : Typeface.NORMAL;
        }

        return style;
    }




    /**
     * Maps a family id to its config. The default config is stored under the id of whichever call
     * created it first: null, an empty string or a real family id.
     */
    private final Map<String, FontConfig> mFonts;
    /**
     * Created lazily by the first config lookup. Once it is set, an unknown non-empty family id
     * gets its own empty config instead of the default.
     */
    private FontConfig mDefaultFont;
    private boolean mDefaultWrapWord;
    private boolean mUseDefaultFontFromSystem;
    private BreakIteratorFactory mBreakIteratorFactory;


    private static CustomTextViewProvider sInstance;

    /**
     * Created lazily on first use. All static helpers go through this instance.
     */
    public static CustomTextViewProvider getInstance() {

        if (null == sInstance) {
            sInstance = new CustomTextViewProvider();
        }

        return sInstance;
    }

    /**
     * Drops all family configuration and settings. The static asset typeface cache is kept.
     */
    public static void clearInstance() {
        sInstance = null;
    }

    private CustomTextViewProvider() {
        mFonts = new HashMap<>();
        mDefaultFont = null;
        mDefaultWrapWord = false;
        mUseDefaultFontFromSystem = false;
        mBreakIteratorFactory = new BreakIteratorFactory();
    }






    /**
     * Applies the custom attributes to a view at inflation. Values from the view's textAppearance
     * act as defaults, and the view's own attributes override them.
     */
    static void setCustomAttrs(TextView textView, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // In the layout editor preview the method returns at once, so no font, drawables, wrap or
        // line spacing are applied there.
        if (textView.isInEditMode()) {
            return;
        }

        final String defaultFontPath;
        final String defaultFontFamilyId;
        FontWeight fontWeight = FontWeight.Regular;

        // get the font path from the Android style
        TypedArray styledAttrs = textView.getContext().getTheme()
                .obtainStyledAttributes(attrs, new int[] { android.R.attr.textAppearance },
                        defStyleAttr, defStyleRes);
        // -1 marks an absent textAppearance. 0 is never a valid resource id, hence the > 0 test.
        int androidStyleResId = styledAttrs.getResourceId(0, -1);
        if (androidStyleResId > 0) {
            TypedArray styledAttrArray = textView.getContext().getTheme()
                    .obtainStyledAttributes(androidStyleResId, R.styleable.CustomFontTextAppearance);

            // check if the custom attribute value customFont exists
            defaultFontPath = styledAttrArray.hasValue(R.styleable.CustomFontTextAppearance_customFont) ?
                    styledAttrArray.getString(R.styleable.CustomFontTextAppearance_customFont) : null;

            // check if the custom attribute value customFontFamily exists
            defaultFontFamilyId = styledAttrArray.hasValue(R.styleable.CustomFontTextAppearance_customFontFamily) ?
                    styledAttrArray.getString(R.styleable.CustomFontTextAppearance_customFontFamily) : null;

            // check if the custom attribute value customFontWeight exists
            if (styledAttrArray.hasValue(R.styleable.CustomFontTextAppearance_customFontWeight)) {
                int index = styledAttrArray.getInt(R.styleable.CustomFontTextAppearance_customFontWeight,
                        FontWeight.Regular.ordinal());
                // The attribute's integer is used as an ordinal. Its XML enum values must follow
                // FontWeight's declaration order, and a value past the last constant throws.
                fontWeight = FontWeight.values()[index];
            }

            styledAttrArray.recycle();
        } else {
            defaultFontPath = null;
            defaultFontFamilyId = null;
        }
        styledAttrs.recycle();


        // read declared custom attributes from XML
        styledAttrs = textView.getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, defStyleRes);

        // custom font
        String customFontPath = styledAttrs.hasValue(R.styleable.CustomTextView_customFont) ?
                styledAttrs.getString(R.styleable.CustomTextView_customFont) : defaultFontPath;

        // custom font family
        String customFontFamilyId = styledAttrs.hasValue(R.styleable.CustomTextView_customFontFamily) ?
                styledAttrs.getString(R.styleable.CustomTextView_customFontFamily) : defaultFontFamilyId;

        // custom font weight
        if (styledAttrs.hasValue(R.styleable.CustomTextView_customFontWeight)) {
            int index = styledAttrs.getInt(R.styleable.CustomTextView_customFontWeight,
                    FontWeight.Regular.ordinal());
            // Same ordinal rule as for the text appearance.
            fontWeight = FontWeight.values()[index];
        }


        // drawable bottom
        Drawable drawableBottom = ResourceCompatUtils.getDrawable(styledAttrs,
                R.styleable.CustomTextView_drawableBottomCompat);

        // drawable top
        Drawable drawableTop = ResourceCompatUtils.getDrawable(styledAttrs,
                R.styleable.CustomTextView_drawableTopCompat);

        // drawable start
        Drawable drawableStart = ResourceCompatUtils.getDrawable(styledAttrs,
                R.styleable.CustomTextView_drawableStartCompat);

        // drawable end
        Drawable drawableEnd = ResourceCompatUtils.getDrawable(styledAttrs,
                R.styleable.CustomTextView_drawableEndCompat);

        // wrap word
        if (textView instanceof CustomTextView) {
            // Only CustomTextView takes word wrapping. An absent attribute uses the provider-wide
            // default, which must be set before inflation to take effect.
            if (styledAttrs.hasValue(R.styleable.CustomTextView_customWrapWord)) {
                boolean wrapWord = styledAttrs.getBoolean(R.styleable.CustomTextView_customWrapWord, false);

                CustomTextView ctv = (CustomTextView) textView;
                ctv.setWrapWord(wrapWord);
            } else {
                CustomTextView ctv = (CustomTextView) textView;
                ctv.setWrapWord(getInstance().isDefaultWrapWord());
            }
        }

        styledAttrs.recycle();


        // line spacing
        styledAttrs = textView.getContext().getTheme()
                .obtainStyledAttributes(attrs, new int[] {
                        android.R.attr.lineSpacingExtra,
                        android.R.attr.lineSpacingMultiplier },
                        defStyleAttr, defStyleRes);

        // Looking up the multiplier creates the family's config if it does not exist yet.
        float lineSpacingMultiplier = getInstance().getLineSpacingMultiplier(customFontFamilyId);
        // The defaults match the platform: 0 extra and multiplier 1. The family multiplier scales
        // the XML one; for example, 1.2 in XML with a family multiplier of 1.1 gives 1.32. This
        // runs even when no custom font is applied below.
        textView.setLineSpacing(styledAttrs.getDimension(0, 0), styledAttrs.getFloat(1, 1)
                * lineSpacingMultiplier);
        styledAttrs.recycle();


        // set the drawables
        if (drawableBottom != null || drawableEnd != null || drawableStart != null || drawableTop != null) {
            // Called only when at least one drawable is declared, so views without these
            // attributes keep drawables set elsewhere.
            TextViewCompatUtils.setCompoundDrawablesWithIntrinsicBounds(
                    textView, drawableStart, drawableTop, drawableEnd, drawableBottom);
        }

        // set the font
        if (!TextUtils.isEmpty(customFontPath)) {
            // An explicit asset path wins over any family. A failed load is logged and leaves the
            // view's typeface as it was.
            setCustomFont(textView, customFontPath);
        } else {
            // Without a path, a declared family is always applied. With neither a path nor a
            // family, the default family is applied unless the system font was requested.
            if (!TextUtils.isEmpty(customFontFamilyId) || !getInstance().mUseDefaultFontFromSystem) {
                FontConfig fontConfig = getInstance().getFontConfig(customFontFamilyId);
                Typeface typeface = fontConfig.getTypeface(textView, fontWeight);
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * Set the custom font loaded from the given asset path for given <code>{@link TextView}</code>.
     *
     * @param textView target <code>{@link TextView}</code>
     * @param path     path of font-asset folder of application
     * @return True - Success to set the custom font, false - Failed to set the custom font
     */
    public static boolean setCustomFont(TextView textView, String path) {

        // A null or empty path returns false without touching the view.
        if ((path != null) && (path.length() > 0)) {
            Typeface tf;
            try {
                tf = createTypefaceFromAsset(textView.getContext().getAssets(), path);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot get Typeface from asset.", e);
                return false;
            }
            textView.setTypeface(tf);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the custom fonts by font style with system <code>{@link Typeface}</code> for given <code>{@link TextView}</code>.
     *
     * @param textView  target <code>{@link TextView}</code>
     * @param fontstyle {@link android.graphics.Typeface#NORMAL}, {@link android.graphics.Typeface#BOLD}
     *                  , {@link android.graphics.Typeface#ITALIC}, {@link android.graphics.Typeface#BOLD_ITALIC}
     */
    public static void setTypefaceStyle(TextView textView, int fontstyle) {

        TypedArray styledAttrs = textView.getContext().getTheme()
                .obtainStyledAttributes(new int[] { R.attr.customFontFamily });
        String familyId = styledAttrs.getString(0);
        styledAttrs.recycle();

        String assetPath = CustomTextViewProvider.getInstance().getAssetFontPath(familyId, fontstyle);
        // False means no asset is mapped for the style or it failed to load. The view then gets
        // the system default typeface in that style.
        if (!CustomTextViewProvider.setCustomFont(textView, assetPath)) {
            textView.setTypeface(null, fontstyle);
        }
    }

    /**
     * Set the custom fonts by font weight and compatible with system font style
     * for given <code>{@link TextView}</code>.
     * <p>
     * <p>It uses the previous custom font or system font to set the font style.
     *
     * @param textView   target <code>{@link TextView}</code>
     * @param fontWeight {@link FontWeight}
     */
    public static void setFontWeight(TextView textView, FontWeight fontWeight) {

        // Keeps the view's current slant, so changing the weight does not drop italic.
        boolean italic = false;

        TypedArray styledAttrs = textView.getContext().getTheme()
                .obtainStyledAttributes(new int[] { R.attr.customFontFamily });
        String familyId = styledAttrs.getString(0);
        styledAttrs.recycle();

        // check italic
        Typeface tf = textView.getTypeface();
        if (tf != null) {
            int style = tf.getStyle();
            italic = ((style == Typeface.BOLD_ITALIC) || (style == Typeface.ITALIC));
        }

        String assetPath = CustomTextViewProvider.getInstance()
                .getAssetFontPath(familyId, fontWeight, italic);
        // When no asset path resolves, the view keeps its typeface, and the result is ignored.
        setCustomFont(textView, assetPath);
    }

    /**
     * Set the custom fonts by font weight for given <code>{@link TextView}</code>.
     *
     * @param textView   target <code>{@link TextView}</code>
     * @param fontWeight {@link FontWeight}
     * @param italic     italic
     */
    public static void setFontWeight(TextView textView, FontWeight fontWeight, boolean italic) {
        TypedArray styledAttrs = textView.getContext().getTheme()
                .obtainStyledAttributes(new int[] { R.attr.customFontFamily });
        String familyId = styledAttrs.getString(0);
        styledAttrs.recycle();

        String assetPath = CustomTextViewProvider.getInstance()
                .getAssetFontPath(familyId, fontWeight, italic);
        setCustomFont(textView, assetPath);
    }

    /**
     * Read only when a CustomTextView is inflated without customWrapWord. Views already inflated
     * keep their value.
     */
    public void setDefaultWrapWord(boolean wrapWord) {
        mDefaultWrapWord = wrapWord;
    }

    public boolean isDefaultWrapWord() {
        return mDefaultWrapWord;
    }


    /**
     * Set <code>{@link TextView}</code>'s font for given <code>{@code textStyle}</code>
     * which is associated a file path of font-asset folder of application.
     *
     * @param textStyle Style of text. see {@link android.graphics.Typeface#NORMAL},
     *                  {@link android.graphics.Typeface#BOLD},
     *                  {@link android.graphics.Typeface#ITALIC},
     *                  {@link android.graphics.Typeface#BOLD_ITALIC}
     * @param fontPath  Asset path of font
     */
    public CustomTextViewProvider setAssetFont(int textStyle, String fontPath) {
        // A null family id selects the default family config.
        return setAssetFont(null, textStyle, fontPath);
    }

    /**
     * Set <code>{@link TextView}</code>'s font with <code>{@code familyId}</code> for given <code>{@code textStyle}</code>
     * which is associated a file path of font-asset folder of application.
     *
     * @param familyId  Font-family ID
     * @param textStyle Style of text. see {@link android.graphics.Typeface#NORMAL},
     *                  {@link android.graphics.Typeface#BOLD},
     *                  {@link android.graphics.Typeface#ITALIC},
     *                  {@link android.graphics.Typeface#BOLD_ITALIC}
     * @param fontPath  Asset path of font
     */
    public CustomTextViewProvider setAssetFont(String familyId, int textStyle, String fontPath) {
        // Creates the family's config on first use; see getFontConfig for how a new id relates to
        // the default.
        FontConfig fontConfig = getFontConfig(familyId);
        fontConfig.putAssetFontPath(textStyle, fontPath);
        return this;
    }

    /**
     * Set <code>{@link TextView}</code>'s font with <code>{@link FontWeight}</code>
     * which is associated a file path of font-asset folder of application.
     *
     * @param fontWeight for {@link FontWeight},
     * @param italic     for italic,
     * @param fontPath   the asset font path.
     */
    public CustomTextViewProvider setAssetFont(FontWeight fontWeight, boolean italic, String fontPath) {
        return setAssetFont(null, fontWeight, italic, fontPath);
    }

    /**
     * Set <code>{@link TextView}</code>'s font with <code>{@code familyId}</code> and <code>{@link FontWeight}</code>
     * which is associated a file path of font-asset folder of application.
     *
     * @param familyId   Font-family ID
     * @param fontWeight for {@link FontWeight},
     * @param italic     for italic,
     * @param fontPath   the asset font path.
     */
    public CustomTextViewProvider setAssetFont(String familyId, FontWeight fontWeight, boolean italic, String fontPath) {
        FontConfig fontConfig = getFontConfig(familyId);
        fontConfig.putAssetFontPath(fontWeight, italic, fontPath);
        return this;
    }

    /**
     * Assign the hash table of <code>{@link TextView}</code>'s fonts with the <code>{@code textStyle}</code> keys
     * which are associated with file paths of font-asset folder of application.
     *
     * @param fontMaps Hash table which is mapped pairs of ({@link FontWeight}, {@link java.lang.Boolean})
     *                 to asset font path.
     *                 If you set null or 0 size then clear the hash table of asset font path.
     */
    public CustomTextViewProvider setAssetFonts(ComboMap<FontWeight, Boolean, String> fontMaps) {
        return setAssetFonts(null, fontMaps);
    }

    /**
     * Assign the hash table of <code>{@link TextView}</code>'s fonts with the <code>{@code familyId}</code>
     * and the <code>{@code textStyle}</code> keys which are associated with
     * file paths of font-asset folder of application.
     *
     * @param familyId Font-family ID
     * @param fontMaps Hash table which is mapped pairs
     *                 of ({@link FontWeight}, {@link java.lang.Boolean}) to
     *                 asset font path.
     *                 If you set null or 0 size then clear the hash table of asset font path.
     */
    public CustomTextViewProvider setAssetFonts(String familyId, ComboMap<FontWeight, Boolean, String> fontMaps) {

        FontConfig fontConfig = getFontConfig(familyId);

        // A non-empty map is merged: its entries overwrite existing ones and entries it lacks
        // stay. Only a null or empty map clears the asset paths. Font resource ids and the line
        // spacing multiplier are kept in both cases.
        if (fontMaps != null && 0 < fontMaps.size()) {
            for (final Pair<FontWeight, Boolean> key : fontMaps.keysSet()) {
                fontConfig.textStyleAssetMaps.put(key.first, key.second, fontMaps.get(key));
            }
        } else {
            fontConfig.textStyleAssetMaps.clear();
        }

        return this;
    }


    /**
     * Auto set custom fonts from the asset folder of the given font file.
     * Every <code>.ttf</code> or <code>.otf</code> file whose name starts with the font file name
     * is mapped by the font weight and italic style found in its file name.
     *
     * @param context  the instance of application
     * @param fontFile the file of asset font
     */
    public CustomTextViewProvider setAssetFontsAutomatic(Context context, String fontFile) {
        return setAssetFontsAutomatic(context, null, fontFile, 1f);
    }

    /**
     * Auto set custom fonts from the asset folder of the given font file.
     * Every <code>.ttf</code> or <code>.otf</code> file whose name starts with the font file name
     * is mapped by the font weight and italic style found in its file name.
     *
     * @param context                the instance of application
     * @param lineSpacingMultiplier  the line spacing multiplier in <code>{@link TextView}</code> or
     *                               <code>{@link android.widget.EditText}</code>
     * @param fontFile               the file of asset font
     */
    public CustomTextViewProvider setAssetFontsAutomatic(Context context, String fontFile, float lineSpacingMultiplier) {
        return setAssetFontsAutomatic(context, null, fontFile, lineSpacingMultiplier);
    }

    /**
     * Auto set custom fonts from the asset folder of the given font file.
     * Every <code>.ttf</code> or <code>.otf</code> file whose name starts with the font file name
     * is mapped by the font weight and italic style found in its file name.
     *
     * @param context  the instance of application
     * @param familyId the id of font family
     * @param fontFile the file of asset font
     */
    public CustomTextViewProvider setAssetFontsAutomatic(Context context, String familyId, String fontFile) {
        return setAssetFontsAutomatic(context, familyId, fontFile, 1f);
    }

    /**
     * Auto set custom fonts from the asset folder of the given font file.
     * Every <code>.ttf</code> or <code>.otf</code> file whose name starts with the font file name
     * is mapped by the font weight and italic style found in its file name.
     *
     * @param context               the instance of application
     * @param familyId              the id of font family
     * @param lineSpacingMultiplier the line spacing multiplier in <code>{@link TextView}</code> or
     *                              <code>{@link android.widget.EditText}</code>
     * @param fontFile              the file of asset font
     */
    public CustomTextViewProvider setAssetFontsAutomatic(Context context, String familyId, String fontFile, float lineSpacingMultiplier) {
        FontConfig fontConfig = getFontConfig(familyId);

        // Set before the file scan, so it applies even when the path is empty or the folder cannot
        // be listed.
        fontConfig.lineSpacingMultiplier = lineSpacingMultiplier;

        if (fontFile != null && fontFile.length() > 0) {

            String parent = "";
            String fileName = fontFile;
            // Splits at the last slash; for example, "fonts/Roboto" gives folder "fonts" and
            // prefix "Roboto". With no slash after position 0, the whole string is the prefix and
            // the asset root is listed.
            int index = fontFile.lastIndexOf("/");
            if (index > 0) {
                parent = fontFile.substring(0, index);
                fileName = fontFile.substring(index + 1);
            }

            String[] fileList = null;
            try {
                fileList = context.getAssets().list(parent);
            } catch (IOException e) {
                // A listing failure is logged and maps no fonts, and the method still returns
                // normally.
                Log.e(LOG_TAG, "Cannot get files from assets folder.", e);
            }

            if (fileList != null && fileList.length > 0) {
                // Prefix and names are compared in lower case with a fixed locale, so matching
                // does not depend on the device locale. The stored path keeps the file's own case.
                fileName = fileName.toLowerCase(Locale.ENGLISH);
                for (String file : fileList) {
                    String lowerFile = file.toLowerCase(Locale.ENGLISH);
                    if (lowerFile.endsWith(".ttf") || lowerFile.endsWith(".otf")) {
                        if (lowerFile.startsWith(fileName)) {
                            int weightStartIndex = fileName.length();
                            // The weight is read from the whole lower-case file name, prefix
                            // included.
                            FontWeight fontWeight = FontWeight.findFontWeightFromFileName(lowerFile);
                            // Italic is searched only after the prefix, so a prefix that itself
                            // contains "italic" does not mark every file italic.
                            boolean fontStyleItalic = (lowerFile.indexOf("italic", weightStartIndex) > 0);

                            // Files that map to the same (weight, italic) pair overwrite each
                            // other, so the last one listed wins. Entries for other pairs already
                            // in the map are kept.
                            fontConfig.textStyleAssetMaps.put(fontWeight, fontStyleItalic,
                                    parent.isEmpty() ? file : parent + "/" + file);
                        }
                    }
                }
            }
        }

        return this;
    }

    /**
     * Get the path of font-asset folder in <code>{@link TextView}</code>'s font with the <code>{@code textStyle}</code>
     * which is associated a file path of font-asset folder of application.
     *
     * @param textStyle Style of text. see {@link android.graphics.Typeface#NORMAL},
     *                  {@link android.graphics.Typeface#BOLD},
     *                  {@link android.graphics.Typeface#ITALIC},
     *                  {@link android.graphics.Typeface#BOLD_ITALIC}
     * @return The path of font-asset folder in <code>{@link TextView}</code>'s font.
     */
    public String getAssetFontPath(int textStyle) {
        return getAssetFontPath(null, textStyle);
    }

    /**
     * Get the path of font-asset folder in <code>{@link TextView}</code>'s font with
     * the <code>{@code textStyle}</code> which is associated a file path of font-asset folder of application.
     *
     * @param familyId  Font-family ID
     * @param textStyle Style of text. see {@link android.graphics.Typeface#NORMAL},
     *                  {@link android.graphics.Typeface#BOLD},
     *                  {@link android.graphics.Typeface#ITALIC},
     *                  {@link android.graphics.Typeface#BOLD_ITALIC}
     * @return The path of font-asset folder in <code>{@link TextView}</code>'s font.
     */
    public String getAssetFontPath(String familyId, int textStyle) {
        FontConfig fontConfig = getFontConfig(familyId);
        return fontConfig.getAssetFontPath(textStyle);
    }

    /**
     * Get the path of font-asset folder in <code>{@link TextView}</code>'s font with
     * {@link FontWeight} and italic which is associated a file path of font-asset folder of application.
     *
     * @param fontWeight for {@link FontWeight},
     * @param italic     for italic
     * @return The path of font-asset folder in <code>{@link TextView}</code>'s font.
     */
    public String getAssetFontPath(FontWeight fontWeight, boolean italic) {
        return getAssetFontPath(null, fontWeight, italic);
    }

    /**
     * Get the path of font-asset folder in <code>{@link TextView}</code>'s font with
     * {@code familyId}, {@link FontWeight} and italic which is associated a file path of font-asset folder of application.
     *
     * @param familyId   Font-family ID
     * @param fontWeight for {@link FontWeight},
     * @param italic     for italic
     * @return The path of font-asset folder in <code>{@link TextView}</code>'s font.
     */
    public String getAssetFontPath(String familyId, FontWeight fontWeight, boolean italic) {
        FontConfig fontConfig = getFontConfig(familyId);
        return fontConfig.getAssetFontPath(fontWeight, italic);
    }



    /**
     * Set <code>{@link TextView}</code>'s font with the <code>{@code textStyle}</code> keys
     * which is associated with <code>{@code typefaceId}</code> of a font resource.
     *
     * @param textStyle   Style of text. see {@link android.graphics.Typeface#NORMAL},
     *                    {@link android.graphics.Typeface#BOLD},
     *                    {@link android.graphics.Typeface#ITALIC},
     *                    {@link android.graphics.Typeface#BOLD_ITALIC}
     * @param typefaceId  font resource ID
     */
    public CustomTextViewProvider setFontResourceId(int textStyle, int typefaceId) {
        return setFontResourceId(null, textStyle, typefaceId);
    }

    /**
     * Set <code>{@link TextView}</code>'s font with <code>{@code familyId}</code>
     * for given <code>{@code textStyle}</code> which is associated with <code>{@code typefaceId}</code> of a font resource.
     *
     * @param familyId    Font-family ID
     * @param textStyle   Style of text. see {@link android.graphics.Typeface#NORMAL},
     *                    {@link android.graphics.Typeface#BOLD},
     *                    {@link android.graphics.Typeface#ITALIC},
     *                    {@link android.graphics.Typeface#BOLD_ITALIC}
     * @param typefaceId  font resource ID
     */
    public CustomTextViewProvider setFontResourceId(String familyId, int textStyle, int typefaceId) {
        FontConfig fontConfig = getFontConfig(familyId);
        fontConfig.putResourceId(textStyle, typefaceId);
        return this;
    }

    /**
     * Set <code>{@link TextView}</code>'s font with <code>{@link FontWeight}</code>
     * which is associated with <code>{@code typefaceId}</code> of a font resource.
     *
     * @param fontWeight  {@link FontWeight},
     * @param italic      italic
     * @param typefaceId  font resource ID
     */
    public CustomTextViewProvider setFontResourceId(FontWeight fontWeight, boolean italic, int typefaceId) {
        return setFontResourceId(null, fontWeight, italic, typefaceId);
    }

    /**
     * Set <code>{@link TextView}</code>'s font with <code>{@code familyId}</code>
     * and <code>{@link FontWeight}</code> which is associated with <code>{@code typefaceId}</code> of a font resource.
     *
     * @param familyId    Font-family ID
     * @param fontWeight  {@link FontWeight},
     * @param italic      italic
     * @param typefaceId  font resource ID
     */
    public CustomTextViewProvider setFontResourceId(String familyId, FontWeight fontWeight, boolean italic, int typefaceId) {
        FontConfig fontConfig = getFontConfig(familyId);
        fontConfig.putResourceId(fontWeight, italic, typefaceId);
        return this;
    }

    /**
     * Get the <code>{@link Typeface}</code> in <code>{@link TextView}</code>'s font with the <code>{@code textStyle}</code>.
     *
     * @param context  application context,
     * @param textStyle Style of text. see {@link android.graphics.Typeface#NORMAL},
     *                  {@link android.graphics.Typeface#BOLD},
     *                  {@link android.graphics.Typeface#ITALIC},
     *                  {@link android.graphics.Typeface#BOLD_ITALIC}
     */
    public Typeface getTypeface(Context context, int textStyle) {
        return getTypeface(context, null, textStyle);
    }

    /**
     * Get the <code>{@link Typeface}</code> in <code>{@link TextView}</code>'s font with
     * <code>{@code familyId}</code> and <code>{@code textStyle}</code>.
     *
     * @param context   application context,
     * @param familyId  Font-family ID
     * @param textStyle Style of text. see {@link android.graphics.Typeface#NORMAL},
     *                  {@link android.graphics.Typeface#BOLD},
     *                  {@link android.graphics.Typeface#ITALIC},
     *                  {@link android.graphics.Typeface#BOLD_ITALIC}
     */
    public Typeface getTypeface(Context context, String familyId, int textStyle) {
        // Order is font resource, then asset, then the system default in the requested style. An
        // asset that fails to load throws from here instead of falling back.
        FontConfig fontConfig = getFontConfig(familyId);

        Typeface typeface = fontConfig.getTypefaceFromResource(context, textStyle);

        if (typeface == null) {
            String assetFontPath = getAssetFontPath(familyId, textStyle);
            if (assetFontPath != null && assetFontPath.length() > 0) {
                AssetManager assets = context.getAssets();
                typeface = createTypefaceFromAsset(assets, assetFontPath);
            }
        }

        if (typeface == null) {
            typeface = Typeface.create(Typeface.DEFAULT, textStyle);
        }

        return typeface;
    }

    /**
     * Get the <code>{@link Typeface}</code> in <code>{@link TextView}</code>'s font with
     * italic which is associated a file path of font-asset folder of application.
     *
     * @param context  application context,
     * @param fontWeight for {@link FontWeight},
     * @param italic     for italic
     */
    public Typeface getTypeface(Context context, FontWeight fontWeight, boolean italic) {
        return getTypeface(context, null, fontWeight, italic);
    }

    /**
     * Get the <code>{@link Typeface}</code> in <code>{@link TextView}</code>'s font with
     * {@code familyId} and italic which is associated a file path of font-asset folder of application.
     *
     * @param context  application context,
     * @param familyId   Font-family ID
     * @param fontWeight for {@link FontWeight},
     * @param italic     for italic
     */
    public Typeface getTypeface(Context context, String familyId, FontWeight fontWeight, boolean italic) {
        FontConfig fontConfig = getFontConfig(familyId);

        Typeface typeface = fontConfig.getTypefaceFromResource(context, fontWeight, italic);

        if (typeface == null) {
            String assetFontPath = getAssetFontPath(familyId, fontWeight, italic);
            if (assetFontPath != null && assetFontPath.length() > 0) {
                AssetManager assets = context.getAssets();
                typeface = createTypefaceFromAsset(assets, assetFontPath);
            }
        }

        if (typeface == null) {
            // The fallback style comes from the weight as in createTypefaceStyle; for example,
            // Black with italic gives the default font in BOLD_ITALIC.
            typeface = getDefaultTypeface(fontWeight, italic);
        }

        return typeface;
    }




    /**
     * Get the line spacing multiplier of the default font family.
     *
     * @return the line spacing multiplier in <code>{@link TextView}</code> or <code>{@link android.widget.EditText}</code>
     */
    public float getLineSpacingMultiplier() {
        return getLineSpacingMultiplier(null);
    }

    /**
     * Get the line spacing multiplier of the given font family.
     *
     * @param familyId the id of font family
     * @return the line spacing multiplier in <code>{@link TextView}</code> or <code>{@link android.widget.EditText}</code>
     */
    public float getLineSpacingMultiplier(String familyId) {
        // Creates the family's config as a side effect. A new empty family config reads 1.0.
        return getFontConfig(familyId).lineSpacingMultiplier;
    }








    /**
     * Resolves a family id to its config, creating one if needed, and null or empty ids map to the
     * default config. An unknown non-empty id gets a new empty config once a default exists, so
     * its lookups find no fonts of their own. If no default exists yet, the default is created and
     * stored under that id.
     */
    private FontConfig getFontConfig(String familyId) {

        FontConfig result = null;

        if (TextUtils.isEmpty(familyId)) {
            result = getDefaultFontConfig(familyId);
        } else {
            result = mFonts.get(familyId);
            if (result == null) {
                if (mDefaultFont != null) {
                    result = new FontConfig();
                    mFonts.put(familyId, result);
                } else {
                    result = getDefaultFontConfig(familyId);
                }
            }
        }

        return result;
    }

    private FontConfig getDefaultFontConfig(String familyId) {
        if (mDefaultFont == null) {
            mDefaultFont = new FontConfig();
            mFonts.put(familyId, mDefaultFont);
        }
        return mDefaultFont;
    }


    /**
     * Check whether a font configuration is registered for the <code>{@code familyId}</code>.
     *
     * @param familyId Font-family ID
     */
    public boolean isSupportedFamily(String familyId) {
        // Also true for ids registered only by a lookup, since every getter goes through
        // getFontConfig, which stores new configs.
        return mFonts.containsKey(familyId);
    }


    /**
     * Set whether the system default font is kept when no custom font or family is declared.
     * @param useDefaultFont true to keep the system default font
     */
    public CustomTextViewProvider setUseDefaultFontFromSystem(boolean useDefaultFont) {
        // Affects only views inflated afterwards that declare neither customFont nor
        // customFontFamily.
        mUseDefaultFontFromSystem = useDefaultFont;
        return this;
    }


    /**
     * Get an instance of <code>{@link BreakIterator}</code> by the locale of the given resources.
     *
     * @param res target resources,
     * @return an instance of <code>{@link BreakIterator}</code>.
     */
    public BreakIterator getBreakIterator(Resources res) {
        return mBreakIteratorFactory.getBreakIterator(res);
    }
    /**
     * Get an instance of <code>{@link BreakIterator}</code> by designated locale.
     *
     * @param locale designated locale,
     * @return an instance of <code>{@link BreakIterator}</code>.
     */
    public BreakIterator getBreakIterator(Locale locale) {
        return mBreakIteratorFactory.getBreakIterator(locale);
    }

    /**
     * Set the factory of <code>{@link BreakIterator}</code>.
     *
     * @param factory  class of factory
     */
    public CustomTextViewProvider setBreakIteratorFactory(BreakIteratorFactory factory) {
        mBreakIteratorFactory = factory;
        return this;
    }







    /**
     * Loads each path once and then reuses the cached typeface. Typeface.createFromAsset throws
     * before anything is cached when the asset cannot be read.
     */
    private static Typeface createTypefaceFromAsset(AssetManager assets, String path) {

        Typeface typeface = sAssetTypefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, path);
            sAssetTypefaces.put(path, typeface);
        }

        return typeface;
    }




    /**
     * Supplies word-boundary iterators by locale. A subclass can override getSupportLanguages or
     * either getter to change how the locale is chosen.
     */
    public static class BreakIteratorFactory {
        public BreakIterator getBreakIterator(Resources res) {
            // The supported-language list and a null default go to ResourceCompatUtils to pick a
            // locale from the resources' configuration.
            Locale locale = ResourceCompatUtils.getConfigurationLocale(res, getSupportLanguages(), null);
            return getBreakIterator(locale);
        }

        public BreakIterator getBreakIterator(Locale locale) {
            return BreakIterator.getWordInstance(locale);
        }

        public String[] getSupportLanguages() {
            // null is passed on as the list of supported languages.
            return null;
        }
    }
}
