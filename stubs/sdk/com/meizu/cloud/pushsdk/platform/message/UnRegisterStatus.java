// Stand-in for Meizu push's UnRegisterStatus (com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus), a value handed to MzPushMessageReceiver's callbacks.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
