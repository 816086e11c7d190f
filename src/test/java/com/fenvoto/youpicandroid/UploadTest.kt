/*
 * Checks a photo upload from anna's portfolio that follows a failed one. upload taps UPLOAD PHOTO,
 * answers the gallery pick with a file URI, fills in the title on the upload page, taps Upload,
 * then runs the Uploader service from the intent the app started. A text file named .jpg must fail
 * with a toast and a report whose error ends in invalid_image, adding no photo. A real 64x48 JPEG
 * must then add exactly one photo with its title, and that photo must show in the portfolio.
 */
package com.fenvoto.youpicandroid

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.fenvoto.youpicandroid.page.type.CreatorHeader
import com.fenvoto.youpicandroid.page.type.UploadPage
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Uploader
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stub.backend.StubBackend

class UploadTest : AppHarness() {
    /**
     * Lists anna's photos as id and title pairs; the lists from before and after an upload are
     * compared to find the new one.
     */
    private fun annasPhotos() = StubBackend.read { s -> s.images.filter { it.user == 101L }.map { it.id to it.title } }

    // UPLOAD PHOTO on my portfolio, the gallery answering with file, then Upload
    private fun upload(file: File, title: String) {
        tap(all(CreatorHeader::class.java).single { ReflectionHelpers.getField<String>(it, "text") == "UPLOAD PHOTO" })
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
        assertEquals(UploadPage, top().type)
        type(all(EditText::class.java, top().content).first { it.hint == "Title" }, title)
        tap("Upload")
        // Builds the Uploader from the next started service intent, creates it and sends one start
        // command (flags 0, startId 1), so the upload runs inside the test.
        Robolectric.buildService(Uploader::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
    }

    @Test
    fun uploadAPhotoAfterAFailedOne() {
        login("anna", "anna1234")
        launch()
        tap(Icons.tabProfile)
        waitFor("the portfolio") { shows("LATEST PHOTOS") }
        // Storage access is granted before the tap, so upload can expect the pick intent straight
        // away.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val notAnImage = File.createTempFile("notes", ".jpg").apply { deleteOnExit(); writeText("not a photo") }
        upload(notAnImage, "Notes")
        waitFor("the error") { toast() == "Could not upload the image" }
        val before = annasPhotos()
        assertEquals(3, before.size)
        waitFor("the report") { StubBackend.read { s -> s.reports.any { it.user == 101L && it.error.endsWith("invalid_image") } } }

        val jpeg = File.createTempFile("harbour", ".jpg").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg)
        upload(jpeg, "Harbour at noon")
        waitFor("the upload") { annasPhotos().size == 4 }
        // Subtracting the earlier list leaves only the new pair; single fails if the failed upload
        // had also added a photo.
        val (id, title) = (annasPhotos() - before).single()
        assertEquals("Harbour at noon", title)
        waitFor("the photo in my portfolio") {
            all(com.fenvoto.youpicandroid.view.ImageView::class.java).any { ReflectionHelpers.getField<Long>(it, "imageId") == id }
        }
    }
}
