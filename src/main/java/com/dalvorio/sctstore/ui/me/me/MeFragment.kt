/*
 * Shows the user's account page: a profile header, real-name status, message badge, account totals
 * and order-count badges, each filled from a LiveData stream, plus taps that open other screens.
 * initView first wires the toolbar and creates the view models with their observers, then attaches
 * click handlers. initData, setUserVisibleHint and onResume then ask the view models to load, and
 * each observer writes its result straight into the views. The user-info observer also copies
 * values into fields that later taps read. Every handler except the about-us entry checks
 * Constant.appToken first and opens the login screen when it is empty.
 */
package com.dalvorio.sctstore.ui.me.me

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.Group
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseFragment
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.common.WebViewActivity
import com.dalvorio.sctstore.ui.login.login.LoginActivity
import com.dalvorio.sctstore.ui.me.balance.MeBalanceActivity
import com.dalvorio.sctstore.ui.me.collect.MeCollectListActivity
import com.dalvorio.sctstore.ui.me.equities.MeEquitiesActivity
import com.dalvorio.sctstore.ui.me.equitiesList.EquitiesListActivity
import com.dalvorio.sctstore.ui.me.evaluateCenter.EvaluateCenterActivity
import com.dalvorio.sctstore.ui.me.integral.MeIntegralActivity
import com.dalvorio.sctstore.ui.me.meToken.MeTokenActivity
import com.dalvorio.sctstore.ui.me.message.MessageListActivity
import com.dalvorio.sctstore.ui.me.message.MessageViewModel
import com.dalvorio.sctstore.ui.me.order.MeOrderActivity
import com.dalvorio.sctstore.ui.me.realName.RealNameActivity
import com.dalvorio.sctstore.ui.me.receiverAddressList.ReceiverAddressListActivity
import com.dalvorio.sctstore.ui.me.recommendCode.MeRecommendCodeActivity
import com.dalvorio.sctstore.ui.me.refund.RefundListActivity
import com.dalvorio.sctstore.ui.me.sendOrder.SendOrderActivity
import com.dalvorio.sctstore.ui.me.setting.SettingActivity
import com.dalvorio.sctstore.ui.me.team.MeTeamActivity
import com.dalvorio.sctstore.ui.me.upAgency.UpAgencyActivity
import com.dalvorio.sctstore.utils.SizeUtil
import com.dalvorio.sctstore.utils.UiUtil

import java.math.BigDecimal

class MeFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments, so every instance starts with the same empty state.
         */
        @JvmStatic
        fun newInstance() = MeFragment()
    }

    /**
     * Created in initViewModel. The get* helpers call through ?., so a request made before then is
     * skipped without error.
     */
    private var viewModel: UserInfoViewModel? = null
    /**
     * Last user record delivered by the user-info observer. It stays null until the first load,
     * and the upgrade and team taps depend on that.
     */
    private var userData: UserInfoData.Body? = null
    private var aboutUsViewModel: AboutUsViewModel? = null
    private var messageViewModel: MessageViewModel? = null
    /**
     * One view model serves two streams, the account totals and the order counts.
     */
    private var userCountViewModel: UserCountViewModel? = null

    /**
     * Path suffix from the about-us response, appended to a fixed host when the about-us entry is
     * tapped. While it is empty the tap does nothing.
     */
    private var aboutUsUrl = ""
    /**
     * Review message from the user record, or empty when absent, passed to the real-name screen.
     */
    private var rejectReason = ""
    //认证状态：0没认证，1审核中，2通过，3拒绝
    private var realNameState = -1

    override fun getLayoutId() = R.layout.fragment_me

    /**
     * Order matters: initToolbar and initViewModel use view!!, so they need the fragment's view.
     * The view models must exist before initData asks for data, because the helpers silently do
     * nothing while a view model is null.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        super.initView(rootView, savedInstanceState)

        initToolbar()
        initViewModel()

        //检查token
        if (Constant.appToken.isEmpty()) {
            // Placeholders for a logged-out user. With a token these views keep their layout text
            // until the user-info observer fills them.
            view!!.findViewById<TextView>(R.id.tv_user_name)?.text = getString(R.string.please_login)
            view!!.findViewById<TextView>(R.id.tv_user_uid)?.text = getString(R.string.welcome_to_so_token)
        }

        // Acts only when logged out; a tap while logged in does nothing.
        view!!.findViewById<View>(R.id.btn_login)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
            }
        }

        view!!.findViewById<TextView>(R.id.btn_upgrade)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }

            // Blocks the upgrade when isBank is 0 and ali is null or empty. Before user info
            // loads, userData?.isBank == 0 compares null with 0 and is false, so the check passes
            // and the upgrade screen opens.
            if (userData?.isBank == 0 && userData?.ali.isNullOrEmpty()) {
                ToastUtil.showToast(activity, getString(R.string.first_bind_receive_money_account))
                return@setOnClickListener
            }

            UpAgencyActivity.start(activity)
        }

        view!!.findViewById<TextView>(R.id.tv_balance)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeBalanceActivity.start(activity)
        }

        view!!.findViewById<TextView>(R.id.tv_collect)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeCollectListActivity.start(activity)
        }

        view!!.findViewById<TextView>(R.id.tv_integral)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeIntegralActivity.start(activity)
        }

        view!!.findViewById<TextView>(R.id.btn_see_all_order)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            // The all-orders button passes -1. The pay, send and receive buttons below pass 0, 1
            // and 2, while the evaluate and after-sale buttons open their own screens.
            MeOrderActivity.start(activity, -1)
        }

        view!!.findViewById<TextView>(R.id.btn_wait_pay)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeOrderActivity.start(activity, 0)
        }

        view!!.findViewById<TextView>(R.id.btn_wait_send)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeOrderActivity.start(activity, 1)
        }

        view!!.findViewById<TextView>(R.id.btn_wait_receive)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeOrderActivity.start(activity, 2)
        }

        view!!.findViewById<TextView>(R.id.btn_wait_evaluate)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            EvaluateCenterActivity.start(activity)
        }

        view!!.findViewById<TextView>(R.id.btn_after_sale)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            RefundListActivity.start(activity)
        }

        view!!.findViewById<TextView>(R.id.btn_me_yield)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeEquitiesActivity.start(activity)
        }

        view!!.findViewById<TextView>(R.id.btn_me_token)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeTokenActivity.start(activity)
        }

        view!!.findViewById<TextView>(R.id.btn_me_team)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            // Before user info has loaded, userData?.userId is null and the tap opens nothing.
            MeTeamActivity.start(activity, userData?.userId ?: return@setOnClickListener)
        }

        view!!.findViewById<TextView>(R.id.btn_me_recommend_code)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MeRecommendCodeActivity.start(activity)
        }

        // No login check here. The tap is ignored until the about-us response has filled
        // aboutUsUrl.
        view!!.findViewById<TextView>(R.id.btn_about_us)?.setOnClickListener {
            if (aboutUsUrl.isNotEmpty()) {
                WebViewActivity.start(activity, "http://api.shop.example/$aboutUsUrl")
            }
        }

        view!!.findViewById<TextView>(R.id.btn_real_name)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }

            // Taps are ignored for states 1 and 2. Before user info loads, realNameState is still
            // -1, so a tap then opens the real-name screen with an empty rejectReason. In state 3
            // it carries the server's checkMessage.
            if (realNameState == 1 || realNameState == 2) {
                //审核中或已通过
                return@setOnClickListener
            }

            RealNameActivity.start(activity, rejectReason)
        }

        view!!.findViewById<TextView>(R.id.btn_receive_address)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            ReceiverAddressListActivity.start(activity, true)
        }

        view!!.findViewById<TextView>(R.id.btn_me_equities)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            EquitiesListActivity.start(activity)
        }

        //我要发订单
        view!!.findViewById<TextView>(R.id.btn_me_send_order)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            SendOrderActivity.start(activity)
        }
    }

    /**
     * The about-us link loads for everyone, but the four account requests run only with a token.
     */
    override fun initData(rootView: View) {
        super.initData(rootView)
        getAboutUsData()

        if (Constant.appToken.isNotEmpty()) {
            // Only the user-info view model's isComplete observer hides this indicator, so it
            // waits on that request and not on the other three.
            UiUtil.showLoading(rootView.context)
            getUserInfo()
            getMessageCount()
            getUserCount()
            getOrderNumber()
        }
    }

    /**
     * Refreshes the account data when the fragment becomes visible to the user. The viewModel null
     * check skips calls that arrive before initView has created the view models.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (viewModel == null) return
        if (isVisibleToUser && Constant.appToken.isNotEmpty()) {
            getUserInfo()
            getMessageCount()
            getUserCount()
            getOrderNumber()
        }
    }

    /**
     * Refreshes on every resume without showing the loading indicator, so returning from a screen
     * opened here reloads the figures.
     */
    override fun onResume() {
        super.onResume()
        if (Constant.appToken.isNotEmpty()) {
            getUserInfo()
            getMessageCount()
            getUserCount()
            getOrderNumber()
        }
    }

    /**
     * Each helper passes the fragment to its view model and does nothing while that view model is
     * null.
     */
    private fun getUserInfo() {
        viewModel?.getUserInfo(this)
    }

    private fun getAboutUsData() {
        aboutUsViewModel?.getAboutUsData(this)
    }

    private fun getMessageCount() {
        messageViewModel?.getMessageCount(this)
    }

    private fun getUserCount() {
        userCountViewModel?.getUserCount(this)
    }

    private fun getOrderNumber() {
        userCountViewModel?.getOrderNumber(this)
    }

    private fun initViewModel() {
        //查询用户数据
        viewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // Copies the record into the fields the click handlers read, then fills the header. A null
        // response or null data leaves the previous values and views in place.
        viewModel?.getUserData()?.observe(this, Observer {
            val data = it?.data
            if (data != null) {
                userData = data
                rejectReason = data.checkMessage ?: ""
                realNameState = data.status
                view!!.findViewById<TextView>(R.id.tv_user_name)?.text = data.nickName

                // For example, a uid of 1024 shows as the uid_and_colon string followed by 1024.
                val uid = getString(R.string.uid_and_colon) + data.uid
                view!!.findViewById<TextView>(R.id.tv_user_uid)?.text = uid

                //根据用户等级显示相关UI
                if (data.level == 3) {
                    //普通等级 可见
                    view!!.findViewById<TextView>(R.id.tv_user_grade)?.visibility = View.VISIBLE
                    //立即晋级 可见
                    view!!.findViewById<TextView>(R.id.btn_upgrade)?.visibility = View.VISIBLE
                    //我的权益 可见
                    view!!.findViewById<Group>(R.id.group_equities).visibility = View.VISIBLE
                } else if (data.level == 2) {
                    //普通等级 可见
                    view!!.findViewById<TextView>(R.id.tv_user_grade)?.visibility = View.VISIBLE
                    //立即晋级 可见
                    view!!.findViewById<TextView>(R.id.btn_upgrade)?.visibility = View.VISIBLE
                    //我的权益 可见
                    view!!.findViewById<Group>(R.id.group_equities).visibility = View.VISIBLE
                } else if (data.level == 1) {
                    //普通等级
                    //可见
                    view!!.findViewById<TextView>(R.id.tv_user_grade)?.visibility = View.VISIBLE
                    //可见
                    view!!.findViewById<TextView>(R.id.btn_upgrade)?.visibility = View.VISIBLE
                    //我的权益 不可见
                    view!!.findViewById<Group>(R.id.group_equities).visibility = View.GONE
                } else {
                    //普通等级 不可见
                    view!!.findViewById<TextView>(R.id.tv_user_grade)?.visibility = View.INVISIBLE
                    //立即晋级 不可见
                    view!!.findViewById<TextView>(R.id.btn_upgrade)?.visibility = View.INVISIBLE
                    //我的权益 不可见
                    view!!.findViewById<Group>(R.id.group_equities).visibility = View.GONE
                }
                // The grade text is set at every level, even when the view was just hidden. Levels
                // 2 and 3 show the grade, the upgrade button and the equities group. Level 1 hides
                // only the group, with GONE. Any other level also hides the grade and button with
                // INVISIBLE, which keeps their space.
                view!!.findViewById<TextView>(R.id.tv_user_grade)?.text = data.levelName

                //处理实名认证状态：0没认证，1审核中，2通过，3拒绝
                when (realNameState) {
                    // A status outside 0 to 3 leaves the label's text unchanged.
                    0 -> //去认证
                        view!!.findViewById<TextView>(R.id.tv_real_name_status)?.text = getString(R.string.not_real_name)
                    1 -> view!!.findViewById<TextView>(R.id.tv_real_name_status)?.text = getString(R.string.checking_real_name)
                    2 -> view!!.findViewById<TextView>(R.id.tv_real_name_status)?.text = getString(R.string.pass_real_name)
                    3 -> view!!.findViewById<TextView>(R.id.tv_real_name_status)?.text = getString(R.string.reject_real_name)
                }
            }
        })
        // Hides the indicator on every completion signal, including refreshes that never showed
        // it.
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
        //查询关于我们
        aboutUsViewModel = ViewModelProviders.of(this).get(AboutUsViewModel::class.java)
        // A null response or null data resets aboutUsUrl to empty, which makes the about-us tap do
        // nothing again.
        aboutUsViewModel?.aboutUsData?.observe(this, Observer {
            aboutUsUrl = it?.data ?: ""
        })

        messageViewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
        messageViewModel?.messageCountData?.observe(this, Observer {
            val data = it?.data
            if (data != null) {
                // The count arrives as a string. "5" shows the badge with 5, while "0" or "" hides
                // it with INVISIBLE. A null value leaves the badge as it was.
                if (data.isNotEmpty() && data.toInt() > 0) {
                    view!!.findViewById<TextView>(R.id.tv_message_num)?.visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_message_num)?.text = data
                } else {
                    view!!.findViewById<TextView>(R.id.tv_message_num)?.visibility = View.INVISIBLE
                }
            }
        })

        //用户统计
        userCountViewModel = ViewModelProviders.of(this).get(UserCountViewModel::class.java)
        // toPlainString keeps BigDecimal values out of exponent form, so 1E+3 shows as 1000. Null
        // data leaves the previous figures on screen.
        userCountViewModel?.userCountData?.observe(this, Observer {
            it?.data?.let { data ->
                view!!.findViewById<TextView>(R.id.tv_balance)?.text = data.balance.toPlainString()
                view!!.findViewById<TextView>(R.id.tv_collect)?.text = data.goodsCount.toPlainString()
                view!!.findViewById<TextView>(R.id.tv_integral)?.text = data.integral.toPlainString()
                view!!.findViewById<TextView>(R.id.tv_coupon)?.text = data.discountCount.toPlainString()
            }
        })

        userCountViewModel?.orderNumberData?.observe(this, Observer {
            it?.data?.let { data ->
                //待付款
                view!!.findViewById<TextView>(R.id.tv_wait_pay_num)?.text = data.unpaidCount.toPlainString()
                // Each badge is visible only when its count is above zero. At 0 the text is still
                // set but the view is INVISIBLE, so the layout does not shift.
                view!!.findViewById<TextView>(R.id.tv_wait_pay_num)?.visibility = if (data.unpaidCount > BigDecimal.ZERO) View.VISIBLE else View.INVISIBLE

                //待发货
                view!!.findViewById<TextView>(R.id.tv_wait_send_num)?.text = data.waitCount.toPlainString()
                view!!.findViewById<TextView>(R.id.tv_wait_send_num)?.visibility = if (data.waitCount > BigDecimal.ZERO) View.VISIBLE else View.INVISIBLE

                //待收货
                view!!.findViewById<TextView>(R.id.tv_wait_receive_num)?.text = data.sendCount.toPlainString()
                view!!.findViewById<TextView>(R.id.tv_wait_receive_num)?.visibility = if (data.sendCount > BigDecimal.ZERO) View.VISIBLE else View.INVISIBLE

                //待评价
                view!!.findViewById<TextView>(R.id.tv_wait_evaluate_num)?.text = data.waitEvaluationCount.toPlainString()
                view!!.findViewById<TextView>(R.id.tv_wait_evaluate_num)?.visibility = if (data.waitEvaluationCount > BigDecimal.ZERO) View.VISIBLE else View.INVISIBLE

                //售后
                view!!.findViewById<TextView>(R.id.tv_after_sale_num)?.text = data.afterSaleCount.toPlainString()
                view!!.findViewById<TextView>(R.id.tv_after_sale_num)?.visibility = if (data.afterSaleCount > BigDecimal.ZERO) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    /**
     * Called from initView. view!! throws if the fragment has no view yet.
     */
    private fun initToolbar() {
        // Sizes the custom status-bar spacer through SizeUtil before the icons are wired behind
        // the same login check.
        SizeUtil.resetCustomStatusBarHeight(App.appContext, view!!.findViewById(R.id.v_custom_status_bar))

        view!!.findViewById<ImageView>(R.id.btn_setting)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            SettingActivity.start(activity)
        }

        view!!.findViewById<ImageView>(R.id.btn_message)?.setOnClickListener {
            if (Constant.appToken.isEmpty()) {
                LoginActivity.startLogin(activity)
                return@setOnClickListener
            }
            MessageListActivity.start(activity)
        }
    }
}
