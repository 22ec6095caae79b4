// Stand-in for OPPO/Heytap push's AppMessage (com.heytap.mcssdk.mode.AppMessage), a message handed to PushService.
package com.heytap.mcssdk.mode;

public class AppMessage {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    @Override
    public String toString() {
        return "AppMessage{content=" + content + "}";
    }
}
