/*
 * Tests the Learn tab and chapter taking against the backend's courses and per-user progress. The
 * learnTab helper taps the course tab icon and waits for two chapter titles. The progress helper
 * reads user 102's progress record for a chapter through StubBackend.read, or null if there is
 * none. Progress is seeded before login so that the tab loads it, and is read back after pages and
 * quizzes to check what the chapter saved.
 */
package com.fenvoto.youpicandroid

import com.fenvoto.youpicandroid.page.type.ChapterPage
import com.fenvoto.youpicandroid.util.Icons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import stub.backend.StubBackend

class LearnTest : AppHarness() {
    private fun learnTab() {
        tap(Icons.tabCourse)
        waitFor("the chapters") { shows("Light and exposure") && shows("Composition") }
    }

    private fun progress(chapter: Long) = StubBackend.read { s -> s.progress.find { it.user == 102L && it.chapter == chapter }?.copy() }

    @Test
    fun learnTabShowsCoursesAndTheBackendsChapterProgress() {
        // Signed out, the tab shows the intro card and the courses header.
        launch()
        tap("Explore")
        learnTab()
        assert(shows("Get started with FenvoTo") && shows("COURSES"))

        // Seeds chapter 11 as finished and chapter 12 at page 1 before signing in, so the tab
        // loads both states.
        StubBackend.read { s -> s.progress(102, 11).finished = s.now; s.progress(102, 12).lastPage = 1 }
        login("ben", "ben12345")
        launch()
        learnTab()
        // Signed in, the intro card is gone from the whole window, not only from the tab.
        assertFalse(shows("Get started with FenvoTo", activity.window.decorView))
        waitFor("the progress") { shows("1 of 4 chapters finished") && shows("Finished") && shows("In progress") }
        assert(shows("Restart") && shows("Continue"))
    }

    @Test
    fun aChapterIsTakenPageByPageWithItsQuizAndFinishedForXp() {
        // Reads the XP before the chapter, so the gain can be checked afterwards.
        val xp = StubBackend.read { s -> s.user(102)!!.xp }
        login("ben", "ben12345")
        launch()
        learnTab()
        waitFor("the start button") { shows("Start") }
        tap("Start")
        waitFor("the chapter") { shows("Let's start") }
        assertEquals(ChapterPage, top().type)
        tap("Let's start")
        assert(shows("Aperture"))
        tap("NEXT")
        assert(shows("Shutter speed"))
        // Moving to the second page saves lastPage 2 on the backend.
        waitFor("progress saved") { progress(11)?.lastPage == 2 }
        tap("NEXT")
        assert(shows("Which aperture gives the shallowest depth of field?"))
        tap("NEXT")
        assert(shows("Quick check"))
        tap("f/8")
        waitFor("the wrong answer") { shows("Incorrect") }
        // After a wrong answer, NEXT stays on the quiz until it is answered correctly.
        tap("NEXT")
        assert(shows("Quick check"))
        tap("Try again")
        waitFor("the answers again") { shows("f/1.8") }
        tap("f/1.8")
        waitFor("the right answer") { shows("Correct!") }
        tap("NEXT")
        waitFor("the finish") { shows("Congratulations") && shows("You finished Light and exposure") }
        assert(progress(11)!!.finished != null)
        // Finishing the chapter marks it finished and adds 50 XP.
        assertEquals(xp + 50, StubBackend.read { s -> s.user(102)!!.xp })
        tap("Finish")
        waitFor("the Learn tab") { shows("1 of 4 chapters finished") }
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xhdpi")
    fun onAWideScreenAPageWithAnEmptyRowShows() {
        // Puts an empty row element after the chapter's first heading; the test passes if the page
        // with it still renders on a wide screen.
        StubBackend.read { s -> s.chapters.single { it.id == 11L }.run { document = document.replace("<h1>Aperture</h1>", "<h1>Aperture</h1><row/>") } }
        login("ben", "ben12345")
        launch()
        tap(Icons.tabCourse)
        waitFor("the start button") { shows("Start") }
        tap("Start")
        waitFor("the chapter") { shows("Let's start") }
        tap("Let's start")
        assert(shows("Aperture"))
    }
}
