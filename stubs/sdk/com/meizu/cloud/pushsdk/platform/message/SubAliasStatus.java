// Stand-in for Meizu push's SubAliasStatus (com.meizu.cloud.pushsdk.platform.message.SubAliasStatus), a value handed to MzPushMessageReceiver's callbacks.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
