package com.fenvoto.youpicandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way its Android host would, under Robolectric (the README's start command: mvn -B test -Dtest=Start):
 * the stub backend behind the backend setting (AppRunner), AppActivity with the manifest's App, the main looper run
 * until the first page has loaded, and the screen written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppHarness() {
    @Test
    fun start() {
        launch()
        // This waits until the first page exists.
        waitFor("the first page") { activity.controller?.pages?.isNotEmpty() == true }
        // The extra settle lets the page finish loading before the screenshot.
        settle(3000)
        val decor = activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // Real pixels come out only under GraphicsMode NATIVE; in Robolectric's legacy graphics
        // mode drawing leaves the bitmap blank.
        decor.draw(Canvas(screen))
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("YouPic started: ${activity.controller!!.pages.last().type.javaClass.simpleName}, screen in target/screen.png")
    }
}
