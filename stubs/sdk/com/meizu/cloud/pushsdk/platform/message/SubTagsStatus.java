// Stand-in for Meizu push's SubTagsStatus (com.meizu.cloud.pushsdk.platform.message.SubTagsStatus), a value handed to MzPushMessageReceiver's callbacks.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
