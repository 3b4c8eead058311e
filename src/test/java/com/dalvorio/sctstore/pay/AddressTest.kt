/*
 * Tests the address list opened from the settings, and its create/edit screen, against the stub
 * shop's address store. The list is launched once per test and kept in listScreen. After an edit
 * screen closes, the test pauses and resumes the list to get it reloaded, then waits until the
 * rows and the shop agree on a count. Saving checks the fields, the region is picked level by
 * level in a dialog, and deleting goes through a confirmation dialog.
 */
package com.dalvorio.sctstore.pay

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.createReceiverAddress.CreateReceiverAddressActivity
import com.dalvorio.sctstore.ui.me.receiverAddressList.ReceiverAddressListActivity
import com.dalvorio.sctstore.widgits.SelectRegionDialog
import com.dalvorio.sctstore.widgits.ToastDialog
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

class AddressTest : PayScreenTest() {

    /**
     * Set by openList and used for the rest of the test; openList must run before list is read.
     */
    private lateinit var listScreen: ActivityController<ReceiverAddressListActivity>
    /**
     * A getter, so the RecyclerView is found again on the current activity at each read.
     */
    private val list get() = listScreen.get().findViewById<RecyclerView>(R.id.rv_list)

    /** My addresses, opened from the settings. */
    private fun openList(rows: Int) {
        loginAs()
        listScreen = launch(ReceiverAddressListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ReceiverAddressListActivity::class.java).putExtra("IS_FROM_SETTING", true))
        // Waits for the expected count, which is 1 for the seed user's single address.
        idleUntil("$rows addresses") { list.adapter!!.itemCount == rows }
    }

    /** Back on the list after an edit screen closed. */
    private fun backToList(rows: Int) {
        // Pausing and resuming the kept list brings it back after the edit screen closed. The wait
        // needs both the adapter and shop.addresses at [rows], so a save that has not reached the
        // shop does not pass.
        listScreen.pause().resume()
        idleUntil("$rows addresses") { list.adapter!!.itemCount == rows && shop.addresses.size == rows }
    }

    private fun CreateReceiverAddressActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun aNewDefaultAddressTakesItsRegionFromTheThreeLevels() {
        openList(1)
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.tv_default_tag).visibility)
        listScreen.get().findViewById<View>(R.id.btn_toolbar_right).click()
        val create = next(listScreen.get(), CreateReceiverAddressActivity::class.java)
        assertEquals("New address", create.findViewById<TextView>(R.id.tv_toolbar_title).text)
        create.type(R.id.et_input_receiver, "Chen Jing")
        create.type(R.id.et_input_phone, "13700000003")
        create.type(R.id.et_address_detail, "12 Keyuan Road")
        create.findViewById<View>(R.id.btn_save).click()
        // Save is refused with the region hint while no region is picked, even with the name,
        // phone and detail filled.
        assertEquals(create.getString(R.string.hint_region), toast())

        create.findViewById<View>(R.id.btn_region).click()
        val region = dialog<SelectRegionDialog>()
        val levels = region.findViewById<RecyclerView>(R.id.rv_list)
        // Each level shows a known number of places: 4, then 2, then 2. The loop waits for that
        // count and taps the matching name, and the last pick closes the dialog.
        for ((count, name) in listOf(4 to "Guangdong", 2 to "Shenzhen", 2 to "Nanshan")) {
            idleUntil("$count places") { levels.adapter!!.itemCount == count }
            (0 until count).map { levels.row(it) }.first { name in texts(it) }.findViewById<View>(R.id.cl_region_name_container).click()
        }
        assertFalse(region.isShowing)
        assertEquals("Guangdong Shenzhen Nanshan", create.findViewById<TextView>(R.id.btn_region).text)
        create.findViewById<SwitchButton>(R.id.btn_set_default).isChecked = true
        create.findViewById<View>(R.id.btn_save).click()
        idleUntil("the screen to close") { create.isFinishing }

        val added = shop.addresses.last()
        // The shop stores the three region codes and the default flag. Only one address stays
        // default, so the seed's former default was cleared.
        assertEquals(listOf("Chen Jing", "440000", "440300", "440305", "true"), listOf(added.name, added.proCode, added.cityCode, added.areaCode, "${added.isDefault}"))
        assertEquals(1, shop.addresses.count { it.isDefault })
        backToList(2)
        val row = (0 until 2).map { list.row(it) }.first { "Chen Jing" in texts(it) }
        // The row joins the region and the detail with no space between them.
        assertTrue(texts(row).containsAll(listOf("13700000003", "Guangdong Shenzhen Nanshan12 Keyuan Road")))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_default_tag).visibility)
    }

    @Test
    fun anAddressIsEditedThenDeletedAfterTheToastDialog() {
        openList(1)
        // Opened from the settings, tapping an address picks nothing.
        list.row(0).findViewById<View>(R.id.cl_container).click()
        assertFalse(listScreen.get().isFinishing)

        list.row(0).findViewById<View>(R.id.btn_edit).click()
        var edit = next(listScreen.get(), CreateReceiverAddressActivity::class.java)
        // The edit screen is filled from the stored address, with the default switch on.
        assertEquals(listOf("Edit address", "Zhang Wei", "Beijing Beijing City Chaoyang", "1 Jianguo Road"),
            listOf(R.id.tv_toolbar_title, R.id.et_input_receiver, R.id.btn_region, R.id.et_address_detail).map { edit.findViewById<TextView>(it).text.toString() })
        assertTrue(edit.findViewById<SwitchButton>(R.id.btn_set_default).isChecked)
        // An empty phone is refused with the phone hint. A new phone then saves, and the area code
        // stays 110105.
        edit.type(R.id.et_input_phone, "")
        edit.findViewById<View>(R.id.btn_save).click()
        assertEquals(edit.getString(R.string.phone_number), toast())
        edit.type(R.id.et_input_phone, "13800000009")
        edit.findViewById<View>(R.id.btn_save).click()
        idleUntil("the screen to close") { edit.isFinishing }
        assertEquals(listOf("13800000009", "110105"), shop.addresses.single().let { listOf(it.phone, it.areaCode) })
        backToList(1)

        list.row(0).findViewById<View>(R.id.btn_edit).click()
        edit = next(listScreen.get(), CreateReceiverAddressActivity::class.java)
        edit.findViewById<View>(R.id.btn_toolbar_right).click()
        var ask = dialog<ToastDialog>()
        // In this dialog, the view btn_cancel carries the Confirm label and btn_do carries the
        // Cancel label. Tapping btn_do only closes the dialog; tapping btn_cancel deletes the
        // address and closes the edit screen.
        assertEquals(listOf("Delete this address?", "Confirm", "Cancel"), listOf(R.id.tv_content, R.id.btn_cancel, R.id.btn_do).map { ask.findViewById<TextView>(it).text.toString() })
        ask.findViewById<View>(R.id.btn_do).click()
        assertFalse(ask.isShowing || edit.isFinishing)
        edit.findViewById<View>(R.id.btn_toolbar_right).click()
        ask = dialog()
        ask.findViewById<View>(R.id.btn_cancel).click()
        idleUntil("the screen to close") { edit.isFinishing }
        assertTrue(shop.addresses.isEmpty())
        // Resumed with no addresses left, the list shows the empty hint.
        listScreen.pause().resume()
        idleUntil("the empty hint") { list.adapter!!.itemCount == 0 && listScreen.get().findViewById<View>(R.id.tv_no_content).visibility == View.VISIBLE }
    }
}
