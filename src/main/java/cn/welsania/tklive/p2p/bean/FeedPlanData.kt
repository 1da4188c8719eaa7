/*
 * Models one schedule slot (group index, hour, minute, serving size, enable flag, end flag) that
 * round-trips through a Parcel and through an 8-byte wire record. The companion decodes a payload
 * whose first 4 bytes are skipped and whose remainder is a run of 8-byte records, dropping removed
 * ones. It also encodes a set-plan request as a little-endian taskIndex followed by the list
 * padded to six records, with groups renumbered by position. Equality and hashing look only at
 * hour and minute, so two slots at the same time are equal whatever their size or flags.
 */
package cn.welsania.tklive.p2p.bean

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.util.Locale

class FeedPlanData(
    var group: Byte, var hour: Byte, var minute: Byte, var servingSize: Byte,
    private var flag: Byte, private var endflag: Byte
) : Parcelable {


    constructor(parcel: Parcel) : this(
        parcel.readByte(), parcel.readByte(), parcel.readByte(),
        parcel.readByte(), parcel.readByte(), parcel.readByte()
    )


    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FeedPlanData
        if (hour != other.hour) return false
        if (minute != other.minute) return false
        return true
    }

    fun getTime(): String {
        // Zero-pads single digits with spaces around the colon, e.g. hour 7, minute 5 gives "07 :
        // 05".
        return  "${if(hour>9) hour else "0$hour"} : ${if(minute>9)minute else "0$minute" }";
    }

    override fun hashCode(): Int {
        var result = hour.toInt()
        result = 31 * result + minute
        return result
    }

    val isEnable: Boolean
        get() {
            return flag == ENABLE_ON

        }

    fun setEnable(enabled:Boolean){
        this.flag = if (enabled) ENABLE_ON else ENABLE_OFF;
    }

    fun setEndFlag(endFlag:Boolean){
        this.endflag = if(endFlag) 1 else 0;
    }

    fun setRemoveFlag(){
        this.flag = ENABLE_REMOVE;
    }

    /**
     * A zero serving size counts as removed even when the flag is on, so dataToList drops such
     * slots.
     */
    val isRemove
        get() = (flag == ENABLE_REMOVE || servingSize.toInt() == 0);

    /**
     * Bytes 6 and 7 stay zero; newInstance(ByteArray) reads only bytes 0..5 back.
     */
    fun toByteArray(): ByteArray {
        val a = ByteArray(8);
        a[0] = group;
        a[1] = hour;
        a[2] = minute;
        a[3] = this.servingSize;
        a[4] = this.flag;
        a[5] = this.endflag;
        return a;
    }

    override fun toString(): String {
        return "FeedPlanData(group=$group, hour=$hour, minute=$minute, " +
                "servingSize=$servingSize, flag=$flag, endflag=$endflag)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(group)
        parcel.writeByte(hour)
        parcel.writeByte(minute)
        parcel.writeByte(servingSize)
        parcel.writeByte(flag)
        parcel.writeByte(endflag)
    }

    companion object CREATOR : Parcelable.Creator<FeedPlanData> {

        const val TAG = "FeedPlanData"

        const val MAX_GROUP_NUM: Int = 6;
        const val MAX_GROUP_LENGTH: Int = 8;

        const val ENABLE_OFF: Byte = 0;
        const val ENABLE_ON: Byte = 1;
        const val ENABLE_REMOVE: Byte = 2;

        override fun createFromParcel(parcel: Parcel): FeedPlanData {
            return FeedPlanData(parcel)
        }

        override fun newArray(size: Int): Array<FeedPlanData?> {
            return arrayOfNulls(size)
        }

        /**
         * listToData pads and renumbers the caller's list in place. The request is sized records +
         * 8 but only 4 + records bytes are copied, so the last 4 stay zero; six plans give 48
         * record bytes in a 56-byte request. taskIndex 258 is written as 0x02, 0x01, 0x00, 0x00.
         */
        fun getRequestSetPlan(taskIndex: Int, plans: MutableList<FeedPlanData>): ByteArray {
            val records = listToData(plans);
            val request = ByteArray(records.size + 4 * 2);
            System.arraycopy(
                byteArrayOf(
                    taskIndex.toByte(), (taskIndex shr 8).toByte(),
                    (taskIndex shr 16).toByte(), (taskIndex shr 24).toByte()
                ), 0, request, 0, 4
            )
            System.arraycopy(records, 0, request, 4, records.size)
            return request;
        }

        /**
         * An all-zero record marked for removal, used as padding by listToData.
         */
        fun newInstance(): FeedPlanData {
            val data = newInstance(ByteArray(8))
            data.setRemoveFlag();
            return data;
        }

        fun newInstance(data: ByteArray): FeedPlanData {
            // Shorter input throws; longer input is accepted and bytes past index 5 are ignored.
            if (data.size < 8) {
                throw RuntimeException("param data.size = ${data.size} is error.");
            }
            return FeedPlanData(data[0], data[1], data[2], data[3], data[4], data[5]);
        }

        fun dataToList(data: ByteArray): List<FeedPlanData>? {
            // A 52-byte payload gives (52 - 4) / 8 = 6 records; leftover bytes that do not fill a
            // record are ignored, and anything under 12 bytes yields null.
            val count = (data.size - 4) / 8;
            val list: MutableList<FeedPlanData>;
            if (count < 1) {
                return null;
            } else {
                list = ArrayList<FeedPlanData>();
            }
            Log.d(TAG, "len = ${data.size} count=${count}");
            for (i in 0 until count) {
                val record = ByteArray(8);
                System.arraycopy(data, 4 + i * 8, record, 0, 8);
                val feedPlanData = newInstance(record);
                Log.d(
                    TAG, "$i "
                            + "${record.joinToString("") { "0x${Integer.toString(it.toInt() and 0xFF, 16).uppercase(Locale.ROOT)}," }}"
                )
                Log.i(TAG, "$i $feedPlanData")
                // The result may be an empty list rather than null when every record is removed.
                if (!feedPlanData.isRemove) {
                    list.add(feedPlanData)
                }
            }
            return list;
        }

        /**
         * Pads to MAX_GROUP_NUM with removed slots; a longer list is kept whole, not truncated.
         */
        private fun listToData(list: MutableList<FeedPlanData>): ByteArray {
            if (list.size < MAX_GROUP_NUM) {
                for (i in 0 until MAX_GROUP_NUM - list.size) {
                    list.add(newInstance());
                }
            }
            val data = ByteArray(list.size * 8);
            list.forEachIndexed { index, feedPlanData ->
                feedPlanData.group = index.toByte();
                // Only index 5, the sixth slot, gets the end flag, regardless of the list's actual
                // length.
                feedPlanData.setEndFlag(index == 5)
                System.arraycopy(feedPlanData.toByteArray(), 0, data, index * 8, 8)
            }

            return data;
        }
    }
}
