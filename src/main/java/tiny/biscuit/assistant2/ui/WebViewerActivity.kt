/*
 * Shows either a stored news article or a plain URL in a WebView, and turns text the user selects
 * into a jump to the dictionary detail screen. onCreate sets up the toolbar and WebView, then
 * loadContent picks the source. That source is either a Realm article rendered as styled inline
 * HTML, fetched in the background and saved when not yet stored, or a URL loaded directly. The
 * pageLoaded flag keeps menu items disabled until content is shown, and invalidateOptionsMenu
 * rebuilds the menu once it changes. The selection is read on each touch release, through
 * evaluateJavascript on API 19 and up or a JavaScript interface callback below it.
 */
package tiny.biscuit.assistant2.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import io.realm.Realm
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_web_viewer.*
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import timber.log.Timber
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.database.Article
import tiny.biscuit.assistant2.model.news.LocalStore
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.ui.search.SearchActivity
import tiny.biscuit.assistant2.ui.word.JsCallbackBridge
import tiny.biscuit.assistant2.ui.word.detail.SingleWordDetailActivity
import tiny.biscuit.assistant2.util.SystemUtils

class WebViewerActivity : AppCompatActivity() {

    /**
     * Injected by the init block, so these are set before onCreate runs.
     */
    @Inject lateinit var wordManager: DictionaryRepository
    @Inject lateinit var sharedPreference: Preferences
    @Inject lateinit var trackingManager: EventTracker
    @Inject lateinit var newsManager: LocalStore

    /**
     * Read by onCreateOptionsMenu; set once an article is found or a web page starts loading.
     */
    private var pageLoaded = false
    /**
     * URL handed to the external browser action; it holds the article's summary field when an
     * article is shown.
     */
    private var currentUrl: String? = null

    /**
     * Night mode is checked only once, when the activity is built, so the page colors stay as they
     * were until the activity is created again.
     */
    private val css = """
            body {
                background-color: ${if (SystemUtils.isNightMode()) "#121212" else "#FFF"};
                color: ${if (SystemUtils.isNightMode()) "#FFF" else "#000"};
            }
            .main {
               padding: 8px;
            }
            .titlebar h1 {
                font-weight: 400;
                font-size: 1.6em;
                margin-bottom: 5px;
                margin-top: 0;
            }
            .origin_line, .origin_line a {
                color: #c8c8c8;
            }
            .story {
                line-height: 1.7em;
                margin: 0 auto;
            }
            .story p {
                margin: 8px 0;
                display: block;
            }
            .story img {
                max-width: 100%;
                line-height: 1;
                margin: 0 0 .2em;
            }
            .story a {
                color: #137fb3;
                text-decoration: none;
                background: 0 0;
            }
            .story a:visited {
                color: #0074bf;
            }
            img {
               vertical-align: middle;
               border: 0;
            }
        """

    init {
        // Runs at construction, before onCreate, so the lateinit fields are ready when
        // setupWebView reads preferences.
        ProjectApplication.appComponent.inject(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_viewer)
        setupToolbar()
        setupWebView()
        // Runs last so the saved text zoom and touch listener are already applied when content
        // arrives.
        loadContent()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks the WebView history first; only when there is none does the activity handle
        // it and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.browser_viewer, menu)

        // Disable menu until page is loaded
        (0 until menu.size()).forEach {
            // This runs again after each invalidateOptionsMenu call, so items become enabled once
            // pageLoaded turns true.
            menu.getItem(it).setEnabled(pageLoaded)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_search -> {
                trackingManager.logEvent("search_from_web_viewer")
                startActivity(Intent(this, SearchActivity::class.java))
            }
            R.id.action_open_browser -> {
                trackingManager.logEvent("open_browser")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(currentUrl)
                startActivity(intent)
            }
            R.id.action_text_large -> {
                // Each tap changes the zoom by 5 percent and saves it, e.g. the default 100
                // becomes 105, and setupWebView restores that value next time.
                webView.settings.textZoom += 5
                sharedPreference.putInt("web_view_font_zoom", webView.settings.textZoom)
            }
            R.id.action_text_small -> {
                webView.settings.textZoom -= 5
                sharedPreference.putInt("web_view_font_zoom", webView.settings.textZoom)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupWebView() {
        var webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.textZoom = sharedPreference.getInt("web_view_font_zoom", 100)
        webView.setOnTouchListener(WebViewTouchListener(webView, this))

        // Below API 19 evaluateJavascript is missing, so the page reports the selection through an
        // interface named js, which the script in WebViewTouchListener calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // For below API 19 (Android 4.4)
            // Listener the selected text and get the text
            webView.addJavascriptInterface(JsCallbackBridge({ text: String -> handleSelectedText(text) }), "js")
        }
    }

    /**
     * Does nothing when the setting is off (default on) or the text has no dictionary entry;
     * otherwise it clears the selection and opens the word's detail screen.
     */
    private fun handleSelectedText(text: String) {
        if (sharedPreference.getBoolean("in_app_select_word_to_show_detail", true)) {
            // Strip the surrounding double quotes
            val entry = text.trim('\"')

            // evaluateJavascript returns the selection as a JSON string, so a selected apple
            // arrives as "apple" with quotes and trim leaves apple; an empty selection arrives as
            // two quotes and ends up blank.
            if (entry.isNotBlank()) {
                val word = wordManager.getWordDetail(entry)
                if (word != null) {
                    // Clear selection
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Clearing the selection stops the same text from reopening the detail
                        // screen on the next touch release.
                        webView.evaluateJavascript("window.getSelection().empty()", null)
                    } else {
                        // For below API 19
                        webView.post(object : Runnable {
                            override fun run() {
                                webView.loadUrl("javascript:(function() { window.getSelection().empty(); })()")
                            }
                        })
                    }

                    val intent = Intent(this, SingleWordDetailActivity::class.java)
                    intent.putExtra("word", word.word)
                    startActivity(intent)
                }
            }
        }
    }

    private fun loadContent() {
        // A positive article_id selects the stored-article path; the default 0 falls through to
        // the url extra.
        val id = intent.getLongExtra("article_id", 0)
        if (id > 0) {
            // copyFromRealm detaches the article so its fields stay readable after use closes the
            // Realm; when no article matches, nothing is loaded.
            Realm.getDefaultInstance().use { realm -> newsManager.findFirstById(realm, id)?.let { realm.copyFromRealm(it) } }?.let { article ->
                currentUrl = article.summary

                article.apply {
                    pageLoaded = true
                }

                // A non-blank author field is rendered directly as stored HTML; otherwise the
                // content is fetched on the io scheduler and handled on the main thread.
                if (article.author.isNotBlank()) {
                    loadHtml(article.author)
                } else {
                    newsManager.observeValue(article.source.name, article.summary)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ArticleLoadCallback(article, this), ArticleErrorLogger)
                }
            }
        } else {
            val url = intent.getStringExtra("url")

            if (url != null) {
                currentUrl = url
                loadWebPage(url)
            } else {
                // With neither extra there is nothing to show, so the activity closes.
                finish()
            }
        }
    }

    private fun loadHtml(content: String) {
        val html = String.format(
            """
                        <html>
                            <style>%s</style>
                            <body>
                                <main class="main">
                                    %s
                                </main>
                            </body>
                        </html>
                    """
            , css, content)

        // Base64 keeps characters such as # and % in the markup from being read as URL syntax by
        // loadData, and toByteArray encodes UTF-8 to match the declared charset.
        val base64Html = Base64.encodeToString(html.toByteArray(), Base64.NO_PADDING)

        webView.loadData(base64Html, "text/html;charset=utf-8", "base64")
        loadingProgressBar.visibility = View.GONE
        // Rebuilds the menu so its items pick up pageLoaded.
        invalidateOptionsMenu()
    }

    private fun loadWebPage(url: String) {
        // The client is set before loadUrl so its callbacks see this load; having one also keeps
        // link taps inside the WebView.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // The menu is enabled as soon as loading starts, while the progress bar stays
                // until onPageFinished.
                pageLoaded = true

                invalidateOptionsMenu()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                loadingProgressBar.visibility = View.GONE
            }
        }

        webView.loadUrl(url)
    }

    /**
     * Checks the selection each time a finger lifts; on API 19 and up the result comes back
     * through the evaluateJavascript callback.
     */
    class WebViewTouchListener(private val webView: WebView, private val activity: WebViewerActivity) : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                // Detect selected text from WebView
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("(function(){return window.getSelection().toString()})()") { value -> activity.handleSelectedText(value) }
                } else {
                    // For below API 19 (Android 4.4)
                    // Listener the selected text and get the text
                    webView.loadUrl("javascript:js.callback(window.getSelection().toString())")
                }
            }
            // Returning false lets the WebView still handle the touch, so selecting and scrolling
            // keep working.
            return false
        }

    }

    /**
     * Receives the fetched article body; null means no content came back, so the article's summary
     * is loaded as a web page instead.
     */
    class ArticleLoadCallback(private val article: Article, private val activity: WebViewerActivity) : Action1<String?> {
        override fun call(content: String?) {
            if (content == null) {
                activity.loadWebPage(article.summary)
                return
            }

            // Save the HTML content
            activity.newsManager.updateText(article.id, content)

            activity.loadHtml(content)
        }
    }

    /**
     * Only logs: the progress bar stays visible and no content is shown when the fetch fails.
     */
    object ArticleErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable)
        }
    }
}
