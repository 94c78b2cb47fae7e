// Stands in for the app's API server, which can't be had here: the media files it serves (a short
// WAV per track, a PNG cover per album), made in code.
package br.com.evbevio.server

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin

internal object Media {

    /** Mono 8 kHz 8-bit PCM WAV of [seconds] seconds: a tone whose pitch depends on [seed]. */
    fun wav(seed: Int, seconds: Int = 1): ByteArray {
        val rate = 8000
        val n = rate * seconds
        val pitch = 220.0 + 55.0 * (seed % 8)
        val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + n).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate)
            .putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(n)
        val out = ByteArrayOutputStream(44 + n)
        out.write(head.array())
        for (i in 0 until n) out.write((128 + 60 * sin(2 * PI * pitch * i / rate)).toInt())
        return out.toByteArray()
    }

    /** [size]×[size] RGB PNG in two diagonal bands of a colour derived from [seed]. */
    fun png(seed: Int, size: Int = 96): ByteArray {
        val light = intArrayOf(90 + seed * 53 % 150, 90 + seed * 97 % 150, 90 + seed * 31 % 150)
        val dark = IntArray(3) { light[it] / 2 }
        val pixels = ByteArrayOutputStream()
        for (y in 0 until size) {
            pixels.write(0) // filter: none
            for (x in 0 until size) (if (x + y < size) light else dark).forEach { pixels.write(it) }
        }
        val zipped = ByteArrayOutputStream()
        DeflaterOutputStream(zipped).use { it.write(pixels.toByteArray()) }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk(out, "IDAT", zipped.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val name = type.toByteArray(Charsets.US_ASCII)
        val crc = CRC32().apply { update(name); update(data) }
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(name)
        out.write(data)
        out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }
}
