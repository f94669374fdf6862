/*
 * Shows an image scaled to cover the view and anchored to its bottom edge, so any cropping comes
 * off the top. Every constructor switches to MATRIX scaling so that the computed imageMatrix is
 * actually used. The matrix is recomputed whenever the view's size or its drawable changes.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class BottomCropImageView : AppCompatImageView {
    constructor(context: Context) : super(context) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun onSizeChanged(
            w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        recomputeMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        recomputeMatrix()
    }

    private fun recomputeMatrix() {
        // Skipped in the layout editor preview. It also returns early when there is no drawable.
        if (!isInEditMode) {
            // Get current matrix
            val matrix: Matrix = imageMatrix
            // Get available size
            val outWidth = width - paddingLeft - paddingRight
            val outHeight = height - paddingTop - paddingBottom
            // Get drawable size
            val drawable = drawable ?: return
            val inWidth = drawable.intrinsicWidth
            val inHeight = drawable.intrinsicHeight
            val destAspect: Float
            // Compares the aspect ratios inWidth/inHeight and outWidth/outHeight by
            // cross-multiplying instead of dividing. The condition is true when the drawable is
            // relatively wider than the view.
            destAspect = if (inWidth * outHeight > inHeight * outWidth) {
                // Scale to fit the height
                outHeight / inHeight.toFloat()
            } else {
                // Scale to fit the width
                outWidth / inWidth.toFloat()
            }
            // Take the bottom part of the drawable
            val inputRect = RectF(
                    0f,
                    inHeight - outHeight / destAspect,
                    inWidth.toFloat(),
                    inHeight.toFloat()
            )
            val outputRect = RectF(
                    0f,
                    0f,
                    outWidth.toFloat(),
                    outHeight.toFloat()
            )
            // Example: a 100×300 image in a 200×200 view takes the else branch and scales by 2.
            // inputRect is then (0, 200, 100, 300), the bottom 100 rows, which FILL maps onto the
            // whole view.
            matrix.setRectToRect(inputRect, outputRect, Matrix.ScaleToFit.FILL)
            imageMatrix = matrix
        }
    }
}
