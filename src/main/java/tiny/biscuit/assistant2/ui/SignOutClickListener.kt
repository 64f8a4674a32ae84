/*
 * Signs the current Firebase Auth user out whenever the view it is attached to is clicked.
 */
package tiny.biscuit.assistant2.ui

import android.view.View

import com.google.firebase.auth.FirebaseAuth

internal object SignOutClickListener: View.OnClickListener {
    override fun onClick(v: View) {
        FirebaseAuth.getInstance().signOut()
    }
}
