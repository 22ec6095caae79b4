package unnamed

/**
 * Provides **policy** and **persistence** for HTTP cookies.
 *
 * As policy, implementations of this interface are responsible for selecting
 * which cookies to accept and which to reject.
 *
 * As persistence, implementations of this interface must also provide storage
 * of cookies.
 */
public interface CookieJar {

    /**
     * Saves [cookies] from an HTTP response to this store according to this jar's
     * policy.
     */
    public fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>)

    /**
     * Load cookies from the jar for an HTTP request to [url]. This method returns a possibly
     * empty list of cookies for the network request.
     */
    public fun loadForRequest(url: HttpUrl): List<Cookie>

    /**
     * Shared instance for callers that keep no cookies.
     */
    public companion object {
        /** A jar that accepts no cookies and returns none. */
        @JvmField
        public val NO_COOKIES: CookieJar = object : CookieJar {
            // Drops every cookie and stores nothing.
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            }

            // Always empty, since saveFromResponse keeps nothing.
            override fun loadForRequest(url: HttpUrl): List<Cookie> = emptyList<Cookie>()
        }
    }
}
