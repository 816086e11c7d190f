/*
 * Gives access to a user's data lists. Each query method builds a Flow through
 * model.flow.forEndpoint from a path that contains the user id, adding query pairs where needed
 * and AuthType.private for the current user's mailbox paths. The response callbacks fetch flows
 * through inbox(), conversation() and skills() to patch them after a write. createSkill is the
 * only method here that sends a request directly.
 */
package com.fenvoto.youpicandroid.model

import okhttp3.Request

class UserModel(val model: Model) {
    fun leaderboard(flow: UserFlow): Flow {
        // The "order" query value comes from flow.query, so each UserFlow choice maps to one sort
        // order.
        return model.flow.forEndpoint("photographers", "order" to flow.query)
    }

    fun following(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/fan/from")
    }

    fun followers(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/fan/to")
    }

    fun images(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/pic")
    }

    fun repics(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/repic")
    }

    fun blogs(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/blogs")
    }

    fun albums(userId: Long): Flow {
        // Albums also send preview_size, taken from albumPreviewSize.
        return model.flow.forEndpoint("user/$userId/albums", "preview_size" to albumPreviewSize)
    }

    fun skills(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/skills")
    }

    /**
     * Unlike the other queries, this path puts the id under skill/ rather than user/.
     */
    fun skillEndorsers(userId: Long): Flow {
        return model.flow.forEndpoint("skill/$userId/endorsements")
    }

    fun awards(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/awards")
    }

    fun inbox(): Flow {
        // The me/ paths pass AuthType.private; the user/ paths use forEndpoint's default auth.
        return model.flow.forEndpoint("me/msg", authType = AuthType.private)
    }

    fun workInbox(): Flow {
        return model.flow.forEndpoint("me/msg/hire", authType = AuthType.private)
    }

    fun conversation(userId: Long): Flow {
        return model.flow.forEndpoint("me/inbox/$userId", authType = AuthType.private)
    }

    fun workConversation(userId: Long): Flow {
        return model.flow.forEndpoint("me/inbox/$userId/hire", authType = AuthType.private)
    }

    fun activity(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/activity")
    }

    fun best(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/best")
    }

    fun newest(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/newest")
    }

    fun inspirations(userId: Long): Flow {
        return model.flow.forEndpoint("user/$userId/inspirations")
    }

    fun createSkill(category: Int, f: (Boolean) -> Unit) {
        // With no current session the method returns at once: no request is sent and f is never
        // called, so callers get no callback in that case.
        val me = model.auth.currentSession?.id ?: return
        // POSTs a JSON body with categoryId to the skill URL built with private auth. The session
        // id me goes to UserCreateSkillCallback along with category and f.
        model.client.enqueue(Request.Builder().url(model.client.url("skill", AuthType.`private`)).post(model.client.jsonBody("categoryId" to category)),
                UserCreateSkillCallback(category, f, me, this, model.client))
    }
}
