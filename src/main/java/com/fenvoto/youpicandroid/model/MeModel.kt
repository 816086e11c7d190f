package com.fenvoto.youpicandroid.model

import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.Subscription
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.then
import java.util.Calendar
import java.util.Date
import okhttp3.Callback
import okhttp3.Request

class MeModel(val model: Model)
{
	val auth = model.auth
	
	private val sessionId : Signal<Long> = auth.session.map(Session::id)
	val me : Signal<Me> = auth.session.map(Session::me)
	
	val user : Signal<UserResponse> = auth.session.then { session -> model.resource.user(session.id) }
	
	/**
	 * A user without a cover requests image id 0.
	 */
	private val cover : Signal<ImageResponse> = user.then { response -> model.resource.image(response.cover ?: 0L) }
	
	/**
	 * Tests bit 8 of status; infix `and` binds tighter than `!=`, so this reads as (status and 8)
	 * != 0.
	 */
	val isPremium : Signal<Boolean> = auth.session.then { session -> model.resource.user(session.id) }.map { response -> response.status and 8 != 0 }
	
	val count : Signal<EventCount> = Signal()
	internal val weekDays = listOf(string(R.string.sunday), string(R.string.monday), string(R.string.tuesday), string(R.string.wednesday), string(R.string.thursday), string(R.string.friday), string(R.string.saturday))
	
	private var countSubscription : Subscription? = null
	
	fun isMe(id : Long) : Boolean = id == auth.currentSession?.id
	
	/**
	 * Falls back to noUser when there is no session or the user is not cached.
	 */
	fun user() : UserResponse =
		auth.currentSession?.let { session ->
			model.resource.userCache[session.id]?.get()
		} ?: noUser
	
	fun isEnthusiast() : Boolean = user().status and 1 != 0
	fun hasPremium() : Boolean = user().status and 8 != 0
	
	fun refresh() : Unit? = auth.currentSession?.let { session -> auth.fetchMe(session.token) }
	
	internal val eventsCache : Signal<EventsResponse> = Signal()
	
	init
	{
		onWake()
	}
	
	fun events() : Signal<EventsResponse>
	{
		updateEvents()
		return eventsCache
	}
	
	fun updateEvents()
	{
		model.client.get("me/event", AuthType.private, "count" to 4) { response : EventsResponse ->
			model.resource.onReceive(response.getResponse())
			eventsCache.update(response)
		}
	}
	
	fun checkMessages()
	{
		// The badge is cleared locally before the server call and is left alone if no count has
		// arrived yet.
		val count = count.get()
		if(count != null)
			this.count.update(count.copy(msg = 0))
		
		model.client.post("me/noti/msg_check", AuthType.private)
	}
	
	fun checkWork()
	{
		val count = count.get()
		if(count != null)
			this.count.update(count.copy(msghire = 0))
		
		model.client.post("me/noti/msg_check", AuthType.private, "isHire" to true)
	}
	
	fun checkNotifications()
	{
		val count = count.get()
		if(count != null)
			this.count.update(count.copy(noti = 0))
		
		model.client.post("me/noti/check_all", AuthType.private)
	}
	
	fun useStar() : Boolean
	{
		val session = auth.currentSession ?: return false
		
		// A used star is logged as a refresh time one day ahead. Once starRefresh holds maxStars
		// entries, further calls return false and change nothing. With maxStars 3 and two entries,
		// one more call succeeds and the next one fails.
		val now = System.currentTimeMillis() + oneDay
		val refresh = session.me.starRefresh
		
		if(refresh.size >= session.me.maxStars)
			return false
		
		auth.session.update(session.copy(me = session.me.copy(starRefresh = refresh + Date(now))))
		return true
	}
	
	internal fun reset()
	{
		eventsCache.update(null)
	}
	
	internal fun onWake()
	{
		countSubscription = auth.session.subscribe { session ->
			if(session != noSession)
				fetchCount(session)
		}
	}
	
	internal fun onSleep()
	{
		countSubscription?.release()
	}
	
	internal fun fetchCount(session : Session)
	{
		model.client.enqueue(Request.Builder().url(model.client.url("me/event/count", AuthType.private)), MeFetchCountCallback(model.client, this, session))
	}
	
	fun stats() : Signal<List<StatEntry>> = fetchStats("me/stats/all") { s, p -> MeStatsCallback(model.client, this, s, p) }
	
	fun feedbackStats() : Signal<List<FeedbackEntry>> = fetchStats("me/stats/favskill") { s, p -> MeFeedbackStatsCallback(model.client, this, s, p) }
	
	/**
	 * The signal is returned empty, and the callback fills it later.
	 */
	private fun <T> fetchStats(path : String, callback : (Signal<List<T>>, String) -> Callback) : Signal<List<T>> =
		Signal<List<T>>().also { model.client.enqueue(Request.Builder().url(model.client.url(path, AuthType.private)), callback(it, path)) }
	
	fun editUser(user : UserResponse, f : (Boolean) -> Unit) =
		model.client.enqueue(Request.Builder().url(model.client.url("me/edit", AuthType.private)).post(model.client.jsonBody("info" to user)), MeEditUserCallback(user, f, this, model.client))
	
	internal companion object
	{
		// 86,400,000 ms fits in an Int, so the Int product cannot overflow before widening to
		// Long.
		val oneDay : Long = 1000 * 3600 * 24
		
		private fun number(i : Int) : String = if(i < 10) "0$i" else i.toString()
		
		// Calendar.MONTH is zero-based, hence +1. Month index 2 and day 9 become "-03-09".
		fun formatDate(calendar : Calendar) : String = "${calendar[Calendar.YEAR]}-${number(calendar[Calendar.MONTH] + 1)}-${number(calendar[Calendar.DAY_OF_MONTH])}"
	}
}
