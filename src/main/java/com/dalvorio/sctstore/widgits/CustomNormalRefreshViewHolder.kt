package com.dalvorio.sctstore.widgits

import android.content.Context
import android.view.View
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder

/**
 * The normal refresh header that hides hideView (e.g. the home toolbar) while the user pulls or the
 * list refreshes, and shows it again when refreshing ends or the pull is let go.
 */
class CustomNormalRefreshViewHolder(context: Context?, private val hideView: View?, isLoadingMoreEnabled: Boolean) :
    BGANormalRefreshViewHolder(context, isLoadingMoreEnabled) {

    /**
     * Every override calls super first so the header behaves as usual; a null hideView only skips
     * the visibility change.
     */
    override fun changeToIdle() {
        super.changeToIdle()
        hideView?.visibility = View.VISIBLE
    }

    override fun changeToPullDown() {
        super.changeToPullDown()
        hideView?.visibility = View.GONE
    }

    override fun changeToReleaseRefresh() {
        super.changeToReleaseRefresh()
        hideView?.visibility = View.GONE
    }

    override fun changeToRefreshing() {
        super.changeToRefreshing()
        hideView?.visibility = View.GONE
    }

    /**
     * The view is shown again after refreshing, as it is in changeToIdle for a pull let go early.
     */
    override fun onEndRefreshing() {
        super.onEndRefreshing()
        hideView?.visibility = View.VISIBLE
    }
}
