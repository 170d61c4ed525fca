/*
 * Holds one regional profile, filled from JSON through its @JSONProperty fields, and lets it pass
 * between Android components as a Parcelable. writeToParcel writes every field in a fixed
 * sequence. The private Parcel constructor, reached through CREATOR, reads the fields back in
 * exactly that sequence, so the two must always change together. The getters and setters read and
 * replace fields directly, with no checks and no copies.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarerio.android.serialize.annotation.JSONProperty;
import com.drarerio.android.serialize.annotation.JSONVariableType;

import java.util.ArrayList;

public class RegionalProfile implements Parcelable {

    @JSONProperty private long id;
    @JSONProperty private ArrayList<AttachmentInfo> attachments;
    @JSONProperty private ArrayList<RegionalCapabilityInfo> capabilities;
    @JSONProperty private String countryName;
    @JSONProperty private String description;
    @JSONProperty private String damEmail;
    @JSONProperty private String damName;
    @JSONProperty private String facebook;
    @JSONProperty private String link;
    @JSONProperty private String linkedIn;
    @JSONProperty private ArrayList<LocationInfo> locations;
    /**
     * Only logo declares its JSON variable type as Object, because it maps to a single nested
     * LogoInfo rather than a string, a number or a list.
     */
    @JSONProperty(type = JSONVariableType.Object) private LogoInfo logo;
    @JSONProperty private String marketplaceDescription;
    @JSONProperty private String marketplaceURL;
    /**
     * name starts as an empty string only for instances built with the no-argument constructor;
     * unparceling replaces it with whatever readString returns, which is null if null was written.
     */
    @JSONProperty private String name = "";
    @JSONProperty private String twitter;
    @JSONProperty private String website;
    @JSONProperty private String youtube;
    @JSONProperty("locationCountryIds") private ArrayList<Long> locationCountryIds;

    /**
     * Every field except name keeps its Java default, 0 or null, until it is set.
     */
    public RegionalProfile() {}

    /**
     * Reads fields in the same sequence writeToParcel wrote them; reading any field out of turn
     * would shift every later value into the wrong field.
     */
    private RegionalProfile(Parcel source) {
        id = source.readLong();
        
        // attachments was written with the untyped writeList, so it is read back into a fresh list
        // using a class loader that can resolve AttachmentInfo; after unparceling it is always a
        // non-null list.
        attachments = new ArrayList<AttachmentInfo>();
        source.readList(attachments, AttachmentInfo.class.getClassLoader());
        
        // createTypedArrayList pairs with writeTypedList and returns null when a null list was
        // written, so capabilities and locations may be null here while attachments cannot.
        capabilities = source.createTypedArrayList(RegionalCapabilityInfo.CREATOR);
        countryName = source.readString();
        description = source.readString();
        damEmail = source.readString();
        damName = source.readString();
        facebook = source.readString();
        link = source.readString();
        linkedIn = source.readString();
        locations = source.createTypedArrayList(LocationInfo.CREATOR);
        
        // Pairs with writeParcelable below, and needs the LogoInfo class loader to recreate the
        // logo.
        logo = source.readParcelable(LogoInfo.class.getClassLoader());
        marketplaceDescription = source.readString();
        marketplaceURL = source.readString();
        name = source.readString();
        twitter = source.readString();
        website = source.readString();
        youtube = source.readString();
        
        // Like attachments, the Long ids are read with readList into a list created here, so this
        // field is never null after unparceling.
        locationCountryIds = new ArrayList<Long>();
        source.readList(locationCountryIds, Long.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it also changes this profile; the
     * other list getters behave the same way.
     */
    public ArrayList<AttachmentInfo> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<AttachmentInfo> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<RegionalCapabilityInfo> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(ArrayList<RegionalCapabilityInfo> capabilities) {
        this.capabilities = capabilities;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDamEmail() {
        return damEmail;
    }

    public void setDamEmail(String damEmail) {
        this.damEmail = damEmail;
    }

    public String getDamName() {
        return damName;
    }

    public void setDamName(String damName) {
        this.damName = damName;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public ArrayList<LocationInfo> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<LocationInfo> locations) {
        this.locations = locations;
    }

    public LogoInfo getLogo() {
        return logo;
    }

    public void setLogo(LogoInfo logo) {
        this.logo = logo;
    }

    public String getMarketplaceDescription() {
        return marketplaceDescription;
    }

    public void setMarketplaceDescription(String marketplaceDescription) {
        this.marketplaceDescription = marketplaceDescription;
    }

    public String getMarketplaceURL() {
        return marketplaceURL;
    }

    public void setMarketplaceURL(String marketplaceURL) {
        this.marketplaceURL = marketplaceURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public ArrayList<Long> getLocationCountryIds() {
        return locationCountryIds;
    }

    public void setLocationCountryIds(ArrayList<Long> locationCountryIds) {
        this.locationCountryIds = locationCountryIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeList(attachments);
        dest.writeTypedList(capabilities);
        dest.writeString(countryName);
        dest.writeString(description);
        dest.writeString(damEmail);
        dest.writeString(damName);
        dest.writeString(facebook);
        dest.writeString(link);
        dest.writeString(linkedIn);
        dest.writeTypedList(locations);
        dest.writeParcelable(logo, flags);
        dest.writeString(marketplaceDescription);
        dest.writeString(marketplaceURL);
        dest.writeString(name);
        dest.writeString(twitter);
        dest.writeString(website);
        dest.writeString(youtube);
        dest.writeList(locationCountryIds);
    }
    
    /**
     * Android looks up this field by the name CREATOR to rebuild profiles, and arrays of them,
     * from a parcel.
     */
    public static final Parcelable.Creator<RegionalProfile> CREATOR = new Parcelable.Creator<RegionalProfile>() {
        @Override
        public RegionalProfile createFromParcel(Parcel source) {
            return new RegionalProfile(source);
        }

        @Override
        public RegionalProfile[] newArray(int size) {
            return new RegionalProfile[size];
        }
    };
    
}
