/*
 * Checks paging, refreshing and error handling for Flow, on flows built directly or taken from
 * App.model.flow.forEndpoint. The Flow.load helper runs update or refresh and then waits until the
 * state leaves loading, so each assertion sees a finished fetch. Tests seed the stub backend
 * inside StubBackend.read first, so the item counts and orderings are known ahead. The error test
 * also follows a backend session loss through to the app's sign-out.
 */
package com.fenvoto.youpicandroid

import com.fenvoto.youpicandroid.model.AuthType
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.model.HttpException
import com.fenvoto.youpicandroid.model.noSession
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.view.TabHost
import com.fenvoto.youpicandroid.view.TextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.backend.StubBackend

class FlowTest : AppHarness() {
    /**
     * f must start a fetch; otherwise the state is not loading and the wait returns at once with
     * the old content.
     */
    private fun Flow.load(f: Flow.() -> Unit) {
        f()
        waitFor("$endpoint to load") { state != FlowState.loading }
    }

    @Test
    fun aFlowViewAppendsTheNextPageAtItsEndAndEndsOnAShortPage() {
        // 20 older photos by ben: 30 items, a page of 16, then 14
        StubBackend.read { s -> repeat(20) { s.images += s.images[5].copy(id = s.newId(), created = s.now - 86_400_000L * (30 + it)) } }
        login("ben", "ben12345")
        launch()
        tap("Newest")
        val flow = App.model.flow.forEndpoint("multi")
        val view = list(flow)
        waitFor("first page") { flow.state == FlowState.ready }
        // Lets the list bind its first page before the count is checked.
        settle()
        assertEquals(16, flow.content.size)
        // The list's end marker is a TextField showing the mini logo icon.
        fun ends() = all(TextField::class.java, view).any { it.text == Icons.logoMini }
        // Drags by 1200px at most 40 times and stops once the marker shows; reaching the end of
        // the list asks for the next page.
        repeat(40) { if (!ends()) drag(view, 0f, -1200f) }
        // 16 + 14 = 30 items, and the short page of 14 sets the state to finished.
        assertEquals(30 to FlowState.finished, flow.content.size to flow.state)
        assertTrue(ends())
    }

    @Test
    fun oneFetchFillsTheCachesItCarriesAndAFlowPagesByItsCursorUntilARefreshReplacesIt() {
        // a story arrives with its cover photo and its writer
        val res = App.model.resource
        val story = res.blog(501)
        waitFor("story") { story.get() != null }
        // A single blog fetch also fills the image cache for its cover photo 204 and the user
        // cache for writer 103.
        assertEquals(listOf(true, true), listOf(res.imageCache[204]?.get() != null, res.userCache[103]?.get()?.displayName == "Carla Diaz"))
        // With a stride of 4, each update asks for four items.
        val flow = Flow("multi", stride = 4)
        flow.load { update() }
        assertEquals(4 to FlowState.ready, flow.content.size to flow.state)
        // The flow's content holds feed ids; the feed entry for the first one points at image 205,
        // which the same fetch put in the image cache.
        val feed = res.feedCache[flow.content[0].id]!!.get()!!
        assertEquals(205L to ElementType.Image, feed.id to feed.itemType)
        assertTrue(res.imageCache[205]?.get() != null)
        flow.load { update() }
        flow.load { update() }
        // Pages of 4, 4 and 2 give 10 items, and the short last page finishes the flow.
        assertEquals(10 to FlowState.finished, flow.content.size to flow.state)
        // No id repeats across pages, because each page continues from the previous cursor.
        assertEquals(10, flow.content.distinct().size)
        // An update on a finished flow leaves it finished.
        flow.update()
        assertEquals(FlowState.finished, flow.state)
        // a new upload: the refresh replaces the list from its start and paging goes on from there
        StubBackend.read { s -> s.images += s.images[0].copy(id = s.newId(), created = s.now) }
        val newest = StubBackend.read { it.images.last().id }
        flow.load { refresh() }
        // The refresh drops the 10 old items and restarts at the newest upload, followed by 205.
        assertEquals(listOf(newest, 205L), flow.content.take(2).map { it.id })
        assertEquals(4 to FlowState.ready, flow.content.size to flow.state)
        flow.load { update() }
        // Paging continues from the refreshed cursor: 4 + 4 = 8.
        assertEquals(8, flow.content.size)
    }

    @Test
    fun backendErrorsReachTheCallerAsHttpExceptions() {
        var error: Throwable? = null
        App.model.auth.login("anna", "wrong") { _, e -> error = e }
        waitFor("login error") { error != null }
        // A wrong password reaches the callback as an HttpException carrying code 403 and the
        // error string.
        assertEquals(403 to "wrong_password", (error as HttpException).let { it.code to it.error })
        login("anna", "anna1234")
        launch()
        // the session ends on the backend: a private flow ends, and the next /me signs out
        StubBackend.read { it.sessions.clear() }
        val feed = Flow("me/feed", AuthType.`private`)
        feed.load { update() }
        // A private flow whose session is gone finishes with no items instead of throwing.
        assertEquals(0 to FlowState.finished, feed.content.size to feed.state)
        App.model.me.refresh()
        // The failing /me request resets the session to noSession.
        waitFor("sign out") { App.model.auth.session.value == noSession }
        settle()
        // Once signed out, the tab host has two tabs.
        assertEquals(2, all(TabHost::class.java).single().tabs.size)
    }
}
