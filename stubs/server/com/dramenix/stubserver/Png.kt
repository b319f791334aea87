// Stand-in for the app's backend (the real server can't be had): hand-made PNGs (no AWT) - solid
// placeholder images for icons, avatars and banners, and the picture code drawn with a 3x5 digit font.
package com.dramenix.stubserver

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.roundToInt
import kotlin.random.Random

object Png {
    /** Digits 0-9, 3 columns x 5 rows, row-major bits from the top-left. */
    private val FONT = intArrayOf(
        0b111101101101111, 0b010110010010111, 0b111001111100111, 0b111001111001111, 0b101101111001001,
        0b111100111001111, 0b111100111101111, 0b111001001001001, 0b111101111101111, 0b111101111001111
    )

    fun encode(w: Int, h: Int, rgb: (Int, Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z ->
            for (y in 0 until h) {
                z.write(0)
                for (x in 0 until w) rgb(x, y).let { z.write(it shr 16 and 255); z.write(it shr 8 and 255); z.write(it and 255) }
            }
        }
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            val td = type.toByteArray() + data
            d.writeInt(data.size); d.write(td)
            d.writeInt(CRC32().apply { update(td) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", raw.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /**
     * A solid picture whose colour comes from the name: its hue from the name without its closing
     * number, turned a golden angle (137.5°) further per unit of that number, so a row of names
     * (bank_1, bank_2, ...) gets clearly different colours; "_s" (selected) is strong, the rest pale.
     */
    fun solid(name: String): ByteArray {
        val base = name.removeSuffix("_s")
        val number = base.takeLastWhile { it.isDigit() }
        val hue = ((base.dropLast(number.length).hashCode() and 0x7fffffff) % 360 + (number.toIntOrNull() ?: 0) * 137.508) % 360
        val strong = base != name || name.startsWith("banner")
        val c = hsv(hue, if (strong) 0.8 else 0.35, if (strong) 0.85 else 0.97)
        return if (name.startsWith("banner")) encode(345, 120) { _, _ -> c } else encode(64, 64) { _, _ -> c }
    }

    /** RGB of a hue (degrees), saturation and value (0-1). */
    private fun hsv(h: Double, s: Double, v: Double): Int {
        fun f(n: Int): Int {
            val k = (n + h / 60) % 6
            return (255 * (v - v * s * maxOf(0.0, minOf(k, 4 - k, 1.0)))).roundToInt()
        }
        return f(5) shl 16 or (f(3) shl 8) or f(1)
    }

    /** The picture code: dark digits on a light, speckled background. */
    fun code(digits: String): ByteArray {
        val scale = 6
        val rnd = Random(digits.hashCode())
        val offsets = digits.map { rnd.nextInt(0, 10) }
        val noise = List(60) { rnd.nextInt(120) to rnd.nextInt(48) }.toSet()
        return encode(120, 48) { x, y ->
            val i = (x - 8) / 28
            val dx = (x - 8) % 28
            val dy = y - 4 - (if (i in offsets.indices) offsets[i] else 0)
            val on = x >= 8 && i in digits.indices && dx < 3 * scale && dy in 0 until 5 * scale &&
                (FONT[digits[i] - '0'] shr (14 - (dy / scale) * 3 - dx / scale) and 1) == 1
            when {
                on -> 0x203060
                (x to y) in noise -> 0x9090a0
                else -> 0xeef0f4
            }
        }
    }
}
