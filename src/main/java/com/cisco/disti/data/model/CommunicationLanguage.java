/*
 * Communication language property whose id is a string, with a display name and an English display
 * name. It is read from JSON or from a Parcel, and its label is the display name.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationLanguage extends BasePropertyInfo<String> {
    private String displayName;

    private String displayNameEN;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getDisplayNameEN() {
        return displayNameEN;
    }

    public void setDisplayNameEN(String displayNameEN) {
        this.displayNameEN = displayNameEN;
    }

    public CommunicationLanguage() {

    }

    /**
     * All three keys are required, and json.getString throws JSONException when one is missing.
     */
    public CommunicationLanguage(JSONObject json) throws JSONException {
        setId(json.getString("id"));
        setDisplayName(json.getString("displayName"));
        setDisplayNameEN(json.getString("displayNameEN"));
    }

    @Override
    public String getPropertyLabel() {
        return getDisplayName();
    }

    @Override
    public String getNoneValue() {
        // Returning null makes BasePropertyInfo.getNone(CommunicationLanguage.class) yield null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, displayName and displayNameEN in that order. The Parcel constructor reads
        // them back in the same order, so both must change together.
        dest.writeString(getId());
        dest.writeString(this.displayName);
        dest.writeString(this.displayNameEN);
    }

    protected CommunicationLanguage(Parcel in) {
        setId(in.readString());
        this.displayName = in.readString();
        this.displayNameEN = in.readString();
    }

    public static final Parcelable.Creator<CommunicationLanguage> CREATOR = new Parcelable.Creator<CommunicationLanguage>() {
        @Override
        public CommunicationLanguage createFromParcel(Parcel source) {
            return new CommunicationLanguage(source);
        }

        @Override
        public CommunicationLanguage[] newArray(int size) {
            return new CommunicationLanguage[size];
        }
    };
}
