/*
 * Keeps a view above any Snackbar in the same CoordinatorLayout by shifting it up as the Snackbar
 * moves, and puts it back at offset 0 once the Snackbar is removed.
 */
package tiny.biscuit.assistant2.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar

class BottomNavigationFABBehavior : CoordinatorLayout.Behavior<View> {

    constructor(context: Context?, set: AttributeSet?) : super(context, set)

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        child.translationY = 0F
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is Snackbar.SnackbarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return moveAboveSnackbar(child, dependency)
    }

    private fun moveAboveSnackbar(view: View, dependency: View): Boolean {

        if (dependency is Snackbar.SnackbarLayout) {

            val translationY = view.translationY
            // Places the view one Snackbar height above the Snackbar's own offset. A Snackbar of
            // height 48 at rest gives -48, and one at 30 partway through sliding in gives -18.
            val newTranslationY = dependency.translationY - dependency.height.toFloat()

            view.translationY = newTranslationY

            // Reports a change only when the offset differs, which tells the layout whether the
            // child actually moved.
            return translationY != newTranslationY
        }
        return false
    }


}
