/*
 * Keeps the signed-in session for the app, publishes it through the session signal and persists it
 * in the "session" preferences file. Construction restores a stored session and enqueues a /me
 * refresh with its token, or migrates a token from the older "Login" preferences, or publishes
 * noSession. Every login method posts to its own endpoint, and its callback hands the returned
 * token to loginCallback. loginCallback then requests /me, and AuthLoginFetchMeCallback receives
 * this model and the caller's whenDone to finish the sign-in. updateSession writes session and
 * user fields to preferences and publishes the session; logout and a null argument reset the model
 * and clear storage instead.
 */
package com.fenvoto.youpicandroid.model

import android.content.Context
import android.content.SharedPreferences
import androidx.collection.LongSparseArray
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.util.Signal
import okhttp3.Request
import java.util.Date

/**
 * Construction reads model.resource.userCache and model.client when a session or a legacy token is
 * stored, so both must be usable before this object is built.
 */
class AuthModel(val model : Model) {

    companion object {
        private const val sessionPreferences = "session"
        private const val pushPreferences = "push"
    }

    /**
     * Holds the latest session value; the signed-out state is written as noSession, so code that
     * needs a real login should read currentSession instead of this signal.
     */
    val session = Signal<Session>()

    /**
     * Returns null when the signal has no value or its id is zero or negative; for example, id 0
     * gives null and id 42 gives that session.
     */
    val currentSession : Session? get() {
        val session = session.get()
        return if (session == null || session.id <= 0) null else session
    }

    init {
        val sharedPreferences = App.context.getSharedPreferences(sessionPreferences, Context.MODE_PRIVATE)

        // An id of 0, the default for a missing key, means nothing is stored, and control goes to
        // the migration branch instead.
        val id = sharedPreferences.getLong("id", 0L)
        if (id > 0) {
            // A missing token becomes "", so the Session below always gets a non-null string.
            val token = sharedPreferences.getString("token", "") ?: ""
            val email = sharedPreferences.getString("email", "")
            val level = sharedPreferences.getInt("level", 0)
            val xp = sharedPreferences.getInt("xp", 0)
            val xpProgress = sharedPreferences.getInt("xp_progress", 0)
            val xpRequired = sharedPreferences.getInt("xp_required", 0)
            val maxStars = sharedPreferences.getInt("max_stars", 0)
            val mailReport = sharedPreferences.getBoolean("report_mail", false)
            val mailNotify = sharedPreferences.getBoolean("report_noti", false)
            val showNude = sharedPreferences.getBoolean("show_nude", false)

            // The stored profile goes into the cache only when no entry exists for this id, so a
            // signal that something else already created is left untouched.
            val userCache : LongSparseArray<Signal<UserResponse>> = model.resource.userCache
            if (userCache.get(id) == null) {
                val signal = Signal<UserResponse>()
                userCache.put(id, signal)
                // The user_* keys are written only when updateSession got a user; without
                // "user_id" the cache holds an empty signal until a fetch fills it.
                if (sharedPreferences.contains("user_id"))
                    signal.update(readUser(sharedPreferences))
            }

            // Me is rebuilt only from the persisted fields; the fields that are never stored get
            // fixed defaults here, such as an empty following list, zero likes and Date(0L), the
            // epoch, for next.
            session.update(Session(id, token, Me(maxStars = maxStars, following = listOf(), likes = 0L, level = level, xp = xp, xpProgress = xpProgress, xpRequired = xpRequired, email = email, mailNotify = mailNotify, mailReport = mailReport, stripeCardId = "", next = Date(0L), membership = 0, showNude = showNude)))

            // Refresh the stored session from the backend
            val client = model.client
            // authType is none, so contextId and sessionToken both evaluate to null, and the
            // stored token is the only credential put into the query.
            val authType = AuthType.none
            val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
            val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
            val request = Request.Builder()
                .url(backendUrl + "/me" + client.createQuery("session_token" to token, "context_id" to contextId, "session_token" to sessionToken))
                .addHeader(versionHeader, backendVersion)
            // The call is asynchronous; the restored session was already published above, so
            // readers see cached data until AuthSessionRefreshCallback handles the response with
            // this model and the token.
            client.http.newCall(request.build()).enqueue(AuthSessionRefreshCallback(client, this, token))

        } else {
            // The legacy "Login" file is consulted only when no session id is stored.
            val oldSharedPreferences = App.context.getSharedPreferences("Login", Context.MODE_PRIVATE)
            if (oldSharedPreferences.contains("security_token")) {
                val token = oldSharedPreferences.getString("security_token", "") ?: ""
                // Get user callback
                val client = model.client
                val authType = AuthType.none
                val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
                val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
                val request = Request.Builder()
                    .url(backendUrl + "/me" + client.createQuery("session_token" to token, "context_id" to contextId, "session_token" to sessionToken))
                    .addHeader(versionHeader, backendVersion)
                // AuthLoginMigrationCallback gets this model and the legacy token, so it can
                // complete the sign-in when the /me response arrives.
                client.http.newCall(request.build()).enqueue(AuthLoginMigrationCallback(client, this, token))
                // The legacy file is cleared straight after the call is enqueued, not after its
                // response, so the migration runs at most once even if the request fails.
                oldSharedPreferences.edit().clear().apply()
            } else
                session.update(noSession)
        }
    }

    /**
     * Posts the username and password as JSON to /login; AuthLoginCallback passes the resulting
     * token or error to loginCallback, which ends by calling whenDone.
     */
    fun login(username: String, password: String, whenDone: (Session?, Throwable?) -> Unit) {
        val client = model.client
        val authType = AuthType.none
        val callback = loginCallback(whenDone)

        val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
        val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
        val request = Request.Builder()
            .url(backendUrl + "/login" + client.createQuery("context_id" to contextId, "session_token" to sessionToken))
            .addHeader(versionHeader, backendVersion)
        request.post(client.jsonBody("username" to username, "password" to password))
        client.http.newCall(request.build()).enqueue(AuthLoginCallback(client, callback))
    }

    /**
     * Same flow as login, but posts a single external token to /login/facebook and uses
     * AuthFacebookLoginCallback.
     */
    fun loginFacebook(token: String, whenDone: (Session?, Throwable?) -> Unit) {
        val client = model.client
        val authType = AuthType.none
        val callback = loginCallback(whenDone)

        val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
        val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
        val request = Request.Builder()
            .url(backendUrl + "/login/facebook" + client.createQuery("context_id" to contextId, "session_token" to sessionToken))
            .addHeader(versionHeader, backendVersion)
        request.post(client.jsonBody("token" to token))
        client.http.newCall(request.build()).enqueue(AuthFacebookLoginCallback(client, callback))
    }

    /**
     * Same flow as login, but posts an external ID token to /login/google/idToken and uses
     * AuthGoogleLoginCallback.
     */
    fun loginGoogle(token: String, whenDone: (Session?, Throwable?) -> Unit) {
        val client = model.client
        val authType = AuthType.none
        val callback = loginCallback(whenDone)

        val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
        val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
        val request = Request.Builder()
            .url(backendUrl + "/login/google/idToken" + client.createQuery("context_id" to contextId, "session_token" to sessionToken))
            .addHeader(versionHeader, backendVersion)
        request.post(client.jsonBody("token" to token))
        client.http.newCall(request.build()).enqueue(AuthGoogleLoginCallback(client, callback))
    }

    /**
     * Same flow as login, but sends both token and tokenSecret to /login/twitter and uses
     * AuthTwitterLoginCallback.
     */
    fun loginTwitter(token: String, tokenSecret: String, whenDone: (Session?, Throwable?) -> Unit) {
        val client = model.client
        val authType = AuthType.none
        val callback = loginCallback(whenDone)

        val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
        val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
        val request = Request.Builder()
            .url(backendUrl + "/login/twitter" + client.createQuery("context_id" to contextId, "session_token" to sessionToken))
            .addHeader(versionHeader, backendVersion)
        request.post(client.jsonBody("token" to token, "tokenSecret" to tokenSecret))
        client.http.newCall(request.build()).enqueue(AuthTwitterLoginCallback(client, callback))
    }

    /**
     * Creates the account at /create and goes through the same loginCallback chain, so a
     * successful creation also goes on to fetch /me for the returned token.
     */
    fun createUser(displayName: String, password: String, email: String, whenDone: (Session?, Throwable?) -> Unit) {
        val client = model.client
        val authType = AuthType.none
        val callback = loginCallback(whenDone)

        val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
        val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
        val request = Request.Builder()
            .url(backendUrl + "/create" + client.createQuery("context_id" to contextId, "session_token" to sessionToken))
            .addHeader(versionHeader, backendVersion)
        request.post(client.jsonBody("displayName" to displayName, "password" to password, "email" to email))
        client.http.newCall(request.build()).enqueue(AuthCreateUserCallback(client, callback))
    }

    /**
     * No session token follows here: whenDone goes straight to AuthPasswordResetCallback and gets
     * Unit or an error.
     */
    fun requestPasswordReset(email: String, whenDone: (Unit?, Throwable?) -> Unit) {
        val client = model.client
        val authType = AuthType.none

        val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
        val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
        val request = Request.Builder()
            .url(backendUrl + "/reset_password" + client.createQuery("context_id" to contextId, "session_token" to sessionToken))
            .addHeader(versionHeader, backendVersion)
        request.post(client.jsonBody("email" to email))
        client.http.newCall(request.build()).enqueue(AuthPasswordResetCallback(client, whenDone))
    }

    /**
     * Builds the request with client.url and client.enqueue rather than by hand; whenDone is an
     * empty lambda, so any effect comes from AuthFetchMeCallback acting on this model with the
     * token.
     */
    fun fetchMe(token: String) = model.client.enqueue(Request.Builder().url(model.client.url("me", AuthType.none, "session_token" to token)),
            AuthFetchMeCallback({ _, _ -> }, token, this, model.client))

    /**
     * updateSession(null, null) resets the model, clears stored session data and publishes
     * noSession before navigation changes.
     */
    fun logout() {
        updateSession(null, null)

        // The safe calls skip the stack reset when there is no current activity or controller, for
        // example when no screen is showing.
        App.activity?.controller?.resetStack(MainPage.open(0))
    }

    /**
     * Turns a token callback into a session callback: a non-null token starts a /me request whose
     * AuthLoginFetchMeCallback gets whenDone, and a null token clears stored session data and
     * reports err with a null session.
     */
    private fun loginCallback(whenDone: (Session?, Throwable?) -> Unit) : (String?, Throwable?) -> Unit { return { token, err ->
        if (token != null) {
            val client = model.client
            val authType = AuthType.none
            val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
            val sessionToken = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
            val request = Request.Builder()
                .url(backendUrl + "/me" + client.createQuery("session_token" to token, "context_id" to contextId, "session_token" to sessionToken))
                .addHeader(versionHeader, backendVersion)
            client.http.newCall(request.build()).enqueue(AuthLoginFetchMeCallback(client, this, token, whenDone))
        } else {
            // clearSession empties only the preferences file; the session signal keeps whatever
            // value it held.
            clearSession()
            whenDone(null, err)
        }
    }}

    /**
     * A null session signs out; a non-null one is persisted and then published, and user is
     * written only when it is given.
     */
    fun updateSession(session: Session?, user: UserResponse?) {
        // Order on sign-out: model data is reset first, then stored session data and the push
        // token are cleared, and subscribers receive noSession last.
        if (session == null) {
            model.reset()
            clearSession()
            clearPushToken()
            this.session.update(noSession)
            return
        }

        // All writes go through one editor and are committed together by apply(), which writes to
        // disk asynchronously.
        val sharedPreferences = App.context.getSharedPreferences(sessionPreferences, Context.MODE_PRIVATE).edit()
        sharedPreferences.putLong("id", session.id)
        sharedPreferences.putString("token", session.token)
        sharedPreferences.putString("email", session.me.email)
        sharedPreferences.putInt("level", session.me.level)
        sharedPreferences.putInt("xp", session.me.xp)
        sharedPreferences.putInt("xp_progress", session.me.xpProgress)
        sharedPreferences.putInt("xp_required", session.me.xpRequired)
        sharedPreferences.putInt("max_stars", session.me.maxStars)
        sharedPreferences.putBoolean("report_mail", session.me.mailReport)
        sharedPreferences.putBoolean("report_noti", session.me.mailNotify)
        sharedPreferences.putBoolean("show_nude", session.me.showNude)
        // When user is null, the user_* keys from an earlier call stay in the file, and init will
        // later read that profile back.
        if (user != null)
            storeUser(sharedPreferences, user)
        sharedPreferences.apply()

        // A different id, including a change from noSession to a real account, resets the model
        // before the new session is published, so cached data from the previous account is dropped
        // first.
        if (this.session.get()?.id != session.id) {
            model.reset()
            sendPushToken()
        }

        this.session.update(session)

        if (this.session.get()?.id != session.id)
            sendPushToken()
    }

    /**
     * Clears every key in the session file, user_* profile keys included, but does not touch the
     * signal or the model.
     */
    fun clearSession() {
        App.context.getSharedPreferences(sessionPreferences, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * Nullable fields are removed rather than written, so readUser's contains() checks return them
     * as null; for example, a null cover removes "user_cover" and readUser then builds a user with
     * a null cover.
     */
    private fun storeUser(sharedPreferences: SharedPreferences.Editor, user : UserResponse) {
        sharedPreferences.putLong("user_id", user.id)

        if (user.cover != null)
            sharedPreferences.putLong("user_cover", user.cover)
        else
            sharedPreferences.remove("user_cover")

        sharedPreferences.putString("user_name", user.name)

        if (user.displayName != null)
            sharedPreferences.putString("user_display", user.displayName)
        else
            sharedPreferences.remove("user_display")

        // The URL and the file are written or removed as a pair, while readUser tests only
        // "user_avatar" to decide whether to build an ImageUrl.
        if (user.avatar != null) {
            sharedPreferences.putString("user_avatar_url", user.avatar.url)
            sharedPreferences.putString("user_avatar", user.avatar.file)
        } else {
            sharedPreferences.remove("user_avatar_url")
            sharedPreferences.remove("user_avatar")
        }

        // The creation date is stored as epoch milliseconds and turned back into a Date by
        // readUser.
        sharedPreferences.putLong("user_created", user.created.time)
        sharedPreferences.putInt("user_status", user.status)
        sharedPreferences.putString("user_description", user.description)
        sharedPreferences.putString("user_job", user.job)
        sharedPreferences.putString("user_camera", user.camera)
        sharedPreferences.putString("user_site", user.site)
        sharedPreferences.putString("user_facebook", user.facebook)
        sharedPreferences.putString("user_twitter", user.twitter)
        sharedPreferences.putString("user_google", user.google)
        sharedPreferences.putString("user_tumblr", user.tumblr)
        sharedPreferences.putString("user_flickr", user.flickr)
        sharedPreferences.putString("user_blog", user.blog)
        sharedPreferences.putInt("user_category", user.categoryId)
        sharedPreferences.putInt("user_reputation", user.reputation)
        sharedPreferences.putInt("user_score", user.score)
        sharedPreferences.putInt("user_level", user.level)
        sharedPreferences.putLong("user_facebook_id", user.facebookId)
        sharedPreferences.putLong("user_twitter_id", user.twitterId)
        sharedPreferences.putInt("user_view", user.count.views)
        sharedPreferences.putInt("user_favorites", user.count.favorites)
        sharedPreferences.putInt("user_repics", user.count.repics)
        sharedPreferences.putInt("user_followers", user.count.followers)
        sharedPreferences.putInt("user_following", user.count.following)
        sharedPreferences.putInt("user_pictures", user.count.pictures)
        sharedPreferences.putInt("user_videos", user.count.videos)
        sharedPreferences.putInt("user_inspirations", user.count.inspirations)
        sharedPreferences.putInt("user_covers", user.count.covers)
        sharedPreferences.putInt("user_repics_made", user.count.repicsMade)
        sharedPreferences.putInt("user_favorites_made", user.count.favoritesMade)
        sharedPreferences.putInt("user_countries", user.count.countries)
        sharedPreferences.putInt("user_albums", user.count.albums)
        sharedPreferences.putInt("user_blogs", user.count.blogs)
        sharedPreferences.putBoolean("user_is_following", user.context.following)
    }

    /**
     * Mirrors storeUser key by key; missing numbers read as 0, missing booleans as false and
     * missing strings as "", and only cover, displayName and avatar become null when their key is
     * absent.
     */
    private fun readUser(sharedPreferences: SharedPreferences) : UserResponse {
        val id = sharedPreferences.getLong("user_id", 0L)
        val cover = if (sharedPreferences.contains("user_cover")) sharedPreferences.getLong("user_cover", 0L) else null
        val name = sharedPreferences.getString("user_name", "")
        val displayName = if (sharedPreferences.contains("user_display")) sharedPreferences.getString("user_display", "") else null
        val avatar = if (sharedPreferences.contains("user_avatar")) ImageUrl(
            sharedPreferences.getString("user_avatar_url", ""),
            sharedPreferences.getString("user_avatar", "")) else null
        // A missing "user_created" gives Date(0L), the epoch.
        val created = Date(sharedPreferences.getLong("user_created", 0L))
        val status = sharedPreferences.getInt("user_status", 0)
        val description = sharedPreferences.getString("user_description", "")
        val job = sharedPreferences.getString("user_job", "")
        val camera = sharedPreferences.getString("user_camera", "")
        val site = sharedPreferences.getString("user_site", "")
        val facebook = sharedPreferences.getString("user_facebook", "")
        val twitter = sharedPreferences.getString("user_twitter", "")
        val google = sharedPreferences.getString("user_google", "")
        val tumblr = sharedPreferences.getString("user_tumblr", "")
        val flickr = sharedPreferences.getString("user_flickr", "")
        val blog = sharedPreferences.getString("user_blog", "")
        val category = sharedPreferences.getInt("user_category", 0)
        val reputation = sharedPreferences.getInt("user_reputation", 0)
        val score = sharedPreferences.getInt("user_score", 0)
        val level = sharedPreferences.getInt("user_level", 0)
        val facebookId = sharedPreferences.getLong("user_facebook_id", 0L)
        val twitterId = sharedPreferences.getLong("user_twitter_id", 0L)
        val views = sharedPreferences.getInt("user_view", 0)
        val favorites = sharedPreferences.getInt("user_favorites", 0)
        val repics = sharedPreferences.getInt("user_repics", 0)
        val followers = sharedPreferences.getInt("user_followers", 0)
        val following = sharedPreferences.getInt("user_following", 0)
        val pictures = sharedPreferences.getInt("user_pictures", 0)
        val videos = sharedPreferences.getInt("user_videos", 0)
        val inspirations = sharedPreferences.getInt("user_inspirations", 0)
        val covers = sharedPreferences.getInt("user_covers", 0)
        val repicsMade = sharedPreferences.getInt("user_repics_made", 0)
        val favoritesMade = sharedPreferences.getInt("user_favorites_made", 0)
        val countries = sharedPreferences.getInt("user_countries", 0)
        val albums = sharedPreferences.getInt("user_albums", 0)
        val blogs = sharedPreferences.getInt("user_blogs", 0)
        // The arguments are positional, so the order of these values must follow UserCount's
        // parameter order exactly, or counts end up in the wrong fields.
        val count = UserCount(views, favorites, repics, followers, following, pictures, videos, inspirations, covers, repicsMade, favoritesMade, countries, albums, blogs)
        val isFollowing = sharedPreferences.getBoolean("user_is_following", false)
        val context = UserContext(isFollowing)

        // The ninth argument is always null because storeUser writes no key for it; the other
        // arguments come from the reads above in constructor order.
        return UserResponse(id, cover, name, displayName, avatar, created, status, description, null, job, camera, site, facebook, twitter, google, tumblr, flickr, blog, category, reputation, score, level, facebookId, twitterId, count, context)
    }

    private fun clearPushToken() {

    }

    fun sendPushToken() {

    }
}
