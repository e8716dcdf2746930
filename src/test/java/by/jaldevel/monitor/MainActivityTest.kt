/*
 * Robolectric tests that drive the app's launcher activity and check its WebView, toolbar and
 * settings dialog. start() sets ANDROID_ID and builds the activity from the manifest's launch
 * intent. The tests then read the shadow WebView's last loaded URL, CookieManager cookies and view
 * state. Saved preferences and cookies persist across start() calls within one test, so a later
 * start() shows what an earlier instance stored. The save test also runs a local HTTP server in a
 * child process, and the activity's background check reaches it.
 */
package by.jaldevel.monitor

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** Starts the manifest's launcher activity on a device whose ANDROID_ID is set. */
    private fun start(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // ANDROID_ID must be set before the activity is built so setup reads it; the expected
        // device id "01234567" used below is its first eight characters.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the activity through creation and resume, so the first page load has
        // already happened on return; if the launcher is not MainActivity, this cast throws.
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
        // Saving from one instance and checking a fresh one shows the stored address replaces
        // DEFAULT_SERVER_URL at startup.
        start().savePreference("http://saved.example/")
        assertEquals("http://saved.example/", shadowOf(start().webView()).lastLoadedUrl)
    }

    @Test
    fun toolbarShowsOnLoginPageAndOnLoadErrorOnly() {
        val activity = start()
        val webView = activity.webView()
        val client = shadowOf(webView).webViewClient
        val toolbar = activity.findViewById<View>(R.id.toolbar)
        // Calling the client callback directly simulates navigation; a login.php URL with a query
        // string must still count as the login page.
        client.doUpdateVisitedHistory(webView, "https://monitor.example/login.php?x=1", false)
        assertEquals(View.VISIBLE, toolbar.visibility)
        client.doUpdateVisitedHistory(webView, "https://monitor.example/index.php", false)
        assertEquals(View.GONE, toolbar.visibility)
        // Every method of this proxy returns false, so boolean queries such as isForMainFrame
        // answer false, and a method with another return type would fail on the cast.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> false }
        client.onReceivedError(webView, request as WebResourceRequest, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        })
        assertEquals(View.VISIBLE, toolbar.visibility)
    }

    /** Opens the settings dialog through the toolbar's button. */
    private fun MainActivity.openSettings(): Dialog {
        // The settings button is taken to be the toolbar's first child; reordering that layout
        // breaks this helper.
        findViewById<ViewGroup>(R.id.toolbar).getChildAt(0).performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.click(id: Int) = findViewById<Button>(id).performClick()

    @Test
    fun settingsDialogShowsAddressAndDeviceIdAndCancelChangesNothing() {
        val activity = start()
        val dialog = activity.openSettings()
        assertTrue(dialog.isShowing && dialog.window!!.hasFeature(Window.FEATURE_NO_TITLE))
        val field = dialog.findViewById<EditText>(R.id.serverUrlEditText)
        assertEquals(DEFAULT_SERVER_URL, field.text.toString())
        assertEquals("01234567", dialog.findViewById<TextView>(R.id.deviceUniqId).text.toString())
        // The dialog must ignore back, so it stays showing.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // Text typed and then cancelled must neither be stored nor loaded.
        field.setText("http://other.example/")
        dialog.click(R.id.cancelPreferenceBtn)
        assertFalse(dialog.isShowing)
        assertEquals(DEFAULT_SERVER_URL, activity.getServerUrl())
        assertEquals(DEFAULT_SERVER_URL, shadowOf(activity.webView()).lastLoadedUrl)
    }

    @Test
    fun saveKeepsAnAddressOnlyWhereAgentMonitorAnswers() {
        // Binding port 0 picks a free port; the socket is closed at once, so nothing listens there
        // during the first Save.
        val port = ServerSocket(0).use { it.localPort }
        val address = "http://127.0.0.1:$port/"
        val activity = start()
        val dialog = activity.openSettings()
        dialog.findViewById<EditText>(R.id.serverUrlEditText).setText(address)
        dialog.click(R.id.savePreferenceBtn)
        // Save checks the address off the main thread and posts its result, so the test waits for
        // that post before asserting.
        awaitMainLooperPost()
        assertEquals("Адрес $address не поддерживается. Обратитесь к разработчику.", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals(DEFAULT_SERVER_URL, activity.getServerUrl())
        // Starts the JDK's java launcher on the server source file with the port argument; the
        // path resolves against the test's working directory.
        val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/AgentMonitorServer.java", "$port")
            .inheritIO().start()
        try {
            // Polls up to 100 times at 100 ms until a connection succeeds; if none does, the loop
            // ends quietly and the assertions below fail.
            for (i in 1..100) if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) break else Thread.sleep(100)
            dialog.click(R.id.savePreferenceBtn)
            awaitMainLooperPost()
        } finally {
            // Kills the child process even if the click throws.
            server.destroy()
        }
        assertFalse(dialog.isShowing)
        assertEquals(address, activity.getServerUrl())
        assertEquals(address, shadowOf(activity.webView()).lastLoadedUrl)
        assertEquals("mobileID=01234567", CookieManager.getInstance().getCookie(address))
        // A fresh instance loading the address shows the accepted value was persisted.
        assertEquals(address, shadowOf(start().webView()).lastLoadedUrl)
    }

    /** Waits until validate's background check posts its result, then runs it. */
    private fun awaitMainLooperPost() {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10_000
        // An idle looper means nothing has been posted yet; after at most 10 seconds idle() runs
        // whatever is queued, possibly nothing.
        while (looper.isIdle && System.currentTimeMillis() < deadline) Thread.sleep(10)
        looper.idle()
    }

    @Test
    fun restoreClearsPreferencesAndLoadsDefaultAddress() {
        start().savePreference("http://saved.example/")
        // Clearing cookies first proves that restore sets the cookie again rather than leaving an
        // old one.
        CookieManager.getInstance().removeAllCookies(null)
        val activity = start()
        val dialog = activity.openSettings()
        dialog.click(R.id.restorePreference)
        assertFalse(dialog.isShowing)
        // Restore must empty the whole preference file, not just the address entry.
        assertTrue(activity.getSharedPreferences(SHARED_PREFERENCE_NAME, 0)!!.all.isEmpty())
        assertEquals(DEFAULT_SERVER_URL, shadowOf(activity.webView()).lastLoadedUrl)
        assertEquals("mobileID=01234567", CookieManager.getInstance().getCookie(DEFAULT_SERVER_URL))
    }
}
