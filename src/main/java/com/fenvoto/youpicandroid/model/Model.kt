/*
 * Root object that builds every feature model, passing itself in so each one can reach its
 * siblings, and relays lifecycle events to the models that need them.
 */
package com.fenvoto.youpicandroid.model

class Model {

    val client = Client(this)
    val resource = ResourceModel(this)
    val flow = FlowModel()

    val auth = AuthModel(this)

    val me = MeModel(this)
    val user = UserModel(this)
    val event = EventModel(this)
    val album = AlbumModel(this)
    val upload = UploadModel(this)

    val twitter = TwitterModel(this)
    val google  = GoogleModel(this)
    val facebook = FacebookModel(this)

    internal var awake = true
        private set

    /**
     * Runs after all the properties above are initialized, so auth already exists when the push
     * token is sent.
     */
    init {
        auth.sendPushToken()
    }

    fun onSleep() {
        awake = false
        me.onSleep()
    }

    fun onWake() {
        awake = true
        me.onWake()
        twitter.onWake()
    }

    fun onStop() {
        google.onStop()
    }

    fun reset() {
        resource.reset()
        flow.reset()
        me.reset()
    }

}
