// Stand-in for the QQ open SDK's user-info call (com.tencent.connect.UserInfo). QQ's server can't be
// reached from here, so the listener gets an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-2, "QQ server not reachable", token.getOpenId()));
    }
}
