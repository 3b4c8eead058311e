/*
 * Checks push handling. A broadcast for an opened notification is routed by the type in its JSON
 * extra to the refund or order detail screen, started as a new task over a cleared top; anything
 * else opens nothing. The second test turns notifications off and checks that MainActivity asks
 * once and stores that it asked, whichever button is pressed. It opens the app's settings only on
 * the positive answer.
 */
package com.dalvorio.sctstore.account

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailActivity
import com.dalvorio.sctstore.ui.me.refundDetail.RefundDetailActivity
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PushTest : AccountScreenTest() {

    /**
     * Sends the broadcast to this package only and returns the activity it started, or null;
     * reading that activity also removes it.
     */
    private fun opened(extra: String?): Intent? {
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName).putExtra(JPushInterface.EXTRA_EXTRA, extra))
        idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun anOpenedNotificationOpensTheScreenOfItsType() {
        val refund = opened("""{"type":"1","dataId":"801"}""")!!
        assertEquals(RefundDetailActivity::class.java.name, refund.component!!.className)
        assertEquals("801", refund.getStringExtra(RefundDetailActivity.ORDER_ID))
        // The flags are compared as a whole, so no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, refund.flags)
        val order = opened("""{"type":"2","dataId":"1203"}""")!!
        assertEquals(OrderDetailActivity::class.java.name, order.component!!.className)
        assertEquals("1203", order.getStringExtra(OrderDetailActivity.ORDER_ID))
        // Other types, a missing id, no JSON or no extra at all open nothing.
        assertNull(opened("""{"type":"5","dataId":"1"}"""))
        assertNull(opened("""{"type":"2"}"""))
        assertNull(opened("not json"))
        assertNull(opened(null))

        // Logged in, the main screen leaves push running.
        loginAs()
        // Push is resumed first, so the check shows that MainActivity does not stop it for a
        // logged-in user.
        JPushInterface.resumePush(app)
        launch(MainActivity::class.java)
        assertFalse(JPushInterface.isPushStopped(app))
    }

    @Test
    fun withNotificationsOffTheMainScreenAsksOnceAndRemembersEitherAnswer() {
        launch(MainActivity::class.java)
        // With notifications on, no prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        for (answer in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            // Clearing the stored answer makes each round behave like a first launch.
            SharedPreferencesUtil.clear(app, Constant.APP_NOTIFICATION_CACHE_NAME)
            val main = launch(MainActivity::class.java).get()
            val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals(str(R.string.request_notification_content), shadowOf(ask).message.toString())
            ask.getButton(answer).performClick()
            idle()
            // The flag is true after either button, so it records that the user was asked, not
            // what they chose.
            assertTrue(SharedPreferencesUtil.getBoolean(app, Constant.APP_NOTIFICATION_CACHE_NAME, Constant.APP_NOTIFICATION_KEY))
            val settings = shadowOf(main).nextStartedActivity
            if (answer == DialogInterface.BUTTON_POSITIVE) {
                assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
                assertEquals("package:${app.packageName}", settings.dataString)
            } else assertNull(settings)

            ShadowAlertDialog.reset()
            // A later launch, with the flag already set, asks no more.
            launch(MainActivity::class.java)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
    }
}
