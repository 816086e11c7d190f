/*
 * Shows fav, repic and comment counters plus an external share button for one resource, and turns
 * taps into model calls. Each signal emission is cast by the constructor's type; the view then
 * copies the id and author, recolors the fav and repic icons only when the clapped or shared state
 * changes, and rewrites the labels. Fav taps are batched: localClap updates local state, the
 * amount builds up in a QueuedCommit, and one handler shared by all instances later sends a single
 * commitClap. onLayout places children from the widths set in onMeasure.
 */
package com.fenvoto.youpicandroid.view

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.ViewGroup

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.AlbumResponse
import com.fenvoto.youpicandroid.model.BlogResponse
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.PostResponse
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.style.favColor
import com.fenvoto.youpicandroid.style.repicColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.shareResource
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.v

class ActionButtons<T>(signal: Signal<T>, val type: ResourceType, val color: Int, onComment: (id: Long) -> Unit): ViewGroup(App.context) {
	/**
	 * Pending clap batch for the shown resource; replaced when id changes, so a new resource
	 * starts a fresh count.
	 */
	private var commit: QueuedCommit? = null
	var id = 0L
	var user: String? = ""
	/**
	 * Last clapped value seen from the signal; nonzero means the fav icon is drawn active.
	 */
	var wasClapped = 0
	/**
	 * The repic tap sends the negation of this, so each tap toggles the share.
	 */
	var wasShared = false
	/**
	 * Stays 0 until a cached author is found; both taps compare it with the current user.
	 */
	var userId = 0L

	private val margin = dp(8f)

	val fav = v(ActionView(Icons.favorite, color, 0f))
	val repic = v(ActionView(Icons.repic, color, tdp(1f)))
	val comment = v(ActionView(Icons.comment, color, 0f))
	private val externShare = v(iconButton(Icons.shareLight, color, 26f))

	init {
		fav.setOnClickListener {
			when {
				// Without a session a tap only opens the login dialog; taps on the user's own
				// resource do nothing.
				App.model.auth.currentSession == null -> loginDialog(0)
				!App.model.me.isMe(userId) -> {
					// A zero or negative result queues nothing.
					val amount = App.model.event.localClap(id, type)
					if(amount > 0) {
						if(commit?.id != id)
							commit = QueuedCommit(id, type)

						val commit = commit!!
						commit.amount += amount
						// Each tap raises index and posts a delayed message carrying it. Example:
						// three taps within a second, each adding 1, give amount 3 and index 3;
						// the messages for indexes 1 and 2 are dropped and the third commits 3.
						commit.index++
						commitHandler.addCommit(commit)
					}
				}
			}
		}

		repic.setOnClickListener {
			when {
				App.model.auth.currentSession == null ->
					loginDialog(0)
				!App.model.me.isMe(userId) ->
					App.model.event.share(id, type, !wasShared)
			}
		}

		comment.setOnClickListener {
			onComment(id)
		}

		externShare.setOnClickListener {
			shareResource(id, user, type)
		}

		// The handler reaches the view only through the buttons argument, not this.
		signal.subscribeWeak(this) { buttons, m ->
			val usr = App.model.resource.model.resource.userCache
			var update: UserResponse? = null
			when(buttons.type) {
				ResourceType.Image -> (m as ImageResponse).run {
					// When the author is cached, its name and id feed the external share and the
					// own-resource check; otherwise the earlier values stay.
					update = usr.get(user)?.get()
					val favs = count.favorites
					val clapped = context.clapped
					val reps = count.repics
					val shared = context.repiced
					val cmts = count.comments
					buttons.id = id
					update?.let {
						buttons.user = it.name
						buttons.userId = it.id
					}
					// Icon and color change only when the state differs: clapped 2 after 0 turns
					// the icon active, and a later 3 keeps it active while storing 3.
					if(clapped != buttons.wasClapped) {
						if(clapped > 0) {
							buttons.fav.color = favColor
							buttons.fav.icon = Icons.favoriteActive
						}
						else {
							buttons.fav.color = buttons.color
							buttons.fav.icon = Icons.favorite
						}
						buttons.wasClapped = clapped
					}
					if(shared != buttons.wasShared) {
						if(shared) {
							buttons.repic.color = repicColor
							buttons.repic.icon = Icons.repicActive
						}
						else {
							buttons.repic.color = buttons.color
							buttons.repic.icon = Icons.repic
						}
						buttons.wasShared = shared
					}
					buttons.fav.text = favs.toString()
					buttons.repic.text = reps.toString()
					// A negative comment count leaves the label blank.
					buttons.comment.text = if(cmts >= 0) cmts.toString() else ""
				}
				ResourceType.Video -> (m as VideoResponse).run {
					update = usr.get(user)?.get()
					val likes = m.likes
					val clapped = m.clapped
					val shares = m.shares
					val shared = m.shared
					val comments = m.comments
					buttons.id = id
					update?.let {
						buttons.user = it.name
						buttons.userId = it.id
					}
					if(clapped != buttons.wasClapped) {
						if(clapped > 0) {
							buttons.fav.color = favColor
							buttons.fav.icon = Icons.favoriteActive
						}
						else {
							buttons.fav.color = buttons.color
							buttons.fav.icon = Icons.favorite
						}
						buttons.wasClapped = clapped
					}
					if(shared != buttons.wasShared) {
						if(shared) {
							buttons.repic.color = repicColor
							buttons.repic.icon = Icons.repicActive
						}
						else {
							buttons.repic.color = buttons.color
							buttons.repic.icon = Icons.repic
						}
						buttons.wasShared = shared
					}
					buttons.fav.text = likes.toString()
					buttons.repic.text = shares.toString()
					buttons.comment.text = if(comments >= 0) comments.toString() else ""
				}
				ResourceType.Album -> (m as AlbumResponse).run {
					update = usr.get(user)?.get()
					val likes = m.likes
					val clapped = m.clapped
					val shares = m.shares
					val shared = m.shared
					buttons.id = id
					update?.let {
						buttons.user = it.name
						buttons.userId = it.id
					}
					if(clapped != buttons.wasClapped) {
						if(clapped > 0) {
							buttons.fav.color = favColor
							buttons.fav.icon = Icons.favoriteActive
						}
						else {
							buttons.fav.color = buttons.color
							buttons.fav.icon = Icons.favorite
						}
						buttons.wasClapped = clapped
					}
					if(shared != buttons.wasShared) {
						if(shared) {
							buttons.repic.color = repicColor
							buttons.repic.icon = Icons.repicActive
						}
						else {
							buttons.repic.color = buttons.color
							buttons.repic.icon = Icons.repic
						}
						buttons.wasShared = shared
					}
					buttons.fav.text = likes.toString()
					buttons.repic.text = shares.toString()
					// Albums, blogs and posts carry no comment count, so this label is always
					// blank for them.
					buttons.comment.text = ""
				}
				ResourceType.Blog -> (m as BlogResponse).run {
					update = usr.get(user)?.get()
					val likes = m.likes
					val clapped = m.clapped
					// Blogs report shares through repics and repiced.
					val shares = m.repics
					val shared = m.repiced
					buttons.id = id
					update?.let {
						buttons.user = it.name
						buttons.userId = it.id
					}
					if(clapped != buttons.wasClapped) {
						if(clapped > 0) {
							buttons.fav.color = favColor
							buttons.fav.icon = Icons.favoriteActive
						}
						else {
							buttons.fav.color = buttons.color
							buttons.fav.icon = Icons.favorite
						}
						buttons.wasClapped = clapped
					}
					if(shared != buttons.wasShared) {
						if(shared) {
							buttons.repic.color = repicColor
							buttons.repic.icon = Icons.repicActive
						}
						else {
							buttons.repic.color = buttons.color
							buttons.repic.icon = Icons.repic
						}
						buttons.wasShared = shared
					}
					buttons.fav.text = likes.toString()
					buttons.repic.text = shares.toString()
					buttons.comment.text = ""
				}
				ResourceType.Post -> (m as PostResponse).run {
					update = usr.get(user)?.get()
					val likes = m.likes
					val clapped = m.clapped
					val shares = m.shares
					val shared = m.shared
					buttons.id = id
					update?.let {
						buttons.user = it.name
						buttons.userId = it.id
					}
					if(clapped != buttons.wasClapped) {
						if(clapped > 0) {
							buttons.fav.color = favColor
							buttons.fav.icon = Icons.favoriteActive
						}
						else {
							buttons.fav.color = buttons.color
							buttons.fav.icon = Icons.favorite
						}
						buttons.wasClapped = clapped
					}
					if(shared != buttons.wasShared) {
						if(shared) {
							buttons.repic.color = repicColor
							buttons.repic.icon = Icons.repicActive
						}
						else {
							buttons.repic.color = buttons.color
							buttons.repic.icon = Icons.repic
						}
						buttons.wasShared = shared
					}
					buttons.fav.text = likes.toString()
					buttons.repic.text = shares.toString()
					buttons.comment.text = ""
				}
				else -> {}
			}
		}
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		val w = r - l
		val h = b - t
		// Counters are three margins apart. Example with margin M and fav 60 px wide: fav spans M
		// to M+60 and repic starts at 4M+60.
		val split = margin * 3
		val favBegin = margin
		val repicBegin = favBegin + fav.measuredWidth + split
		val commentBegin = repicBegin + repic.measuredWidth + split
		fav.layout(favBegin, 0, favBegin + fav.measuredWidth, h)
		repic.layout(repicBegin, 0, repicBegin + repic.measuredWidth, h)
		comment.layout(commentBegin, 0, commentBegin + comment.measuredWidth, h)
		// Pinned one margin in from the right edge, whatever space the counters leave.
		externShare.layout(w - margin - externShare.measuredWidth, 0, w - margin, h)
	}

	override fun onMeasure(widthMS: Int, heightMS: Int) {
		val split = margin * 3
		// Children may be as wide as the parent allows but all get the full parent height.
		val w = atMostMeasure(MeasureSpec.getSize(widthMS))
		val h = exactMeasure(MeasureSpec.getSize(heightMS))
		fav.measure(w, h)
		repic.measure(w, h)
		comment.measure(w, h)
		externShare.measure(w, h)
		// An exact width is kept; otherwise the four children plus three gaps and two margins,
		// while the height is always the spec size.
		setMeasuredDimension(
			if(MeasureSpec.getMode(widthMS) == MeasureSpec.EXACTLY
			) MeasureSpec.getSize(widthMS)
			else fav.measuredWidth + repic.measuredWidth + comment.measuredWidth + externShare.measuredWidth + split * 3 + margin * 2
			, MeasureSpec.getSize(heightMS)
		)
	}

	/**
	 * amount holds claps not yet committed; index counts taps so older messages can be told apart.
	 */
	private class QueuedCommit(val id: Long, val type: ResourceType, var amount: Int = 0, var index: Int = 0)

	companion object {
		// Delays clap commits by a second; only the most recently queued index of a commit is sent.
		private val commitHandler = object: Handler() {
			override fun handleMessage(msg: Message) {
				msg.run {
					val commit = obj as QueuedCommit
					// arg1 is the index when posted; once another tap raises commit.index, older
					// messages fail this test.
					if(commit.index == arg1) {
						App.model.event.commitClap(commit.id, commit.type, commit.amount)
						// Reset so later taps on the same object send only new claps; index keeps
						// counting.
						commit.amount = 0
					}
				}
			}

			fun addCommit(commit: QueuedCommit) {
				// The index rides in arg1 and the commit in obj, timed by uptime rather than wall
				// clock.
				sendMessageAtTime(obtainMessage(1, commit.index, 0, commit), SystemClock.uptimeMillis() + 1000)
			}
		}
	}
}
