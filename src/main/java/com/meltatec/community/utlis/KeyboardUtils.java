/*
 * Hides the soft keyboard through the application context's input method service. When the system
 * reports the keyboard still shown, it calls showSoftInput to toggle it with a forced show.
 * hideSoftInputForActivity picks the activity's focused view and passes it on.
 * KeyboardResultReceiver also calls showSoftInput.
 */
package com.meltatec.community.utlis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.meltatec.community.MyApplication;

public class KeyboardUtils {



    public static void hideSoftInput(View view){
        InputMethodManager imm = (InputMethodManager) MyApplication.Companion.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // When the keyboard was or stays visible, showSoftInput is called, and its toggle flips the
        // current state.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(new Handler()){
            // The new Handler() above binds to the calling thread's Looper, so hideSoftInput must
            // run on a thread that has one, such as the main thread.
            @Override public void onReceiveResult(int resultCode, Bundle resultData) {
                if(resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN || resultCode == InputMethodManager.RESULT_SHOWN){
                    showSoftInput();
                }
            }
        });
    }

    public static void hideSoftInputForActivity(AppCompatActivity activity){
        View focusView = activity.getCurrentFocus();
        // With no focused view a new View is used; it is not attached to a window, so its window
        // token is null.
        if(focusView == null){
            focusView = new View(activity);
        }
        hideSoftInput(focusView);
    }

    public static void showSoftInput(){
        InputMethodManager manager = (InputMethodManager) MyApplication.Companion.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE) ;
        // SHOW_FORCED marks the keyboard as forced open, so it stays up until it is explicitly
        // hidden.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}
