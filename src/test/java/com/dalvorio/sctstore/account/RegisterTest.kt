/*
 * Drives the register and find-password screens against the in-process shop server, starting from
 * the login screen and going through captcha, SMS code, password rules and the final submit. Both
 * tests share sendSms. It fills the phone and the captcha answer read back from the server, taps
 * send and holds until the button shows a countdown, then returns the code the server recorded for
 * that phone and type. Each test ends by checking what the server stored, either the new user's
 * referrer or the seed user's new password, and then logging in with the new credentials to get a
 * non-empty app token.
 */
package com.dalvorio.sctstore.account

import android.app.Activity
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.login.findPassword.FindPasswordActivity
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.login.register.RegisterActivity
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The screen helpers and the shop server come from AccountScreenTest, and both tests here begin on
 * LoginActivity.
 */
class RegisterTest : AccountScreenTest() {

    /**
     * Used only for the account being registered. It is kept apart from ShopServer.SEED_PHONE so
     * the server's user for it can be looked up afterwards on its own.
     */
    private val phone = "13900000009"

    /** Types [mobile] and the captcha, asks for the SMS code and waits for the countdown; returns the code sent. */
    private fun Activity.sendSms(mobile: String, type: Int): String {
        type(R.id.et_input_phone, mobile)
        // The answer is the server's last issued captcha, so captchaLoaded must run before this.
        // Otherwise the !! throws.
        type(R.id.et_input_image_code, shop.lastCaptchaCode()!!)
        tap(R.id.btn_send_sms_code)
        val button = findViewById<TextView>(R.id.btn_send_sms_code)
        // The pattern is digits, a space and S, as in "60 S". The code is read only once the
        // button shows this.
        idleUntil("the countdown") { button.text.matches(Regex("\\d+ S")) }
        // The !! fails the test when the server holds no code under this phone and type.
        return shop.smsCode(mobile, type)!!
    }

    @Test
    fun registerWithTheInviterScannedThenLogIn() {
        val login = launch(LoginActivity::class.java).get()
        login.tap(R.id.btn_register)
        val register = next(login, RegisterActivity::class.java).get()
        register.captchaLoaded()
        val code = register.sendSms(phone, 1)
        // While it counts down, a tap sends nothing.
        register.tap(R.id.btn_send_sms_code)
        // The code stored under type 1 is still the one returned before, so the extra tap replaced
        // nothing.
        assertEquals(code, shop.smsCode(phone, 1))

        register.type(R.id.et_input_sms_code, code)
        register.type(R.id.et_input_pwd, "pass1")
        // "pass1" has five characters and fails the length rule. "pass123" has seven and passes
        // it, so the next missing thing reported is the invite code.
        register.tapFor(R.id.btn_register, str(R.string.pwd_length_error))
        register.type(R.id.et_input_pwd, "pass123")
        register.tapFor(R.id.btn_register, str(R.string.hint_input_invite_code))
        val pwd = register.findViewById<EditText>(R.id.et_input_pwd)
        // The eye button flips the password field between shown (HideReturns) and masked
        // (Password), one state per tap.
        register.tap(R.id.btn_eyes)
        assertTrue(pwd.transformationMethod is HideReturnsTransformationMethod)
        register.tap(R.id.btn_eyes)
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)

        register.tap(R.id.btn_scan)
        // The scan button starts an activity for result with the SCAN action. The test answers
        // that request itself.
        val scan = shadowOf(register).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        // A register-page link that carries the seed user's uid. After the result is delivered,
        // the invite code field must hold only that uid.
        val link = shop.baseUrl + "page/register?uid=" + seed().uid
        shadowOf(register).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", link))
        assertEquals(seed().uid, register.findViewById<EditText>(R.id.et_input_invite_code).text.toString())

        register.tap(R.id.btn_register)
        idleUntil("the screen to close") { register.isFinishing }
        // The server's user data is read under shop.lock, as everywhere in these tests.
        val user = synchronized(shop.lock) { shop.userByPhone(phone)!! }
        // The referrer is the seed user, so the scanned uid reached the server with the
        // registration.
        assertEquals(seed().id, user.referrerId)
        loginAs(phone, "pass123")
        assertTrue(Constant.appToken.isNotEmpty())
    }

    @Test
    fun findPasswordReplacesTheOldOne() {
        val login = launch(LoginActivity::class.java).get()
        login.tap(R.id.btn_find_pwd)
        val find = next(login, FindPasswordActivity::class.java).get()
        find.captchaLoaded()
        // Nothing typed yet, so sending is refused with the phone hint before any request.
        find.tapFor(R.id.btn_send_sms_code, str(R.string.hint_input_phone1))
        // A phone with no account on the server, so sending ends in the server's own message.
        find.type(R.id.et_input_phone, "13911112222")
        find.type(R.id.et_input_image_code, shop.lastCaptchaCode()!!)
        find.tapFor(R.id.btn_send_sms_code, "no account with this phone")
        // Type 2 is passed here, where registration passed type 1.
        val code = find.sendSms(ShopServer.SEED_PHONE, 2)

        // Any code but the real one: "000000", or "111111" in the one case where the real code is
        // "000000".
        find.type(R.id.et_input_sms_code, "000000".takeIf { it != code } ?: "111111")
        // With the code filled but no new password, the new-password hint comes first.
        find.tapFor(R.id.btn_find_pwd, str(R.string.hint_set_new_pwd))
        find.type(R.id.et_input_pwd, "newpass1")
        find.tapFor(R.id.btn_find_pwd, "wrong sms code")
        // Without a network the loading dialog goes with the error.
        offline { find.tapFor(R.id.btn_find_pwd, str(R.string.network_unusual)) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        find.type(R.id.et_input_sms_code, code)
        find.tap(R.id.btn_find_pwd)
        idleUntil("the screen to close") { find.isFinishing }
        // The server now holds the new password for the seed user.
        assertEquals("newpass1", seed().password)
        loginAs(ShopServer.SEED_PHONE, "newpass1")
        assertTrue(Constant.appToken.isNotEmpty())
    }
}
