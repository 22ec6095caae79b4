package com.meltatec.community.activity

import android.app.Activity
import android.os.Bundle

/**
 * No UI: started with FLAG_ACTIVITY_NEW_TASK after a push click while the app runs, it brings the
 * app's task to the front and finishes, so the screen the user left shows again.
 */
class NoLayoutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
