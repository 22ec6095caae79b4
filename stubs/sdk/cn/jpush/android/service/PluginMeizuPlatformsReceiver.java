// Stand-in for JPush's Meizu channel plug-in (cn.jpush.android.service.PluginMeizuPlatformsReceiver),
// which takes the Meizu push callbacks the app passes on. No JPush core runs here, so it keeps
// nothing but the callbacks of the Meizu receiver it extends.
package cn.jpush.android.service;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

public class PluginMeizuPlatformsReceiver extends MzPushMessageReceiver {
}
