package unnamed

internal object UnsignedIntMath {
    /**
     * Returns negative number if and only if `a < b`, a positive number if `a > b`, and zero if `a == b`, when compared as unsigned integers.
     */
    @JvmStatic
    fun compareUnsigned(a: Int, b: Int): Int {
        return Integer.compare(a xor Int.MIN_VALUE, b xor Int.MIN_VALUE)
    }

    /**
     * Returns the unsigned quotient of dividing the first argument by the second argument, when interpreted as an unsigned 32-bit integer.
     */
    @JvmStatic
    fun divideUnsigned(dividend: Int, divisor: Int): Int {
        return ((dividend.toLong() and 4294967295L) / (divisor.toLong() and 4294967295L)).toInt()
    }
}
