/*
 * Sends album create and edit requests through the shared client and mirrors an accepted edit into
 * the album cache and the album's image and addable flows.
 */
package com.fenvoto.youpicandroid.model

import okhttp3.Request

const val albumPreviewSize = 4

class AlbumModel(val model: Model) {

    fun images(id: Long) = model.flow.forEndpoint("album/$id/images")
    fun addable(id: Long) = model.flow.forEndpoint("album/$id/addable")

    fun create(name: String, images: Set<Long>) {
        // Without a signed-in session nothing is sent; the callback's f is empty, so the result
        // shows only through the caches it updates.
        val me = model.auth.currentSession?.id ?: return
        model.client.enqueue(Request.Builder().url(model.client.url("album", AuthType.`private`)).post(model.client.jsonBody("name" to name, "images" to images)),
                AlbumCreateCallback().also { it.f = {}; it.images = images; it.me = me; it.client = model.client; it.albumModel = this; it.name = name })
    }

    fun edit(id: Long, name: String, add: Set<Long>, remove: Set<Long>, f: (Boolean) -> Unit) =
        model.client.enqueue(Request.Builder().url(model.client.url("album/$id/edit", AuthType.`private`)).post(model.client.jsonBody("name" to name, "add" to add, "remove" to remove)),
                AlbumEditCallback(this, model.client, id, name, add, remove, f))

    fun onAlbumEdit(id: Long, name: String, add: Set<Long>, remove: Set<Long>) {
        val cachedAlbum = model.resource.albumCache[id]
        if (cachedAlbum != null) {
            val resp = cachedAlbum.get()
            // Added ids go in front of the kept ones: images [5, 6, 7] with add {9} and remove {6}
            // become [9, 5, 7].
            val newResp = resp?.copy(
                    images = add.toList() + resp.images.filter { it !in remove },
                    name = name)
            if (newResp != null) {
                cachedAlbum.update(newResp)
            }
        }

        val flow = images(id)
        flow.add(add.map { FlowItem(it, ElementType.Image) })
        for (u in remove) {
            flow.delete(ElementType.Image, u)
        }

        // The addable flow mirrors the image flow in reverse: added images leave it and removed
        // ones return to it.
        val addable = addable(id)
        for (u in add) {
            addable.delete(ElementType.Image, u)
        }
        addable.add(remove.map { FlowItem(it, ElementType.Image) })
    }

}
