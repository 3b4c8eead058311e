/*
 * Covers two settings flows. Binding a phone needs the account's current phone, loaded into
 * UserInfoViewModel, before an SMS code can be sent. The test then walks the form's checks and the
 * server's pay-password check, and confirms the new number maps to the same user. The real-name
 * test follows the Me tab's state from not verified, through under review, to rejected, then
 * checks the rejection reason on the form.
 */
package com.dalvorio.sctstore.account

import android.arch.lifecycle.ViewModelProviders
import android.view.View
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.bindingPhone.BindingPhoneActivity
import com.dalvorio.sctstore.ui.me.me.UserInfoViewModel
import com.dalvorio.sctstore.ui.me.realName.RealNameActivity
import com.dalvorio.sctstore.ui.me.setting.SettingActivity
import com.dalvorio.stubserver.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ProfileTest : AccountScreenTest() {

    @Test
    fun bindANewPhoneWithTheSmsCodeAndThePayPassword() {
        loginAs()
        val setting = launch(SettingActivity::class.java).get()
        setting.tap(R.id.btn_binding_phone)
        // Without the account's phone, the SMS code is not asked for.
        lateinit var early: BindingPhoneActivity
        // This screen is created while the shop is stopped, so its user data never loads.
        offline { early = next(setting, BindingPhoneActivity::class.java).get() }
        early.tap(R.id.btn_get_image_code)
        early.captchaLoaded()
        early.type(R.id.et_input_image_code, shop.lastCaptchaCode()!!)
        ShadowToast.reset()
        early.tap(R.id.btn_send_sms_code)
        // No toast at all: the tap is ignored rather than reported as an error.
        assertNull(toast())
        setting.tap(R.id.btn_binding_phone)

        val bind = next(setting, BindingPhoneActivity::class.java).get()
        bind.captchaLoaded()
        val id = seed().id
        // The send button is tried only once the user data is there, the precondition the offline
        // screen lacked.
        idleUntil("the user's phone") { ViewModelProviders.of(bind).get(UserInfoViewModel::class.java).getUserData().value != null }
        bind.tapFor(R.id.btn_send_sms_code, str(R.string.hint_input_image_code1))
        bind.type(R.id.et_input_image_code, shop.lastCaptchaCode()!!)
        bind.tap(R.id.btn_send_sms_code)
        // A countdown label ending in " S" shows that the SMS request was accepted.
        idleUntil("the countdown") { bind.findViewById<TextView>(R.id.btn_send_sms_code).text.endsWith(" S") }
        // The code goes to the phone the account has now.
        val code = shop.smsCode(ShopServer.SEED_PHONE, 4)!!

        bind.tapFor(R.id.btn_confirm_binding, str(R.string.hint_input_binding_phone))
        bind.type(R.id.et_input_phone, "13900000077")
        bind.type(R.id.et_input_sms_code, code)
        bind.type(R.id.et_input_pay_password, "999999")
        // Every local field is filled, so this toast is the server rejecting the pay password.
        bind.tapFor(R.id.btn_confirm_binding, "wrong pay password")
        bind.type(R.id.et_input_pay_password, ShopServer.SEED_PAY_PASSWORD)
        bind.tap(R.id.btn_confirm_binding)
        idleUntil("the screen to close") { bind.isFinishing }
        // The new number now finds the same user id, so the phone was moved rather than a new user
        // created.
        assertEquals(id, synchronized(shop.lock) { shop.userByPhone("13900000077")?.id })
    }

    @Test
    fun realNameStateOnTheMeTabAndTheRejectionReason() {
        loginAs()
        val main = mainOn(3)
        val me = main.get().fragments[3]!!.view!!
        val status = me.findViewById<TextView>(R.id.tv_real_name_status)
        idleUntil("the real-name state") { status.text == str(R.string.not_real_name) }
        me.findViewById<View>(R.id.btn_real_name).performClick()
        val form = next(main.get(), RealNameActivity::class.java).get()
        assertEquals(View.GONE, form.findViewById<View>(R.id.tv_reject).visibility)
        // Each missing or malformed field gets its own toast, in the order name, ID number, then
        // the ID number's form.
        form.tapFor(R.id.btn_submit, str(R.string.real_name))
        form.type(R.id.et_input_name, "Zhang Wei")
        form.tapFor(R.id.btn_submit, str(R.string.card_id_num))
        form.type(R.id.et_input_card_id, "1101")
        form.tapFor(R.id.btn_submit, "invalid ID number")
        form.type(R.id.et_input_card_id, "11010519900101123X")
        form.tap(R.id.btn_submit)
        idleUntil("the form to close") { form.isFinishing }
        // A submitted form leaves realName at 1 on the server, which the Me tab then shows as
        // under review.
        assertEquals(1, seed().realName)

        main.pause().resume()
        idleUntil("under review") { status.text == str(R.string.checking_real_name) }
        // Under review, the entry opens nothing.
        me.findViewById<View>(R.id.btn_real_name).performClick()
        assertNull(nextIntent(main.get()))

        shop.rejectRealName(ShopServer.SEED_PHONE, "The name does not match the ID")
        main.pause().resume()
        idleUntil("rejected") { status.text == str(R.string.reject_real_name) }
        me.findViewById<View>(R.id.btn_real_name).performClick()
        val again = next(main.get(), RealNameActivity::class.java).get()
        assertEquals("The name does not match the ID", again.findViewById<TextView>(R.id.tv_reject).text.toString())
    }
}
