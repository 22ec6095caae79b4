// Stand-in for Meizu push's MzPushMessage (com.meizu.cloud.pushsdk.handler.MzPushMessage), a notification handed to MzPushMessageReceiver's callbacks.
package com.meizu.cloud.pushsdk.handler;

/**
 * Unlike Meizu's class, this stub has no getters; only toString exposes its values.
 */
public class MzPushMessage {
    private final String title;
    private final String content;
    private final String selfDefineContentString;

    public MzPushMessage(String title, String content, String selfDefineContentString) {
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{title=" + title + ", content=" + content + ", selfDefineContentString=" + selfDefineContentString + "}";
    }
}
