/*
 * Lets the user choose which parts of a word's details are displayed, backed by five boolean
 * preferences. onCreate reads each key into its switch, then makes each row's container flip that
 * switch and store the new state under the same key. Nothing is saved on exit; every tap writes
 * straight through.
 */
package tiny.biscuit.assistant2.ui.settings

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_word_detail_settings.*
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

class WordDetailSettingsActivity: AppCompatActivity() {

  private lateinit var sharedPreference: Preferences

  override fun onCreate(savedInstanceState: Bundle?) {
    // The component has no overload for this screen: it opens the app's preferences store itself,
    // before anything in onCreate uses it.
    sharedPreference = PreferencesImpl(this)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_word_detail_settings)
    setupToolbar()
    // The switches must already show the stored values before the rows become clickable, because
    // each click flips whatever the switch currently shows.
    bindSwitches()
    bindClickListeners()
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      android.R.id.home -> finish()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun setupToolbar() {
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    title = getString(R.string.display_settings)
  }

  /**
   * A missing key reads as true, so when nothing has been stored yet, every section shows as on.
   */
  private fun bindSwitches() {
    displayChExplainSwitch.isChecked = sharedPreference.getBoolean(
        "display_ch_explain", true)
    displayEnExplainSwitch.isChecked = sharedPreference.getBoolean(
        "display_en_explain", true)
    displayTensesSwitch.isChecked = sharedPreference.getBoolean("display_tenses", true)
    displaySynonymsSwitch.isChecked = sharedPreference.getBoolean("display_synonyms", true)
    displaySentenceSwitch.isChecked = sharedPreference.getBoolean("display_sentences", true)
  }

  /**
   * Each handler flips the switch first and then stores its new isChecked, so the stored value
   * always matches what the switch shows.
   */
  private fun bindClickListeners() {
    displayChExplainContainer.setOnClickListener({
      displayChExplainSwitch.isChecked = !displayChExplainSwitch.isChecked
      sharedPreference.putBoolean(
        "display_ch_explain", displayChExplainSwitch.isChecked)
    })

    displayEnExplainContainer.setOnClickListener({
      displayEnExplainSwitch.isChecked = !displayEnExplainSwitch.isChecked
      sharedPreference.putBoolean(
        "display_en_explain", displayEnExplainSwitch.isChecked)
    })

    // Example: a checked tenses switch becomes unchecked after one tap, and display_tenses is
    // stored as false.
    displayTensesContainer.setOnClickListener({
      displayTensesSwitch.isChecked = !displayTensesSwitch.isChecked
      sharedPreference.putBoolean(
        "display_tenses", displayTensesSwitch.isChecked)
    })
    displaySynonymsContainer.setOnClickListener({
      displaySynonymsSwitch.isChecked = !displaySynonymsSwitch.isChecked
      sharedPreference.putBoolean(
        "display_synonyms", displaySynonymsSwitch.isChecked)
    })
    displaySentenceContainer.setOnClickListener({
      displaySentenceSwitch.isChecked = !displaySentenceSwitch.isChecked
      sharedPreference.putBoolean(
        "display_sentences", displaySentenceSwitch.isChecked)
    })
  }

}
