/*
 * A Room entity that is also a Parcelable, so that one object can be both stored and passed
 * between screens. Room builds it through the three-argument constructor whose parameter names
 * match its fields, and sets tag and summary directly. The parcel carries all five fields in a
 * fixed order that both sides have to share.
 */
package cn.welsania.puppycam.database;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved feeder: its name, P2P id and password; tag and summary are stored in the info and
 * config columns.
 */
@Entity(tableName = "puppycam_device")
public final class PuppycamDevice implements Parcelable {

    @ColumnInfo(name = "info")
    public String tag;

    @ColumnInfo(name = "config")
    public String summary;

    public String title;

    @PrimaryKey
    @NonNull
    public String deviceId;

    public String password;

    public PuppycamDevice(String title, @NonNull String deviceId, String password) {
        this.title = title;
        this.deviceId = deviceId;
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is title, deviceId, password, tag, summary; createFromParcel reads in
        // exactly this order.
        out.writeString(title);
        out.writeString(deviceId);
        out.writeString(password);
        out.writeString(tag);
        out.writeString(summary);
    }

    public static final Creator<PuppycamDevice> CREATOR = new Creator<PuppycamDevice>() {
        @Override
        public PuppycamDevice createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads take title, deviceId and
            // password in that order.
            PuppycamDevice device = new PuppycamDevice(in.readString(), in.readString(), in.readString());
            device.tag = in.readString();
            device.summary = in.readString();
            return device;
        }

        @Override
        public PuppycamDevice[] newArray(int size) {
            return new PuppycamDevice[size];
        }
    };
}
