package com.meltatec.community.utlis;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Toggles the soft input again when hiding reported it as still shown.
 */
final class ToggleResultReceiver extends ResultReceiver {
   @Override
   public void onReceiveResult(int resultCode, Bundle resultData) {
      if (resultCode == 0 || resultCode == 2) {
         KeyboardUtils.showSoftInput();
      }

   }

   protected ToggleResultReceiver(Handler handler) {
      super(handler);
   }
}
