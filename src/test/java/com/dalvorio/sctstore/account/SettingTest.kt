/*
 * Covers the settings screen's logout, login-password change and pay-password setup against the
 * shop server. Cancelling the logout dialog keeps the token. Confirming it empties the in-memory
 * and cached token, stops push and has the server drop the token. Logging in again from the login
 * screen then starts MainActivity as a fresh task and resumes push. The other two tests walk the
 * form's checks in order, from empty fields to too-short values to a server-side error, before a
 * valid save. They then read the seed user's stored password on the server.
 */
package com.dalvorio.sctstore.account

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.me.modifyPassword.ModifyPasswordActivity
import com.dalvorio.sctstore.ui.me.payPassword.PayPasswordActivity
import com.dalvorio.sctstore.ui.me.setting.SettingActivity
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import com.dalvorio.sctstore.widgits.ToastDialog
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SettingTest : AccountScreenTest() {

    /**
     * This reads the latest dialog on each call, so it stays current after another dialog opens.
     * The cast throws if that dialog is not a ToastDialog.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog() as ToastDialog

    @Test
    fun logoutEndsTheSessionAndReLoginStartsTheMainScreen() {
        loginAs()
        // Push is resumed first, so the later isPushStopped check can only pass because logout
        // stopped it.
        JPushInterface.resumePush(app)
        // Kept to show that cancel leaves the token alone and to look for it later in shop.tokens.
        val token = Constant.appToken
        val setting = launch(SettingActivity::class.java).get()
        setting.tap(R.id.btn_logout)
        assertEquals(str(R.string.sure_logout), confirmDialog().findViewById<TextView>(R.id.tv_content).text)
        confirmDialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(confirmDialog().isShowing)
        assertEquals(token, Constant.appToken)

        setting.tap(R.id.btn_logout)
        confirmDialog().findViewById<View>(R.id.btn_do).performClick()
        assertEquals("", Constant.appToken)
        // The cached copy in shared preferences is emptied as well as the in-memory one.
        assertEquals("", SharedPreferencesUtil.getStr(app, Constant.APP_TOKEN_CACHE_NAME, Constant.APP_TOKEN_KEY))
        assertTrue(JPushInterface.isPushStopped(app))
        // The server drops the token some time after the tap, so this check polls under shop.lock.
        idleUntil("the server to end the session") { synchronized(shop.lock) { token !in shop.tokens } }

        val login = next(setting, LoginActivity::class.java).get()
        login.captchaLoaded()
        login.type(R.id.et_input_phone, ShopServer.SEED_PHONE)
        login.type(R.id.et_input_pwd, ShopServer.SEED_PASSWORD)
        login.type(R.id.et_input_image_code, shop.lastCaptchaCode()!!)
        login.tap(R.id.btn_login)
        var main: Intent? = null
        // The intent is captured inside the poll so it can still be checked after the poll ends.
        idleUntil("the main screen") { nextIntent(login)?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        // The flags must equal exactly NEW_TASK or'd with CLEAR_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main!!.flags)
        assertFalse(JPushInterface.isPushStopped(app))
    }

    @Test
    fun changeTheLoginPasswordWithTheEyeToggles() {
        loginAs()
        val setting = launch(SettingActivity::class.java).get()
        setting.tap(R.id.btn_modify_pwd)
        val modify = next(setting, ModifyPasswordActivity::class.java).get()
        // Each pair is an eye button and the field it controls. One tap must both unmask the field
        // and mark the button selected.
        for ((eye, field) in listOf(R.id.btn_old_eyes to R.id.et_input_old_pwd, R.id.btn_new_eyes to R.id.et_input_new_pwd)) {
            modify.tap(eye)
            assertTrue(modify.findViewById<EditText>(field).transformationMethod is HideReturnsTransformationMethod)
            assertTrue(modify.findViewById<View>(eye).isSelected)
        }
        // A second tap on the old-password eye masks that field again.
        modify.tap(R.id.btn_old_eyes)
        assertTrue(modify.findViewById<EditText>(R.id.et_input_old_pwd).transformationMethod is PasswordTransformationMethod)

        modify.tapFor(R.id.btn_save, str(R.string.hint_input_old_pwd))
        modify.type(R.id.et_input_old_pwd, "wrongpass")
        // "new12" has five characters and gets the length error. "newpass1" has eight and passes
        // it, so the server's wrong-old-password reply is next.
        modify.type(R.id.et_input_new_pwd, "new12")
        modify.tapFor(R.id.btn_save, str(R.string.pwd_length_error))
        modify.type(R.id.et_input_new_pwd, "newpass1")
        modify.tapFor(R.id.btn_save, "wrong old password")
        modify.type(R.id.et_input_old_pwd, ShopServer.SEED_PASSWORD)
        modify.tap(R.id.btn_save)
        idleUntil("the screen to close") { modify.isFinishing }
        // The server stored the new password only after the correct old one was sent.
        assertEquals("newpass1", seed().password)
    }

    @Test
    fun setThePayPasswordWithAnSmsCode() {
        loginAs()
        // The seed user starts this test with no pay password.
        synchronized(shop.lock) { seed().payPwd = null }
        val setting = launch(SettingActivity::class.java).get()
        setting.tap(R.id.btn_pay_pwd)
        val pay = next(setting, PayPasswordActivity::class.java).get()
        // The loop ends when no dialog is showing. A null latest dialog counts too, since null is
        // not true.
        idleUntil("the user's phone") { ShadowDialog.getLatestDialog()?.isShowing != true }
        pay.tap(R.id.btn_send_sms_code)
        idleUntil("the countdown") { pay.findViewById<TextView>(R.id.btn_send_sms_code).text.endsWith(" S") }
        // Type 3 is the type this code is stored under for the pay-password screen.
        val code = shop.smsCode(ShopServer.SEED_PHONE, 3)!!

        pay.tapFor(R.id.btn_save, str(R.string.hint_sms_code))
        pay.type(R.id.et_input_sms_code, code)
        // "12345" has five digits and brings up the set_pay_password message. "246810" has six and
        // is saved.
        pay.type(R.id.et_input_pwd, "12345")
        pay.tapFor(R.id.btn_save, str(R.string.set_pay_password))
        pay.type(R.id.et_input_pwd, "246810")
        pay.tap(R.id.btn_save)
        idleUntil("the screen to close") { pay.isFinishing }
        assertEquals("246810", seed().payPwd)
    }
}
