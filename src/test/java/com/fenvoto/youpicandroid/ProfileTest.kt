/*
 * Exercises the profile screens as anna, backend user 101: Carla's profile (user 103) and her own,
 * the follower lists, following and blocking, editing text, avatar and cover, skills and
 * endorsements, and statistics. Each test starts from openCarla or openOwn, which log in, launch
 * and wait until the profile's text is on screen. It then acts through taps and checks both the UI
 * and the stub backend's state, read through backend. Backend checks sit inside waitFor because
 * the app's requests finish after the tap returns.
 */
package com.fenvoto.youpicandroid

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.widget.EditText
import com.fenvoto.youpicandroid.page.type.EndorsersPage
import com.fenvoto.youpicandroid.page.type.StatsPage
import com.fenvoto.youpicandroid.page.type.UserDetailPage
import com.fenvoto.youpicandroid.page.type.UserEditorPage
import com.fenvoto.youpicandroid.page.type.UserPage
import com.fenvoto.youpicandroid.page.type.BarGraph
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.view.BorderButton
import com.fenvoto.youpicandroid.view.FollowButton
import com.fenvoto.youpicandroid.view.ImageView
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.util.ReflectionHelpers
import stub.backend.StubBackend

class ProfileTest : AppHarness() {
    /**
     * Returns whatever the lambda yields from StubBackend.read, so assertions can inspect users,
     * follows, skills and files directly.
     */
    private fun <T> backend(f: (stub.backend.State) -> T) = StubBackend.read(f)
    /**
     * Settles after the back press so the previous page is on top before the next tap or check.
     */
    private fun back() { activity.onBackPressed(); settle() }

    /** Anna opens Carla's profile from her Home feed. */
    private fun openCarla() {
        login("anna", "anna1234")
        launch()
        waitFor("feed") { shows("Carla Diaz") }
        tap("Carla Diaz")
        assertEquals(UserPage, top().type)
        waitFor("Carla's profile") { shows("Street and people.") && shows("Technical quality") }
    }

    /** Anna opens her own profile through the Profile tab. */
    private fun openOwn() {
        login("anna", "anna1234")
        launch()
        tap(Icons.tabProfile)
        waitFor("own profile") { shows("Anna Berg") && shows("Landscapes of the far north.") && shows("Creativity") }
    }

    /**
     * Finds a field by its current text; single throws unless exactly one EditText holds that
     * value, so two fields with equal text would break the lookup.
     */
    private fun field(value: String) = all(EditText::class.java).single { it.text.toString() == value }
    /**
     * The FollowButton's label is read from its private "text" field by reflection.
     */
    private fun label(b: FollowButton) = ReflectionHelpers.getField<String>(b, "text")

    @Test
    fun viewAProfileAndYourOwn() {
        openCarla()
        waitFor("portfolio") { shows("3 PHOTOS") && shows("1 STORY") }
        tap("Bio")
        waitFor("bio") { shows("Leica Q2") && shows("Madrid, Spain") }
        back()
        tap(Icons.tabProfile)
        waitFor("own profile") { shows("Anna Berg") && shows("LATEST PHOTOS") && shows("Landscapes of the far north.") }
    }

    @Test
    fun followersFollowingAndFullLists() {
        openOwn()
        tap("FOLLOWERS")
        assertEquals(UserDetailPage, top().type)
        waitFor("followers") { shows("Ben Okafor") && shows("Carla Diaz") }
        back()
        tap("FOLLOWING")
        waitFor("following") { shows("Carla Diaz") }
        assertFalse(shows("Ben Okafor"))
        // Taps the first child of the row holding Carla's name rather than the name itself; after
        // this the test expects her portfolio.
        tap((find("Carla Diaz").parent as ViewGroup).getChildAt(0))
        waitFor("Carla's portfolio") { shows("1 STORY") }
        tap("Show all")
        waitFor("her stories") { shows("Stories") && shows("Ten tips for street photography") }
    }

    @Test
    fun followAndUnfollow() {
        openCarla()
        val button = all(FollowButton::class.java).single()
        assertEquals("Following", label(button))
        tap(button)
        // The unfollow completes after the tap, so the wait polls until follows(101, 103) turns
        // false before the label is checked.
        waitFor("unfollowed") { !backend { it.follows(101, 103) } }
        assertEquals("Follow", label(button))
        tap(button)
        waitFor("followed") { backend { it.follows(101, 103) } }
        assertEquals("Following", label(button))
    }

    @Test
    fun blockAUser() {
        openCarla()
        tap(Icons.more)
        pick("Block Carla Diaz")
        waitFor("block recorded") { backend { s -> s.blocks.any { it.user == 101L && it.target == 103L } } }
    }

    @Test
    fun editYourProfile() {
        openOwn()
        tap(Icons.edit)
        assertEquals(UserEditorPage, top().type)
        type(field("Anna Berg"), "Anna B. Berg")
        type(field("Landscapes of the far north."), "Fjords and light.")
        tap("Save")
        waitFor("saved") { toast() == "Changes saved" }
        // Checks the stored user as well as the screen, so a save that changed only the page would
        // fail here.
        backend { s -> s.user(101)!! }.let {
            assertEquals("Anna B. Berg", it.displayName)
            assertEquals("Fjords and light.", it.description)
        }
        waitFor("the profile shows it") { shows("Anna B. Berg") && shows("Fjords and light.") }
    }

    @Test
    fun changeAvatarAndCover() {
        openOwn()
        tap(Icons.edit)
        tap("Profile photo")
        val host = shadowOf(activity)
        val ask = host.lastRequestedPermission
        // Tapping Profile photo must first ask for exactly READ_EXTERNAL_STORAGE; the pick intent
        // is read only after the grant below is delivered.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.requestedPermissions.single())
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = host.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // the gallery's answer, as the media provider gives it: the picked image and its size
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://gallery/images/7")
        shadowOf(App.context.contentResolver).apply {
            registerInputStreamSupplier(uri) { png.inputStream() }
            // The cursor claims a first row and answers every column with the PNG's byte count, so
            // any size column the app queries yields png.size.
            setCursor(uri, object : BaseCursor() {
                override fun moveToFirst() = true
                override fun isNull(column: Int) = false
                override fun getLong(column: Int) = png.size.toLong()
                override fun close() {}
            })
        }
        host.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The avatar counts as uploaded once the backend holds a file and no upload remains
        // pending.
        waitFor("avatar uploaded") { backend { it.files.isNotEmpty() && it.uploads.isEmpty() } }
        settle()
        tap("Profile cover")
        // Picks the first ImageView in the first root as the new cover.
        tap(all(ImageView::class.java, roots().first()).first())
        tap("Save")
        waitFor("saved") { toast() == "Changes saved" }
        backend { s -> s.user(101)!! }.let {
            // The avatar must be the one stored file; single fails if the cover also became a
            // file. The cover must be set and differ from 201.
            assertEquals(backend { s -> s.files.keys.single() }, it.avatar)
            assertTrue(it.cover != null && it.cover != 201L)
        }
    }

    @Test
    fun addASkill() {
        openOwn()
        // The ADD SKILL button is looked up once and tapped twice; single fails unless exactly one
        // BorderButton has that text.
        val add = all(BorderButton::class.java).single { it.text == "ADD SKILL" }
        tap(add)
        pick("Composition")
        waitFor("skill added") { toast() == "Skill added" }
        // Composition is stored as category 0 for user 101.
        assertTrue(backend { s -> s.skills.any { it.user == 101L && it.categoryId == 0 } })
        waitFor("chip") { shows("Composition") }
        tap(add)
        pick("Creativity")
        // Creativity is already on anna's profile, so the backend refuses it. The count is then 2:
        // her existing skill plus Composition.
        waitFor("a skill you have is refused") { toast() == "Could not add your skill" }
        assertEquals(2, backend { s -> s.skills.count { it.user == 101L } })
    }

    @Test
    fun removeYourOwnSkill() {
        openOwn()
        tap("Creativity")
        assertEquals(EndorsersPage, top().type)
        waitFor("endorsers") { shows("Carla Diaz") }
        tap(Icons.bin)
        tap("Yes")
        waitFor("deleted") { toast() == "Skill deleted" }
        // The deleted skill is expected to be id 701 and must be gone from the backend.
        assertFalse(backend { s -> s.skills.any { it.id == 701L } })
        waitFor("chip gone") { !shows("Creativity") }
    }

    @Test
    fun endorseASkillAndSeeItsEndorsers() {
        openCarla()
        // The chip's children are read by position: child 1 shows the endorsement count, and child
        // 0 is the endorse button, whose text becomes the checkmark icon.
        val chip = find("Technical quality").parent as ViewGroup
        assertEquals("0", text(chip.getChildAt(1)))
        tap(chip.getChildAt(0))
        // Endorsing adds 101 to the endorsers of skill 702 in the backend; the count on the chip
        // then goes from 0 to 1.
        waitFor("endorsed") { backend { s -> 101L in s.skills.single { it.id == 702L }.endorsers } }
        assertEquals("1", text(chip.getChildAt(1)))
        assertEquals(Icons.checkmark, text(chip.getChildAt(0)))
        tap("Technical quality")
        assertEquals(EndorsersPage, top().type)
        waitFor("endorsers") { shows("Anna Berg") }
    }

    @Test
    fun yourStatistics() {
        openOwn()
        tap(Icons.stats)
        assertEquals(StatsPage, top().type)
        waitFor("level and XP") { shows("40 / 100") && shows("240") }
        waitFor("the seed's views of the last 7 days") {
            // Compares the first BarGraph's seven values in order, so another order or length
            // fails; firstOrNull keeps the wait polling while no graph exists yet.
            all(BarGraph::class.java).firstOrNull()?.values?.map { it.value } == listOf(40, 35, 30, 25, 20, 15, 0)
        }
    }
}
