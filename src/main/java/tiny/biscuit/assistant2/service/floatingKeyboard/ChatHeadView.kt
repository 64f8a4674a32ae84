/*
 * Shows a floating overlay chat head: a square image sized from a dp value, whose screen position
 * is driven by two rebound springs. Each spring update passes the truncated integer position to
 * the x or y callback unless that axis is skipped. Touches and clicks on the container go to
 * caller-set callbacks, with a shrink-on-press animation. Callers place the view through the
 * shared layoutParams, and configuration changes trigger the orientation callback.
 */
package tiny.biscuit.assistant2.service.floatingKeyboard

import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.util.DpUtils

class ChatHeadView(context: Context, size: Int) : FrameLayout(context) {

    companion object {
        /**
         * Built lazily once and kept in the companion, so every ChatHeadView refers to this same
         * object.
         */
        private val defaultLayoutParams: WindowManager.LayoutParams by lazy {
            WindowManager.LayoutParams().apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlay windows,
                // so older versions fall back to TYPE_SYSTEM_ERROR.
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                }
                // A non-focusable window does not take input focus, so key input keeps going to
                // the window behind it.
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                format = PixelFormat.TRANSLUCENT
                // x and y are offsets from the screen's top-left corner.
                gravity = Gravity.TOP or Gravity.LEFT
                x = 0
                y = 0
            }
        }
    }

    /**
     * This is the shared companion instance, not a copy, so changing x or y here changes it for
     * every chat head.
     */
    val layoutParams: WindowManager.LayoutParams = defaultLayoutParams

    var setOnChatHeadOnTouchListener: ((View, MotionEvent) -> Boolean)? = null
    var setOnChatHeadOnClickListener: (() -> Unit)? = null
    var setOnOrientationChangedListener: (() -> Unit)? = null
    var setOnXSpringChangedListener: ((Int) -> Unit)? = null
    var setOnYSpringChangedListener: ((Int) -> Unit)? = null

    /**
     * These properties delegate to the springs. Setting an end value makes the spring animate
     * toward it, while setting the current value moves the spring there directly.
     */
    var xEndValue: Double get() = moveXSpring.endValue; set(value) { moveXSpring.setEndValue(value) }
    var yEndValue: Double get() = moveYSpring.endValue; set(value) { moveYSpring.setEndValue(value) }
    var xCurrentValue: Double get() = moveXSpring.currentValue; set(value) { moveXSpring.setCurrentValue(value) }
    var yCurrentValue: Double get() = moveYSpring.currentValue; set(value) { moveYSpring.setCurrentValue(value) }

    /**
     * When true, spring updates on that axis still run but are not reported, letting a caller move
     * the spring without moving the window.
     */
    var skipMoveX = false
    var skipMoveY = false
    var fling = false
    var side = 0

    private inner class XSpringListener : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            // toInt truncates, so 120.7 is reported as 120.
            if (!skipMoveX) setOnXSpringChangedListener?.invoke(spring.currentValue.toInt())
        }
    }

    private inner class YSpringListener : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            if (!skipMoveY) setOnYSpringChangedListener?.invoke(spring.currentValue.toInt())
        }
    }

    private val xSpringListener = XSpringListener()
    private val ySpringListener = YSpringListener()

    /**
     * Each spring gets its own SpringSystem and starts with a velocity of 5.0. It is created
     * lazily, on the first read of a position property.
     */
    private val moveXSpring: Spring by lazy {
        SpringSystem.create().createSpring().apply {
            addListener(xSpringListener)
            setVelocity(5.0)
        }
    }

    private val moveYSpring: Spring by lazy {
        SpringSystem.create().createSpring().apply {
            addListener(ySpringListener)
            setVelocity(5.0)
        }
    }

    init {
        // Converts size from dp to pixels; the result is used as both the width and the height of
        // the image.
        side = DpUtils.dpToPx(size.toFloat(), context)
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_chat_head, this)
        findViewById<ImageView>(R.id.chatHead).apply {
            val params = this.layoutParams
            params.height = side
            params.width = side
            this.layoutParams = params
        }

        findViewById<FrameLayout>(R.id.chatHeadContainer).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Shrinks the container to 90% while pressed and restores full size on
                    // release.
                    findViewById<FrameLayout>(R.id.chatHeadContainer).animate().scaleX(0.9F).scaleY(0.9F).start()
                }
                MotionEvent.ACTION_UP -> {
                    findViewById<FrameLayout>(R.id.chatHeadContainer).animate().scaleX(1F).scaleY(1F).start()
                }
            }
            // With no listener this returns false, so the touch is not consumed and the click
            // listener below can still fire. A listener that returns true consumes the gesture and
            // stops that click.
            setOnChatHeadOnTouchListener?.invoke(v, event) ?: false
        }
        findViewById<FrameLayout>(R.id.chatHeadContainer).setOnClickListener { setOnChatHeadOnClickListener?.invoke() }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        setOnOrientationChangedListener?.invoke()
    }

    // Consumes every key event except the release of the back key.
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_UP && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(keyEvent)
        }
        return true
    }
}
