/*
 * Asks the user once to turn notifications on, and registers the high-importance update channel.
 * openNotification checks the system notification setting and a stored flag. If notifications are
 * off and the flag is unset, it shows a confirm dialog whose two handlers both set the flag, and
 * the second handler also opens this app's system settings page. makeUpdateChannel reads the
 * channel id and name from string resources and passes them to createNotificationChannel, which
 * needs API 26.
 */
package com.dalvorio.sctstore.helper

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import android.view.View
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import com.dalvorio.sctstore.utils.UiUtil

class NotificationHelper {
    /**
     * 应该“申请打开通知权”
     * */
    fun openNotification(context: Context) {
        // The application context is used for the check and the stored flag; the passed context
        // only supplies dialog strings and starts the settings screen.
        val notification = NotificationManagerCompat.from(App.appContext)
        val enable = notification.areNotificationsEnabled()
        if (!enable) {
            //判断是否提示过权限弹窗
            if (!(SharedPreferencesUtil.getBoolean(
                    App.appContext,
                    Constant.APP_NOTIFICATION_CACHE_NAME,
                    Constant.APP_NOTIFICATION_KEY
                ))
            ) {
                // Within this method the flag is written only from the two handlers below, so the
                // prompt is shown again until one of them has run.
                UiUtil.confirm(
                    context,
                    context.getString(R.string.request_notification_content),
                    context.getString(R.string.request_notification_title),
                    context.getString(R.string.not_allow),
                    context.getString(R.string.go_set),
                    View.OnClickListener {
                        //标记是否提示过权限弹窗
                        SharedPreferencesUtil.saveBoolean(
                            App.appContext,
                            Constant.APP_NOTIFICATION_CACHE_NAME,
                            Constant.APP_NOTIFICATION_KEY,
                            true
                        )
                    },
                    View.OnClickListener {
                        //标记是否提示过权限弹窗
                        SharedPreferencesUtil.saveBoolean(
                            App.appContext,
                            Constant.APP_NOTIFICATION_CACHE_NAME,
                            Constant.APP_NOTIFICATION_KEY,
                            true
                        )
                        // Opens the system's app-details screen for this package, where
                        // notifications can be switched on; the action string is the value of
                        // Settings.ACTION_APPLICATION_DETAILS_SETTINGS.
                        val intent = Intent()
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        val uri = Uri.fromParts("package", App.appContext.packageName, null)
                        intent.data = uri
                        // No FLAG_ACTIVITY_NEW_TASK is added, so the passed context must be one
                        // that can start an activity directly, such as an Activity.
                        context.startActivity(intent)
                    }
                )
            }
        }
    }

    fun makeUpdateChannel(context: Context) {
        // Notification channels exist only from Android 8.0 (API 26); on older versions nothing is
        // done, because notifications there need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //更新
            val channelId = context.getString(R.string.notification_channel_update_id)
            val channelName = context.getString(R.string.notification_channel_update_name)
            createNotificationChannel(
                context,
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
        }
    }

    /**
     * Callers must check for API 26 or later first, as makeUpdateChannel does. Creating a channel
     * whose id already exists does not add a second channel.
     */
    @TargetApi(26)
    fun createNotificationChannel(
        context: Context,
        channelId: String,
        channelName: String,
        importance: Int
    ) {
        val channel = NotificationChannel(channelId, channelName, importance)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // If the system service is missing or of another type, the as? cast yields null and no
        // channel is created, without an error.
        notificationManager?.createNotificationChannel(channel)
    }
}
