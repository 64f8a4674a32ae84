/*
 * Renders a list of labeled, colored tags inside one TextView. setTags turns each Tag into a run
 * of text covered by an ImageSpan, whose drawable paints a rounded rectangle in the tag's color
 * with the label on top. Padding, corner radius and upper-casing come from the TagView styleable
 * attributes when attributes are given, and from fixed dp defaults otherwise. Text size, bold
 * state and text color are read when setTags runs, so later changes to them show only after
 * setTags is called again.
 */
package tiny.biscuit.assistant2.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import java.util.Locale
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.util.DpUtils

class TagView : TextView {
    private var paddingH = 0
    private var cornerRadius = 0
    private var margin = 0
    private var allCaps = true

    constructor(context: Context, attrs: AttributeSet?) : this(
            context,
            attrs,
            R.attr.tagViewStyle
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        // Without attributes the dp defaults apply and allCaps keeps its initial true.
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(
                    attrs, R.styleable.TagView, defStyleAttr, R.style.Widget_TagView
            )
            // The defaults are 8dp and 6dp.
            paddingH = a.getDimensionPixelSize(R.styleable.TagView_tagHorizontalPadding, dpToPx(8f))
            cornerRadius = a.getDimensionPixelSize(R.styleable.TagView_tagCornerRadius, dpToPx(6f))
            allCaps = a.getBoolean(R.styleable.TagView_tagUpperCase, true)
            a.recycle()
        } else {
            paddingH = dpToPx(8f)
            cornerRadius = dpToPx(6f)
        }
        // The margin is fixed at 4dp, is not styleable, and becomes the top edge of each tag
        // drawable.
        margin = DpUtils.dpToPx(4f, context)
    }

    /**
     * Scales by display density and truncates; at density 2.0, 8dp gives 16 pixels.
     */
    private fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
        ).toInt()
    }

    /**
     * @param tags Given tag array.
     * @param separator A String separator for the tags.
     */
    fun setTags(tags: Array<Tag>, separator: String) {
        renderTags(tags.asList(), separator)
    }

    private fun renderTags(tags: List<Tag>, separator: String) {
        // An empty list hides the view but leaves the previous text in place; any non-empty list
        // makes it visible again.
        if (tags.isEmpty()) {
            visibility = View.GONE
            return
        } else visibility = View.VISIBLE

        val s = SpannableStringBuilder()
        for (i in tags.indices) {
            val tag = tags[i]
            val currentTag = if (allCaps) tag.tag.uppercase(Locale.getDefault()) else tag.tag
            // The span covers only the label just appended. For tags "a" and "bc" with separator
            // ", ", the spans run 0..1 and 3..5, and the separator stays plain text.
            s.append(currentTag).setSpan(
                    createSpan(currentTag, tag.color), s.length - currentTag.length, s.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // No separator follows the last tag.
            if (i != tags.size - 1) s.append(separator)
        }

        text = s
    }

    private fun createSpan(text: String, color: Int): TagSpan {
        return TagSpan(
                text = text,
                paddingH = paddingH,
                margin = margin,
                textSize = textSize,
                bold = typeface == Typeface.DEFAULT_BOLD,
                textColor = currentTextColor,
                bgColor = color,
                cornerRadius = cornerRadius.toFloat()
        )
    }

    class Tag(val tag: String, val color: Int)

    private class TagSpan(
            text: String,
            margin: Int,
            paddingH: Int,
            textSize: Float,
            bold: Boolean,
            textColor: Int,
            bgColor: Int,
            cornerRadius: Float
    ) : ImageSpan(
            TagDrawable(
                    text, margin, paddingH, textSize, bold, textColor, bgColor, cornerRadius
            )
    )

    private class TagDrawable(
            private val text: String,
            top: Int,
            paddingH: Int,
            textSize: Float,
            bold: Boolean,
            textColor: Int,
            bgColor: Int,
            private val cornerRadius: Float
    ) : Drawable() {

        private val textPaint: Paint = Paint()
        private val backgroundPaint: Paint = Paint()
        private val bounds: RectF
        private val padding = Rect(paddingH, paddingH, paddingH, paddingH)

        init {
            textPaint.color = textColor
            textPaint.textSize = textSize
            textPaint.isAntiAlias = true
            textPaint.isFakeBoldText = bold
            textPaint.style = Paint.Style.FILL
            textPaint.textAlign = Paint.Align.LEFT

            backgroundPaint.color = bgColor
            backgroundPaint.style = Paint.Style.FILL
            backgroundPaint.isAntiAlias = true
            // The width is the measured label plus both paddings. The bottom is the text size plus
            // top and bottom padding, and the top is the margin passed in. A 40-pixel label with
            // 16-pixel padding, 28-pixel text and an 8-pixel margin gives bounds 0, 8, 72, 60.
            setBounds(
                    0,
                    top,
                    textPaint.measureText(text).toInt() + padding.left + padding.right,
                    (textPaint.textSize + padding.top + padding.bottom).toInt()
            )
            bounds = RectF(getBounds())
        }

        override fun draw(canvas: Canvas) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint)
            // The baseline sits at the text size plus top padding minus 3 pixels, for example 28 +
            // 16 - 3 = 41.
            canvas.drawText(
                    text,
                    (0 + padding.left).toFloat(),
                    textPaint.textSize + padding.top - 3, textPaint
            )
        }

        override fun setAlpha(alpha: Int) {
            textPaint.alpha = alpha
            backgroundPaint.alpha = alpha
        }

        /**
         * A color filter affects only the label; the background keeps its color.
         */
        override fun setColorFilter(colorFilter: ColorFilter?) {
            textPaint.setColorFilter(colorFilter)
        }

        /**
         * Reported as translucent because the rounded corners leave transparent pixels and alpha
         * can be lowered.
         */
        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }
}
