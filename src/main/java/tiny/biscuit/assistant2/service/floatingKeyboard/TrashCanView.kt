/*
 * Shows a trash-can target in an overlay window and animates a position with two Rebound springs,
 * one per axis. Callers read layoutParams to add the view to a WindowManager. They drive the
 * springs through setXEndValue, yEndValue and the current-value setters, and get each spring's
 * integer position back through the listener properties, so they move the window themselves.
 * overlapsTrash tests a dragged rectangle against the window's x, y and side, while showIcon and
 * hideIcon switch the highlighted look. The window parameters come from one lazily built object in
 * the companion, so every instance shares the same x and y.
 */
package tiny.biscuit.assistant2.service.floatingKeyboard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import tiny.biscuit.assistant2.R

@SuppressLint("ViewConstructor")
class TrashCanView(context: Context) : FrameLayout(context) {

    val layoutParams: WindowManager.LayoutParams
        get() = trashLayoutParams

    /**
     * Runs before the properties declared further down are initialized, so inflateView and
     * hideIcon must not touch trashLayoutParams, the spring listeners or the springs.
     */
    init {
        inflateView()
    }

    private fun inflateView() {
        LayoutInflater.from(context).inflate(R.layout.widget_trash_can, this, true)

        hideIcon()
    }

    /**
     * Consumes every key event except the release of Back, which goes on to normal dispatch; a
     * Back press and all other keys return true without reaching the children.
     */
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_UP && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(keyEvent)
        }
        return true

    }

    /**
     * Highlights the target by revealing the icon and enlarging the circle by 30 percent; hideIcon
     * undoes both and is also applied at inflation.
     */
    fun showIcon() {
        findViewById<ImageView>(R.id.icon).visibility = VISIBLE
        findViewById<ImageView>(R.id.circle).scaleX = 1.3f
        findViewById<ImageView>(R.id.circle).scaleY = 1.3f
    }

    fun hideIcon() {
        findViewById<ImageView>(R.id.icon).visibility = GONE
        findViewById<ImageView>(R.id.circle).scaleX = 1f
        findViewById<ImageView>(R.id.circle).scaleY = 1f
    }

    /**
     * Rect.intersects needs a strict overlap. With the window at x 100, y 200 and side 150, the
     * trash spans 100 to 250 across. A keyboard at x 240 with width 50 overlaps, given a matching
     * vertical overlap, while one at x 250 only touches the edge and does not.
     */
    fun overlapsTrash(x: Int, y: Int, width: Int, height: Int): Boolean {
        val trashRect = Rect(trashLayoutParams.x,
                trashLayoutParams.y,
                trashLayoutParams.x + side,
                trashLayoutParams.y + side)

        val floatingKeyboardRect = Rect(x,
                y,
                x + width,
                y + height)


        return Rect.intersects(trashRect, floatingKeyboardRect)
    }


    private var xSpringChangedListener: ((Int) -> Unit)? = null
    var setOnXSpringChangedListener: ((Int) -> Unit)?
        get() = xSpringChangedListener
        set(listener) {
            xSpringChangedListener = listener
        }

    private var ySpringChangedListener: ((Int) -> Unit)? = null
    var setOnYSpringChangedListener: ((Int) -> Unit)?
        get() = ySpringChangedListener
        set(listener) {
            ySpringChangedListener = listener
        }

    private var ySpringEndListener: (() -> Unit)? = null
    var setOnYSpringEndListener: (() -> Unit)?
        get() = ySpringEndListener
        set(listener) {
            ySpringEndListener = listener
        }


    fun setXEndValue(value: Double) { moveXSpring.setEndValue(value) }

    var yEndValue: Double get() = moveYSpring.endValue; set(value) { moveYSpring.setEndValue(value) }


    var xCurrentValue: Double get() = moveXSpring.currentValue; set(value) { moveXSpring.setCurrentValue(value) }

    var yCurrentValue: Double get() = moveYSpring.currentValue; set(value) { moveYSpring.setCurrentValue(value) }


    /**
     * Truncates the spring value toward zero, so 12.9 is reported as 12 and -0.5 as 0.
     */
    private val xSpringListener: SimpleSpringListener = object : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            xSpringChangedListener?.invoke(spring.currentValue.toInt())
        }
    }

    private val ySpringListener: SimpleSpringListener = object : SimpleSpringListener() {
        // Fires when the Y spring comes to rest, so a caller can react to the end of a vertical
        // move; the X spring has no such hook.
        override fun onSpringAtRest(spring: Spring) {
            super.onSpringAtRest(spring)
            ySpringEndListener?.invoke()
        }

        override fun onSpringUpdate(spring: Spring) {
            ySpringChangedListener?.invoke(spring.currentValue.toInt())
        }
    }

    /**
     * Built on first use, after construction has already set xSpringListener; each spring gets its
     * own SpringSystem.
     */
    private val moveXSpring: Spring by lazy {
        SpringSystem.create().createSpring().apply {
            addListener(xSpringListener)
        }
    }

    private val moveYSpring: Spring by lazy {
        SpringSystem.create().createSpring().apply {
            addListener(ySpringListener)
        }
    }

    /**
     * The same object for every instance, so changing its x or y moves the reference point of all
     * TrashCanViews.
     */
    val trashLayoutParams: WindowManager.LayoutParams = getDefaultParams()

    /**
     * Width and height in pixels of the square that overlapsTrash tests against.
     */
    val side: Int by lazy {
        getContext().resources.getDimensionPixelSize(R.dimen.trash_side)
    }


    companion object {

        // Overlay window parameters, created once and shared by all instances
        private val DEFAULT_LAYOUT_PARAMS: Lazy<WindowManager.LayoutParams> = lazy {
            WindowManager.LayoutParams().apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else
                    WindowManager.LayoutParams.TYPE_PHONE
                // NO_LIMITS lets the window be placed outside the screen bounds, and NOT_TOUCHABLE
                // passes touches through to whatever lies below it.
                flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                format = PixelFormat.TRANSLUCENT
                gravity = Gravity.TOP or Gravity.LEFT
                // With NO_LIMITS, these negative offsets keep the window off the visible screen
                // until a caller moves it.
                x = -9999
                y = -9999
            }
        }


        private fun getDefaultParams(): WindowManager.LayoutParams = DEFAULT_LAYOUT_PARAMS.value
    }


}
