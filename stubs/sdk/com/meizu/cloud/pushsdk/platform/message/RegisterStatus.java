// Stand-in for Meizu push's RegisterStatus (com.meizu.cloud.pushsdk.platform.message.RegisterStatus), a value handed to MzPushMessageReceiver's callbacks.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
}
