/*
 * Holds one String Signal per EXIF field for edit fields to bind to; update copies an ExifData in
 * and turns each null into "", which also clears a value left from an earlier photo.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.util.ExifData
import com.fenvoto.youpicandroid.util.Signal

class ExifModifier {
    val camera = Signal("")
    val lens = Signal("")
    val copyright = Signal("")
    val taken = Signal("")
    val shutterspeed = Signal("")
    val focallength = Signal("")
    val aperture = Signal("")
    val iso = Signal("")

    fun update(data: ExifData) {
        camera.update(data.camera ?: "")
        lens.update(data.lens ?: "")
        copyright.update(data.copyright ?: "")
        taken.update(data.taken ?: "")
        shutterspeed.update(data.shutterspeed ?: "")
        focallength.update(data.focallength ?: "")
        aperture.update(data.aperture ?: "")
        iso.update(data.iso ?: "")
    }
}
