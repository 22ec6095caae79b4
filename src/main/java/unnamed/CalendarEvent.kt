package unnamed

/**
 * An event for the system calendar ([CalendarWriter]); times in milliseconds, [rrule] as in RFC 5545.
 */
class CalendarEvent(
    val title: String?,
    val description: String?,
    val location: String?,
    val start: Long,
    val end: Long,
    val allDay: Int,
    val rrule: String?
)
