/*
 * Lets the user type a product search, keeps a most-recent-first history of search terms in ACache
 * under one key, and opens StoreProductActivity with the term. Each onResume reloads the history
 * from the cache into the in-memory list and redraws it as views in fbl_container, so a term added
 * by a search shows up when the user comes back. The keyboard search action and the clear button
 * both write the whole list back to the cache, while tapping a history entry only fills the search
 * box.
 */
package com.dalvorio.sctstore.ui.main.searchProduct

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.dalvorio.common.utils.ACache
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.ui.main.storeProdect.StoreProductActivity

import kotlinx.android.synthetic.main.activity_search_product.*

class SearchProductActivity : BaseActivity() {
    //搜索历史记录
    private var searchHistory: ArrayList<String> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.activity_search_product

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light-status-bar flag exists only from API 23, so older devices keep the default
        // status bar text colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            //设置状态栏中字体的颜色为黑色
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        initToolbar()
        //清空搜索记录
        btn_clear_search_history?.setOnClickListener {
            searchHistory.clear()
            // Stores the now-empty list, so the cleared history stays cleared the next time
            // onResume reloads it from the cache.
            ACache.get(this).put(Constant.APP_SEARCH_PRODUCT_KEY, searchHistory)
            fbl_container?.removeAllViews()
        }
    }

    override fun onResume() {
        super.onResume()
        setSearchHistory()
    }

    //显示搜索记录
    private fun setSearchHistory() {
        // The list is cleared first so that reloading on every resume replaces the entries instead
        // of appending duplicates.
        searchHistory.clear()
        val history = ACache.get(this@SearchProductActivity).getAsObject(Constant.APP_SEARCH_PRODUCT_KEY)
        if (history != null) {
            // If nothing has been cached yet, the list stays empty and no entries are drawn.
            searchHistory.addAll(history as ArrayList<String>)
        }
        fbl_container?.removeAllViews()
        for (item in searchHistory) {
            val childView: View = LayoutInflater.from(this@SearchProductActivity).inflate(R.layout.item_search_history, fbl_container, false)
            childView.findViewById<TextView>(R.id.tv_child_name).run {
                text = item
                setOnClickListener {
                    // This only puts the term into the search box; the search itself still runs
                    // through the keyboard search action.
                    et_search?.setText(item)
                }
            }
            fbl_container?.addView(childView)
        }
    }

    private fun initToolbar() {
        et_search?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // 点击搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val search = et_search?.text?.trim().toString()
                    if (search.isEmpty()) {
                        ToastUtil.showToast(this@SearchProductActivity, getString(R.string.input_product_name))
                        return true
                    }
                    // Moves a repeated term to the front instead of listing it twice, e.g. history
                    // [a, b, c] and a search for b gives [b, a, c].
                    if (searchHistory.contains(search)) {
                        searchHistory.remove(search)
                    }
                    searchHistory.add(0, search)
                    ACache.get(this@SearchProductActivity).put(Constant.APP_SEARCH_PRODUCT_KEY, searchHistory)
                    // The cache is written before leaving, so the onResume that runs on return
                    // reads the updated order.
                    StoreProductActivity.start(this@SearchProductActivity, search)
                    return true
                }
                // Returning false for other actions leaves them to the default handling.
                return false
            }
        })

        btn_cancel?.setOnClickListener {
            finish()
        }
    }


    companion object {
        fun start(context: Context?) {
            // A null context makes start return without doing anything.
            val intent = Intent(context ?: return, SearchProductActivity::class.java)
            context.startActivity(intent)
        }
    }
}
