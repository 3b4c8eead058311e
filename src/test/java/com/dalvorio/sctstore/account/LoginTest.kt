/*
 * Exercises LoginActivity against the shop server. The first test enters from the Me tab and
 * checks that a captcha reload fetches a new key. It fails one local password check, then logs in
 * and verifies the server-side token, the push alias, the user's name on the Me tab, and that a
 * fresh App.onCreate restores the token from preferences. The second test walks the validation
 * errors in order and checks that no token is kept.
 */
package com.dalvorio.sctstore.account

import android.view.View
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.JPushMessageReceiver
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AccountScreenTest() {

    @Test
    fun loginFromTheMeTabKeepsTheTokenSetsTheAliasAndReturns() {
        val main = mainOn(3)
        // While logged out, push is stopped; after login it must be running again.
        assertTrue(JPushInterface.isPushStopped(app))
        main.get().fragments[3]!!.view!!.findViewById<View>(R.id.btn_setting).performClick()
        val login = next(main.get(), LoginActivity::class.java).get()
        val shown = login.captchaLoaded()
        val key = shop.lastCaptchaKey
        login.tap(R.id.btn_get_image_code)
        login.captchaLoaded(shown)
        assertNotEquals(key, shop.lastCaptchaKey)

        login.type(R.id.et_input_phone, ShopServer.SEED_PHONE)
        login.type(R.id.et_input_pwd, "abc12")
        login.type(R.id.et_input_image_code, shop.lastCaptchaCode()!!)
        // The five-character password abc12 trips the app's length message.
        login.tapFor(R.id.btn_login, str(R.string.pwd_length_error))
        login.type(R.id.et_input_pwd, ShopServer.SEED_PASSWORD)
        login.tap(R.id.btn_login)
        idleUntil("back to the Me tab") { login.isFinishing }
        // Login returns by finishing, not by starting another screen.
        assertNull(nextIntent(login))

        val token = Constant.appToken
        assertTrue(synchronized(shop.lock) { shop.tokens[token] } == seed().id)
        assertFalse(JPushInterface.isPushStopped(app))
        // The alias is checked among the broadcast intents the application recorded, one of which
        // must carry the seed user's uid.
        assertTrue(shadowOf(app).broadcastIntents.any { it.getStringExtra(JPushMessageReceiver.EXTRA_ALIAS) == seed().uid })
        // Pausing and resuming the main screen makes the Me tab load the user again.
        main.pause().resume()
        idleUntil("the user's name") { "Zhang Wei" in texts(main.get().window.decorView) }

        // The next start of the app finds the token kept.
        Constant.appToken = ""
        (app as App).onCreate()
        assertEquals(token, Constant.appToken)
        assertEquals(token, SharedPreferencesUtil.getStr(app, Constant.APP_TOKEN_CACHE_NAME, Constant.APP_TOKEN_KEY))
    }

    @Test
    fun emptyFieldsWrongCaptchaAndWrongPasswordStayOnTheScreen() {
        val login = launch(LoginActivity::class.java).get()
        login.captchaLoaded()
        login.tapFor(R.id.btn_login, str(R.string.hint_input_phone))
        login.type(R.id.et_input_phone, ShopServer.SEED_PHONE)
        login.tapFor(R.id.btn_login, str(R.string.hint_input_pwd))
        login.type(R.id.et_input_pwd, ShopServer.SEED_PASSWORD)
        login.tapFor(R.id.btn_login, str(R.string.hint_input_image_code))
        login.type(R.id.et_input_image_code, "x")
        // From here on the answers come from the server: a wrong captcha, then a wrong password,
        // each shown as its toast.
        login.tapFor(R.id.btn_login, "wrong captcha")
        login.type(R.id.et_input_image_code, shop.lastCaptchaCode()!!)
        login.type(R.id.et_input_pwd, "wrong-password")
        login.tapFor(R.id.btn_login, "wrong account or password")
        assertFalse(login.isFinishing)
        assertEquals("", Constant.appToken)
    }
}
