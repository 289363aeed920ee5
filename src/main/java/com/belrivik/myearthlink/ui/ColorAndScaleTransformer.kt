package com.belrivik.myearthlink.ui

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import com.yarolegovich.discretescrollview.transform.Pivot

/**
 * Scales and tints each carousel item by its distance from the centre (0 for the centred item,
 * ±1 for its neighbours). The item is scaled about its centre from maxScale (1.0) at the centre
 * down to minScale one item away; a TextView item gets its text colour blended from startColor
 * (black) one item away to endColor at the centre.
 */
class ColorAndScaleTransformer private constructor() : DiscreteScrollItemTransformer {
    private var minScale = 0.8f
    private var maxMinDiff = 0.2f
    private val startColor = Color.BLACK
    private var endColor = Color.BLUE
    private val pivotX: Pivot = Pivot.X.CENTER.create()
    private val pivotY: Pivot = Pivot.Y.CENTER.create()

    override fun transformItem(item: View, position: Float) {
        pivotX.setOn(item)
        pivotY.setOn(item)
        val closeness = 1f - Math.abs(position)
        val scale = minScale + closeness * maxMinDiff
        item.scaleX = scale
        item.scaleY = scale
        if (item is TextView) {
            item.setTextColor(ArgbEvaluator().evaluate(closeness, startColor, endColor) as Int)
        }
    }

    class Builder {
        private val transformer = ColorAndScaleTransformer()
        private val maxScale = 1.0f

        /**
         * @param minScale the scale of an item one position or more away from the centre, in
         * [0, 1]. Default is 0.8f.
         */
        fun setMinScale(minScale: Float): Builder {
            transformer.minScale = minScale
            return this
        }

        /**
         * @param endColor the text colour of the centred item. Default is [Color.BLUE].
         */
        fun setEndColor(endColor: Int): Builder {
            transformer.endColor = endColor
            return this
        }

        fun build(): ColorAndScaleTransformer {
            transformer.maxMinDiff = maxScale - transformer.minScale
            return transformer
        }
    }
}
