package unnamed

import java.util.concurrent.atomic.AtomicReference

internal object SegmentPool {
    /** The maximum number of bytes to pool in each bucket. */
    @JvmField
    val MAX_POOL_SIZE = 64 * 1024 // 64 KiB.

    /** Placed in a bucket while a thread is taking a segment from it. */
    @JvmField
    val LOCK = Segment(ByteArray(0), 0, 0, false, false)

    /** Number of buckets; a power of two so that a thread id can be masked into a bucket index. */
    @JvmField
    val HASH_BUCKET_COUNT = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

    /** Each bucket holds a singly-linked list of segments. */
    @JvmField
    val hashBuckets: Array<AtomicReference<Segment?>> = Array(HASH_BUCKET_COUNT) { AtomicReference<Segment?>() }

    @JvmStatic
    fun take(): Segment {
        val firstRef = firstRef()
        // Swapping in LOCK claims the bucket. Meanwhile other takes allocate a fresh segment, and
        // recycles drop theirs.
        val first = firstRef.getAndSet(LOCK)
        if (first === LOCK) {
            return Segment() // Bucket is in use by another take.
        }
        if (first == null) {
            // Puts null back so LOCK is not left in an empty bucket.
            firstRef.set(null)
            return Segment() // Pool is empty.
        }
        firstRef.set(first.next)
        first.next = null
        // The head's limit held the bucket byte count, so it is reset to give the caller an empty
        // segment.
        first.limit = 0
        return first
    }

    @JvmStatic
    fun recycle(segment: Segment) {
        require(segment.next == null && segment.prev == null)
        if (segment.shared) return // This segment cannot be recycled.
        val firstRef = firstRef()
        val first = firstRef.get()
        if (first === LOCK) return // Bucket is in use by a take.
        // The head segment's limit holds the total byte count of its bucket.
        val firstLimit = first?.limit ?: 0
        if (firstLimit >= MAX_POOL_SIZE) return // Pool is full.
        segment.next = first
        segment.pos = 0
        // Counts 8192 bytes per segment. A head limit of 57344 plus this segment reaches 65536,
        // and later recycles stop.
        segment.limit = firstLimit + 8192
        // On a lost race the segment is dropped rather than retried, and it is unlinked so it
        // holds no pooled chain.
        if (!firstRef.compareAndSet(first, segment)) {
            segment.next = null
        }
    }

    fun firstRef(): AtomicReference<Segment?> {
        // Masking works because HASH_BUCKET_COUNT is a power of two: with 8 buckets, thread id 13
        // maps to bucket 5.
        val hashBucket = (Thread.currentThread().id and (HASH_BUCKET_COUNT - 1L)).toInt()
        return hashBuckets[hashBucket]
    }
}
