/*
 * Parcelable city record that both Gson and Parcel fill. The two Parcel paths, the reading
 * constructor and writeToParcel, must keep the same field order.
 */
package com.calrelia.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One city row of CITY_BEAN (see CityBeanDao); d is the name, g the province (adm1), i and j the
 * latitude and longitude. Gson reads and writes the long column names.
 */
public class CityBean implements Parcelable {
    public Long id;
    public String nameEn;
    @SerializedName("name")
    public String d;
    public String countryEn;
    public String country;
    @SerializedName("adm1")
    public String g;
    public String adm2;
    @SerializedName("lat")
    public double i;
    @SerializedName("lon")
    public double j;

    public CityBean(Long id, String nameEn, String name, String countryEn, String country, String adm1,
            String adm2, double lat, double lon) {
        this.id = id;
        this.nameEn = nameEn;
        this.d = name;
        this.countryEn = countryEn;
        this.country = country;
        this.g = adm1;
        this.adm2 = adm2;
        this.i = lat;
        this.j = lon;
    }

    public CityBean() {
    }

    /**
     * Java evaluates arguments left to right, so this reads in writeToParcel's order: a flag byte,
     * then the id only when the flag is not 0, then six strings, latitude and longitude.
     */
    public CityBean(Parcel in) {
        this(in.readByte() == 0 ? null : in.readLong(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readDouble(), in.readDouble());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte stands in for a null id. An id of 7 writes 1 and then 7; a null id writes
        // only 0, and the reader then skips readLong.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(nameEn);
        dest.writeString(d);
        dest.writeString(countryEn);
        dest.writeString(country);
        dest.writeString(g);
        dest.writeString(adm2);
        dest.writeDouble(i);
        dest.writeDouble(j);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel needs this static CREATOR to rebuild CityBean objects and arrays of them.
     */
    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel source) {
            return new CityBean(source);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };
}
