package tiny.biscuit.assistant2.ui.settings

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_word_detail_settings.*
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.preference.AppPreferences

class WordDetailSettingsActivity: AppCompatActivity() {

  @Inject lateinit var sharedPreference: AppPreferences

  override fun onCreate(savedInstanceState: Bundle?) {
    // Injected before super.onCreate, so sharedPreference is set before anything in onCreate uses
    // it.
    ProjectApplication.get().inject(this)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_word_detail_settings)
    setupToolbar()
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
   * Every flag defaults to true, so a missing key shows as enabled. The keys must match the ones
   * written in bindClickListeners.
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

  private fun bindClickListeners() {
    // Tapping anywhere on the row toggles the switch. The new state is read back from the switch
    // after flipping, so the stored value always equals what is shown.
    displayChExplainContainer.setOnClickListener({
      displayChExplainSwitch.isChecked = !displayChExplainSwitch.isChecked
      sharedPreference.setBoolean(
        "display_ch_explain", displayChExplainSwitch.isChecked)
    })

    displayEnExplainContainer.setOnClickListener({
      displayEnExplainSwitch.isChecked = !displayEnExplainSwitch.isChecked
      sharedPreference.setBoolean(
        "display_en_explain", displayEnExplainSwitch.isChecked)
    })

    displayTensesContainer.setOnClickListener({
      displayTensesSwitch.isChecked = !displayTensesSwitch.isChecked
      sharedPreference.setBoolean(
        "display_tenses", displayTensesSwitch.isChecked)
    })
    displaySynonymsContainer.setOnClickListener({
      displaySynonymsSwitch.isChecked = !displaySynonymsSwitch.isChecked
      sharedPreference.setBoolean(
        "display_synonyms", displaySynonymsSwitch.isChecked)
    })
    displaySentenceContainer.setOnClickListener({
      displaySentenceSwitch.isChecked = !displaySentenceSwitch.isChecked
      sharedPreference.setBoolean(
        "display_sentences", displaySentenceSwitch.isChecked)
    })
  }

}
