/*
 * Slides a bottom navigation view down out of sight as content scrolls down and brings it back as
 * content scrolls up. It reacts only to vertical nested scrolling.
 */
package tiny.biscuit.assistant2.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

class BottomNavigationBehavior<V : View>(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<V>(context, attrs) {


    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout,
                              child: V,
                              target: View,
                              dx: Int,
                              dy: Int,
                              consumed: IntArray,
                              type: Int) {

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)

        // Clamps the offset to between 0 and the height without consuming dy, so the content
        // scrolls as well. With height 56 and offset 40, dy 30 gives 56 (fully hidden), and then
        // dy -50 gives 6.
        child.translationY = Math.max(0f, Math.min(child.height.toFloat(), child.translationY + dy))

    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout,
                                       child: V,
                                       directTargetChild: View,
                                       target: View,
                                       nestedScrollAxes: Int,
                                       type: Int): Boolean {
        // Accepts only when the axes are exactly vertical; a scroll that reports both axes is
        // ignored.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL
    }
}
