package com.dalvorio.sctstore.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalvorio.sctstore.BuildConfig
import com.dalvorio.sctstore.ui.common.BusEventWeChatPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat opens this screen with the result of a PayReq. The result is posted as BusEventWeChatPay
 * to the paying screen, and this screen closes at once.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, BuildConfig.WX_APP_ID)
        // An intent that is not WeChat's leaves nothing to wait for.
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Kept as the current intent, so getIntent matches what is handled below.
        setIntent(intent)
        if (api?.handleIntent(intent, this) != true) finish()
    }

    /**
     * Requests from WeChat are not handled; only responses matter here.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Only pay results are posted; any other response just closes the screen.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // True only for ERR_OK; cancelled or failed payments post false.
            EventBus.getDefault().post(BusEventWeChatPay(resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        finish()
    }
}
