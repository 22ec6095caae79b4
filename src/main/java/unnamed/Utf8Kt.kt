/*
 * Provides UTF-8 and hex helpers. charIndexOfCodePoint walks UTF-8 bytes one code point at a time,
 * validating each sequence and counting UTF-16 chars as it goes. The remaining functions are thin
 * delegates or wrappers.
 */
package unnamed

import okio.ByteString

/**
 * The digits are lowercase and in value order, so hexDigits[v] is the character for a nibble v
 * from 0 to 15.
 */
public val hexDigits: CharArray =
    charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

// Returns the UTF-16 char index at which code point number [i] of the UTF-8 bytes starts,
// or -1 when the bytes are malformed or hold a control character before it.
public fun charIndexOfCodePoint(bs: ByteArray, i: Int): Int {
    val length = bs.size
    var byteIndex = 0
    var charIndex = 0
    var codePointIndex = 0
    while (byteIndex < length) {
        val b0 = bs[byteIndex].toInt()
        val codePoint: Int
        val byteCount: Int
        // A non-negative signed byte is ASCII. The shr tests below check the lead byte's high bits
        // on the sign-extended Int.
        if (b0 >= 0) {
            codePoint = b0
            byteCount = 1
        } else if (b0 shr 5 == -2) {
            // two-byte sequence
            if (length <= byteIndex + 1) return if (codePointIndex == i) charIndex else -1
            // Each malformed case returns charIndex only when the bad sequence starts at the
            // requested index i, and -1 otherwise.
            val b1 = bs[byteIndex + 1].toInt()
            if (b1 and 0xc0 != 0x80) return if (codePointIndex == i) charIndex else -1
            // The XOR with the constant cancels the sign-extension and marker bits. Example for é
            // as C3 A9: b0 is 0xFFFFFFC3, b1 is 0xFFFFFFA9, and the result is 0xE9.
            codePoint = b1 xor 0xf80 xor (b0 shl 6)
            if (codePoint < 0x80) return if (codePointIndex == i) charIndex else -1
            byteCount = 2
        } else if (b0 shr 4 == -2) {
            // three-byte sequence
            if (length <= byteIndex + 2) return if (codePointIndex == i) charIndex else -1
            val b1 = bs[byteIndex + 1].toInt()
            if (b1 and 0xc0 != 0x80) return if (codePointIndex == i) charIndex else -1
            val b2 = bs[byteIndex + 2].toInt()
            if (b2 and 0xc0 != 0x80) return if (codePointIndex == i) charIndex else -1
            codePoint = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
            if (codePoint < 0x800) return if (codePointIndex == i) charIndex else -1
            // Surrogate values may not appear in UTF-8, so they are rejected like overlong forms.
            if (codePoint in 0xd800..0xdfff) return if (codePointIndex == i) charIndex else -1
            byteCount = 3
        } else if (b0 shr 3 == -2) {
            // four-byte sequence
            if (length <= byteIndex + 3) return if (codePointIndex == i) charIndex else -1
            val b1 = bs[byteIndex + 1].toInt()
            if (b1 and 0xc0 != 0x80) return if (codePointIndex == i) charIndex else -1
            val b2 = bs[byteIndex + 2].toInt()
            if (b2 and 0xc0 != 0x80) return if (codePointIndex == i) charIndex else -1
            val b3 = bs[byteIndex + 3].toInt()
            if (b3 and 0xc0 != 0x80) return if (codePointIndex == i) charIndex else -1
            codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
            if (codePoint > 0x10ffff) return if (codePointIndex == i) charIndex else -1
            if (codePoint in 0xd800..0xdfff) return if (codePointIndex == i) charIndex else -1
            if (codePoint < 0x10000) return if (codePointIndex == i) charIndex else -1
            byteCount = 4
        } else {
            return if (codePointIndex == i) charIndex else -1
        }
        if (codePointIndex == i) return charIndex
        // This check runs after the index test, so the target code point itself may be a control
        // char. LF and CR pass, while other C0 and C1 controls and U+FFFD stop the scan with -1.
        if (codePoint != 10 && codePoint != 13 && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd) {
            return -1
        }
        // Code points from U+10000 upward need a surrogate pair, which is two UTF-16 chars.
        charIndex += if (codePoint < 0x10000) 1 else 2
        byteIndex += byteCount
        codePointIndex++
    }
    // When i is at or past the code point count, the whole input is consumed and the total UTF-16
    // length comes back, for example 2 for "aé" with i = 5.
    return charIndex
}

public fun utf8ToCharIndex(bs: ByteArray, i: Int): Int = charIndexOfCodePoint(bs, i)

public fun hexValue(c: Char): Int = hexDigitValue(c)

/**
 * The suppression lets this extension read ByteString's internal data array and hand it, with i
 * and i2, straight to buffer.write.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
public fun ByteString.commonWrite(buffer: Buffer, i: Int, i2: Int) {
    buffer.write(data, i, i2)
}

/**
 * Both cases are accepted, so 'B' and 'b' each give 11; any other char throws
 * IllegalArgumentException.
 */
public fun hexDigitValue(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
}
