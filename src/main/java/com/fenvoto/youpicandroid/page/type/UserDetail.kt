/*
 * Builds a page listing one collection related to a user, such as followers, newest images or
 * blogs. The `UserDetail` value picks both the flow from `App.model.user` that feeds the list and
 * the layout that arranges it, and a single file-level renderer draws each element according to
 * its `ElementType`. To support rebuilding, the page stores the user id, the display name and the
 * enum constant's name.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.flowRenderer
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.GridLayout
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.layout.MasonryLayout
import com.fenvoto.youpicandroid.view.list.render.feedAlbum
import com.fenvoto.youpicandroid.view.list.render.feedBlog
import com.fenvoto.youpicandroid.view.list.render.feedPost
import com.fenvoto.youpicandroid.view.list.render.imageThumb
import com.fenvoto.youpicandroid.view.list.render.userNode
import com.fenvoto.youpicandroid.view.list.render.videoThumb

enum class UserDetail {
  Followers,
  Following,
  Newest,
  Best,
  Albums,
  Blogs,
  Inspiration
}

/**
 * Created once and shared by every detail page, whichever collection is shown.
 */
private val detailRenderer = flowRenderer(
    ElementType.Image to ::imageThumb,
    ElementType.Blog to ::feedBlog,
    ElementType.Album to ::feedAlbum,
    ElementType.Video to ::videoThumb,
    ElementType.Post to ::feedPost,
    ElementType.User to ::userNode
)

internal fun userDetail(id: Long, name: String, detail: UserDetail): Page {
    val user = App.model.user
    // This `when` lists every constant, so adding a constant to `UserDetail` forces a new branch
    // here.
    val flow = when (detail) {
        UserDetail.Followers -> user.followers(id)
        UserDetail.Following -> user.following(id)
        UserDetail.Newest -> user.newest(id)
        UserDetail.Best -> user.best(id)
        UserDetail.Albums -> user.albums(id)
        UserDetail.Blogs -> user.blogs(id)
        UserDetail.Inspiration -> user.inspirations(id)
    }

    val layout = when (detail) {
        // Users are shown in a grid, and albums and blogs in a single list. Newest, Best,
        // Inspiration, and any constant added later, fall through to masonry.
        UserDetail.Followers, UserDetail.Following -> GridLayout(dp(8f), 0.9f, 1.5f)
        UserDetail.Albums, UserDetail.Blogs -> LinearLayout()
        else -> MasonryLayout()
    }

    val box = VBox()
    box.v(backTitleBar(Signal(name)))
    box.addView(flowView(flow, detailRenderer, layout).apply { setBackgroundColor(Color.WHITE) })

    // `store` writes the id, the name and the enum name in that order, so the rebuilding code must
    // read them back in the same order. Renaming a constant changes what the stored parcels hold.
    return object : Page(UserDetailPage, box) {
        override fun store(parcel: Parcel) {
            parcel.writeLong(id)
            parcel.writeString(name)
            parcel.writeString(detail.name)
        }
    }
}
