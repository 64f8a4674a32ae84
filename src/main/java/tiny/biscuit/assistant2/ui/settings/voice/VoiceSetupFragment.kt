package tiny.biscuit.assistant2.ui.settings.voice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_voice_setup.*
import tiny.biscuit.assistant2.R

class VoiceSetupFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_voice_setup, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        webView.loadUrl("https://static.example/tts/tts_desc_20180824.html")
        webView.webViewClient = object : WebViewClient() {
            // A failed load of the page itself replaces it with the reload button and shows a
            // toast; a failed resource of the page leaves it shown.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                if (!request.isForMainFrame) return
                reload.visibility = View.VISIBLE
                webView.visibility = View.GONE
                Toast.makeText(context, R.string.internet_fail, Toast.LENGTH_SHORT).show()
            }
        }
        // A retry loads the same address as the first load and shows the WebView again; a further
        // error hides it again.
        reload.setOnClickListener {
            webView.loadUrl("https://static.example/tts/tts_desc_20180824.html")
            reload.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        // A load that fails after the view is gone no longer reaches its views or context.
        webView.webViewClient = WebViewClient()
        super.onDestroyView()
    }
}
