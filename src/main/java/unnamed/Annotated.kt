package unnamed

import java.lang.annotation.Annotation

/**
 * These are java.lang.annotation.Annotation instances, not Kotlin annotations.
 */
interface Annotated {
    val annotations: List<Annotation>
}
