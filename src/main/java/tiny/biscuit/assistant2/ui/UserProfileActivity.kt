/*
 * Shows the signed-in user's avatar, name and email, and lets the user rename or sign out.
 * loadUserData takes the avatar and the sign-out button from the Firebase current user. It
 * registers a single auth listener that closes the screen once the user is signed out, and fetches
 * the app's User record on the IO scheduler to fill the name and email on the main thread. Tapping
 * the name opens an input dialog; a non-blank entry goes to updateDisplayName behind a waiting
 * dialog, and on success the data reloads and the result becomes RESULT_OK. The auth listener is
 * removed in onDestroy.
 */
package tiny.biscuit.assistant2.ui

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import timber.log.Timber

import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.user.User
import tiny.biscuit.assistant2.model.user.UserManager
import tiny.biscuit.assistant2.util.SystemUtils

class UserProfileActivity : BaseActivity() {

    /**
     * Supplies the user record and the name update, both as Rx observables.
     */
    @Inject
    lateinit var userManager: UserManager

    /**
     * The sign-out listener, added with the first signed-in load and removed when the screen is
     * destroyed.
     */
    private var authStateListener: FirebaseAuth.AuthStateListener? = null

    /**
     * Injection runs at construction, before onCreate, so ProjectApplication.appComponent must
     * already exist when the activity is created.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        setupToolbar()
        loadUserData()
        findViewById<TextView>(R.id.name).setOnClickListener {
            val currentName = findViewById<TextView>(R.id.name).text
            MaterialDialog(this).show {
                title(R.string.edit_name)
                // The dialog is prefilled with the shown name and limited to 30 characters. The
                // callback runs only when the positive button is pressed.
                input(prefill = currentName, maxLength = 30, waitForPositiveButton = true) { _, charSequence ->
                    charSequence.let {
                        // Empty or whitespace-only input is ignored, and the dialog closes without
                        // any change.
                        if (!it.isBlank()) {
                            showWaitingDialog()
                            userManager.updateDisplayName(charSequence.toString()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Action1<Boolean> { _ ->
                                    dismissWaitingDialog()
                                    // Reloading refreshes the fields; the null check on the
                                    // listener keeps this call from registering a second auth
                                    // listener.
                                    loadUserData()
                                    // The result is set only after a successful update, so a
                                    // caller that waits for it learns that the name changed.
                                    setResult(Activity.RESULT_OK)
                                }, Action1<Throwable> { error ->
                                    Timber.e(error)
                                    // On failure the waiting dialog closes and a generic toast
                                    // shows, and the old name stays.
                                    dismissWaitingDialog()
                                    Toast.makeText(this@UserProfileActivity, R.string.default_error_message, Toast.LENGTH_SHORT).show()
                                })
                        }
                    }
                }
                positiveButton(R.string.done)
            }
        }
    }

    override fun onDestroy() {
        // Removes the listener so Firebase stops calling into this finished activity.
        authStateListener?.let { FirebaseAuth.getInstance().removeAuthStateListener(it) }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow finishes the screen; the item is still passed on to super.
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.user_profile)
    }

    private fun loadUserData() {
        // Without a current user, the avatar, the auth listener and the logout button are all
        // skipped, but fetchUser below still runs.
        FirebaseAuth.getInstance().currentUser?.let {
            // Registers the listener only once. Firebase also calls it right after registration,
            // and because a user is signed in at that point, that call does nothing.
            if (authStateListener == null) FirebaseAuth.getInstance().addAuthStateListener(FirebaseAuth.AuthStateListener {
                firebaseAuth: FirebaseAuth ->
                firebaseAuth.currentUser.let {
                    result:FirebaseUser? ->
                    if(result == null) {
                        Toast.makeText(this, R.string.logout_success, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }.also { authStateListener = it })
            // Loads the avatar only while SystemUtils.isActivityDead reports false. The image is
            // cropped to a circle, with the launcher icon shown until it arrives.
            if(!SystemUtils.isActivityDead(this)) {
                Glide.with(this)
                    .load(it.photoUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.mipmap.ic_launcher)
                    .into(findViewById<ImageView>(R.id.avatar))
            }
            // Clicking signs out, and the auth listener above then closes the screen.
            findViewById<AppCompatButton>(R.id.logoutButton).setOnClickListener(SignOutClickListener)
        }

        // Runs whether or not a Firebase user exists. A null User leaves the fields as they are,
        // and errors are only logged through ErrorLogger, without a toast.
        userManager.fetchUser().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1<User?> {
                it?.let {
                    findViewById<TextView>(R.id.name).text = it.displayName
                    findViewById<TextView>(R.id.email).text = it.email
                }
            }, ErrorLogger)
    }

}
