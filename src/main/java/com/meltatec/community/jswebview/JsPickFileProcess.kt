/*
 * Turns a numeric permission type into a tips dialog title, message and a list of Android
 * permissions. It shows a PermissionTipsDialog and then asks for the permissions through
 * PermissionRequester. PermissionResultHandler dismisses the dialog and passes a boolean to the
 * caller. handlePermission is the entry point for a nullable activity and adapts that boolean to
 * PickResultCallback. Types outside 0–7 skip both the dialog and the request.
 */
package com.meltatec.community.jswebview

import androidx.fragment.app.FragmentActivity
import com.meltatec.community.R
import unnamed.JsProcessHandler
import unnamed.PermissionTipsDialog
import unnamed.ToastUtils
import unnamed.PermissionRequester

class JsPickFileProcess : JsProcessHandler {

    /**
     * Gets true when the request is granted, and also for undefined types, which are never
     * actually requested.
     */
    interface PickResultCallback {
        fun onResult(success: Boolean)
    }

    fun handlePermission(
        type: Int,
        context: FragmentActivity?,
        pickResultCallback: PickResultCallback
    ) {
        // With a null activity nothing happens and onResult is never called, so a caller waiting
        // for it gets no answer.
        context?.let {
            requestPermissions(type, it) { granted ->
                pickResultCallback.onResult(granted)
            }
        }
    }

    /**
     * 0 文件权限 1 需要存储权限 2 拍照权限 3 录音权限 4 客服权限 5 定位权限 6 相机权限 7我的头像
     */
    fun requestPermissions(
        type: Int,
        context: FragmentActivity,
        onGranted: (Boolean) -> Unit
    ) {
        // These are left unassigned here; every branch below must set all three or return, or the
        // code will not compile.
        val title: String
        val content: String
        val permissions: Collection<String>
        when (type) {
            // Types 0 and 1 are the same request: storage read and write.
            0, 1 -> {
                title = context.getString(R.string.permission_storage_title)
                content = context.getString(R.string.permission_storage_msg)
                permissions = listOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
            2 -> {
                title = context.getString(R.string.permission_camera_title)
                content = context.getString(R.string.permission_camera_msg)
                permissions = listOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
            3 -> {
                title = context.getString(R.string.permission_mic_title)
                content = context.getString(R.string.permission_mic_msg)
                permissions = listOf(
                    android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )

            }
            // Type 4 is the widest request: microphone, storage and camera together, under the
            // kefu description strings.
            4 -> {
                title = context.getString(R.string.description_title_kefu)
                content = context.getString(R.string.description_detail_kefu)
                permissions = listOf(
                    android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA
                )
            }
            5 -> {
                title = context.getString(R.string.description_title_location)
                content = context.getString(R.string.description_detail_location)
                permissions = listOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }
            // Same strings as type 2, but the request is camera only, without storage.
            6 -> {
                title = context.getString(R.string.permission_camera_title)
                content = context.getString(R.string.permission_camera_msg)
                permissions = listOf(android.Manifest.permission.CAMERA)
            }
            // The strings here are hard-coded rather than taken from resources, so they do not
            // follow the app's localization.
            7 -> {
                title = "存储权限使用说明"
                content = "示例应用！用于拍摄时识别头像及头像上传功能。"
                permissions = listOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
            else -> {
                // Unknown types, e.g. 8 or -1, show a toast and report true without asking for
                // anything.
                ToastUtils.show("未定义")
                onGranted.invoke(true)
                return
            }
        }

        // The dialog is shown before the system request so it stays on screen while the user
        // decides; every result branch dismisses it.
        val dialog = PermissionTipsDialog.newInstance(title, content)
        dialog.show(context.supportFragmentManager, null)

        val rxPermissions = PermissionRequester(context)
        // The collection is spread into varargs; the result goes only to PermissionResultHandler,
        // which calls onGranted.
        rxPermissions.request(*permissions.toTypedArray())
            .subscribe(
                PermissionResultHandler(
                    dialog,
                    onGranted,
                    context
                )
            )
    }
}
