package com.dalvorio.sctstore.utils

import android.content.Context
import android.view.View

object SizeUtil {

    /**
     * Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5
     * = 28 px.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Gives the placeholder view under a translucent status bar the status bar's height.
     */
    fun resetCustomStatusBarHeight(context: Context, view: View?) {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        view?.layoutParams = view?.layoutParams?.apply { height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0 }
    }
}
