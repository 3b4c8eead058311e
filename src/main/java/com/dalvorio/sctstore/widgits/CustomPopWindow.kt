package com.dalvorio.sctstore.widgits

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow built through PopupWindowBuilder, e.g. the filter menus under the filter bars.
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    /**
     * Returns this so showing can be chained straight onto create().
     */
    fun showAsDropDown(anchor: View, xOff: Int, yOff: Int): CustomPopWindow {
        popupWindow.showAsDropDown(anchor, xOff, yOff)
        return this
    }

    /**
     * Checks isShowing first, so calling it on a hidden popup does nothing.
     */
    fun dissmiss() {
        if (popupWindow.isShowing) popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var view: View? = null
        /**
         * Defaults are a wrap-content size, focusable, and dismissed by outside touches, unless
         * the builder changes them.
         */
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        /**
         * A focusable popup takes key events, so back dismisses it rather than the screen.
         */
        private var focusable = true
        private var outsideTouchable = true

        fun setView(view: View?): PopupWindowBuilder {
            this.view = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun setFocusable(focusable: Boolean): PopupWindowBuilder {
            this.focusable = focusable
            return this
        }

        fun setOutsideTouchable(outsideTouchable: Boolean): PopupWindowBuilder {
            this.outsideTouchable = outsideTouchable
            return this
        }

        /**
         * The builder's fields are read only here; changing the builder after create does not
         * affect the popup.
         */
        fun create(): CustomPopWindow {
            // A null view gives a popup that never shows (PopupWindow skips showing without content).
            val popupWindow = PopupWindow(view ?: View(context), width, height, focusable)
            popupWindow.isOutsideTouchable = outsideTouchable
            // Outside touches only dismiss the popup when it has a background.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return CustomPopWindow(popupWindow)
        }
    }
}
