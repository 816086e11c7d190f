/*
 * Builds the views behind a user profile: a renderer map for list elements, the profile page
 * factory, the activity, portfolio and bio tab bodies, an overflow menu, and creator headers. Each
 * tab body is a FlowView whose flow and FlowData come from App.model.user. In the activity tab, a
 * Signal holding the spinner index drives which flow is shown. Selecting an entry updates that
 * signal, and its subscriber swaps the flow and data on the same FlowView. The bio tab puts a
 * header from infoHeader in front of the awards grid; that header's texts are mapped from the user
 * resource signal and bound weakly to their views.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.SkillCategories
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.util.ClickListener
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.SpinnerSelectionBinder
import com.fenvoto.youpicandroid.util.TextBinder
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.shareResource
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.BorderButton
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.Title
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignCenter
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.layout.alignRight
import com.fenvoto.youpicandroid.view.list.FlowData
import com.fenvoto.youpicandroid.view.list.FlowView
import com.fenvoto.youpicandroid.view.list.Holder
import com.fenvoto.youpicandroid.view.list.ListSegment
import com.fenvoto.youpicandroid.view.list.flowRenderer
import com.fenvoto.youpicandroid.view.list.layout.GridLayout
import com.fenvoto.youpicandroid.view.list.layout.Layout
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.layout.MasonryLayout
import com.fenvoto.youpicandroid.view.list.render.feedRenderer
import com.fenvoto.youpicandroid.view.list.render.skillGridLayout
import com.fenvoto.youpicandroid.view.userStatElement

/**
 * Renderer lookup for the element types a user page can show; the portfolio grid, the awards grid
 * and the skills segment all pass this same map into FlowData.
 */
val userRenderer: Map<ElementType, (Flow, Signal<Long>) -> View> = flowRenderer(
        ElementType.User to UserUserThumbRenderer,
        ElementType.Image to UserImageThumbRenderer,
        ElementType.Video to UserVideoThumbRenderer,
        ElementType.Blog to UserBlogNodeRenderer,
        ElementType.Album to UserAlbumNodeRenderer,
        ElementType.Award to UserAwardNodeRenderer,
        ElementType.Skill to UserSkillNodeRenderer)

/**
 * The one Signal is handed to both UserProfilePage and UserView, so the page and its view read and
 * change the same tab index, starting at tab.
 */
fun userPage(id: Long, tab: Int, type: Page.Type): Page {
    val signal = Signal(tab)
    return UserProfilePage(id, signal, type, type,
            UserView(id, signal, type))
}

/**
 * The layout argument receives the LinearLayout the FlowView is built with and returns the layout
 * actually assigned to it, letting callers wrap or replace it.
 */
fun activityPage(user: Long, layout: (Layout) -> Layout): View {
    val current = Signal(0)
    val linear = LinearLayout()

    val frame = FrameLayout(App.context)

    // Index 0 and 1 here are the values the current signal takes and the subscriber below tests.
    val category = listOf("All content", "Shared")
    val spinner = Spinner(App.context).apply {
        adapter = object : BaseAdapter() {
            // Ignores convertView and builds a fresh uppercased TextField each time; -1 gives full
            // width and the row is 44dp tall.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?)
                    = TextField().apply {
                text = category[position].uppercase()
                color = Color.GRAY
                font = Typeface.DEFAULT_BOLD
                fontSize = 13f
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = AbsListView.LayoutParams(-1, dp(44f))
                val padding = dp(10f)
                setPadding(padding, 0, padding, 0)
            }

            override fun getItem(position: Int) = category[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getCount() = category.size
        }
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only pushes a value when the index really changes, so picking the entry already
                // shown does not notify subscribers again.
                if (current.get() != position) {
                    current.update(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
    // Weak binding keeps the spinner's selection in step with current without the signal holding
    // the spinner alive.
    current.subscribeWeak(spinner, SpinnerSelectionBinder)
    // Full width (-1) and wrap-content height (-2), pinned left with zero margins.
    frame.addView(spinner, frameLayoutParams(-1, -2, Gravity.LEFT, dp(0f), dp(0f), dp(0f), dp(0f)))
    spinner.setBackgroundColor(baseBackground)

    val arrow = ImageView(App.context).apply {
        setImageResource(R.drawable.ic_arrow_down)
    }
    // The arrow is laid over the right edge of the spinner inside the same frame, 4 from the right
    // and vertically centred.
    frame.v(arrow, dp(30f), dp(30f), Gravity.RIGHT or Gravity.CENTER_VERTICAL, right = 4f)

    val flowView = FlowView<Holder>(linear).apply {
        setBackgroundColor(Color.WHITE)
        this.layout = layout(linear)
    }
    // 0 shows the user's activity, anything else the shared (repic) content
    current.subscribe {
        val flow = if (it == 0) App.model.user.activity(user) else App.model.user.repics(user)
        // A fetch starts only for an empty flow in the ready state, so returning to a tab that
        // already has content reuses it, and a flow in any other state is left alone.
        if (flow.content.isEmpty() && flow.state == FlowState.ready) {
            flow.update()
        }
        flowView.flow = flow
        // The frame holding the spinner and arrow is passed as FlowData's fourth argument, the
        // same slot bioPage fills with its info header.
        flowView.data =
                FlowData(flow, feedRenderer, flowView, frame)
    }
    return flowView
}

fun portfolioPage(user: Long, info: UserResponse, layout: (Layout) -> Layout): View {
    // Portfolio shows the user's newest flow in a masonry layout, and the UserResponse is handed
    // to PortfolioData together with the flow.
    val flow = App.model.user.newest(user)
    val masonry = MasonryLayout()
    val flowView = FlowView<Holder>(masonry)
    flowView.flow = flow
    flowView.data = PortfolioData(info, flow, userRenderer, flowView)
    flowView.layout = layout(masonry)
    flowView.setBackgroundColor(Color.WHITE)
    return flowView
}

fun bioPage(user: Long, layout: (Layout) -> Layout): View {
    // Bio lists the user's awards in a grid, with infoHeader(user) passed as the fourth FlowData
    // argument.
    val flow = App.model.user.awards(user)
    val gridLayout = GridLayout(varWidth = 0.8f, varHeight = 1.12f)
    val flowView = FlowView<Holder>(gridLayout)
    flowView.flow = flow
    flowView.data =
            FlowData(flow, userRenderer, flowView, infoHeader(user))
    flowView.layout = layout(gridLayout)
    flowView.setBackgroundColor(Color.WHITE)
    return flowView
}

/**
 * Text is drawn in iconFont, so the string given here is shown as icon glyphs, white and centred,
 * at the given size.
 */
fun topButton(text: String?, size: Float) = TextView(App.context).apply {
    setText(text)
    setTextColor(Color.WHITE)
    typeface = iconFont
    setFontSize(size)
    gravity = Gravity.CENTER
}

fun moreMenu(anchor: View, user: Long, name: String, display: String) {
    // On the user's own profile only Share is added; the other three items stay null.
    val meItem = App.model.me.isMe(user)
    val menu = PopupMenu(App.context, anchor).apply {
        val share = menu.add("Share")
        val hire = if (!meItem) menu.add("Hire $display") else null
        val message = if (!meItem) menu.add("Message $display") else null
        val block = if (!meItem) menu.add("Block $display") else null
        setOnMenuItemClickListener {
            // Items are matched by identity against the MenuItem objects created above; the null
            // entries can never equal a clicked item, so they are skipped on one's own profile.
            when (it) {
                share -> shareResource(user, name, ResourceType.User)
                hire -> newMessageDialog(user, true,
                        "Hi $display, I have seen your photos here and would love to hire you for a photography project. Can we discuss any details here?")
                message -> newMessageDialog(user, false, "")
                block -> App.model.event.block(user, ResourceType.User, true)
            }
            // Returning true marks every click as handled.
            true
        }
    }
    menu.show()
}

private fun infoHeader(user: Long): VBox {
    val vBox = VBox(8.0f, 0.0f, alignLeft).apply { setId(-2) }
    val userSignal = App.model.resource.user(user)
    val stats = android.widget.LinearLayout(App.context)
    vBox.addView(stats)
    stats.setPadding(dp(16f), dp(8f), dp(16f), 0)
    // Following and followers are clickable and push a UserDetailPage for that list; the views
    // count below gets no click handler.
    val following = userStatElement("FOLLOWING", userSignal.map(UserFollowingCount), alignLeft)
    stats.addView(following)
    following.setOnClickListener {
        pushPage(UserDetailPage.forFlow(user, "Following", UserDetail.Following))
    }
    val followers = userStatElement("FOLLOWERS", userSignal.map(UserFollowersCount), alignCenter)
    stats.addView(followers)
    followers.setOnClickListener {
        pushPage(UserDetailPage.forFlow(user, "Followers", UserDetail.Followers))
    }
    stats.v(userStatElement("VIEWS", userSignal.map(UserViewsCount), alignRight))

    // Each of the four detail rows pairs a 26dp icon with a TextView bound weakly to a text mapped
    // from userSignal, so the rows refresh when the user resource changes.
    val details = VBox(10.0f, 10.0f, alignLeft)
    vBox.addView(details, -1, -2)
    val size = dp(26f)
    val camera = HBox(16.0f)
    details.addView(camera)
    camera.v(ImageView(App.context).apply {
        setImageResource(R.drawable.icon_camera)
    }, size, size)
    camera.v(TextView(App.context).apply {
        userSignal.map(UserCameraText).subscribeWeak(this, TextBinder)
    })
    val from = HBox(16.0f)
    details.addView(from)
    from.v(ImageView(App.context).apply {
        setImageResource(R.drawable.icon_from)
    }, size, size)
    from.v(TextView(App.context).apply {
        userSignal.map(UserLocationText).subscribeWeak(this, TextBinder)
    })
    val work = HBox(16.0f)
    details.addView(work)
    work.v(ImageView(App.context).apply {
        setImageResource(R.drawable.icon_work)
    }, size, size)
    work.v(TextView(App.context).apply {
        userSignal.map(UserJobText).subscribeWeak(this, TextBinder)
    })
    val link = HBox(16.0f)
    details.addView(link)
    link.v(ImageView(App.context).apply {
        setImageResource(R.drawable.icon_link)
    }, size, size)
    link.v(TextView(App.context).apply {
        userSignal.map(UserSiteText).subscribeWeak(this, TextBinder)
    })

    val bio = userSignal.map(UserBioText)
    vBox.v(Title("Biography", null, null), -1, dp(40f))
    val bioText = TextView(App.context).apply {
        bio.subscribeWeak(this, TextBinder)
    }
    vBox.addView(bioText)
    bioText.setTextColor(Color.DKGRAY)
    bioText.setPadding(dp(12f), dp(8f), 0, dp(12f))

    vBox.v(Title(string(R.string.skills), null, null), -1, dp(40f))
    // Skills sit in their own ListSegment inside the header rather than in the outer grid.
    val skills = skillGridLayout().let { ListSegment<Holder>(it) }
    vBox.addView(skills)
    // The skills flow is asked to update as soon as the header is built, before any tab is shown.
    val skillFlow = App.model.user.skills(user).apply { update(10) }
    // An ADD SKILL button is passed as the fourth argument only when the profile belongs to the
    // signed-in user; everyone else gets null there.
    skills.data = (FlowData(skillFlow, userRenderer, skills, if (App.model.me.isMe(user)) {
        BorderButton().apply {
            text = "ADD SKILL"
            setOnClickListener { addSkill(it) }
        }
    } else {
        null
    }))
    vBox.v(Title("Achievements", null, null), -1, dp(40f))
    return vBox
}

private fun addSkill(button: View) {
    // Without a current activity there is nothing to host the dialog, so the call quietly does
    // nothing.
    val context = App.activity ?: return
    AlertDialog.Builder(context).apply {
        setTitle(R.string.pick_skill)
        // Items are the skill category names in SkillCategories.list order, and UserAddSkillClick
        // handles the chosen item.
        setItems(SkillCategories.list.map { it.name } .toTypedArray(), UserAddSkillClick)
        show()
    }
}

/**
 * Returns null when upload is false, so callers get no header at all rather than a hidden one.
 */
fun uploadHeader(upload: Boolean): CreatorHeader? {
    return if (upload) {
        CreatorHeader("UPLOAD PHOTO").apply {
            setOnClickListener {
                openUpload()
            }
        }
    } else {
        null
    }
}

fun albumHeader(upload: Boolean): CreatorHeader? {
    return if (upload) {
        (if (App.model.me.hasPremium()) UserCreateAlbumClick else UserCreateAlbumPremiumClick).let {
            CreatorHeader("CREATE ALBUM").apply {
                setOnClickListener(ClickListener(it))
            }
        }
    } else {
        null
    }
}
