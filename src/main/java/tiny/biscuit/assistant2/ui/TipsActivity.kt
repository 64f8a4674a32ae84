/*
 * Shows a help page in a WebView under a toolbar whose up arrow closes the screen. The page is a
 * fixed remote address, loaded with JavaScript turned off.
 */
package tiny.biscuit.assistant2.ui

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import tiny.biscuit.assistant2.R

class TipsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips)
        setupToolbar()
        loadTipsPage()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // An empty title leaves only the up arrow on the toolbar.
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The up arrow finishes the activity; every item, including home, is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadTipsPage(){
        findViewById<WebView>(R.id.webView).apply {
            // Scripts on the loaded page do not run, so only its static content shows.
            settings.javaScriptEnabled = false
            settings.defaultTextEncodingName = "utf-8"
            loadUrl("https://medium.com/@example-author/android-faq-and-tutorial")
        }
    }
}
