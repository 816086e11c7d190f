/*
 * Holds one award record with value semantics. equals compares all eight fields, hashCode mixes
 * the same fields with the usual multiply-by-31 scheme, and toString prints each of them. Only id,
 * name and type can be read from outside, and every setter is private.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

class AwardResponse {
    var id: Long = 0
        private set
    private var user: Long = 0
    var name: String? = null
        private set
    var type: String? = null
        private set
    private var premium = false
    private var created: Date? = null
    private var progress = 0f
    private var progressMax = 0f
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AwardResponse) return false
        // compareTo treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches the
        // bit-based hash of progress below.
        return id == other.id && user == other.user && name == other.name && type == other.type && premium == other.premium && created == other.created && progress.compareTo(other.progress) == 0 && progressMax.compareTo(other.progressMax) == 0
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into an int by XORing its high half into its low half, so id 1L shl
        // 32 hashes to 1.
        var result = (id xor (id ushr 32)).toInt()
        result = 31 * result + (user xor (user ushr 32)).toInt()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + if (premium) 1 else 0
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + progress.toBits()
        result = 31 * result + progressMax.toBits()
        return result
    }

    override fun toString(): String {
        return "AwardResponse(id=$id, user=$user, name=$name, type=$type, premium=$premium, created=$created, progress=$progress, progressMax=$progressMax)"
    }
}
