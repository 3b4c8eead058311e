/*
 * Builds the whole screen in code: a black ViewPager whose pages are ImageViews filled by Glide
 * from the path list in the intent, with a white n/total counter at the bottom centre. The paths
 * and the start index arrive as extras, and tapping any page finishes the activity.
 */
package com.dalvorio.imagebrowser

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * Full-screen, swipeable viewer of Mango's images, opened at its position; a tap closes it.
 */
class ImageBrowserActivity : Activity() {

    companion object {
        const val EXTRA_PATHS = "paths"
        const val EXTRA_POSITION = "position"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, the list is empty, so the pager has no pages and the counter
        // stays blank.
        val paths = intent.getStringArrayListExtra(EXTRA_PATHS) ?: arrayListOf<String?>()
        val pager = ViewPager(this)
        val indicator = TextView(this).apply {
            setTextColor(Color.WHITE)
            textSize = 16f
            setPadding(0, 0, 0, 48)
        }
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = paths.size

            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            override fun isViewFromObject(view: View, any: Any): Boolean = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@ImageBrowserActivity)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setOnClickListener { finish() }
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Glide.with(this@ImageBrowserActivity).load(paths[position]).into(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The counter is 1-based: position 0 of 5 shows 1/5.
                indicator.text = "${position + 1}/${paths.size}"
            }
        })
        // Clamps the requested index into range. With 5 paths, 7 becomes 4 and -2 becomes 0. With
        // no paths, maxOf keeps the upper bound at 0 so coerceIn does not throw.
        val start = intent.getIntExtra(EXTRA_POSITION, 0).coerceIn(0, maxOf(paths.size - 1, 0))
        pager.currentItem = start
        // Writes the first count directly, which also covers start 0, where no page change takes
        // place.
        indicator.text = if (paths.isEmpty()) "" else "${start + 1}/${paths.size}"
        setContentView(FrameLayout(this).apply {
            addView(pager)
            addView(indicator, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        })
    }
}
