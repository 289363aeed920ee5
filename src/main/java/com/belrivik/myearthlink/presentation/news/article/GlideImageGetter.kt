/*
 * Supplies the images inside HTML text shown in a TextView, loading each one with Glide and
 * swapping it in once it arrives. getDrawable returns an empty placeholder at once and posts a
 * Glide load whose target is that same placeholder. Glide's start, failure, clear and ready
 * callbacks all go through setDrawable, which sizes the image to the TextView and sets the text
 * again so the new bounds show. The TextView is held weakly, so once it is gone new requests get a
 * bare placeholder and callbacks stop before sizing.
 */
package com.belrivik.myearthlink.presentation.news.article

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

import java.lang.ref.WeakReference

/**
 * GlideImageGetter
 * Loads images using Glide inline with the text.
 */
class GlideImageGetter @JvmOverloads constructor(
    textView: TextView,
    private val matchParentWidth: Boolean = false,
    densityAware: Boolean = false,
    private val imagesHandler: HtmlImagesHandler? = null
) : Html.ImageGetter {
    /**
     * Interface to implement if app wants to keep track of actual image urls
     */
    interface HtmlImagesHandler {
        fun addImage(uri: String)
    }

    /**
     * Weak so that pending image loads do not keep the TextView alive; every use checks for null
     * and gives up if the view is gone.
     */
    private val containerRef = WeakReference(textView)
    /**
     * Scale applied to each image's intrinsic size: the display density when densityAware,
     * otherwise 1, so a 100 px image becomes 200 px at density 2.
     */
    private val density: Float

    init {
        if (densityAware) {
            val metrics = textView.resources.displayMetrics
            density = metrics.density
        } else {
            density = 1.0f
        }
    }

    override fun getDrawable(source: String): Drawable {
        // The handler hears of every source, even when the view is gone and no load is started.
        imagesHandler?.addImage(source)
        val bitmapDrawablePlaceholder = BitmapDrawablePlaceholder()
        val container = containerRef.get() ?: return bitmapDrawablePlaceholder
        // Return the placeholder right away and start the load on a later UI pass
        container.post {
            Glide.with(container.context)
                .asBitmap()
                .load(source)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(bitmapDrawablePlaceholder)
        }
        return bitmapDrawablePlaceholder
    }

    /**
     * Starts as a 1x1 bitmap but draws nothing until a drawable has been set; it is both the span
     * Html draws and the Glide Target.
     */
    private inner class BitmapDrawablePlaceholder : BitmapDrawable(
        containerRef.get()?.resources,
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    ), Target<Bitmap> {
        private var innerDrawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            if (innerDrawable != null) {
                innerDrawable!!.draw(canvas)
            }
        }

        private fun setDrawable(drawable: Drawable) {
            innerDrawable = drawable
            val container = containerRef.get() ?: return
            // Example: an 800x600 image at density 1 in a 400 px wide view exceeds the width, so
            // it becomes 400x300.
            val width = (drawable.intrinsicWidth * density).toInt()
            val height = (drawable.intrinsicHeight * density).toInt()
            val fullContainerWidth = container.measuredWidth
            // With matchParentWidth, smaller images are scaled up too: 200x100 in a 400 px view
            // becomes 400x200. The height is scaled by integer arithmetic.
            if (width > fullContainerWidth || matchParentWidth) {
                val widthNew = fullContainerWidth
                val heightNew = (height * widthNew / width)
                drawable.setBounds(0, 0, widthNew, heightNew)
                setBounds(0, 0, widthNew, heightNew)
            } else {
                drawable.setBounds(0, 0, width, height)
                setBounds(0, 0, width, height)
            }
            // Setting the same text again makes the TextView lay out and draw the image span with
            // its new bounds.
            container.text = container.text
        }

        override fun onLoadStarted(placeholderDrawable: Drawable?) {
            if (placeholderDrawable != null) {
                setDrawable(placeholderDrawable)
            }
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (errorDrawable != null) {
                setDrawable(errorDrawable)
            }
        }

        /**
         * The loaded bitmap replaces any placeholder or error drawable set earlier.
         */
        override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap?>?) {
            val container = containerRef.get() ?: return
            val drawable = BitmapDrawable(container.resources, bitmap)
            setDrawable(drawable)
        }

        override fun onLoadCleared(placeholderDrawable: Drawable?) {
            if (placeholderDrawable != null) {
                setDrawable(placeholderDrawable)
            }
        }

        override fun getSize(cb: SizeReadyCallback) {
            // We return sizeOriginal as we manually measure the drawable ourselves in our Target's.
            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        override fun setRequest(request: Request?) {
        }

        override fun getRequest(): Request? {
            return null
        }

        override fun onStart() {
            // don't-care
        }

        override fun onStop() {
            // don't-care
        }

        override fun onDestroy() {
            // don't-care
        }

        override fun removeCallback(cb: SizeReadyCallback) {
            // don't-care
        }
    }
}
