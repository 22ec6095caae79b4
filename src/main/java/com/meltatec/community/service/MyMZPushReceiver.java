/*
 * Adapts Meizu push callbacks to a JPush plugin receiver: every overridden callback is forwarded
 * with the same arguments to one shared delegate, and none returns a value. These include raw
 * intents, pass-through messages, notification events and registration, alias, tag and switch
 * status results. The class keeps no state besides that delegate and adds no logic of its own.
 */
package com.meltatec.community.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.PluginMeizuPlatformsReceiver;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MyMZPushReceiver extends MzPushMessageReceiver {
    /**
     * Created once per receiver object at construction. Every callback below uses this same
     * instance, so any state the delegate keeps persists across calls on that object.
     */
    public final PluginMeizuPlatformsReceiver meizuPlatformsReceiver = new PluginMeizuPlatformsReceiver();

    @Override
    public void onMessage(Context context, String message) {
        meizuPlatformsReceiver.onMessage(context, message);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        meizuPlatformsReceiver.onNotificationArrived(context, mzPushMessage);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        meizuPlatformsReceiver.onNotificationClicked(context, mzPushMessage);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        meizuPlatformsReceiver.onPushStatus(context, pushSwitchStatus);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass onReceive is not called, so turning the intent into the typed callbacks
        // depends entirely on the delegate.
        meizuPlatformsReceiver.onReceive(context, intent);
    }

    @Override
    public void onRegister(Context context, String pushId) {
        meizuPlatformsReceiver.onRegister(context, pushId);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        meizuPlatformsReceiver.onRegisterStatus(context, registerStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        meizuPlatformsReceiver.onSubAliasStatus(context, subAliasStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        meizuPlatformsReceiver.onSubTagsStatus(context, subTagsStatus);
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
        meizuPlatformsReceiver.onUnRegister(context, success);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        meizuPlatformsReceiver.onUnRegisterStatus(context, unRegisterStatus);
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // The only forwarded callback without a Context. The builder reference is handed over as
        // received, so changes the delegate makes to it apply to the same object.
        meizuPlatformsReceiver.onUpdateNotificationBuilder(pushNotificationBuilder);
    }
}
