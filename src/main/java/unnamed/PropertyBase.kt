package unnamed

interface PropertyBase<out V> : ReflectedCallable<V> {
    /**
     * Returns `true` if this property has the `const` modifier.
     */
    val isConst: Boolean

    /**
     * Returns `true` if this property has the `lateinit` modifier.
     */
    val isLateinit: Boolean

    interface PropertyAccessorBase<out V>

    interface MutablePropertyBase<V> : PropertyAccessorBase<V>, ReflectedFunction<V>
}
