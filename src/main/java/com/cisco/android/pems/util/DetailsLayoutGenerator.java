/*
 * Builds a details screen at run time by appending inflated views to one content container, in the
 * order the caller makes its calls. Each add method puts its view wherever getParent points: the
 * plain or table section opened last by beginPlain or beginTable, or the content container itself
 * once endPlain or endTable clears that section. Text values can be tinted with linkifyText,
 * turned into Linkify links whose URLSpans are swapped for URLSpanNoUnderline, or left plain.
 * Rows, downloads, contacts and actions attach click listeners that dial a number, open a URL or
 * view intent, or fall back to queuing a download.
 */
package com.cisco.android.pems.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MarginLayoutParamsCompat;

import com.cisco.analytics.Analytics;
import com.cisco.android.pems.R;
import com.cisco.android.text.URLSpanNoUnderline;
import com.cisco.disti.data.constant.FileType;
import com.cisco.disti.data.constant.ImageSize;
import com.cisco.disti.data.constant.SocialChannelType;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.IRemoteFileInfo;
import com.drarerio.android.app.IntentUtils;
import com.drarerio.android.widget.CustomTextView;
import com.drarerio.android.widget.FontWeight;

import java.util.ArrayList;

public class DetailsLayoutGenerator {

    private static final String LOG_TAG = "DetailsLayoutGenerator";

    /**
     * Activity used to inflate layouts, read resources and colours, and start activities from
     * click listeners.
     */
    private final Activity mContext;
    /**
     * Root that receives every section and, when no section is open, every field; clearContent
     * empties it.
     */
    private final ViewGroup mContentContainer;
    /**
     * Current section body, or null when views go straight into mContentContainer. The begin and
     * end calls only replace or clear it, so sections do not nest: opening one while another is
     * open sends later views to the new one.
     */
    private ViewGroup mPlainContainer;


    public DetailsLayoutGenerator(Activity context, ViewGroup contentContainer) {
        mContext = context;
        mContentContainer = contentContainer;
    }

    /**
     * Returns the event's Twitter handle with a leading '#', or "" when it has none.
     */
    public static String getTwitterHandle(EventInfo eventInfo) {
        return getTwitterHandle(eventInfo.getTwitterHandle());
    }

    /**
     * Adds the '#' prefix only when it is missing, so "abc" and "#abc" both give "#abc"; null or
     * empty input gives "".
     */
    private static String getTwitterHandle(String twitterAddress) {
        if (twitterAddress != null && !TextUtils.isEmpty(twitterAddress)) {
            if (!twitterAddress.startsWith("#")) {
                twitterAddress = "#" + twitterAddress;
            }
        } else {
            twitterAddress = "";
        }
        return twitterAddress;
    }

    public static String getWeiboHandle(EventInfo eventInfo) {
        return getWeiboHandle(eventInfo.getWeiboHandle());
    }

    /**
     * Wraps a handle that does not start with '#' as "#abc#"; a value that already starts with '#'
     * is returned unchanged, and null or empty gives "".
     */
    private static String getWeiboHandle(String weiboAddress) {
        if (weiboAddress != null && !TextUtils.isEmpty(weiboAddress)) {
            if (!weiboAddress.startsWith("#")) {
                weiboAddress = "#" + weiboAddress + "#";
            }
        } else {
            weiboAddress = "";
        }
        return weiboAddress;
    }

    /**
     * Colours the whole text cisco_blue with one foreground span. No URL spans are added, so any
     * tap behaviour comes from listeners that callers set on the view.
     */
    public Spannable linkifyText(CharSequence text) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.cisco_blue)), 0,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private TextView addContent(String content, int layoutResId, boolean isLabel) {
        return addContent(content, layoutResId, null, isLabel);
    }

    /**
     * Inflates the layout without a parent, so the view gets the default layout params of
     * whichever container getParent returns when it is added. The layout's root must be a
     * CustomTextView.
     */
    private TextView addContent(String content, int layoutResId, Integer linkifyMask, boolean isLabel) {

        CustomTextView customTextView = (CustomTextView) LayoutInflater.from(mContext)
                .inflate(layoutResId, null);

        // With a mask the text goes through Linkify, and LinkMovementMethod is needed for taps on
        // the resulting spans to be handled; the label styling below applies only on the plain
        // path.
        if (linkifyMask != null) {
            customTextView.setText(convertToLinkifyText(content, linkifyMask, null));
            customTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            customTextView.setText(content);
            if (isLabel) {
                // Labels get medium weight and a minimum height from detail_heading_min_height so
                // they line up as headings.
                customTextView.setFontWeight(FontWeight.Medium);
                customTextView.setMinHeight(mContext.getResources().getDimensionPixelSize(R.dimen
                        .detail_heading_min_height));
            }
        }

        getParent().addView(customTextView);

        return customTextView;
    }

    /**
     * Sets an already styled Spannable unchanged; the layout's root must be a TextView.
     */
    private TextView addContent(Spannable content, int layoutResId) {

        TextView textView = (TextView) LayoutInflater.from(mContext)
                .inflate(layoutResId, null);

        textView.setText(content);

        getParent().addView(textView);

        return textView;
    }

    public void addHeading(String content) {
        addContent(content, R.layout.part_details_heading, false);
    }

    /**
     * Appends a full-width grey gap whose height comes from detail_empty_space.
     */
    public void addSpace() {
        View view = new View(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mContext.getResources().getDimensionPixelSize(R.dimen.detail_empty_space));
        view.setLayoutParams(params);
        view.setBackgroundResource(R.color.grey_f7);
        getParent().addView(view);
    }

    public LinearLayout beginPlain() {
        return beginPlain(true);
    }

    /**
     * Inflates a plain section into mContentContainer and makes its inner content view the target
     * of later add calls until endPlain; that view must be a LinearLayout. Passing the container
     * as root with attach false keeps the section's own layout params.
     */
    public LinearLayout beginPlain(boolean isVertical) {
        ViewGroup plainLayout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.part_details_plain, mContentContainer, false);
        mContentContainer.addView(plainLayout);

        mPlainContainer = plainLayout.findViewById(R.id.content);
        ((LinearLayout) mPlainContainer).setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        return (LinearLayout) mPlainContainer;
    }

    public void endPlain() {
        mPlainContainer = null;
    }

    /**
     * Opens a table section whose content view stays the target until endTable; it must be a
     * GridLayout for addTableRow to accept it.
     */
    public void beginTable() {
        ViewGroup tableLayout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.part_details_table, mContentContainer, false);
        mContentContainer.addView(tableLayout);

        mPlainContainer = tableLayout.findViewById(R.id.content);
    }

    public void endTable() {
        mPlainContainer = null;
    }

    public TextView addTableRow(String label, CharSequence content) {
        return addTableRow(label, content, null);
    }

    /**
     * Each call inflates the merge row layout straight into the grid, so afterwards the last two
     * children are this row's label and value, in that order. The code depends on the merge layout
     * producing exactly those two TextViews.
     */
    public TextView addTableRow(String label, CharSequence content, Integer linkifyMask) {

        // Rows are valid only inside a table section; with a plain section or no open section,
        // this fails before anything is inflated.
        if (!(mPlainContainer instanceof GridLayout)) {
            throw new RuntimeException("addTableRow method requires calling beginTable method first.");
        }

        LayoutInflater.from(mContext).inflate(R.layout.merge_details_table_row, mPlainContainer, true);

        int childCount = mPlainContainer.getChildCount();

        TextView tvLabel = (TextView) mPlainContainer.getChildAt(childCount - 2);
        tvLabel.setText(label);

        TextView tvValue = (TextView) mPlainContainer.getChildAt(childCount - 1);
        if (linkifyMask != null) {
            tvValue.setText(convertToLinkifyText(content, linkifyMask, null));
            tvValue.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvValue.setText(content);
        }

        return tvValue;
    }

    public void addContactRow(String label, String name, String phoneNo, String phoneNoExt, String email) {

        boolean displayPhoneNo = !TextUtils.isEmpty(phoneNo);
        boolean displayEmail = !TextUtils.isEmpty(email);
        boolean displayName = !TextUtils.isEmpty(name);

        if (displayName) {
            // Only display comma when two of following three are valid: name, phone, email.
            boolean displayComma = displayPhoneNo | displayEmail;
            addTableRow(label, name + (displayComma ? "," : ""));
            label = ""; // Just display label in the first row.
        }

        if (displayPhoneNo && phoneNo != null) {

            // The number is blue but holds no link span; the row's click listener handles dialling
            // and uses the number without the extension.
            CharSequence phoneNoDisplay = linkifyText(phoneNo);
            if (!TextUtils.isEmpty(phoneNoExt)) {
                phoneNoDisplay = TextUtils.concat(phoneNoDisplay, " ext. ", phoneNoExt);
            }

            TextView tvValue = addTableRow(label, displayEmail ? TextUtils.concat(phoneNoDisplay, ",") : phoneNoDisplay);
            tvValue.setOnClickListener(view1 -> {
                IntentUtils.openPhoneDial(mContext, phoneNo);
            });
            label = "";
        }

        if (displayEmail && email != null) {
            // Email is always the last row, so it never gets a trailing comma; Linkify turns it
            // into a mailto link without underline.
            addTableRow(label, email, Linkify.EMAIL_ADDRESSES);
        }
    }

    public TextView addField(String content) {
        return addContent(content, R.layout.part_details_field, false);
    }

    /**
     * Same as the single-argument form, but matches for the mask in the text become underline-free
     * tappable links.
     */
    public void addField(String content, Integer linkifyMask) {
        addContent(content, R.layout.part_details_field, linkifyMask, false);
    }

    public TextView addField(Spannable content) {
        return addContent(content, R.layout.part_details_field);
    }

    /**
     * Plain field styled as a label, with medium weight and the heading minimum height.
     */
    public TextView addFieldLabel(String content) {
        return addContent(content, R.layout.part_details_field, true);
    }

    /**
     * Removes every section and field added so far.
     */
    public void clearContent() {
        mContentContainer.removeAllViews();
    }

    /**
     * Builds a view intent from the URL string; the text is tinted blue and the whole view is
     * clickable.
     */
    public void addLinkableField(String fieldContent, String url, final View.OnClickListener listener) {
        addLinkableField(fieldContent, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), listener);
    }

    /**
     * When intent is null, the field is added as tinted text with no click handling. On click the
     * extra listener runs first and then the intent starts; if no activity can handle it, a toast
     * with application_not_found is shown and the error is logged instead of crashing.
     */
    private void addLinkableField(String fieldContent, final Intent intent, final View.OnClickListener listener) {
        TextView tv = addField(linkifyText(fieldContent));
        if (intent != null) {
            tv.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onClick(view);
                }
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.application_not_found), Toast.LENGTH_SHORT)
                            .show();
                    Analytics.logError(LOG_TAG, "Cannot open external app.", e);
                }
            });
        }
    }

    /**
     * Every add call resolves its target here, so an open section takes precedence over the root
     * container.
     */
    private ViewGroup getParent() {
        return (mPlainContainer == null) ? mContentContainer : mPlainContainer;
    }

    /**
     * When requested, the divider goes into the same parent just before the action, inset from the
     * start by 45 dp; at density 2.0 that is Math.round(90.0) = 90 px.
     */
    public ViewGroup addAction(int iconResId, String actionName, boolean addDivider, View.OnClickListener listener) {
        ViewGroup parent = getParent();

        if (addDivider) {
            addDivider(Math.round(45 * mContext.getResources().getDisplayMetrics().density));
        }

        ViewGroup actionLayout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.part_details_action, parent, false);
        ((ImageView) actionLayout.findViewById(R.id.icon)).setImageResource(iconResId);
        ((TextView) actionLayout.findViewById(R.id.text)).setText(actionName);
        actionLayout.setOnClickListener(listener);
        parent.addView(actionLayout);
        return actionLayout;
    }

    /**
     * Adds one clickable row per file, taking the icon and MIME type from its FileType, tinting
     * the name blue and formatting the size for display. Dividers go only between rows, so three
     * downloads give three rows and two dividers, and an empty list adds nothing.
     */
    public <T extends IRemoteFileInfo> void addDownloadsField(ArrayList<T> downloads) {
        ViewGroup parent = getParent();

        for (final T download : downloads) {

            final String fileName = download.getFileName();
            final String fileSize = Formatter.formatShortFileSize(mContext, download.getFileSize());
            final FileType fileType = download.getFileType();
            final int fileIconResId = fileType.getIconResId();
            final String mimeType = fileType.getMimeType();
            // The URL is resolved once per row here and captured by the click listener below.
            final String remoteFileUrl = download.getRemoteFileUrl(ImageSize.AC);

            ViewGroup downloadLayout = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.part_details_download, parent, false);
            ((ImageView) downloadLayout.findViewById(R.id.icon)).setImageResource(fileIconResId);
            ((TextView) downloadLayout.findViewById(R.id.fileName)).setText(linkifyText(fileName));
            ((TextView) downloadLayout.findViewById(R.id.fileSize)).setText(fileSize);
            downloadLayout.setOnClickListener(v -> {
                Uri url = Uri.parse(remoteFileUrl);
                Intent intent;
                // Without a MIME type only the data URI is set; with one, setDataAndType sets both
                // on the intent together.
                if (TextUtils.isEmpty(mimeType)) {
                    intent = new Intent(Intent.ACTION_VIEW, url);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(url, mimeType);
                }
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can open the file, so it is queued with DownloadManager instead. The
                    // download runs over Wi-Fi or mobile but not while roaming, is titled with the
                    // URL's last path segment, shows in the downloads UI and posts a notification
                    // once complete.
                    Analytics.logError(LOG_TAG, "Cannot open external app.", e);

                    final DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(mContext
                            .DOWNLOAD_SERVICE);
                    final DownloadManager.Request request = new DownloadManager.Request(url);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request
                            .NETWORK_WIFI);
                    request.setAllowedOverRoaming(false);
                    request.setTitle(url.getLastPathSegment());
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setVisibleInDownloadsUi(true);
                    request.setMimeType(mimeType);
                    request.allowScanningByMediaScanner();
                    downloadManager.enqueue(request);
                }
            });
            parent.addView(downloadLayout);
            if (downloads.indexOf(download) < downloads.size() - 1) {
                addDivider(Math.round(45 * mContext.getResources().getDisplayMetrics().density));
            }
        }
    }

    /**
     * Adds a social icon that opens the given address through IntentUtils.openUrl when tapped;
     * inflating against the parent gives it layout params suited to that parent.
     */
    public void addSocialChannel(SocialChannelType socialChannelType, String socialChannelAddress) {
        ImageView imageView = (ImageView) LayoutInflater.from(mContext)
                .inflate(R.layout.part_details_social_channel, getParent(), false);
        imageView.setImageResource(socialChannelType.getIconResId());
        imageView.setOnClickListener(v -> IntentUtils.openUrl(mContext, socialChannelAddress));
        getParent().addView(imageView);
    }

    /**
     * Unlike addField with a mask, this passes the listener into each URLSpanNoUnderline, so the
     * caller can handle taps on the address.
     */
    public void addEmailField(String emailAddress, URLSpanNoUnderline.OnURLClickListener listener) {
        TextView textView = (TextView) LayoutInflater.from(mContext)
                .inflate(R.layout.part_details_field, getParent(), false);
        textView.setText(convertToLinkifyText(emailAddress, Linkify.EMAIL_ADDRESSES, listener));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        getParent().addView(textView);
    }

    /**
     * Every menu entry is followed by a full-width divider.
     */
    public void addMenu(String menuName, View.OnClickListener listener) {
        ViewGroup menuLayout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.part_details_menu, getParent(), false);
        ((TextView) menuLayout.findViewById(R.id.menu)).setText(menuName);
        menuLayout.setOnClickListener(listener);
        getParent().addView(menuLayout);

        addDivider();
    }

    public void addDivider() {
        addDivider(null);
    }

    /**
     * A null margin gives a full-width divider. The view must be added before its layout params
     * are read, because a view gets them from its parent on addView; the cast assumes the parent
     * hands out margin-capable params.
     */
    private void addDivider(Integer startMargin) {
        ImageView ivDivider = new ImageView(mContext);
        ivDivider.setBackgroundResource(R.drawable.horizontal_divider);
        getParent().addView(ivDivider);

        if (startMargin != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivDivider.getLayoutParams();
            MarginLayoutParamsCompat.setMarginStart(params, startMargin);
            ivDivider.setLayoutParams(params);
        }
    }

    /**
     * Adds an icon and text row. With a mask the text gets underline-free links and
     * LinkMovementMethod so they are tappable; otherwise the text is set as given.
     */
    public void addContactField(int iconId, CharSequence text, Integer linkifyMask) {
        ViewGroup contactLayout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.part_details_icon_contact, getParent(), false);
        ((ImageView) contactLayout.findViewById(R.id.icon)).setImageResource(iconId);
        TextView textView = contactLayout.findViewById(R.id.text);
        if (linkifyMask != null) {
            textView.setText(convertToLinkifyText(text, linkifyMask, null));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(text);
        }
        getParent().addView(contactLayout);
    }

    /**
     * Same row as above but with plain text; a non-null listener makes only the text view
     * clickable, not the icon.
     */
    public void addContactField(int iconId, CharSequence text, View.OnClickListener listener) {
        ViewGroup contactLayout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.part_details_icon_contact, getParent(), false);
        ((ImageView) contactLayout.findViewById(R.id.icon)).setImageResource(iconId);
        TextView textView = contactLayout.findViewById(R.id.text);
        textView.setText(text);
        if (listener != null) {
            textView.setOnClickListener(listener);
        }
        getParent().addView(contactLayout);
    }

    /**
     * Shows the number in blue, followed by " ext. " and the extension when one is given (for
     * example "555 ext. 12"); tapping dials the number alone.
     */
    public void addPhoneField(int iconId, String phoneNo, String ext) {
        CharSequence text = linkifyText(phoneNo);
        if (!TextUtils.isEmpty(ext)) {
            text = TextUtils.concat(text, " ext. ", ext);
        }
        addContactField(iconId, text, v -> IntentUtils.openPhoneDial(mContext, phoneNo));
    }

    /**
     * Looks only at the last child of the root container, not inside an open section, and hides
     * its bottomDivider view if that child has one. An empty container or a child without that id
     * is left untouched.
     */
    public void removeLastDivider() {
        int childCount = mContentContainer.getChildCount();
        if (childCount >= 1) {
            View lastDivider = mContentContainer.getChildAt(childCount - 1).findViewById(R.id.bottomDivider);
            if (lastDivider != null) {
                lastDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linkify.addLinks reports whether it found any match, and the URLSpans are replaced only
     * then, so text with no match comes back as a plain SpannableString.
     */
    private Spannable convertToLinkifyText(CharSequence text, int linkifyMask,
            final URLSpanNoUnderline.OnURLClickListener urlClickListener) {
        SpannableString spannableString = new SpannableString(text);
        if (Linkify.addLinks(spannableString, linkifyMask)) {
            stripUnderlines(spannableString, urlClickListener);
        }
        return spannableString;
    }

    /**
     * Each URLSpan is removed and replaced by a URLSpanNoUnderline with the same URL and the same
     * start and end, carrying the optional click listener.
     */
    private void stripUnderlines(Spannable s, final URLSpanNoUnderline.OnURLClickListener urlClickListener) {
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        if (spans != null && spans.length > 0) {
            for (URLSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                s.removeSpan(span);
                span = new URLSpanNoUnderline(span.getURL(), urlClickListener);
                s.setSpan(span, start, end, 0);
            }
        }
    }

    /**
     * Adds 8 dp to the view's current bottom margin, which is 24 px at density 3.0. The view must
     * already have margin layout params, and each call adds the margin again.
     */
    public void refineHashTagViewMargin(TextView hashTag) {
        int addedMargin = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) hashTag.getLayoutParams();
        params.bottomMargin += addedMargin;
        hashTag.setLayoutParams(params);
    }
}
