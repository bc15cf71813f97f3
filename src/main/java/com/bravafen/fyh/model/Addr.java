/*
 * Holds one delivery address as plain string fields. It can be written to a Parcel and rebuilt
 * from one, so screens can pass it in an Intent.
 */
package com.bravafen.fyh.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address, passed between screens as the "addr" extra.
 */
public class Addr implements Parcelable {

    public String id;
    public String consignee;
    public String contact_mobile;
    public String region_name;
    public String address;
    public String province;
    public String city;
    public String district;

    public Addr() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding or reordering a field means changing both methods together.
     */
    protected Addr(Parcel in) {
        id = in.readString();
        consignee = in.readString();
        contact_mobile = in.readString();
        region_name = in.readString();
        address = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(consignee);
        dest.writeString(contact_mobile);
        dest.writeString(region_name);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR field to rebuild an Addr from a parcel; reading the extra
     * back as an Addr needs it.
     */
    public static final Creator<Addr> CREATOR = new Creator<Addr>() {
        @Override
        public Addr createFromParcel(Parcel in) {
            return new Addr(in);
        }

        @Override
        public Addr[] newArray(int size) {
            return new Addr[size];
        }
    };
}
