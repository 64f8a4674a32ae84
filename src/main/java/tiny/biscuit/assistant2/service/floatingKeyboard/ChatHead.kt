/*
 * Provides a floating bubble view for an overlay window. It inflates widget_chat_head, shrinks on
 * press, and passes touch, click, configuration-change and spring-position events to lambda
 * properties set by its owner. Two lazily built springs, one per axis, take values through the
 * setX/Y methods. Their listeners pass each spring's b() value as an Int to the x or y callback,
 * unless skipMoveX or skipMoveY is set. windowLayoutParams describes a non-focusable, translucent
 * overlay anchored at the top-left.
 */
package tiny.biscuit.assistant2.service.floatingKeyboard

import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem

import kotlinx.android.synthetic.main.widget_chat_head.view.*

import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.utils.DisplayUtils

class ChatHead : FrameLayout {

    // The x and y springs animate the chat head's position; their listeners report each new value.

    constructor(context: Context, size: Int) : super(context) {
        // Property initializers, including side = 0, have already run, so this value holds when
        // setupViews reads it.
        side = DisplayUtils.dpToPx(size, context)
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews()
    }


    /**
     * A null property means no listener. The touch lambda's result decides whether the gesture is
     * consumed.
     */
    var setOnChatHeadOnTouchListener: ((View, MotionEvent) -> Boolean)? = null
    var setOnChatHeadOnClickListener: (() -> Unit)? = null
    var setOnOrientationChangedListener: (() -> Unit)? = null
    var setOnXSprintChangedListener: ((Int) -> Unit)? = null
    var setOnYSprintChangedListener: ((Int) -> Unit)? = null
    /**
     * While set, the matching spring's updates are not forwarded.
     */
    var skipMoveX: Boolean = false
    var skipMoveY: Boolean = false
    var fling: Boolean = false

    /**
     * These are created eagerly because the spring factories read them when the springs are first
     * built.
     */
    private val moveXListener = MoveXListener(this)
    private val moveYListener = MoveYListener(this)

    /**
     * Each spring is built on the first call of its setX/Y methods.
     */
    private val moveXSpring: Spring by lazy(MoveXSpringFactory(this))
    private val moveYSpring: Spring by lazy(MoveYSpringFactory(this))

    /**
     * This comes from a lazy companion value, so every ChatHead holds the same LayoutParams
     * object; x or y written through one instance is seen by all of them.
     */
    val windowLayoutParams: WindowManager.LayoutParams = DEFAULT_LAYOUT_PARAMS

    var side = 0

    private fun setupViews() {
        LayoutInflater.from(context).inflate(R.layout.widget_chat_head, this, true)
        chatHead.layoutParams = chatHead.layoutParams.apply {
            width = side
            height = side
        }

        chatHeadContainer.setOnTouchListener { view, event ->
            when (event.action) {
                // Press feedback scales to 90% on down and back to full size on up.
                MotionEvent.ACTION_DOWN -> chatHeadContainer.animate().scaleX(0.9f).scaleY(0.9f).start()
                MotionEvent.ACTION_UP -> chatHeadContainer.animate().scaleX(1f).scaleY(1f).start()
            }

            // With no listener set, this returns false, which lets the click listener fire; if the
            // owner's lambda returns true, the gesture is consumed and no click follows.
            setOnChatHeadOnTouchListener?.invoke(view, event) ?: false
        }

        chatHeadContainer.setOnClickListener {
            setOnChatHeadOnClickListener?.invoke()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        setOnOrientationChangedListener?.invoke()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the release of the back key goes through normal dispatch; every other key event,
        // including back key down, is consumed.
        if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event)
        }

        return true
    }


    fun setXEndValue(x: Double) {
        // The value goes to the x spring's b(); the first call to either x setter builds that
        // spring.
        moveXSpring.b(x)
    }


    fun setYEndValue(y: Double) {
        moveYSpring.b(y)
    }


    fun setXCurrentValue(x: Double) {
        moveXSpring.a(x);
    }


    fun setYCurrentValue(y: Double) {
        moveYSpring.a(y);
    }

    private class MoveXSpringFactory(
        private val chatHead: ChatHead
    ) : () -> Spring {
        override fun invoke(): Spring {
            // Each spring gets its own new SpringSystem, with the listener attached at creation,
            // so every later update reaches moveXListener.
            return SpringSystem.create().createSpring().apply {
                a(chatHead.moveXListener)
                c(5.0)
            }
        }
    }

    private class MoveYSpringFactory(
        private val chatHead: ChatHead
    ) : () -> Spring {
        override fun invoke(): Spring {
            return SpringSystem.create().createSpring().apply {
                a(chatHead.moveYListener)
                c(5.0)
            }
        }
    }


    companion object {
        private val DEFAULT_LAYOUT_PARAMS: WindowManager.LayoutParams by lazy(DefaultLayoutParamsFactory)
    }

    private object DefaultLayoutParamsFactory : () -> WindowManager.LayoutParams {
        override fun invoke(): WindowManager.LayoutParams {
            return WindowManager.LayoutParams().apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // From Android O onward the window uses TYPE_APPLICATION_OVERLAY; older releases
                // use TYPE_SYSTEM_ERROR.
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                }
                // The window never takes input focus, and touches outside it pass to the windows
                // behind.
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                format = PixelFormat.TRANSLUCENT
                // With top-left gravity, x and y are offsets from the screen's top-left corner.
                gravity = Gravity.TOP or Gravity.LEFT
                x = 0
                y = 0
            }
        }
    }

    private class MoveXListener(
        private val chatHead: ChatHead
    ) : SimpleSpringListener() {
        override fun a(spring: Spring) {
            when (chatHead.skipMoveX) {
                // toInt truncates toward zero, so 12.7 gives 12 and -3.9 gives -3; when skipMoveX
                // is true, nothing is sent.
                false -> chatHead.setOnXSprintChangedListener?.invoke(spring.b().toInt())
            }
        }

    }

    private class MoveYListener(
        private val chatHead: ChatHead
    ) : SimpleSpringListener() {
        override fun a(spring: Spring) {
            // This mirrors the x listener, using skipMoveY and the y callback.
            when (chatHead.skipMoveY) {
                false -> chatHead.setOnYSprintChangedListener?.invoke(spring.b().toInt())
            }
        }
    }
}
