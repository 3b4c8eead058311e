/*
 * Tests the members-only goods list. After login, choosing the second agency level on the upgrade
 * screen lists only that level's goods, and one of them opens a member detail without the collect
 * heart. From the home entry all levels are listed, and a pull-to-refresh shows a price changed in
 * the shop. The @After hook puts back the global Constant values that these flows change, so later
 * tests start from the defaults.
 */
package com.dalvorio.sctstore.shop

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.home.main.MainActivity
import com.dalvorio.sctstore.ui.main.membersOnlyProduct.MembersOnlyProductActivity
import com.dalvorio.sctstore.ui.main.productDetail.ProductDetailActivity
import com.dalvorio.sctstore.ui.me.upAgency.UpAgencyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

class MembersOnlyTest : ShopScreenTest() {

    @After
    fun levelBack() {
        // Restores the level and send-way globals that the flows here change, so other tests don't
        // inherit them.
        Constant.level = -1
        Constant.sendWay = 1
    }

    private fun MembersOnlyProductActivity.rows(): List<List<String>> {
        val list = findViewById<RecyclerView>(R.id.rv_list)
        // Each row is turned into the list of its texts, in the order the texts helper gives them.
        return (0 until list.adapter!!.itemCount).map { texts(list.row(it)) }
    }

    @Test
    fun theGoodsOfTheChosenLevelOpenTheirMemberDetail() {
        loginAs()
        val agency = launch(UpAgencyActivity::class.java).get()
        (agency.findViewById<View>(R.id.rb_normal_agency).parent as ViewGroup).getChildAt(1).click()
        agency.findViewById<View>(R.id.btn_next).click()
        val members = next(agency, MembersOnlyProductActivity::class.java)
        // Only the Director Pack belongs to the level chosen here.
        idleUntil("the premium goods") { members.rows() == listOf(listOf("Director Pack", "¥9999.00")) }

        members.findViewById<RecyclerView>(R.id.rv_list).row(0).findViewById<View>(R.id.cl_container).click()
        val detail = next(members, ProductDetailActivity::class.java)
        val top = { detail.findViewById<RecyclerView>(R.id.rv_list).row(0) }
        idleUntil("the member detail") { top().findViewById<TextView>(R.id.tv_name).text == "Director Pack" }
        assertEquals("¥9999.00", top().findViewById<TextView>(R.id.tv_current_price).text)
        // The member detail hides the collect heart.
        assertEquals(View.GONE, top().findViewById<View>(R.id.btn_collect).visibility)

        // From the home entry every level is listed; pulling down reloads it.
        val main = launch(MainActivity::class.java).get()
        // The entry buttons exist only once the home tab has been built.
        idleUntil("the home entries") { main.findViewById<View>(R.id.btn_member_only) != null }
        main.findViewById<View>(R.id.btn_member_only).click()
        val all = next(main, MembersOnlyProductActivity::class.java)
        // Entering from home lists every level's goods, in the order shown.
        idleUntil("all member goods") { all.rows().map { it[0] } == listOf("VIP Gift Box", "Partner Pack", "Director Pack") }
        // Goods 9, the VIP Gift Box, gets a new price that shows only after the refresh.
        shop.setGoodsPrice(9, BigDecimal("349.00"))
        all.findViewById<BGARefreshLayout>(R.id.rl_refresh).beginRefreshing()
        idleUntil("the new price") { all.rows()[0] == listOf("VIP Gift Box", "¥349.00") }
    }
}
