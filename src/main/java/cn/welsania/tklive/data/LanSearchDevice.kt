/*
 * Builds a displayable device from a LAN search result; the title is the prefix plus the UID's
 * last four characters.
 */
package cn.welsania.tklive.data

import com.tutk.IOTC.st_LanSearchInfo

class LanSearchDevice(pre: String, info: st_LanSearchInfo) {
    val title: String
    val ip: String
    val deviceId: String
    var password: String? = null

    init {
        deviceId = String(info.UID)
        // A UID shorter than four characters makes substring throw.
        val start = deviceId.length - 4
        val deviceTitle = deviceId.substring(start)
        title = pre + deviceTitle
        ip = String(info.IP)
    }
}
