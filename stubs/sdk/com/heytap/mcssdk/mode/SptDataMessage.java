// Stand-in for OPPO/Heytap push's SptDataMessage (com.heytap.mcssdk.mode.SptDataMessage), a message handed to PushService.
package com.heytap.mcssdk.mode;

public class SptDataMessage {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    @Override
    public String toString() {
        return "SptDataMessage{content=" + content + "}";
    }
}
