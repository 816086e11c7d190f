/*
 * Runs the home screen end to end against the stub backend. Each test creates or signs in a stub
 * user, launches the app and waits on the feeds and caches in App.model. It then taps or drags
 * views and checks both what is shown and what the backend recorded, read through
 * StubBackend.read. Backend data such as a new story is added inside StubBackend.read before the
 * app fetches, so a pull or a cache load is what brings it in. The two private helpers find a
 * follow button by the name shown beside it, and lay out a view at a fixed width so that child
 * positions can be compared.
 */
package com.fenvoto.youpicandroid

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.UserFlow
import com.fenvoto.youpicandroid.page.type.ImagePage
import com.fenvoto.youpicandroid.page.type.TagFlowPage
import com.fenvoto.youpicandroid.page.type.UserFlowPage
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.FollowButton
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.OnboardingNode
import com.fenvoto.youpicandroid.view.UserAvatarLarge
import com.fenvoto.youpicandroid.view.list.FlowView
import com.fenvoto.youpicandroid.view.list.render.FeedImage
import com.fenvoto.youpicandroid.view.list.render.Post
import com.fenvoto.youpicandroid.view.list.render.feedRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.backend.Blog
import stub.backend.StubBackend

class FeedTest : AppHarness() {
    /**
     * single() fails unless exactly one FollowButton has some view under its parent whose text
     * equals name, so two users shown under one name would break the lookup.
     */
    private fun followButtonOf(name: String) = all(FollowButton::class.java).single { views(it.parent as View).any { v -> text(v) == name } }
    /**
     * Measures at exactly 360dp wide with unbounded height, then lays out at the origin at the
     * measured size, so the children's top and bottom get real values; it returns the same view so
     * calls can be chained.
     */
    private fun laidOut(v: View) = v.apply { measure(exactMeasure(dp(360f)), unspecifiedMeasure()); layout(0, 0, measuredWidth, measuredHeight) }

    // A list hands a card it scrolled away the id of the item it shows next
    @Test
    fun aReusedCardShowsTheItemItIsGivenNext() {
        login("anna", "anna1234")
        launch()
        // single() fails if the tabs build no feed or more than one for the "me/feed" endpoint.
        val home = all(FlowView::class.java).single { it.flow?.endpoint == "me/feed" }
        val cache = App.model.resource.feedCache
        // Keeps only ids whose feed entry is cached and is an image; entries not yet fetched, or
        // whose get() is null, drop out, so the list grows as the cache fills.
        fun photos() = home.flow!!.content.map { it.id }.filter { cache[it]?.get()?.itemType == ElementType.Image }
        // Two photos are needed: one to build the card with and another to hand it afterwards.
        waitFor("home feed") { photos().size >= 2 }
        val feedId = Signal(photos()[0])
        // Builds the Feed card through the renderer map with an id signal, the way a list would;
        // getValue throws if no renderer is registered for Feed.
        val node = feedRenderer.getValue(ElementType.Feed)(home.flow!!, feedId) as ViewGroup
        feedId.update(999999L) // nothing cached under it yet
        // With no cache entry for the new id, the card ends up with no children rather than
        // keeping the first photo's views.
        assertEquals(0, node.childCount)
        feedId.update(photos()[1])
        assertTrue(views(node).any { it is FeedImage })

        // a story card that showed a photo, given a story without one: its title moves up under the header
        val night = StubBackend.read { s -> Blog(s.newId(), 103, s.now, "Night walk", "Lights after dark.").also { s.blogs += it }.id }
        listOf(501L, night).forEach { App.model.resource.blog(it) }
        App.model.resource.image(204)
        // Waits until both stories and photo 204 are cached, so that the card's later update does
        // not find them missing.
        waitFor("both stories") { listOf(501L, night).all { App.model.resource.blogCache[it]?.get() != null } && App.model.resource.imageCache[204]?.get() != null }
        val blogId = Signal(501L)
        // The first layout is done while story 501 shows, so its photo takes up space before the
        // swap.
        val card = laidOut(feedRenderer.getValue(ElementType.Blog)(home.flow!!, blogId)) as ViewGroup
        blogId.update(night)
        laidOut(card)
        // After the second layout the title's top must sit 12dp below the first child's bottom; a
        // header ending at y = 100 puts the title at 100 + dp(12).
        assertEquals(card.getChildAt(0).bottom + dp(12f), views(card).single { text(it) == "Night walk" }.top)
    }

    @Test
    fun theHomeTabsShowTheirFeedsAndAPullRefreshes() {
        login("anna", "anna1234")
        launch()
        val home = all(FlowView::class.java).single { it.flow?.endpoint == "me/feed" }
        // User 101's home shows the photographer that user follows once the feed has loaded.
        waitFor("followed photographer") { shows("Carla Diaz", home) }
        // carla's post: a card with her above its actions, and a clap on it reaches the backend
        drag(home, 0f, -600f)
        val post = all(Post::class.java, home).single()
        assertTrue(shows("Carla Diaz", post))
        tap(all(ActionButtons::class.java, post).single().fav)
        // The backend must count exactly one clap by user 101 on Post 1101, not one per tap event.
        waitFor("the clap on the post") { StubBackend.read { s -> s.clapsBy(s.user(101), "Post", 1101) } == 1 }
        // Scrolls back to the top so that the later downward drag acts as a pull.
        drag(home, 0f, 600f)
        // carla, whom anna follows, writes a story: the home feed has it after a pull
        StubBackend.read { s -> s.blogs += Blog(s.newId(), 103, s.now, "Night walk", "Lights after dark.") }
        // The story is not shown before the pull, which proves that the refresh, and not an
        // earlier load, brings it in.
        assertFalse(shows("Night walk", home))
        drag(home, 0f, 700f)
        waitFor("refreshed feed") { shows("Night walk", home) }
        tap("Stories")
        // Each home tab loads its own endpoint; list() is used to reach the view bound to that
        // flow.
        val stories = list(App.model.flow.forEndpoint("blog/flow"))
        waitFor("stories") { shows("Night walk", stories) && shows("Ten tips for street photography", stories) }
        tap("Newest")
        waitFor("newest") { shows("Night walk", list(App.model.flow.forEndpoint("multi"))) }
        tap("Inspiration")
        val inspiration = list(App.model.flow.forEndpoint("inspiration"))
        waitFor("inspiration") { shows("Ten tips for street photography", inspiration) }
        // Inspiration shows the older seeded story but not the new one.
        assertFalse(shows("Night walk", inspiration))
    }

    @Test
    fun theLeaderboardRanksPhotographersToFollow() {
        login("ben", "ben12345")
        launch()
        tap("Leaderboard")
        val board = list(App.model.user.leaderboard(UserFlow.Leaderboard))
        waitFor("photographers") { shows("Ben Okafor", board) }
        // Only shown TextViews inside a UserNode count, ordered by their parent's top and then
        // left, so the ranking reads row by row and left to right.
        val names = views(board).filterIsInstance<TextView>().filter { it.isShown && it.parent.javaClass.simpleName == "UserNode" }.sortedWith(compareBy({ (it.parent as View).top }, { (it.parent as View).left }))
        assertEquals(listOf("Anna Berg", "Carla Diaz", "Ben Okafor"), names.map { it.text.toString() })
        // Every large avatar on the board is square.
        all(UserAvatarLarge::class.java, board).forEach { assertEquals(it.width, it.height) }
        tap(followButtonOf("Carla Diaz"))
        // The tap must record on the backend that user 102 follows user 103.
        waitFor("follow") { StubBackend.read { s -> s.follows(102, 103) } }
    }

    @Test
    fun aTagInAPhotosInfoOpensItsFeed() {
        login("ben", "ben12345")
        launch()
        val home = all(FlowView::class.java).single { it.flow?.endpoint == "me/feed" }
        waitFor("home feed") { all(ImageView::class.java, home).isNotEmpty() }
        tap(all(ImageView::class.java, home).first()) // ben's own "First light": #landscape #sunrise
        assertEquals(ImagePage, top().type)
        tap(Icons.info)
        // The tags appear only after the info panel loads the photo's details, hence the wait.
        waitFor("photo tags") { shows("#landscape") }
        tap("#landscape")
        assertEquals(TagFlowPage, top().type)
        // The tag page's flow is the "multi" endpoint with the tag as a parameter; it should hold
        // exactly the three photos tagged landscape.
        val tagged = App.model.flow.forEndpoint("multi", "tags" to "landscape")
        waitFor("tagged photos") { tagged.content.size == 3 }
        assertEquals(setOf(201L, 203L, 206L), tagged.content.map { it.id }.toSet())
        assertTrue(shows("Anna Berg", list(tagged)))
    }

    @Test
    fun aNewUsersHomeShowsTheOnboardingStepsThatTickWhenDone() {
        var done = false
        // Signs up a new user through the model instead of the UI; the wait ends once the callback
        // runs.
        App.model.auth.createUser("Dora Novak", "dora1234", "dora@example.com") { _, _ -> done = true }
        waitFor("account") { done }
        launch()
        val steps = all(OnboardingNode::class.java)
        // A new user's home shows the three onboarding steps in this order.
        assertEquals(listOf("CUSTOMIZE YOUR FEED", "UPLOAD YOUR FIRST PHOTO", "PROFILE INFORMATION"), steps.map { it.title.text })
        // For each step, reports whether one of its shown views carries the checkmark icon text.
        fun ticked() = steps.map { n -> views(n).any { it.isShown && text(it) == Icons.checkmark } }
        assertEquals(listOf(false, false, false), ticked())
        tap("Add a biography")
        val label = find("Description")
        // The description field is taken as the sibling right after the "Description" label, so
        // the form must keep the label and its field next to each other.
        type((label.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(label) + 1) } as EditText, "Portraits in Prague.")
        tap("Save")
        // users.last() is the account created above, since it is the latest signup.
        waitFor("profile saved") { StubBackend.read { s -> s.users.last().description } == "Portraits in Prague." }
        // Only the third, profile, step ticks, and its prompt then disappears.
        waitFor("step ticked") { ticked() == listOf(false, false, true) }
        assertFalse(shows("Add a biography"))
        // the first step counts the photographers followed from the leaderboard
        tap("Follow 10 photographers")
        assertEquals(UserFlowPage, top().type)
        waitFor("photographers") { shows("Anna Berg") }
        tap(followButtonOf("Anna Berg"))
        waitFor("followed") { StubBackend.read { s -> s.follows(s.users.last().id, 101) } }
        // The first step's follow icons show progress by colour: after one follow the first icon
        // is blue and the second is still gray.
        val icons = views(steps[0]).filter { text(it) == Icons.notiFollow }.map { (it as TextView).currentTextColor }
        assertEquals(listOf(blueColor, Color.GRAY), icons.take(2))
    }
}
