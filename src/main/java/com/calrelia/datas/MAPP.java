/*
 * Holds one app's id, display name, package name and icon, and can be passed between Android
 * components as a Parcel. equals and hashCode both go by package name alone, so two objects with
 * the same package count as the same app. writeToParcel and the Parcel constructor must handle
 * fields in the same order: an id-presence byte, the id if present, the name, then the package
 * name.
 */
package com.calrelia.datas;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.models.AppEntry;

public class MAPP implements Parcelable {

    /**
     * May be null; writeToParcel records whether it is present so the Parcel constructor can
     * restore a null instead of reading a long that was never written.
     */
    public Long id;

    public String appName;
    public String packageName;

    /**
     * Not written to the Parcel, so an object rebuilt by CREATOR has a null icon even if the
     * sender had one.
     */
    public Drawable appIcon;

    /**
     * Apps match when their package names are equal, also against an {@link AppEntry}.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null) {
            if (other instanceof MAPP) {
                String otherPackageName = ((MAPP) other).packageName;
                if (!TextUtils.isEmpty(otherPackageName) && !TextUtils.isEmpty(this.packageName) && this.packageName.equals(otherPackageName)) {
                    return true;
                }
            } else if (other instanceof AppEntry) {
                String otherPackageName = ((AppEntry) other).packageName;
                if (!TextUtils.isEmpty(otherPackageName) && !TextUtils.isEmpty(this.packageName) && this.packageName.equals(otherPackageName)) {
                    return true;
                }
            }
        }
        // Reached when the package names are empty or differ, or the other object is neither type;
        // falls back to identity, so an object still equals itself even with an empty package
        // name.
        return super.equals(other);
    }

    /**
     * From the package name alone, as equals matches on it (also against an AppEntry).
     */
    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        return "MAPP{" +
                "id=" + id +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appIcon=" + appIcon +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Marker byte 0x00 means null and is followed by nothing; 0x01 is followed by the long.
        if (id == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeLong(this.id);
        }
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
    }

    /**
     * Reads exactly what writeToParcel wrote, in the same order; adding a field to one without the
     * other shifts every later read.
     */
    public MAPP(Parcel in) {
        if (in.readByte() == 0x00) {
            id = null;
        } else {
            id = in.readLong();
        }
        this.appName = in.readString();
        this.packageName = in.readString();
    }

    public static final Creator<MAPP> CREATOR = new Creator<MAPP>() {
        @Override
        public MAPP createFromParcel(Parcel source) {
            return new MAPP(source);
        }

        @Override
        public MAPP[] newArray(int size) {
            return new MAPP[size];
        }
    };

    public MAPP(Long id, String appName,
            String packageName) {
        this.id = id;
        this.appName = appName;
        this.packageName = packageName;
    }

    public MAPP() {
    }
}
