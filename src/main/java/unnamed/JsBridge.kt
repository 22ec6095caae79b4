package unnamed

import android.app.Activity

/**
 * The page object "app" that WebViewActivity registers beside "Bridge". Nothing in the app says
 * which methods a page calls on it, so it offers none; the pages' calls go through Bridge.
 */
class JsBridge(val activity: Activity)
