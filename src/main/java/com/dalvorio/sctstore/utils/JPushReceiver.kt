/*
 * Opens an order screen when the user taps a JPush notification. Only the notification-opened
 * action is handled. Its extra JSON must carry both "type" and "dataId", and the type picks the
 * screen: "1" opens the refund detail and "2" the order detail, each given dataId as ORDER_ID. Any
 * other action, missing key or type does nothing.
 */
package com.dalvorio.sctstore.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.ui.me.refundDetail.RefundDetailActivity
import org.json.JSONException
import org.json.JSONObject

class JPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val bundle = intent?.extras
            if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent?.action) {
                // A missing extra returns at once and a malformed one throws JSONException, which
                // the catch below swallows, so the tap opens nothing.
                val extra = JSONObject(bundle?.getString(JPushInterface.EXTRA_EXTRA) ?: return)
                if (extra.has("type") && extra.has("dataId")) {
                    val type = extra.getString("type")
                    val dataId = extra.getString("dataId")
                    when(type) {
                        "1"-> {
                            val detailIntent = Intent(App.appContext, RefundDetailActivity::class.java)
                            detailIntent.putExtra("ORDER_ID", dataId)
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity. CLEAR_TOP finishes
                            // any screens above an existing instance of the target in that task.
                            detailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            App.appContext.startActivity(detailIntent)
                        }
                        "2"-> {
                            val detailIntent = Intent(App.appContext, OrderDetailActivity::class.java)
                            detailIntent.putExtra("ORDER_ID", dataId)
                            detailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            App.appContext.startActivity(detailIntent)
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
