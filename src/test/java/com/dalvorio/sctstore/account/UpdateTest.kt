/*
 * Checks how the main screen offers an app update. While the server's version is the app's own, no
 * UpdateAppDialog appears. With a higher version the dialog shows the server's notes and version.
 * Tapping update first asks for storage through the permission library's BridgeActivity. Denying
 * it gives a toast and leaves no file. Granting it downloads the file to the apk path named after
 * the app and version, and the file check then refuses it. Each update step opens a fresh main
 * screen with mainOn, which is why offered insists on exactly one showing dialog.
 */
package com.dalvorio.sctstore.account

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.utils.PathConstants
import com.dalvorio.sctstore.widgits.UpdateAppDialog
import com.yanzhenjie.permission.bridge.BridgeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class UpdateTest : AccountScreenTest() {

    /**
     * getShownDialogs also returns dismissed dialogs, so only the ones still showing are kept.
     */
    private fun updateDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<UpdateAppDialog>().filter { it.isShowing }

    /**
     * Polls until an update dialog shows. single() then fails the test if two are open at once.
     */
    private fun offered(): UpdateAppDialog {
        idleUntil("the update dialog") { updateDialogs().isNotEmpty() }
        return updateDialogs().single()
    }

    @Test
    fun aNewerVersionIsOfferedAndItsFileDownloadedAndChecked() {
        // The app's own version (3) is not offered.
        val home = mainOn(0)
        // Waiting for the home goods lets the main screen finish loading before the empty-dialog
        // check.
        idleUntil("the home goods") { texts(home.get().window.decorView).any { it.contains("Almonds") } }
        assertTrue(updateDialogs().isEmpty())

        shop.setAppVersion(4, "Faster checkout")
        // A new main screen repeats the version check, now against version 4.
        val main = mainOn(0).get()
        val dialog = offered()
        assertEquals("Faster checkout", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("Version 4", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        // Built from the apk path, the app name and "4.apk". This is the file the download must
        // write.
        val file = File(PathConstants.getApkPath(app) + str(R.string.app_name) + "4.apk")

        // Storage refused: nothing is downloaded.
        dialog.findViewById<TextView>(R.id.btn_update).performClick()
        assertFalse(dialog.isShowing)
        var ask: Intent? = null
        // The permission request leaves the main screen as a started activity. It is caught inside
        // the poll so it can be reused afterwards.
        idleUntil("the permission request") { shadowOf(main).nextStartedActivity?.also { ask = it } != null }
        val bridge = launch(BridgeActivity::class.java, ask).get()
        val request = shadowOf(bridge).lastRequestedPermission
        assertEquals(listOf("android.permission.WRITE_EXTERNAL_STORAGE"), request.requestedPermissions.toList())
        // The request is answered by hand, with DENIED for its single permission.
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idleUntil("the refusal") { toast() == str(R.string.need_sd_card_permission) }
        assertFalse(file.exists())

        // Storage allowed: the file is downloaded, then refused by the check, as the stand-in's file is no installer.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        // With the permission already granted, the new main screen's offer can download straight
        // away.
        mainOn(0)
        offered().findViewById<TextView>(R.id.btn_update).performClick()
        idleUntil("the file check") { toast() == str(R.string.file_not_completion) }
        // The file holds the body the server serves for version 4, so it was written in full
        // before the check rejected it.
        assertEquals("stub apk v4", file.readText())
    }
}
