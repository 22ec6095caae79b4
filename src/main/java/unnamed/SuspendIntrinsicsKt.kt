package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Marker value returned by a suspending function that has suspended
public fun coroutineSuspended(): Any = COROUTINE_SUSPENDED
