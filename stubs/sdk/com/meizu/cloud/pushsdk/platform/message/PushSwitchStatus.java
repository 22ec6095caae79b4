// Stand-in for Meizu push's PushSwitchStatus (com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus), a value handed to MzPushMessageReceiver's callbacks.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
