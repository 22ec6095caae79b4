/*
 * Result receiver for a keyboard hide request that calls KeyboardUtils.showSoftInput when the
 * keyboard was already hidden or has just been hidden.
 */
package com.meltatec.community.utlis;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

class KeyboardResultReceiver extends ResultReceiver {

    /**
     * A null Handler makes onReceiveResult run on whichever thread delivers the result, not on a
     * looper thread.
     */
    protected KeyboardResultReceiver() {
        super(null);
    }

    @Override public void onReceiveResult(int resultCode, Bundle resultData) {

        // The keyboard ended up hidden.
        if(resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN || resultCode == InputMethodManager.RESULT_HIDDEN){
            KeyboardUtils.showSoftInput();
        }
    }
}
