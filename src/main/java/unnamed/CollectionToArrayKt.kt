/*
 * Copies a collection's elements into an array, sizing the result from `size` but trusting only
 * the iterator for the actual count. Each function fills slots until the iterator runs out, grows
 * the array by about half when more elements arrive than `size` reported, and trims or
 * null-terminates when fewer arrive. The no-argument form returns the shared `EMPTY` array for
 * empty input. The typed form reuses the caller's array when it is large enough.
 */
package unnamed

@JvmField
val EMPTY: Array<Any?> = emptyArray()

public fun Collection<*>.toArray(): Array<Any?> {
    val thisSize = size
    // Every empty collection gets this one shared instance, so callers cannot tell results apart
    // by identity.
    if (thisSize == 0) return EMPTY
    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any>(thisSize)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // The new size is (i*3+1)>>>1, about 1.5 times i; for example i=10 gives 31>>>1=15.
            var newSize = i.times(3).plus(1).ushr(1)
            // This holds only when i*3 overflows; the size is then capped at Int.MAX_VALUE-2, or
            // growth fails if already there.
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The iterator yielded fewer elements than `size` reported; with size 5 and 3
            // elements, a length-3 copy is returned.
            return result.copyOf(i)
        }
    }
}

public fun <T> Collection<*>.toArray(array: Array<T>): Array<T> {
    val thisSize = size
    if (thisSize == 0) {
        // Even for an empty collection, slot 0 is set to null to mark the end of the data.
        if (array.size > 0) {
            @Suppress("UNCHECKED_CAST")
            array[0] = null as T
        }
        return array
    }

    val iterator = iterator()
    // If this collection is empty
    if (!iterator.hasNext()) {
        if (array.size > 0) {
            @Suppress("UNCHECKED_CAST")
            array[0] = null as T
        }
        return array
    }

    // A new array is built by reflection with the caller's runtime component type, so the
    // unchecked casts to Array<T> hold at runtime.
    var result: Array<T> = if (thisSize <= array.size) {
        array
    } else {
        @Suppress("UNCHECKED_CAST")
        (java.lang.reflect.Array.newInstance(array.javaClass.componentType, thisSize) as Array<T>)
    }
    var i = 0
    while (true) {
        @Suppress("UNCHECKED_CAST")
        result[i++] = iterator.next() as T
        if (i >= result.size) {
            // We've filled the array
            if (!iterator.hasNext()) return result
            // Reallocate if incorrectly sized
            // Defensively guard against racy iterator (that changes on hasNext/next),
            // protect from array overflow
            var newSize = i.times(3).plus(1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            @Suppress("UNCHECKED_CAST")
            result = result.copyOf(newSize) as Array<T>
        } else if (!iterator.hasNext()) {
            if (result === array) {
                // We own the array, so nuke the extra left-over data
                @Suppress("UNCHECKED_CAST")
                array[i] = null as T
                return array
            } else {
                // Return a copy since there is less data than our array
                @Suppress("UNCHECKED_CAST")
                return result.copyOf(i) as Array<T>
            }
        }
    }
}
