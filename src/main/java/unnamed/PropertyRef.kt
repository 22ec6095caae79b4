/*
 * Property reference that exposes a typed getter and the delegate object backing the property.
 */
package unnamed

interface PropertyRef<out V> : os<V>, pk<V> {
    /**
     * 属性的 getter.
     * */
    override val getter: PropertyRefGetter<V>

    /**
     * 支持的代理.
     * */
    val delegate: Any

    /**
     * 属性 getter 的基本接口.
     * */
    interface PropertyRefGetter<out V> : os.a<V>, pk<V>
}
