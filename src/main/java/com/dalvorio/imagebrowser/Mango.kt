/*
 * Keeps the images and the start position in the singleton until open copies the paths and the
 * index into intent extras. The values stay set for later opens.
 */
package com.dalvorio.imagebrowser

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Opens the full-screen image browser: setImages, setPosition, then open.
 */
object Mango {
    private var images: List<MultiplexImage> = emptyList()
    private var position = 0

    fun setImages(images: List<MultiplexImage>) {
        // Copies the list, so later changes by the caller do not reach it.
        this.images = images.toList()
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun open(context: Context) {
        val intent = Intent(context, ImageBrowserActivity::class.java)
            .putStringArrayListExtra(ImageBrowserActivity.EXTRA_PATHS, ArrayList(images.map { it.path }))
            .putExtra(ImageBrowserActivity.EXTRA_POSITION, position)
        // Starting an activity from a context that is not an activity needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
