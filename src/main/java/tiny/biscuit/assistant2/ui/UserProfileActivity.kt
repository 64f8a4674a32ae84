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

import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.ViewIds.Id
import tiny.biscuit.assistant2.model.user.User
import tiny.biscuit.assistant2.model.user.UserManager
import tiny.biscuit.assistant2.util.SystemUtils

class UserProfileActivity : BaseActivity() {

    @Inject
    lateinit var userManager: UserManager

    /**
     * Runs at construction, before onCreate, so userManager is ready by then.
     * ProjectApplication.appComponent must already exist when the activity is created.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        setupToolbar()
        loadUserData()
        findViewById<TextView>(Id.name).setOnClickListener {
            val currentName = findViewById<TextView>(Id.name).text
            MaterialDialog(this).show {
                title(R.string.edit_name)
                // Names are limited to 30 characters. The callback runs only after the positive
                // button is pressed.
                input(prefill = currentName, maxLength = 30, waitForPositiveButton = true) { _, charSequence ->
                    charSequence.let {
                        // Blank or whitespace-only names are ignored and nothing is sent.
                        if (!it.isBlank()) {
                            showWaitingDialog()
                            userManager.updateDisplayName(charSequence.toString()).b(e.g.a_2.c())
                                .a(e.a.b.a_2.a())
                                .a(e.c.b_2<Boolean> { _ ->
                                    dismissWaitingDialog()
                                    loadUserData()
                                    // Tells the caller that the display name changed.
                                    setResult(Activity.RESULT_OK)
                                }, e.c.b_2<Throwable> { error -> f.a.a_2.b(error) })
                        }
                    }
                }
                positiveButton(R.string.done)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(Id.toolbar))
        supportActionBar?.a(true)
        title = getString(R.string.user_profile)
    }

    private fun loadUserData() {
        // Avatar and logout button are set up only when a user is signed in. The registered
        // callback shows a toast and closes this screen once the current user is null, for example
        // after sign-out.
        FirebaseAuth.getInstance().currentUser?.let {
            FirebaseAuth.getInstance().a(FirebaseAuth.a_2 {
                firebaseAuth: FirebaseAuth ->
                firebaseAuth.currentUser.let {
                    result:FirebaseUser? ->
                    if(result == null) {
                        Toast.makeText(this, R.string.logout_success, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            })
            // Glide throws when given an activity that is already destroyed.
            if(!SystemUtils.isActivityDead(this)) {
                Glide.with(this)
                    .a(it.a())
                    .apply(RequestOptions.a())
                    .a(R.mipmap.ic_launcher)
                    .into(findViewById<ImageView>(Id.avatar))
            }
            findViewById<AppCompatButton>(Id.logoutButton).setOnClickListener(SignOutClickListener)
        }

        // Runs whether or not anyone is signed in. A null user leaves the name and email
        // unchanged, and errors go to ErrorLogger.
        userManager.fetchUser().b(e.g.a_2.c())
            .a(e.a.b.a_2.a())
            .a(e.c.b_2<User?> {
                it?.let {
                    findViewById<TextView>(Id.name).text = it.displayName
                    findViewById<TextView>(Id.email).text = it.email
                }
            }, ErrorLogger)
    }

}
