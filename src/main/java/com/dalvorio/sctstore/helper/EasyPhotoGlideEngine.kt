/*
 * Adapts the EasyPhotos image-engine interface to Glide, so the picker's photos, GIFs and cached
 * bitmaps all load through Glide. One lazily created instance is shared. The three view-loading
 * methods start asynchronous loads into an ImageView, while getCacheBitmap blocks until Glide has
 * decoded the image.
 */
package com.dalvorio.sctstore.helper

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine
import java.util.concurrent.ExecutionException

class EasyPhotoGlideEngine private constructor() : ImageEngine {

    companion object {
        val instance: EasyPhotoGlideEngine by lazy { EasyPhotoGlideEngine() }
    }

    override fun loadPhoto(context: Context, photoPath: String, imageView: ImageView) {
        Glide
            .with(context)
            .load(photoPath)
            .into(imageView)
    }

    override fun loadGifAsBitmap(context: Context, gifPath: String, imageView: ImageView) {
        Glide
            .with(context)
            .asBitmap()
            .load(gifPath)
            .into(imageView)
    }

    override fun loadGif(context: Context, gifPath: String, imageView: ImageView) {
        Glide
            .with(context)
            .asGif()
            .load(gifPath)
            .into(imageView)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun getCacheBitmap(context: Context, path: String, width: Int, height: Int): Bitmap {
        return Glide
            .with(context)
            .asBitmap()
            .load(path)
            .submit(width, height)
            .get()
    }
}
