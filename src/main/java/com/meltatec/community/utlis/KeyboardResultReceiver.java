package com.meltatec.community.utlis;

import android.os.Bundle;
import android.os.ResultReceiver;

class KeyboardResultReceiver extends ResultReceiver {

    protected KeyboardResultReceiver() {
        super(null);
    }

    @Override public void onReceiveResult(int resultCode, Bundle resultData) {

        // Codes 1 and 3 are RESULT_UNCHANGED_HIDDEN and RESULT_HIDDEN, meaning the keyboard ended
        // up hidden.
        if(resultCode == 1 || resultCode == 3){
            KeyboardUtils.showSoftInput();
        }
    }
}
