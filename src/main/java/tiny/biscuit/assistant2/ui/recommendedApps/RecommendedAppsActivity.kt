package tiny.biscuit.assistant2.ui.recommendedApps

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.auth.FirebaseAuth
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_recommended_apps.*
import org.json.JSONArray
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.ad.AdManager
import tiny.biscuit.assistant2.model.preference.AppPreferences

class RecommendedAppsActivity: AppCompatActivity() {

  companion object

  @Inject lateinit var sharedPreference: AppPreferences
  @Inject lateinit var adManager: AdManager

  /**
   * Injection runs at construction, so sharedPreference and adManager are set before onCreate or
   * onStart read them.
   */
  init { ProjectApplication.get().inject(this) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_recommended_apps)
    setupToolbar()
    loadRecommendedApps()
  }

  override fun onStart() {
    super.onStart()
    // Runs on every return to the foreground, so an app installed while away is rewarded and
    // hidden on return. onStart follows onCreate, so the adapter already exists.
    refreshAppList()

  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      android.R.id.home -> finish()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun setupToolbar() {
    setTitle(R.string.recommended_apps)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  private fun loadRecommendedApps() {
    // The extra must hold a JSON array string, or the JSONArray constructor throws.
    val adapter = RecommendedAppsAdapter(JSONArray(intent.getStringExtra("recommended_apps_str")))
    adapter.setOnLinkClickListener(object: RecommendedAppsAdapter.OnLinkClickListener {
      override fun onLinkClick(link: String) {
        val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Without a matching handler startActivity would throw, so the tap is ignored instead.
        if (urlIntent.resolveActivity(packageManager) != null) {
          startActivity(urlIntent)
        }
      }
    })
    appList.layoutManager = LinearLayoutManager(this)
    appList.adapter = adapter
  }

  private fun refreshAppList() {
    val adapter = appList.adapter as RecommendedAppsAdapter
    val rewardedIndexes = ArrayList<Int>()

    for (index in 0 until adapter.items.length()) {
      val appPackageName = adapter.items.getJSONObject(index)
          .optString("packageName", "")
      if (!appPackageName.isBlank() && sharedPreference.contains(appPackageName) &&
          !sharedPreference.isRewarded(appPackageName) && isAppInstalled(appPackageName)) {
        // The flag is set before the request, so each package triggers at most one request, even
        // if it fails or no user is signed in.
        sharedPreference.setBoolean(appPackageName, true)
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
          // The toast shows only on the completion callback. Errors are just logged.
          adManager.requestReward(firebaseUser.uid).subscribe({ },
              { Timber.e(it) },
              { Toast.makeText(this, R.string.get_install_app_reward, Toast.LENGTH_SHORT).show() })
        }
      }
      if (sharedPreference.contains(appPackageName) && sharedPreference.isRewarded(appPackageName)) {
        rewardedIndexes.add(index)
      }
    }

    // remove rewarded apps from the list
    val items = JSONArray()
    for (index in 0 until adapter.items.length()) {
      if (!rewardedIndexes.contains(index)) {
        items.put(adapter.items.getJSONObject(index))
      }
    }
    adapter.items = items
    adapter.notifyDataSetChanged()
  }

  private fun isAppInstalled(packageName: String): Boolean {
    // This scans every installed package on each call, once per candidate item.
    return packageManager.getInstalledApplications(PackageManager.GET_META_DATA).any {
      it.packageName == packageName
    }
  }

}
