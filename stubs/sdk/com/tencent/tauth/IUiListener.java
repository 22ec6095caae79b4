// Stand-in for the QQ open SDK (com.tencent.tauth.IUiListener), a sign-in/share host service that
// can't be had here: the callback of its calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
