/*
 * Prints a page by loading its URL into an off-screen WebView with JavaScript enabled. When the
 * page finishes, a short delay is added, and then its print adapter is passed to the system
 * PrintManager as an A4 landscape job. A failed main-frame load shows a toast instead of printing.
 * Only the latest WebView is kept, so the one from the previous call is destroyed.
 */
package th.co.welvifen.wh55.ui.ks

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

// ---- Print pallet labels by loading the page in a WebView and sending it to the system print service ----
object PalletPrinter {
    // Holds the current WebView; the previous one is destroyed when a new print starts.
    private var webView: WebView? = null
    fun print(context: Context, url: String, jobName: String) {
        val wv = WebView(context)
        wv.settings.javaScriptEnabled = true
        wv.webViewClient = object : WebViewClient() {
            // onPageFinished can fire more than once per load, and this flag makes the job print
            // at most once.
            private var done = false
            override fun onPageFinished(page: WebView, loadedUrl: String) {
                if (done) return
                done = true
                // The print call runs on the main looper 400 ms after the finish callback.
                Handler(Looper.getMainLooper()).postDelayed({
                    val pm = context.getSystemService(PrintManager::class.java)
                    if (pm == null) { Toast.makeText(context, "เครื่องนี้ไม่มีระบบพิมพ์", Toast.LENGTH_LONG).show(); return@postDelayed }
                    pm.print(jobName, page.createPrintDocumentAdapter(jobName),
                        PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape()).build())
                }, 400)
            }
            override fun onReceivedError(page: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    // Setting done here keeps a later finish callback for the error page from
                    // printing it.
                    done = true
                    Toast.makeText(context, "เปิดใบแปะไม่ได้: " + error.description, Toast.LENGTH_LONG).show()
                }
            }
        }
        // The stored reference keeps the new WebView alive until its print job is handed off.
        webView?.destroy()
        webView = wv
        wv.loadUrl(url)
    }
}
