/*
 * Architecture property built from a JSON object or restored from a Parcel, adding an optional
 * icon FileInfo to what EventProperty holds.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarerio.android.serialize.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class of Architecture data.
 */
public class Architecture extends EventProperty {
    private FileInfo icon;

    public FileInfo getIcon() {
        return icon;
    }

    public Architecture() {

    }

    /**
     * id and name are required, so a missing key throws JSONException. icon is optional and stays
     * null when the object has none.
     */
    public Architecture(JSONObject json) throws JSONException {
        setId(json.getLong("id"));
        this.name = json.getString("name");

        final JSONObject iconInfo = json.optJSONObject("icon");
        if (iconInfo != null) {
            this.icon = JSONUtils.convertToObject(iconInfo, FileInfo.class);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first and the icon last. The Parcel constructor reads in
        // the same order, so the two must change together.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.icon, flags);
    }

    protected Architecture(Parcel in) {
        super(in);
        this.icon = in.readParcelable(FileInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<Architecture> CREATOR = new Parcelable.Creator<Architecture>() {
        @Override
        public Architecture createFromParcel(Parcel source) {
            return new Architecture(source);
        }

        @Override
        public Architecture[] newArray(int size) {
            return new Architecture[size];
        }
    };
}
