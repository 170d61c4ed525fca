/*
 * DistiMinutes entity with an id, title, time, cover image, video files and two share URLs. It is
 * filled from JSON through its @JSONProperty fields and carried in a Parcel. getCoverImageFileUrl
 * reads the cover's remote URL without the caller having to check for a null cover.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarerio.android.serialize.annotation.JSONProperty;
import com.drarerio.android.serialize.annotation.JSONVariableType;
import com.drarerio.data.IEntity;

import java.util.ArrayList;
import java.util.Date;

public class DistiMinutes implements Parcelable, IEntity {
    @JSONProperty
    private long id;
    @JSONProperty
    private String title;
    @JSONProperty
    private Date dateTime;
    @JSONProperty(type = JSONVariableType.Object)
    private FileInfo coverImageFile;
    @JSONProperty
    private ArrayList<FileInfo> videoFiles;
    @JSONProperty
    private String fullShareSocialMediaUrl;
    @JSONProperty
    private String shareDetailUrl;

    /**
     * getId and setId implement IEntity over the same id that JSON fills.
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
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

    public DistiMinutes() {

    }

    /**
     * A null cover gives null; otherwise the result is whatever FileInfo.getRemoteVirtualFileUrl
     * returns.
     */
    public String getCoverImageFileUrl() {
        if (coverImageFile == null) {
            return null;
        } else {
            return coverImageFile.getRemoteVirtualFileUrl();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back exactly, so
        // adding or moving a field needs the same change in both places.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        // The Date travels as epoch milliseconds, with -1 standing for null. For example, a null
        // dateTime writes -1 and reads back as null.
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
        dest.writeParcelable(this.coverImageFile, flags);
        // writeTypedList writes -1 for a null list and createTypedArrayList returns null for it,
        // so a null videoFiles list stays null after a round trip.
        dest.writeTypedList(this.videoFiles);
        dest.writeString(this.fullShareSocialMediaUrl);
        dest.writeString(this.shareDetailUrl);
    }

    protected DistiMinutes(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        long tmpDateTime = in.readLong();
        this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
        // readParcelable uses FileInfo's class loader so the cover comes back as a FileInfo. A
        // null cover written by writeParcelable reads back as null.
        this.coverImageFile = in.readParcelable(FileInfo.class.getClassLoader());
        this.videoFiles = in.createTypedArrayList(FileInfo.CREATOR);
        this.fullShareSocialMediaUrl = in.readString();
        this.shareDetailUrl = in.readString();
    }

    public static final Parcelable.Creator<DistiMinutes> CREATOR = new Parcelable.Creator<DistiMinutes>() {
        @Override
        public DistiMinutes createFromParcel(Parcel source) {
            return new DistiMinutes(source);
        }

        @Override
        public DistiMinutes[] newArray(int size) {
            return new DistiMinutes[size];
        }
    };
}
