/*
 * Shows a list of recommended apps passed in as a JSON string extra and rewards the user for
 * installing them. onCreate builds the preferences store and ad manager, then fills the list once.
 * onStart re-scans the list each time the screen becomes visible, so an app installed while the
 * user was away is noticed on return. A package can earn a reward only if its name already exists
 * as a preference key holding false. Once that key is set to true, the entry is dropped from the
 * list.
 */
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_recommended_apps.*
import org.json.JSONArray
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.ads.AdsManagerImpl
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

class RecommendedAppsActivity: AppCompatActivity() {

  @Inject lateinit var sharedPreference: Preferences
  @Inject lateinit var adManager: AdsManager

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // No component overload takes this screen, so sharedPreference and adManager are built here
    // by hand, before onStart reads them.
    sharedPreference = PreferencesImpl(this)
    val wordManager = HistoryWordRepository(RealmWordRepository(sharedPreference), TagDaoImpl(sharedPreference), sharedPreference)
    adManager = AdsManagerImpl(sharedPreference, wordManager, FirebaseRemoteConfig.getInstance())
    setContentView(R.layout.activity_recommended_apps)
    setupToolbar()
    // Must run before onStart, because refreshAppList casts the list's adapter to
    // RecommendedAppsAdapter and reads its items.
    loadRecommendedApps()
  }

  override fun onStart() {
    super.onStart()
    refreshAppList()

  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      // Up closes the screen, but super is still called and its result returned.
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
    // Each array element must be a JSON object; an entry without packageName is still shown, but
    // optString gives an empty string there, so the blank check below keeps it from being
    // rewarded.
    val adapter = RecommendedAppsAdapter(JSONArray(intent.getStringExtra("recommended_apps_str")))
    adapter.setOnLinkClickListener(object: RecommendedAppsAdapter.OnLinkClickListener {
      override fun onLinkClick(link: String) {
        val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // A link that no installed app can open is ignored without any message.
        if (urlIntent.resolveActivity(packageManager) != null) {
          startActivity(urlIntent)
        }
      }
    })
    appList.layoutManager = LinearLayoutManager(this)
    appList.adapter = adapter
  }

  /**
   * Example: with items A, B, C, where A's key is already true and B's key is false and B is now
   * installed, B is set to true, A and B both land in rewardedIndexes, and the list shrinks to C.
   */
  private fun refreshAppList() {
    val adapter = appList.adapter as RecommendedAppsAdapter
    val rewardedIndexes = ArrayList<Int>()

    for (index in 0 until adapter.items.length()) {
      val appPackageName = adapter.items.getJSONObject(index)
          .optString("packageName", "")
      // A package with no key in preferences at all is neither rewarded nor removed from the list.
      if (!appPackageName.isBlank() && sharedPreference.contains(appPackageName) &&
          !sharedPreference.getBoolean(appPackageName, false) && isAppInstalled(appPackageName)) {
        // The flag is set before the reward, so each package is rewarded at most once, and never
        // when no user is signed in.
        sharedPreference.putBoolean(appPackageName, true)
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
          // The reward is the no-ad time a rewarded video gives; AdsManager has no other reward.
          adManager.extendNoAdReward()
          Toast.makeText(this, R.string.get_install_app_reward, Toast.LENGTH_SHORT).show()
        }
      }
      if (sharedPreference.contains(appPackageName) && sharedPreference.getBoolean(appPackageName, false)) {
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
    // The rebuilt array keeps the remaining entries in their original order; when nothing was
    // rewarded it holds the same entries as before.
    adapter.items = items
    adapter.notifyDataSetChanged()
  }

  private fun isAppInstalled(packageName: String): Boolean {
    // Scans the whole installed-application list for an exact package name match.
    return packageManager.getInstalledApplications(PackageManager.GET_META_DATA).any {
      it.packageName == packageName
    }
  }

}
