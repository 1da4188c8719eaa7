/*
 * Holds a device's model, vendor, version string and two integer counters, and builds them either
 * from a Parcel or from a fixed 60-byte binary record. The Parcel constructor reads the five
 * fields in the same order writeToParcel writes them, so adding or reordering a field means
 * changing both. The binary parser `of` returns null for any other length.
 */
package cn.welsania.tklive.p2p.bean

import android.os.Parcel
import android.os.Parcelable
import h.util.bytes.ByteUtils

data class DeviceInfo(
    var model: String,
    var vendor: String,
    var version: String,
    var total: Int = 0,
    var free: Int = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!, parcel.readInt(), parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(model)
        parcel.writeString(vendor)
        parcel.writeString(version)
        parcel.writeInt(total)
        parcel.writeInt(free)
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads model from bytes 0..15 and vendor from 16..31 as C strings, version from 32..35,
         * and total and free as little-endian ints at offsets 40 and 44; bytes 36..39 and 48..59
         * are never read.
         */
        fun of(data: ByteArray): DeviceInfo? {
            if (data.size == 60) {
                val buffer = ByteArray(16);
                System.arraycopy(data, 0, buffer, 0, 16);
                val model = ByteUtils.bytesToCString(buffer);
                // Reusing the buffer is fine because each copy overwrites all 16 bytes.
                System.arraycopy(data, 16, buffer, 0, 16)
                val vendor = ByteUtils.bytesToCString(buffer);
                // version bytes are stored in reverse order
                val version = "${data[35]}.${data[34]}.${data[33]}.${data[32]}";
                val total = ByteUtils.readIntLE(data, 40)
                val free = ByteUtils.readIntLE(data, 44)
                return DeviceInfo(model, vendor, version, total, free);
            } else {
                return null;
            }
        }
    }

}
