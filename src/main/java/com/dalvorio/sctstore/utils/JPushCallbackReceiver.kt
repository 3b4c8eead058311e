/*
 * Receives JPush's results for alias and tag operations. The base class handles each result first,
 * then its string form goes to LogUtil.e under an "Alias" or "Tag" label; a null message is
 * written as the text "null".
 */
package com.dalvorio.sctstore.utils

import android.content.Context
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.dalvorio.common.utils.LogUtil

class JPushCallbackReceiver : JPushMessageReceiver() {

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        LogUtil.e("Alias", jPushMessage.toString())
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
        LogUtil.e("Tag", jPushMessage.toString())
    }
}
