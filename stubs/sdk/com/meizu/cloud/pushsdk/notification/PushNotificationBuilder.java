// Stand-in for Meizu push's PushNotificationBuilder (com.meizu.cloud.pushsdk.notification.PushNotificationBuilder), a value handed to MzPushMessageReceiver's callbacks.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
