package com.fenvoto.youpicandroid.model

class AlbumModel(val model: Model) {

    fun images(id: Long) = model.flow.forEndpoint("album/$id/images")
    fun addable(id: Long) = model.flow.forEndpoint("album/$id/addable")

    fun onAlbumEdit(id: Long, name: String, add: Set<Long>, remove: Set<Long>) {
        val cachedAlbum = model.resource.albumCache[id]
        if (cachedAlbum != null) {
            val resp = cachedAlbum.get()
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

        val addable = addable(id)
        for (u in add) {
            addable.delete(ElementType.Image, u)
        }
        addable.add(remove.map { FlowItem(it, ElementType.Image) })
    }

}
