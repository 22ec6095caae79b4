// Stand-in for 7moor customer service (com.m7.imkfsdk.KfStartHelper), a chat host service that
// can't be had here. initSdkChat would sign the user in with 7moor's server and open its chat
// screen; with no server it only keeps who asked for the chat, for the app and tests to read.
package com.m7.imkfsdk;

import android.app.Activity;

public class KfStartHelper {
    private final Activity activity;
    private String accessId;
    private String userName;
    private String userId;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        this.accessId = accessId;
        this.userName = userName;
        this.userId = userId;
    }

    public String getAccessId() { return accessId; }
    public String getUserName() { return userName; }
    public String getUserId() { return userId; }
}
