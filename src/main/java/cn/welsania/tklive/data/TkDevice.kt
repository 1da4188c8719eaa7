/*
 * Parcelable device record, with factories that build it from a prefix, a LAN search result or QR
 * share data, and that convert it back to QR data.
 */
package cn.welsania.tklive.data

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TkDevice(val title: String, val deviceId: String, val password: String) : Parcelable {
    companion object {
        /**
         * The title uses the first four characters of deviceId, while LanSearchDevice uses the
         * last four.
         */
        fun of(pre: String, deviceId: String, password: String): TkDevice {
            val title = pre + deviceId.substring(0, 4)
            return TkDevice(title, deviceId, password)
        }

        /**
         * Throws if the LAN device's password was never set.
         */
        fun ofLanSearchDevice(lanDevice: LanSearchDevice): TkDevice =
            TkDevice(
                lanDevice.title,
                lanDevice.deviceId,
                lanDevice.password!!
            )

        fun ofQRCodeShareDevice(qr: QRCodeShareDevice) =
            TkDevice(qr.name, qr.id, qr.pw)

        fun toQRCodeShareDevice(device: TkDevice): QRCodeShareDevice =
            QRCodeShareDevice(device.title, device.deviceId, device.password)
    }
}
