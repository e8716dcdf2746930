/*
 * Shows the monitoring server's web pages in a WebView and lets the user change which server is
 * loaded. On creation it installs a client that shows or hides the toolbar, sets a cookie carrying
 * a short device ID, then loads the stored server URL. The preference dialog either restores the
 * default address or checks a new one on a background thread before saving it, setting the cookie
 * again and reloading. The current address lives in SharedPreferences, reached through the
 * ServerPreference default methods.
 */
package by.jaldevel.monitor

import android.app.Dialog
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity(), ServerPreference {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                // A null URL counts as no match, so the toolbar is hidden on every page except one
                // whose URL contains login.php.
                val visibility = if (url?.contains("login.php") == true) VISIBLE else GONE
                findViewById<View>(R.id.toolbar).visibility = visibility
                super.doUpdateVisitedHistory(view, url, isReload)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Any failed resource load shows the toolbar. It stays visible until the next
                // history update hides it.
                findViewById<View>(R.id.toolbar).visibility = VISIBLE
                super.onReceivedError(view, request, error)
            }
        }
        // setup cookie
        setCookie()
        webView.loadUrl(getServerUrl())
        webView.settings.javaScriptEnabled = true
        webView.settings.allowContentAccess = true
        webView.settings.domStorageEnabled = true
        webView.settings.setSupportZoom(true)
    }

    private fun setCookie() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.acceptCookie()
        // The cookie is tied to the currently stored URL, so both the save and restore paths call
        // this again after the URL changes.
        cookieManager.setCookie (getServerUrl(), "mobileID=" + getAndroidId())
        cookieManager.setAcceptThirdPartyCookies(findViewById<WebView>(R.id.webView), true)
    }

    private fun getAndroidId(): String {
        val androidId = Settings.Secure.getString (contentResolver, Settings.Secure.ANDROID_ID)
        // The dialog shows the same eight characters, so the displayed ID matches the cookie
        // value.
        return androidId.substring(0,8)
    }

    fun showPreference(view: View) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Since the dialog cannot be cancelled, only its three buttons close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.preferebce_editor)
        val newServerUrl = dialog.findViewById<EditText>(R.id.serverUrlEditText)
        newServerUrl.setText(getServerUrl())
        val deviceUniqId = dialog.findViewById<TextView>(R.id.deviceUniqId)
        deviceUniqId.text = getAndroidId()
        val cancelBtn = dialog.findViewById<Button>(R.id.cancelPreferenceBtn)
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }
        val saveBtn = dialog.findViewById<Button>(R.id.savePreferenceBtn)
        saveBtn.setOnClickListener {
            // Save does not dismiss the dialog itself; validate dismisses it only when the server
            // check passes.
            validate(newServerUrl.getText().toString(), dialog)
        }
        val restoreBtn = dialog.findViewById<Button>(R.id.restorePreference)
        restoreBtn.setOnClickListener {
            // Once the preference is cleared, getServerUrl returns the default, so the cookie and
            // the reload both use it.
            clearPreference()
            setCookie()
            findViewById<WebView>(R.id.webView).loadUrl(getServerUrl())
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun validate(newUrl: String, dialog: Dialog) {
        thread {
            // remove trailing slash
            var url = newUrl
            if(url.endsWith("/")) {
                url = url.substring(0, url.length - 1)
            }
            var content = ""
            try {
                content = URL("${url}/agent-monitor-version.php").readText()
            } catch (_: Exception) {}
            // View updates and the toast must run on the main thread, not the worker thread.
            runOnUiThread {
                if (content.contains("Agent Monitor ")) {
                    // The text is stored exactly as typed, including any trailing slash.
                    this.savePreference (newUrl)
                    setCookie()
                    findViewById<WebView>(R.id.webView).loadUrl(newUrl)
                    dialog.dismiss()
                } else {
                    Toast.makeText(applicationContext, "Адрес $newUrl не поддерживается. Обратитесь к разработчику.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
