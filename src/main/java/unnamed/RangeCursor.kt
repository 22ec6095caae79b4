/*
 * Steps through ranges: each cursor holds one IntRange, and next returns the following cursor.
 */
package unnamed

internal interface RangeCursor {
    val range: IntRange
    fun next() : RangeCursor
}
