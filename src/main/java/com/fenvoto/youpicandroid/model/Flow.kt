/*
 * Holds an ordered list of flow items fetched page by page from a backend endpoint and keeps
 * registered listeners in step with it. update asks for the next page from the stored cursor and
 * appends it, while refresh asks from the start and replaces the list only when the page size or
 * first item shows the content changed. Both mark the flow loading and send an asynchronous
 * request whose callback later calls onUpdate or onState through uiThread. Listeners sit in slots
 * whose indices back FlowSubscription handles, so freed slots are reused rather than shifted.
 */
package com.fenvoto.youpicandroid.model

import com.fenvoto.youpicandroid.App
import okhttp3.Request

/**
 * Flow contains flow items that are loaded page by page from a backend endpoint.
 *
 * The cursor identifies the position within the data set from which the next page is loaded.
 */

class Flow(val endpoint: String, val auth: AuthType = AuthType.none, private var cursor: String? = null, private var stride: Int = 1 * 4 * 4, options: Map<String, Any?> = mapOf(), list: List<FlowItem> = listOf()) {

    /**
     * Starts as a copy of the given list, so later inserts and removals never touch the caller's
     * list.
     */
    private val items = ArrayList<FlowItem>().apply { addAll(list) } // can insert items
    /**
     * Null entries are freed slots; each subscription stores its slot index, so entries before the
     * last are never shifted.
     */
    private val listeners = mutableListOf<FlowListener?>()
    /**
     * Set by the request callback to the time of a non-HTTP failure; update and refresh compare
     * against it for the three-second wait.
     */
    internal var lastError: Long = 0
    /**
     * With an empty endpoint the flow starts finished, so update sends nothing; refresh does not
     * check this state and still can.
     */
    private var status: FlowState = if (endpoint.isEmpty()) {
        FlowState.finished
    } else {
        FlowState.ready
    }
    /**
     * Flattened once into pairs, so each request can spread them ahead of the paging parameters.
     */
    private val options: Array<Pair<String, Any?>> = options.map {
        it.key to it.value
    }.toTypedArray()

    val content: List<FlowItem>
            get() = items

    val state
            get() = status

    /**
     * Loads the next page of count items (16 by default) from the saved cursor and appends it
     * through onUpdate; a finished flow is left alone.
     */
    fun update(count: Int = stride) {
        if (status == FlowState.finished)
            return

        val cursor = cursor

        if (status == FlowState.loading)
            return

        // after an error, retry only once 3 seconds have passed
        if (status == FlowState.error && System.currentTimeMillis() - lastError < 3000)
            return

        // Set before the request goes out, so a second call made before the response arrives
        // returns at the loading check.
        onState(FlowState.loading)

        val client = App.model.client
        // context_id carries the session id for any auth other than none, while session_token is
        // sent only for private auth; both are null without a current session.
        val uid = when (auth) {
            AuthType.none -> null
            else -> client.model.auth.currentSession?.id
        }
        val token = when (auth) {
            AuthType.private -> client.model.auth.currentSession?.token
            else -> null
        }

        val query = options.toList() + listOf(
                "count" to count,
                "cursor" to cursor,
                "context_id" to uid,
                "session_token" to token
        )

        val request = Request.Builder()
                .url("$backendUrl/$endpoint" + client.createQuery(*query.toTypedArray()))
                .addHeader(versionHeader, backendVersion)
                .build()

        // replace is false, so onUpdate appends the page and advances the cursor.
        client.http.newCall(request).enqueue(FlowUpdateCallback({ onUpdate(it, count, false) }, this, client))
    }

    /**
     * Reloads from the first page; unlike update it also runs on a finished flow, so a flow that
     * ended can be loaded again.
     */
    fun refresh(count: Int = stride) {
        val cursor = null // force refresh

        if (status == FlowState.loading)
            return

        // after an error, retry only once 3 seconds have passed
        if (status == FlowState.error && System.currentTimeMillis() - lastError < 3000)
            return

        onState(FlowState.loading)

        val client = App.model.client
        val uid = when (auth) {
            AuthType.none -> null
            else -> client.model.auth.currentSession?.id
        }
        val token = when (auth) {
            AuthType.private -> client.model.auth.currentSession?.token
            else -> null
        }

        val query = options.toList() + listOf(
                "count" to count,
                "cursor" to cursor,
                "context_id" to uid,
                "session_token" to token
        )

        val request = Request.Builder()
                .url("$backendUrl/$endpoint" + client.createQuery(*query.toTypedArray()))
                .addHeader(versionHeader, backendVersion)
                .build()

        // replace is true, so onUpdate may swap the whole list instead of appending.
        client.http.newCall(request).enqueue(FlowUpdateCallback({ onUpdate(it, count, true) }, this, client))

    }

    /**
     * Inserts at the front; listeners get the list after the insert together with the new item.
     */
    fun add(type: ElementType, id: Long) {
        val item = FlowItem(id, type)
        items.add(0, item)
        listeners.forEach {
            it?.prepend(items, listOf(item))
        }
    }

    /**
     * Skips the insert while no items are loaded and the flow is not finished, for example a ready
     * flow that is still empty.
     */
    fun addIfFilled(type: ElementType, id: Long) {
        if (items.isNotEmpty() || state == FlowState.finished) {
            add(type, id)
        }
    }

    fun add(list: List<FlowItem>) {
        items.addAll(0, list)
        listeners.forEach {
            it?.prepend(items, list)
        }
    }

    /**
     * Removes only the first item matching both id and type and tells listeners its former index;
     * no match does nothing.
     */
    fun delete(type: ElementType, id: Long) {
        val i = items.indexOfFirst { it.id == id && it.type == type }
        if (i >= 0) {
            items.removeAt(i)
            listeners.forEach {
                it?.remove(i)
            }
        }
    }

    /**
     * The returned subscription keeps the slot index that removeListener later receives.
     */
    fun listen(listener: FlowListener): FlowSubscription {

        // O(n) search for free cell
        val n = listeners.size - 1
        for (i in 0..n) {
            if (listeners[i] == null) {
                listeners[i] = listener
                return FlowSubscription(this, i)
            }
        }

        // insert at end (resize)
        listeners.add(listener)
        return FlowSubscription(this, listeners.size - 1)
    }

    /**
     * Only a freed last slot is dropped; earlier nulls stay, keeping other indices valid, and
     * listen fills them again.
     */
    internal fun removeListener(index: Int) {
        listeners[index] = null

        // remove from the end
        if (index == listeners.size - 1) {
            listeners.removeAt(index)
        }
    }

    /**
     * Stores the response's resources first, then keeps only ids whose resource is now cached. min
     * is the requested count, so a shorter page marks the flow finished.
     */
    internal fun onUpdate(response: FlowResponse, min: Int, replace: Boolean) {

        App.model.resource.onReceive(response.resource)

        var offset = 0
        val list = ArrayList<FlowItem>()
        // types splits flow into consecutive runs: with types [(A, 2), (B, 1)], indices 0 and 1
        // are read as A and index 2 as B.
        response.types.forEach { (type, count) ->
            val range = offset until offset + count
            range.forEach { i ->
                val id = (response.flow[i] as Number).toLong()
                val resource = App.model.resource.cached(id, type)
                val value = resource?.get()
                if (value != null) {
                    when (type) {
                        // A feed entry is kept only if the item it points to is cached too.
                        ElementType.Feed -> {
                            value as FeedResponse
                            val post = App.model.resource.cached(value.id, value.itemType)?.get()
                            if (post != null) {
                                list.add(FlowItem(id, type))
                            }
                        }
                        else -> {
                            list.add(FlowItem(id, type))
                        }
                    }
                }
            }
            offset += count
        }

        // clear flow only if the response indicates a different flow
        if (replace && list.isNotEmpty()) {
            // Unchanged means the page was full or as long as the current list, and its first item
            // matches the current first item by id and type; then cursor and items stay as they
            // are.
            val unchanged = (response.flow.size >= min || response.flow.size == items.size) &&
                    (list.isEmpty() || items.isEmpty() || list[0].id == items[0].id && list[0].type == items[0].type)
            if (!unchanged) {
                cursor = response.cursor
                items.clear()
                // Listeners are cleared and then handed the whole new list as an append onto an
                // empty one.
                listeners.forEach {
                    it?.clear()
                    it?.append(listOf(), list)
                }
                items.addAll(list)
            }
        } else {
            // Also reached by a refresh whose filtered list is empty, which then only moves the
            // cursor.
            cursor = response.cursor
            // Listeners see the current items before the page is added, so the first argument does
            // not yet hold the list passed with it.
            listeners.forEach {
                it?.append(items, list)
            }
            items.addAll(list)
        }
        // Example: with min 16, a 16-entry page leaves the flow ready and a 10-entry page finishes
        // it; the raw flow size counts, not the filtered list.
        onState(if (response.flow.size >= min) {
            FlowState.ready
        } else {
            FlowState.finished
        })
    }

    /**
     * Listeners are told even when the state stays the same, for example ready to ready.
     */
    internal fun onState(newState: FlowState) {
        val oldState = state
        status = newState

        listeners.forEach {
            it?.onState(oldState, newState)
        }
    }
}
