// Stand-in for OPPO/Heytap push's CommandMessage (com.heytap.mcssdk.mode.CommandMessage), a message handed to PushService.
package com.heytap.mcssdk.mode;

public class CommandMessage {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    @Override
    public String toString() {
        return "CommandMessage{content=" + content + "}";
    }
}
