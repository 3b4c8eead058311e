package com.dalvorio.sctstore.assets

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ScreenTest
import com.dalvorio.sctstore.ui.me.addBandCard.AddBankCardActivity
import com.dalvorio.sctstore.ui.me.selectBank.SelectBankActivity
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The item view at [position], after laying the list out on a phone-sized area and scrolling to it. */
fun RecyclerView.row(position: Int): View {
    // findViewHolderForAdapterPosition returns null for rows not laid out. The !! would then fail,
    // so the list is measured and laid out on a 720 × 1280 area first.
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 1280)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Fills in the add-card form that [opener] just started, the bank picked in the bank list at [bank], and sends it
 * (once too early, without a bank). */
fun ScreenTest.addBankCard(opener: Activity, bank: Int, number: String, asDefault: Boolean = false): AddBankCardActivity {
    // The form is started from the intent the opener just started, so the opener must have been
    // tapped right before this call.
    val form = launch(AddBankCardActivity::class.java, shadowOf(opener).nextStartedActivity).get()
    form.findViewById<EditText>(R.id.et_account_name).setText("Zhang Wei")
    // Confirming with no bank chosen must only show a toast.
    form.findViewById<TextView>(R.id.btn_confirm).performClick()
    assertEquals(form.getString(R.string.hint_select_bank), ShadowToast.getTextOfLatestToast())
    form.findViewById<TextView>(R.id.btn_select_bank).performClick()
    val pick = shadowOf(form).nextStartedActivityForResult
    val banks = launch(SelectBankActivity::class.java, pick.intent).get()
    val list = banks.findViewById<RecyclerView>(R.id.rv_list)
    // The list needs more than [bank] items before row(bank) exists.
    idleUntil("the banks") { list.adapter!!.itemCount > bank }
    list.row(bank).performClick()
    // This hands the bank list's result back to the form, as the system would.
    shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(banks).resultIntent)
    form.findViewById<EditText>(R.id.et_sub_bank).setText("Chaoyang Branch")
    form.findViewById<EditText>(R.id.et_bank_card_number).setText(number)
    form.findViewById<SwitchButton>(R.id.btn_set_default).isChecked = asDefault
    form.findViewById<TextView>(R.id.btn_confirm).performClick()
    // The form closes only once the shop has accepted the card.
    idleUntil("the card to be added") { form.isFinishing }
    return form
}
