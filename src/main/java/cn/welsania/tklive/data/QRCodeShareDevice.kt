/*
 * Holds the name, id and password used to share a device by QR code.
 */
package cn.welsania.tklive.data

data class QRCodeShareDevice(
    val name: String,
    val id: String,
    val pw: String
)
