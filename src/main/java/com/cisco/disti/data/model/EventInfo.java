/*
 * Holds one event's details as a data model that is filled from JSON through the annotated fields,
 * read by calendar code through the IBaseEvent interface, and passed between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel form a pair that must read and write the
 * same fields in the same order with the same encodings. Nullable dates and some enums use -1 for
 * null, boxed ids go through writeValue, and lists go through typed-list calls. The numeric id
 * alone decides identity in equals, hashCode and the nested DiffUtil callback. That callback
 * decides whether a row's contents changed from just three fields.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.cisco.android.pems.util.CommonUtil;
import com.cisco.android.view.calendar.IBaseEvent;
import com.cisco.disti.data.constant.EventGroup;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.EventType;
import com.cisco.disti.data.constant.PromotionPeriod;
import com.cisco.disti.data.constant.RegistrationMethod;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.drarerio.android.serialize.annotation.JSONProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class of Event data model, which used to display event information.
 */
public class EventInfo implements IBaseEvent, Parcelable {

    private static final String LOG_TAG = "EventInfo";

    /**
     * used when un-parcel our Parcelable Object
     */
    public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo(in);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };

    /**
     * Fields marked with JSONProperty are mapped by the serializer to the JSON key of the same
     * name, unless the annotation names another key.
     */
    @JSONProperty
    private long id;

    @JSONProperty
    private String title;

    /**
     * Boxed Long ids such as this one may be null, which is why the parcel code writes them with
     * writeValue rather than writeLong.
     */
    @JSONProperty
    private Long architectureId;

    @JSONProperty
    private String architectureName;

    /**
     * List fields may be null after a JSON or parcel read; only files gets an empty-list fallback
     * in its getter.
     */
    @JSONProperty
    private ArrayList<Category> categories;

    @JSONProperty
    private String city;

    @JSONProperty
    private Long ownerCompanyId;

    @JSONProperty
    private String ownerCompanyName;

    /**
     * Start time, exposed as getStartDate and parcelled as epoch milliseconds with -1 meaning
     * null.
     */
    @JSONProperty
    private Date dateTime;

    @JSONProperty
    private Date endDateTime;

    @JSONProperty
    private Long deliveryTypeId;

    @JSONProperty
    private String deliveryTypeName;

    @JSONProperty
    private String verticalMarketName;

    @JSONProperty
    private String duration;

    @JSONProperty
    private String ownerRegionName;

    @JSONProperty
    private String state;

    @JSONProperty
    private String timeZone;

    /**
     * Starts as DEFAULT in the no-argument constructor, as do eventSource and registrationMethod;
     * writeToParcel calls ordinal() on all three with no null check, so they must be non-null
     * before parcelling.
     */
    @JSONProperty
    private EventType eventType;

    @JSONProperty
    private EventSource eventSource;

    @JSONProperty
    private FileInfo coverImageFile;

    @JSONProperty
    private ArrayList<FileInfo> videoFiles;

    @JSONProperty
    private boolean canUpdateVideoFile;

    @JSONProperty
    private boolean isRegistered;

    @JSONProperty
    private RegistrationMethod registrationMethod;

    @JSONProperty
    private FileInfo distributorLogo;

    /**
     * abstract is a Java keyword, so the JSON key is named explicitly and stored under a different
     * field name.
     */
    @JSONProperty("abstract")
    private String abstractInfo;

    @JSONProperty
    private String address;

    @JSONProperty
    private String audience;

    @JSONProperty
    private String contactEmail;

    @JSONProperty
    private String contactExt;

    @JSONProperty
    private String contactName;

    @JSONProperty
    private String contactPhone;

    @JSONProperty
    private String contactPhoneCountryCode;

    @JSONProperty
    private String more;

    @JSONProperty
    private String preRequisite;

    @JSONProperty
    private String registrationURL;

    @JSONProperty
    private String webExURL;

    @JSONProperty
    private String jabberURL;

    @JSONProperty
    private String country;

    /**
     * Read through getFiles, which replaces null with an empty list.
     */
    @JSONProperty
    private ArrayList<FileInfo> files;

    @JSONProperty
    private String twitterHandle;

    @JSONProperty
    private String weiboHandle;

    @JSONProperty
    private Long verticalMarketId;

    @JSONProperty
    private ArrayList<Community> communities;

    @JSONProperty
    private Long ownerCountryId;

    @JSONProperty
    private Long ownerRegionId;

    @JSONProperty
    private Long ownerSubRegionId;

    @JSONProperty
    private FileInfo backgroundImage;

    @JSONProperty
    private String fullShareSocialMediaUrl;

    @JSONProperty
    private String shareDetailUrl;

    @JSONProperty
    private PromotionPeriod promotionPeriod;

    /**
     * Parsed with an explicit pattern of date, a literal T and time to the second, with no zone
     * field in the pattern; the other dates use the serializer's default handling.
     */
    @JSONProperty(dateFormat = "yyyy-MM-dd'T'HH:mm:ss")
    private Date expiryDate;

    @JSONProperty
    private String targetRegionNames;

    /**
     * Has no JSONProperty, so it is not read from JSON; it is set through setEventGroup and
     * survives parcelling as an ordinal, with -1 for null.
     */
    private EventGroup eventGroup;

    /**
     * Sets the enum fields to their DEFAULT constants and both flags to false, so a freshly built
     * instance can be parcelled without reaching a null ordinal.
     */
    public EventInfo() {
        this.eventType = EventType.DEFAULT;
        this.eventSource = EventSource.DEFAULT;
        this.canUpdateVideoFile = false;
        this.isRegistered = false;
        this.registrationMethod = RegistrationMethod.DEFAULT;
    }

    /**
     * Must mirror writeToParcel step for step. Each read consumes exactly what the matching write
     * produced, so adding, removing or reordering a field on one side without the other shifts
     * every later read and yields wrong values or a failed read.
     */
    protected EventInfo(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        // readValue gives back null when null was written, so a missing boxed id stays missing.
        this.architectureId = (Long)in.readValue(Long.class.getClassLoader());
        this.architectureName = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a null list
        // stays null rather than becoming empty.
        this.categories = in.createTypedArrayList(Category.CREATOR);
        this.city = in.readString();
        this.ownerCompanyId = (Long)in.readValue(Long.class.getClassLoader());
        this.ownerCompanyName = in.readString();
        long tmpDateTime = in.readLong();
        // -1 marks a null date; a Date set to exactly -1 ms from the epoch also comes back as
        // null.
        this.dateTime = (tmpDateTime == -1 ? null : new Date(tmpDateTime));
        long tmpEndDateTime = in.readLong();
        this.endDateTime = (tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime));
        this.deliveryTypeId = (Long)in.readValue(Long.class.getClassLoader());
        this.deliveryTypeName = in.readString();
        this.verticalMarketName = in.readString();
        this.duration = in.readString();
        this.ownerRegionName = in.readString();
        this.state = in.readString();
        this.timeZone = in.readString();
        int tmpEventType = in.readInt();
        // The integer indexes values(), so it only round-trips while the enum's constant order
        // stays the same. For example, a written 2 always reads back as whatever constant is
        // third. A -1 maps to DEFAULT here.
        this.eventType = (tmpEventType == -1 ? EventType.DEFAULT : EventType.values()[tmpEventType]);
        int tmpEventSource = in.readInt();
        this.eventSource = (tmpEventSource == -1 ? EventSource.DEFAULT : EventSource.values()[tmpEventSource]);
        this.coverImageFile = in.readParcelable(FileInfo.class.getClassLoader());
        this.videoFiles = in.createTypedArrayList(FileInfo.CREATOR);
        // Booleans travel as one byte, 1 for true and 0 for false.
        this.canUpdateVideoFile = in.readByte() != 0;
        this.isRegistered = in.readByte() != 0;
        int tmpRegistrationMethod = in.readInt();
        this.registrationMethod = (tmpRegistrationMethod == -1 ? RegistrationMethod.DEFAULT : RegistrationMethod.values()[tmpRegistrationMethod]);
        this.distributorLogo = in.readParcelable(FileInfo.class.getClassLoader());
        this.abstractInfo = in.readString();
        this.address = in.readString();
        this.audience = in.readString();
        this.contactEmail = in.readString();
        this.contactExt = in.readString();
        this.contactName = in.readString();
        this.contactPhone = in.readString();
        this.contactPhoneCountryCode = in.readString();
        this.more = in.readString();
        this.preRequisite = in.readString();
        this.registrationURL = in.readString();
        this.webExURL = in.readString();
        this.jabberURL = in.readString();
        this.country = in.readString();
        this.files = in.createTypedArrayList(FileInfo.CREATOR);
        this.twitterHandle = in.readString();
        this.weiboHandle = in.readString();
        this.verticalMarketId = (Long)in.readValue(Long.class.getClassLoader());
        this.communities = in.createTypedArrayList(Community.CREATOR);
        this.ownerCountryId = (Long)in.readValue(Long.class.getClassLoader());
        this.ownerRegionId = (Long)in.readValue(Long.class.getClassLoader());
        this.ownerSubRegionId = (Long)in.readValue(Long.class.getClassLoader());
        this.backgroundImage = in.readParcelable(FileInfo.class.getClassLoader());
        this.fullShareSocialMediaUrl = in.readString();
        this.shareDetailUrl = in.readString();
        int tmpPromotionPeriod = in.readInt();
        // Unlike eventType, a -1 here restores null rather than a default constant.
        this.promotionPeriod = tmpPromotionPeriod == -1 ? null : PromotionPeriod.values()[tmpPromotionPeriod];
        long tmpExpiryDateTime = in.readLong();
        this.expiryDate = (tmpExpiryDateTime == -1 ? null : new Date(tmpExpiryDateTime));
        this.targetRegionNames = in.readString();
        int tmpEventGroup = in.readInt();
        // Last field read; it pairs with the last write in writeToParcel.
        this.eventGroup = (tmpEventGroup == -1 ? null : EventGroup.values()[tmpEventGroup]);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        // Changing the id changes equals, hashCode and DiffUtil identity, so an instance should
        // not be re-keyed while it sits in a hashed collection.
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getArchitectureId() {
        return architectureId;
    }

    public void setArchitectureId(Long architectureId) {
        this.architectureId = architectureId;
    }

    public String getArchitectureName() {
        return architectureName;
    }

    public void setArchitectureName(String architectureName) {
        this.architectureName = architectureName;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getOwnerCompanyId() {
        return ownerCompanyId;
    }

    public void setOwnerCompanyId(Long ownerCompanyId) {
        this.ownerCompanyId = ownerCompanyId;
    }

    public String getOwnerCompanyName() {
        return ownerCompanyName;
    }

    public void setOwnerCompanyName(String ownerCompanyName) {
        this.ownerCompanyName = ownerCompanyName;
    }

    /**
     * Serves the calendar interface from the dateTime field, which setStartDate also writes.
     */
    @Override
    public Date getStartDate() {
        return dateTime;
    }

    public void setStartDate(Date dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public Date getEndDate() {
        return endDateTime;
    }

    public void setEndDate(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Long getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public void setDeliveryTypeId(Long deliveryTypeId) {
        this.deliveryTypeId = deliveryTypeId;
    }

    public String getDeliveryTypeName() {
        return deliveryTypeName;
    }

    public void setDeliveryTypeName(String deliveryTypeName) {
        this.deliveryTypeName = deliveryTypeName;
    }

    public String getVerticalMarketName() {
        return verticalMarketName;
    }

    public void setVerticalMarketName(String verticalMarketName) {
        this.verticalMarketName = verticalMarketName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getOwnerRegionName() {
        return ownerRegionName;
    }

    public void setOwnerRegionName(String ownerRegionName) {
        this.ownerRegionName = ownerRegionName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public EventSource getEventSource() {
        return eventSource;
    }

    public void setEventSource(EventSource eventSource) {
        this.eventSource = eventSource;
    }

    public FileInfo getCoverImageFile() {
        return coverImageFile;
    }

    public void setCoverImageFile(FileInfo coverImageFile) {
        this.coverImageFile = coverImageFile;
    }

    public ArrayList<FileInfo> getVideoFiles() {
        return videoFiles;
    }

    public void setVideoFiles(ArrayList<FileInfo> videoFiles) {
        this.videoFiles = videoFiles;
    }

    public boolean isCanUpdateVideoFile() {
        return canUpdateVideoFile;
    }

    public void setCanUpdateVideoFile(boolean canUpdateVideoFile) {
        this.canUpdateVideoFile = canUpdateVideoFile;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public RegistrationMethod getRegistrationMethod() {
        return registrationMethod;
    }

    public void setRegistrationMethod(RegistrationMethod registrationMethod) {
        this.registrationMethod = registrationMethod;
    }

    public FileInfo getDistributorLogo() {
        return distributorLogo;
    }

    public void setDistributorLogo(FileInfo distributorLogo) {
        this.distributorLogo = distributorLogo;
    }

    public String getAbstractInfo() {
        return abstractInfo;
    }

    public void setAbstractInfo(String abstractInfo) {
        this.abstractInfo = abstractInfo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactExt() {
        return contactExt;
    }

    public void setContactExt(String contactExt) {
        this.contactExt = contactExt;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactPhoneCountryCode() {
        return contactPhoneCountryCode;
    }

    public void setContactPhoneCountryCode(String contactPhoneCountryCode) {
        this.contactPhoneCountryCode = contactPhoneCountryCode;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getPreRequisite() {
        return preRequisite;
    }

    public void setPreRequisite(String preRequisite) {
        this.preRequisite = preRequisite;
    }

    public String getRegistrationURL() {
        return registrationURL;
    }

    public void setRegistrationURL(String registrationURL) {
        this.registrationURL = registrationURL;
    }

    public String getWebExURL() {
        return webExURL;
    }

    public void setWebExURL(String webExURL) {
        this.webExURL = webExURL;
    }

    public String getJabberURL() {
        return jabberURL;
    }

    public void setJabberURL(String jabberURL) {
        this.jabberURL = jabberURL;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public ArrayList<FileInfo> getFiles() {
        // Creates and stores an empty list on first access when none was set or parsed. Callers
        // then get a non-null list they can add to, and later reads see the same instance.
        if (files == null) {
            files = new ArrayList<>();
        }
        return files;
    }

    public void setFiles(ArrayList<FileInfo> files) {
        this.files = files;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getWeiboHandle() {
        return weiboHandle;
    }

    public void setWeiboHandle(String weiboHandle) {
        this.weiboHandle = weiboHandle;
    }

    public Long getVerticalMarketId() {
        return verticalMarketId;
    }

    public void setVerticalMarketId(Long verticalMarketId) {
        this.verticalMarketId = verticalMarketId;
    }

    public ArrayList<Community> getCommunities() {
        return communities;
    }

    public void setCommunities(ArrayList<Community> communities) {
        this.communities = communities;
    }

    public Long getOwnerCountryId() {
        return ownerCountryId;
    }

    public void setOwnerCountryId(Long ownerCountryId) {
        this.ownerCountryId = ownerCountryId;
    }

    public Long getOwnerRegionId() {
        return ownerRegionId;
    }

    public void setOwnerRegionId(Long ownerRegionId) {
        this.ownerRegionId = ownerRegionId;
    }

    public Long getOwnerSubRegionId() {
        return ownerSubRegionId;
    }

    public void setOwnerSubRegionId(Long ownerSubRegionId) {
        this.ownerSubRegionId = ownerSubRegionId;
    }

    public FileInfo getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(FileInfo backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getFullShareSocialMediaUrl() {
        return fullShareSocialMediaUrl;
    }

    public void setFullShareSocialMediaUrl(String fullShareSocialMediaUrl) {
        this.fullShareSocialMediaUrl = fullShareSocialMediaUrl;
    }

    public String getShareDetailUrl() {
        return shareDetailUrl;
    }

    public void setShareDetailUrl(String shareDetailUrl) {
        this.shareDetailUrl = shareDetailUrl;
    }

    public PromotionPeriod getPromotionPeriod() {
        return promotionPeriod;
    }

    public void setPromotionPeriod(PromotionPeriod promotionPeriod) {
        this.promotionPeriod = promotionPeriod;
    }

    public String getTargetRegionNames() {
        return targetRegionNames;
    }

    public void setTargetRegionNames(String targetRegionNames) {
        this.targetRegionNames = targetRegionNames;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public EventGroup getEventGroup() {
        return eventGroup;
    }

    public void setEventGroup(EventGroup eventGroup) {
        this.eventGroup = eventGroup;
    }

    public String getDisplayContactPhone() {
        // Formatting of the phone number with its country code is left to CommonUtil; both parts
        // are passed as stored, nulls included.
        return CommonUtil.getDisplayContactPhone(getContactPhone(), getContactPhoneCountryCode());
    }

    public boolean isCommunityEvent() {
        // The constant is the receiver, so a null eventType gives false instead of throwing.
        return EventType.CommunityEvent.equals(eventType);
    }

    public boolean isBroadcastEvent() {
        // Same null-tolerant check as isCommunityEvent, for the broadcast type.
        return EventType.BroadcastEvent.equals(eventType);
    }

    public String getVideoCoverImagePath() {
        // Null when there is no cover image; otherwise the cover file's remote virtual URL.
        return coverImageFile == null ? null : coverImageFile.getRemoteVirtualFileUrl();
    }

    /**
     * Get the architecture icon
     */
    public FileInfo getArchitectureIcon() {
        // Resolves the icon from the shared FilterSetting singleton by id, not from
        // architectureName. Returns null when the id is missing or the singleton holds no matching
        // architecture.
        if (architectureId != null) {
            Architecture architecture = FilterSetting.getInstance().getArchitecture(architectureId);
            if (architecture != null) {
                return architecture.getIcon();
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two events are equal when their ids match, whatever their other fields. For any other
        // type, including null, it falls back to Object identity, which then returns false.
        if (obj instanceof EventInfo) {
            return this.id == ((EventInfo) obj).id;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 bits, the same value Long.hashCode
        // gives, so equal ids give equal hashes as equals requires. For example, id 0x100000002
        // gives 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // For example, id 42, title Demo and no end date give "(42) Demo (<start date> - *)", with
        // * standing for any null date and a null title printed as null.
        return String.format("(%s) %s (%s - %s)", id, title, dateTime == null ? "*" : dateTime.toString(), endDateTime == null ? "*" : endDateTime.toString());
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that the Parcel constructor reads back, so
        // the two must stay aligned.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        // writeValue tags the value's type, so a null id is written and read back as null.
        dest.writeValue(this.architectureId);
        dest.writeString(this.architectureName);
        dest.writeTypedList(this.categories);
        dest.writeString(this.city);
        dest.writeValue(this.ownerCompanyId);
        dest.writeString(this.ownerCompanyName);
        // Nullable dates become epoch milliseconds, with -1 standing for null.
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
        dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
        dest.writeValue(this.deliveryTypeId);
        dest.writeString(this.deliveryTypeName);
        dest.writeString(this.verticalMarketName);
        dest.writeString(this.duration);
        dest.writeString(this.ownerRegionName);
        dest.writeString(this.state);
        dest.writeString(this.timeZone);
        // ordinal() on a null enum throws, so eventType, eventSource and registrationMethod must
        // be non-null here; the stored ordinal also ties the parcel to the enum's constant order.
        dest.writeInt(this.eventType.ordinal());
        dest.writeInt(this.eventSource.ordinal());
        // writeParcelable records the object's class before its contents and accepts null, which
        // readParcelable turns back into null.
        dest.writeParcelable(this.coverImageFile, flags);
        dest.writeTypedList(this.videoFiles);
        // Booleans are written as single bytes to match the readByte() != 0 checks.
        dest.writeByte(this.canUpdateVideoFile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRegistered ? (byte) 1 : (byte) 0);
        dest.writeInt(this.registrationMethod.ordinal());
        dest.writeParcelable(this.distributorLogo, flags);
        dest.writeString(this.abstractInfo);
        dest.writeString(this.address);
        dest.writeString(this.audience);
        dest.writeString(this.contactEmail);
        dest.writeString(this.contactExt);
        dest.writeString(this.contactName);
        dest.writeString(this.contactPhone);
        dest.writeString(this.contactPhoneCountryCode);
        dest.writeString(this.more);
        dest.writeString(this.preRequisite);
        dest.writeString(this.registrationURL);
        dest.writeString(this.webExURL);
        dest.writeString(this.jabberURL);
        dest.writeString(this.country);
        // A null files list is written as null here, because the field is read directly rather
        // than through getFiles.
        dest.writeTypedList(this.files);
        dest.writeString(this.twitterHandle);
        dest.writeString(this.weiboHandle);
        dest.writeValue(this.verticalMarketId);
        dest.writeTypedList(this.communities);
        dest.writeValue(this.ownerCountryId);
        dest.writeValue(this.ownerRegionId);
        dest.writeValue(this.ownerSubRegionId);
        dest.writeParcelable(this.backgroundImage, flags);
        dest.writeString(this.fullShareSocialMediaUrl);
        dest.writeString(this.shareDetailUrl);
        // promotionPeriod, expiryDate and eventGroup may be null and use -1 as their null marker,
        // matching the reader.
        dest.writeInt(this.promotionPeriod == null ? -1 : this.promotionPeriod.ordinal());
        dest.writeLong(this.expiryDate == null ? -1 : this.expiryDate.getTime());
        dest.writeString(this.targetRegionNames);
        // Last field written; the reader must end with the same field.
        dest.writeInt(this.eventGroup == null ? -1 : this.eventGroup.ordinal());
    }

    /**
     * DiffUtil callback for lists of events. Events with the same id count as the same item,
     * and contents are compared by the fields a promotion row shows.
     */
    public static class EventDiffCallback extends DiffUtil.ItemCallback<EventInfo> {

        @Override
        public boolean areItemsTheSame(@NonNull EventInfo oldItem, @NonNull EventInfo newItem) {
            // An id match alone decides item identity, the same rule equals uses.
            return oldItem.getId() == newItem.getId();
        }

        /**
         * Compares title, target region names and promotion period.
         */
        @Override
        public boolean areContentsTheSame(@NonNull EventInfo oldItem, @NonNull EventInfo newItem) {
            // TextUtils.equals treats two null strings as equal, and the enum is compared by
            // reference, so two null periods also match. A change to any other field, such as the
            // dates, does not make DiffUtil rebind the row.
            return TextUtils.equals(oldItem.getTitle(), newItem.getTitle())
                    && TextUtils.equals(oldItem.getTargetRegionNames(), newItem.getTargetRegionNames())
                    && oldItem.getPromotionPeriod() == newItem.getPromotionPeriod();
        }
    }

}
