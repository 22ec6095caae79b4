/*
 * Closed Int range that exposes a() as start and b() as endInclusive, and is empty when start
 * exceeds end. All empty ranges are equal and hash to -1, so EMPTY (1..0) equals 5..2. Other
 * ranges compare and hash by both bounds; for example, 2..4 hashes to 31*2+4 = 66.
 */
package unnamed

class IntRange(start: Int, endInclusive: Int) : nr(start, endInclusive, 1), ClosedRange<Int> {

    override val start: Int get() = a()

    override val endInclusive: Int get() = b()

    /**
     * 检查区间是否为空。
     */
    override fun isEmpty(): Boolean = a() > b()

    override fun equals(other: Any?): Boolean = other is IntRange && (isEmpty() && other.isEmpty() ||
            a() == other.a() && b() == other.b())

    override fun hashCode(): Int = if (isEmpty()) -1 else (31 * a() + b())

    override fun toString(): String = "${a()}..${b()}"

    companion object {
        /**
         * An empty range of values of type Int.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
