/*
 * Bundles one frame's number, info, payload with its size, bitrate and frame rate.
 */
package cn.welsania.tklive.p2p.bean

data class FramePacket(
    val frameNum: Int, val info: FrameInfo,
    val data: ByteArray, val dataSize: Int, val kbps: Long, val fps: Int
)
