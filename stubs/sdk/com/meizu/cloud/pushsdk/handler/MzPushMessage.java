// Stand-in for Meizu push's MzPushMessage (com.meizu.cloud.pushsdk.handler.MzPushMessage), a value handed to MzPushMessageReceiver's callbacks.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
