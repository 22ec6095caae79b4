/*
 * Wraps a Java Class as a container whose equality and hash depend only on that class; moduleName
 * is not stored.
 */
package unnamed

internal class ReflectionClassImpl(override val jClass: Class<*>, moduleName: String) : JavaClassContainer {
    override fun equals(other: Any?): Boolean =
            other is ReflectionClassImpl && jClass == other.jClass

    override fun hashCode(): Int =
            jClass.hashCode()

    override fun toString(): String =
            "$jClass (Kotlin reflection is not available)"
}
