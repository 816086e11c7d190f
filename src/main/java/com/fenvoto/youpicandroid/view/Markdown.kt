/*
 * Renders a title and a Markdown body as HTML inside a WebView and takes over every link tap.
 * htmlBody converts the Markdown with AndDown and wraps it in a page with the title as a heading
 * and full-width images. markdownView loads that string with no base URL. Image links open an
 * in-app page, and any other link goes to an external activity.
 */
package com.fenvoto.youpicandroid.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.commonsware.cwac.anddown.AndDown
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.ImagePage

private fun htmlBody(title: String, body: String): String {
    val htmlBody = AndDown().markdownToHtml(body)

    // Every occurrence of the huge path segment in the generated HTML is rewritten to medium
    // before the markup is embedded.
    return """
<html>
    <head>
        <style>img {width: 100%;} body {font-family: Roboto}</style>
    </head>
    <body>
        <h3>$title</h3>
        ${htmlBody.replace("cloudfront.net/huge/", "cloudfront.net/medium/")}
    </body>
</html>
"""
}

fun markdownView(title: String, body: String): WebView {
    val html = htmlBody(title, body)

    val wv = WebView(App.context)
    wv.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null)
    wv.webViewClient = object: WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // For example, ".../image/123/x" gives id "123", and ".../image/456" with no trailing
            // slash gives "456". An id that is not numeric is ignored silently.
            if (url.contains("fenvoto.com/image")) {
                val id =
                    url
                        .substringAfter("fenvoto.com/image/")
                        .substringBefore('/')
                try {
                    pushPage(ImagePage.withId(id.toLong(), null))
                }
                catch (e: NumberFormatException) {
                }
            }
            else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    App.activity?.startActivity(intent)
                }
                catch (e: ActivityNotFoundException) {
                }
            }

            // Returning true means the WebView itself never navigates, even when nothing was
            // opened.
            return true
        }

        // Asks for a new measure and layout once the loaded content is available.
        override fun onPageFinished(view: WebView, url: String) {
            wv.requestLayout()
        }
    }

    return wv
}
