/*
 * Shows a floating trash-can overlay window and animates its position with two Rebound springs,
 * one per axis. Each spring passes its current value, truncated to Int, to the public listener
 * properties, so the owner can move the window while the spring runs; the y spring also reports
 * when it comes to rest. intersects reads the window position from windowLayoutParams to test
 * whether a dragged rectangle overlaps the can. enlargeCircle and resetCircle switch between the
 * highlighted and plain looks.
 */
package tiny.biscuit.assistant2.service.floatingKeyboard

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import tiny.biscuit.assistant2.R

class TrashCan : FrameLayout {
    companion object {
        /**
         * Built once and shared: every TrashCan's windowLayoutParams points at this same object,
         * so an x or y set through one instance is seen by all of them.
         */
        private val DEFAULT_PARAMS by lazy {
            WindowManager.LayoutParams().apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows, and
                // TYPE_PHONE serves older versions.
                @Suppress("DEPRECATION")
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_PHONE
                }
                // Touches pass through to whatever lies below, and the window may sit partly or
                // wholly outside the screen.
                flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                format = PixelFormat.TRANSLUCENT
                gravity = Gravity.LEFT or Gravity.TOP
                // Starts far off-screen, which FLAG_LAYOUT_NO_LIMITS allows, so the can stays
                // hidden until it is moved.
                x = -9999
                y = -9999
            }
        }
    }

    val windowLayoutParams: WindowManager.LayoutParams = DEFAULT_PARAMS

    var setOnXSprintChangedListener: ((Int) -> Unit)? = null
    var setOnYSprintChangedListener: ((Int) -> Unit)? = null
    var setOnYSprintEndListener: (() -> Unit)? = null

    private val xSpring: Spring get() = moveXSpringLazy.value

    private val xSpringListener = object : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            // The spring's Double value is truncated, so 12.9 reaches the listener as 12.
            this@TrashCan.setOnXSprintChangedListener?.invoke(spring.currentValue.toInt())
        }
    }

    private val moveXSpringLazy = lazy {
        SpringSystem.create()
                .createSpring()
                .addListener(xSpringListener)
    }

    private val ySpring: Spring get() = moveYSpringLazy.value

    private val ySpringListener = object : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            this@TrashCan.setOnYSprintChangedListener?.invoke(spring.currentValue.toInt())
        }

        // Only the y spring reports coming to rest; the x spring has no end callback.
        override fun onSpringAtEnd(spring: Spring?) {
            super.onSpringAtEnd(spring)
            this@TrashCan.setOnYSprintEndListener?.invoke()
        }
    }

    private val moveYSpringLazy = lazy {
        SpringSystem.create()
                .createSpring()
                .addListener(ySpringListener)
    }

    val side by lazy {
        context.resources.getDimensionPixelSize(R.dimen.trash_side)
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Inflation must come before resetCircle, whose lookups of icon and circle need the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.widget_trash_can, this, true)
        resetCircle()
    }

    // Only a released back key is passed on; every other key event is consumed.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val isBackButton = event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK
        return if (isBackButton) super.dispatchKeyEvent(event) else true
    }

    /**
     * Highlighted look: shows the icon and scales the circle to 130%; resetCircle undoes both.
     */
    fun enlargeCircle() {
        findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.circle).scaleX = 1.3f
        findViewById<ImageView>(R.id.circle).scaleY = 1.3f
    }

    fun resetCircle() {
        findViewById<ImageView>(R.id.icon).visibility = View.GONE
        findViewById<ImageView>(R.id.circle).scaleX = 1f
        findViewById<ImageView>(R.id.circle).scaleY = 1f
    }

    fun intersects(x: Int, y: Int, width: Int, height: Int): Boolean {
        // The can is treated as a side-by-side square at the window's top-left. With x=100, y=200
        // and side 80 it spans (100,200)-(180,280). A 50-pixel box at (170,270) overlaps it, but a
        // box at (180,270) only touches the right edge, and Rect.intersects returns false for
        // that.
        val trashCanRect = Rect(
                windowLayoutParams.x,
                windowLayoutParams.y,
                windowLayoutParams.x + side,
                windowLayoutParams.y + side
        )
        val floatRect = Rect(x, y, x + width, y + height)
        return Rect.intersects(trashCanRect, floatRect)
    }

    fun setXEndValue(value: Double) {
        xSpring.setEndValue(value)
    }

    fun setYEndValue(value: Double) {
        ySpring.setEndValue(value)
    }

    /**
     * Places the spring at the value directly, while the end-value setters animate toward a
     * target.
     */
    fun setXCurrentValue(value: Double) {
        xSpring.setCurrentValue(value)
    }

    fun setYCurrentValue(value: Double) {
        ySpring.setCurrentValue(value)
    }

    fun getYEndValue(): Double = ySpring.endValue

}
