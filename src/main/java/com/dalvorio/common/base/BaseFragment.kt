package com.dalvorio.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * Inflates getLayoutId(), then calls initView and initData once the view exists.
 */
abstract class BaseFragment : RxFragment() {

    abstract fun getLayoutId(): Int

    open fun initView(view: View, savedInstanceState: Bundle?) {}

    open fun initData(view: View) {}

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; adding it here as well would fail.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * initView always runs before initData, so initData can use views bound in initView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        initData(view)
    }

    /** The fragment's view; support 27 has no requireView of its own. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
}
