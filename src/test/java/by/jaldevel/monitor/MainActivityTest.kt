package by.jaldevel.monitor

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** Starts the manifest's launcher activity on a device whose ANDROID_ID is set. */
    private fun start(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activity, launch).setup().get() as MainActivity
    }

    private fun MainActivity.webView() = findViewById<WebView>(R.id.webView)

    @Test
    fun startLoadsDefaultOrSavedAddressWithCookieAndSettings() {
        val webView = start().webView()
        assertEquals(DEFAULT_SERVER_URL, shadowOf(webView).lastLoadedUrl)
        assertEquals("mobileID=01234567", CookieManager.getInstance().getCookie(DEFAULT_SERVER_URL))
        val s = webView.settings
        assertTrue(s.javaScriptEnabled && s.domStorageEnabled && s.allowContentAccess && s.supportZoom())
        start().savePreference("http://saved.example/")
        assertEquals("http://saved.example/", shadowOf(start().webView()).lastLoadedUrl)
    }

    @Test
    fun toolbarShowsOnLoginPageAndOnLoadErrorOnly() {
        val activity = start()
        val webView = activity.webView()
        val client = shadowOf(webView).webViewClient
        val toolbar = activity.findViewById<View>(R.id.toolbar)
        client.doUpdateVisitedHistory(webView, "https://monitor.example/login.php?x=1", false)
        assertEquals(View.VISIBLE, toolbar.visibility)
        client.doUpdateVisitedHistory(webView, "https://monitor.example/index.php", false)
        assertEquals(View.GONE, toolbar.visibility)
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> false }
        client.onReceivedError(webView, request as WebResourceRequest, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        })
        assertEquals(View.VISIBLE, toolbar.visibility)
    }
}
