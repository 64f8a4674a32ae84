/*
 * Keeps a draggable floating head in an overlay window, with a bar at the bottom of the screen
 * that acts as a drop target for dismissing it. Each touch on the head goes to a gesture detector
 * and to a drag handler, and both set spring end values. Spring callbacks then write the animated
 * coordinates into the window layout params. Screen width, usable height and bar offsets are
 * cached fields, and updateScreenMetrics must refresh them before positions are computed. Dropping
 * the head over the bar fires onDockedCallback and removes both views, while a tap fires
 * onTapCallback.
 */
package tiny.biscuit.assistant2.service.floatingKeyboard

import android.content.Context
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import javax.inject.Inject
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.model.settings.Preferences

class ChatHeadManager(private val context: Context) {

  private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
  private val edgeBar = TrashCanView(context)
  private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity.toFloat()
  private val chatHead: ChatHeadView
  private val gestureDetector = GestureDetector(context, GestureListener())
  private var screenWidth = 0
  private var usableHeight = 0
  private var statusBarHeight = 0
  private var navigationBarHeight = 0
  private var navBarOffset = 0
  private var pendingSubscription: Subscription? = null

  var onDockedCallback: (() -> Unit)? = null
  var onTapCallback: (() -> Unit)? = null

  init {
    // Injection must run first because sharedPreferences is lateinit and is read on the next line;
    // reading it earlier would throw.
    ProjectApplication.appComponent.inject(this)
    val floatingSize = sharedPreferences.getInt("floating_size", 32)
    chatHead = ChatHeadView(context, floatingSize)
    updateScreenMetrics()
    setupChatHeadListeners()
    setupEdgeBarListeners()
  }

  fun show() {
    if (chatHead.parent == null) {
      val layout = chatHead.layoutParams
      val savedX = sharedPreferences.getInt(chatHeadXKey, screenWidth)
      // The saved x is snapped to an edge: with width 1080, a saved 400 gives 0 and a saved 700
      // gives 1080. With nothing saved, the default of screenWidth puts the head on the right.
      layout.x = if (savedX < screenWidth / 2) 0 else screenWidth
      layout.y = sharedPreferences.getInt(chatHeadYKey, usableHeight / 2)
      chatHead.xCurrentValue = layout.x.toDouble()
      chatHead.yCurrentValue = layout.y.toDouble()
      addViewSafely(chatHead, chatHead.layoutParams)
      updateScreenMetrics()
    }
    // Restores visibility, since dragging over the bar sets alpha to 0.
    chatHead.alpha = 1f
  }

  fun hide() {
    removeViewSafely(chatHead)
    removeViewSafely(edgeBar)
  }

  private fun updateScreenMetrics() {
    // Only the 270-degree rotation shifts the drag x, by minus the navigation bar height; the
    // other rotations use no offset.
    when ((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation) {
      Surface.ROTATION_0 -> navBarOffset = 0
      Surface.ROTATION_90 -> navBarOffset = 0
      Surface.ROTATION_180 -> navBarOffset = 0
      Surface.ROTATION_270 -> navBarOffset = -navigationBarHeight
    }
    statusBarHeight = getStatusBarHeight()
    navigationBarHeight = getNavigationBarHeight()
    val screenSize: Pair<Int, Int> = getScreenSize()
    screenWidth = screenSize.first
    // Positions are measured below the status bar, so a 1920-pixel screen with a 63-pixel status
    // bar gives 1857.
    usableHeight = screenSize.second - statusBarHeight
  }

  private fun getScreenSize(): Pair<Int, Int> {
    val displayMetrics = DisplayMetrics()
    @Suppress("DEPRECATION") windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels to displayMetrics.heightPixels
  }

  private fun getStatusBarHeight(): Int {
    // getIdentifier returns 0 when the resource is absent, and the height then falls back to 0.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
  }

  private fun getNavigationBarHeight(): Int {
    val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
  }

  private fun setupChatHeadListeners() {
    // These locals are captured by the touch lambda and shared across one gesture. They hold the
    // finger's offset inside the head.
    var touchX = 0f
    var touchY = 0f
    var touchTime: Long = 0
    chatHead.setOnOrientationChangedListener = {
      repositionChatHead()
    }
    // The detector sees every event first, so taps and flings are recognised alongside the drag.
    // Returning false leaves the event unconsumed.
    chatHead.setOnChatHeadOnTouchListener = { _, event ->
      gestureDetector.onTouchEvent(event)
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          touchX = event.x
          touchY = event.y
          touchTime = System.currentTimeMillis()
          savePosition()
        }
        MotionEvent.ACTION_MOVE -> {
          // The bar appears only after a 400 ms hold. isEdgeBarShown stops each later move from
          // restarting its animation.
          if (System.currentTimeMillis() - touchTime > 400 && !isEdgeBarShown()) {
            showEdgeBar()
          }
          // The head's target is the raw finger position minus the in-view offset. For example,
          // rawX 500 with touchX 20 gives 480, and the status bar is subtracted so y is relative
          // to the usable area.
          chatHead.xEndValue = (event.rawX - touchX + navBarOffset).toDouble()
          chatHead.yEndValue = (event.rawY - touchY - statusBarHeight).toDouble()
          updateDockState()
        }
        MotionEvent.ACTION_UP -> {
          // Snapping and retracting the bar only set spring targets, so the overlap check below
          // still sees the drop position.
          snapChatHead()
          moveEdgeBarOffscreen()
          onEdgeReached()
        }
      }
      false
    }
    chatHead.setOnXSpringChangedListener = { x ->
      chatHead.layoutParams.x = x
      updateViewSafely(chatHead, chatHead.layoutParams)
    }
    chatHead.setOnYSpringChangedListener = { y ->
      chatHead.layoutParams.y = y
      updateViewSafely(chatHead, chatHead.layoutParams)
    }
  }

  /**
   * Keeps the head at the same fraction of the screen: x 540 of width 1080 is 0.5, which becomes
   * 960 on a width of 1920. The fractions are taken before the metrics are refreshed.
   */
  private fun repositionChatHead() {
    val xPercent = chatHead.layoutParams.x.toFloat() / screenWidth
    val yPercent = chatHead.layoutParams.y.toFloat() / usableHeight
    updateScreenMetrics()
    chatHead.layoutParams.x = (screenWidth * xPercent).toInt()
    chatHead.layoutParams.y = (usableHeight * yPercent).toInt()
    chatHead.xCurrentValue = chatHead.layoutParams.x.toDouble()
    chatHead.yCurrentValue = chatHead.layoutParams.y.toDouble()
    updateViewSafely(chatHead, chatHead.layoutParams)
    removeViewSafely(edgeBar)
  }

  private fun onEdgeReached() {
    if (edgeBar.overlapsTrash(
            chatHead.layoutParams.x, chatHead.layoutParams.y, chatHead.side, chatHead.side)) {
      onDockedCallback?.invoke()
      chatHead.alpha = 1f
      hide()
    }
  }

  private fun snapChatHead() {
    // A fling has already chosen the edge in onFling, so the flag is consumed here; otherwise the
    // nearest edge wins. With width 1080 and side 100, an x of 600 goes to 980.
    if (chatHead.fling) {
      chatHead.fling = false
    } else {
      if (chatHead.layoutParams.x < screenWidth / 2) {
        chatHead.xEndValue = 0.0
      } else {
        chatHead.xEndValue = (screenWidth - chatHead.side).toDouble()
      }
    }
  }

  private fun updateDockState() {
    // Each move cancels the previous pending result, so only the latest overlap state is applied.
    if (pendingSubscription != null && pendingSubscription?.isUnsubscribed == false) {
      pendingSubscription?.unsubscribe()
    }
    // Observable.just evaluates overlapsTrash at once on the calling thread; only the delivery is
    // moved to the main thread.
    pendingSubscription = Observable.just(
        edgeBar.overlapsTrash(
            chatHead.layoutParams.x,
            chatHead.layoutParams.y,
            chatHead.side,
            chatHead.side))
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe { touchingBar ->
      if (touchingBar) {
        // Vibrates only on the change from visible to hidden, because alpha is still 1 only on the
        // first overlapping move.
        if (chatHead.alpha == 1f) {
          @Suppress("DEPRECATION") vibrator.vibrate(20)
        }
        chatHead.alpha = 0f
        edgeBar.showIcon()
      } else {
        chatHead.alpha = 1f
        edgeBar.hideIcon()
      }
    }
  }

  private fun setupEdgeBarListeners() {
    edgeBar.setOnXSpringChangedListener = { x ->
      edgeBar.trashLayoutParams.x = x
      updateViewSafely(edgeBar, edgeBar.trashLayoutParams)
    }
    edgeBar.setOnYSpringChangedListener = { y ->
      edgeBar.trashLayoutParams.y = y
      updateViewSafely(edgeBar, edgeBar.trashLayoutParams)
    }
    // The bar is detached only when its spring settles at the hidden position below the screen;
    // settling at the shown position keeps it attached.
    edgeBar.setOnYSpringEndListener = {
      if (edgeBar.trashLayoutParams.y == usableHeight + edgeBar.side) {
        removeViewSafely(edgeBar)
      }
    }
  }

  private fun showEdgeBar() {
    placeEdgeBarBelowScreen()
    edgeBar.xCurrentValue = edgeBar.trashLayoutParams.x.toDouble()
    edgeBar.yCurrentValue = edgeBar.trashLayoutParams.y.toDouble()
    // The bar starts below the screen and animates up so it ends flush with the bottom.
    edgeBar.yEndValue = (usableHeight - edgeBar.side).toDouble()
  }

  private fun isEdgeBarShown(): Boolean {
    // Judged by the spring target rather than the actual position, so once moveEdgeBarOffscreen
    // changes the target, the next hold shows the bar again.
    return edgeBar.yEndValue == (usableHeight - edgeBar.side).toDouble()
  }

  private fun placeEdgeBarBelowScreen() {
    val trash = edgeBar.trashLayoutParams
    // Centres the bar horizontally: width 1080 and side 200 give 440.
    trash.x = screenWidth / 2 - edgeBar.side / 2
    trash.y = usableHeight + edgeBar.side
    addViewSafely(edgeBar, trash)
  }

  private fun moveEdgeBarOffscreen() {
    edgeBar.yEndValue = (usableHeight + edgeBar.side).toDouble()
  }

  private fun savePosition() {
    // Only the side is stored, with an x of exactly half counting as the left edge, together with
    // the raw y.
    val x = if (chatHead.layoutParams.x <= screenWidth / 2) 0 else screenWidth
    val y = chatHead.layoutParams.y
    sharedPreferences.putInt(chatHeadXKey, x)
    sharedPreferences.putInt(chatHeadYKey, y)
  }

  private fun addViewSafely(view: View, layoutParams: WindowManager.LayoutParams) {
    // The parent checks in these helpers make repeated add, update or remove calls no-ops instead
    // of WindowManager errors.
    if (view.parent == null) {
      windowManager.addView(view, layoutParams)
    }
  }

  private fun updateViewSafely(view: View, layoutParams: WindowManager.LayoutParams) {
    if (view.parent != null) {
      windowManager.updateViewLayout(view, layoutParams)
    }
  }

  private fun removeViewSafely(view: View) {
    if (view.parent != null) {
      windowManager.removeView(view)
    }
  }

  private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(event: MotionEvent): Boolean {
      onTapCallback?.invoke()
      return true
    }

    override fun onFling(
        eventDown: MotionEvent?,
        eventMove: MotionEvent,
        xVelocity: Float,
        yVelocity: Float): Boolean {
      // Horizontal velocity is normalised against the device maximum, so a maximum of 8000 needs
      // more than 400 px/s to count as a fling. Vertical velocity is ignored.
      val velocity = xVelocity / maxFlingVelocity
      return if (Math.abs(velocity) > .05) {
        chatHead.fling = true
        if (velocity > 0) {
          chatHead.xEndValue = (screenWidth - chatHead.side).toDouble()
        } else {
          chatHead.xEndValue = 0.0
        }
        true
      } else {
        super.onFling(eventDown, eventMove, xVelocity, yVelocity)
      }
    }
  }

  /**
   * Filled through the setter by the inject call in init.
   */
  @set:Inject lateinit var sharedPreferences: Preferences

  companion object {
    private val chatHeadXKey = "chat_head_manager_chat_head_x"
    private val chatHeadYKey = "chat_head_manager_chat_head_y"
  }
}
