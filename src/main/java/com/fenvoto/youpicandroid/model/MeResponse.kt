/*
 * Holds the signed-in account's profile state as one value object: the user record, star limits
 * and refresh times, upload timing, level and experience numbers, and mail and filter settings.
 * Every property has a private setter, so code outside the class can read the values but never
 * change them. Equality, hashing and the string form all cover the same sixteen properties,
 * including the private showRepics flag.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

class MeResponse {
    /**
     * Must be set before equals, hashCode or toString runs, because each of them reads it and
     * reading an unset lateinit property throws.
     */
    lateinit var user: UserResponse
        private set
    var maxStars: Int = 0
        private set
    var starRefresh: List<Date>? = null
        private set
    var nextUpload: Long = 0
        private set
    var level: Int = 0
        private set
    var xp: Int = 0
        private set
    var xpProgress: Int = 0
        private set
    var xpRequired: Int = 0
        private set
    var email: String? = null
        private set
    var mailNotify: Boolean = false
        private set
    var mailReport: Boolean = false
        private set
    var homeFilter: String? = null
        private set
    var reachDate: Date? = null
        private set
    var reachLevel: Int = 0
        private set
    var showNude: Boolean = false
        private set
    /**
     * Private, with no accessor outside the class, yet still counted in equals, hashCode and
     * toString.
     */
    private var showRepics: Boolean = false

    /**
     * Two instances are equal only when all sixteen properties match; the list and the dates are
     * compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeResponse) return false

        if (user != other.user) return false
        if (maxStars != other.maxStars) return false
        if (starRefresh != other.starRefresh) return false
        if (nextUpload != other.nextUpload) return false
        if (level != other.level) return false
        if (xp != other.xp) return false
        if (xpProgress != other.xpProgress) return false
        if (xpRequired != other.xpRequired) return false
        if (email != other.email) return false
        if (mailNotify != other.mailNotify) return false
        if (mailReport != other.mailReport) return false
        if (homeFilter != other.homeFilter) return false
        if (reachDate != other.reachDate) return false
        if (reachLevel != other.reachLevel) return false
        if (showNude != other.showNude) return false
        if (showRepics != other.showRepics) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each property in as 31 * result + part, with null as 0 and booleans as 1 or 0; for
        // example, a result of 2 followed by maxStars 5 gives 67. Int overflow simply wraps
        // around.
        var result = user?.hashCode() ?: 0
        result = 31 * result + maxStars
        result = 31 * result + (starRefresh?.hashCode() ?: 0)
        result = 31 * result + nextUpload.hashCode()
        result = 31 * result + level
        result = 31 * result + xp
        result = 31 * result + xpProgress
        result = 31 * result + xpRequired
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (if (mailNotify) 1 else 0)
        result = 31 * result + (if (mailReport) 1 else 0)
        result = 31 * result + (homeFilter?.hashCode() ?: 0)
        result = 31 * result + (reachDate?.hashCode() ?: 0)
        result = 31 * result + reachLevel
        result = 31 * result + (if (showNude) 1 else 0)
        result = 31 * result + (if (showRepics) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MeResponse(user=$user, maxStars=$maxStars, starRefresh=$starRefresh, nextUpload=$nextUpload, level=$level, xp=$xp, xpProgress=$xpProgress, xpRequired=$xpRequired, email=$email, mailNotify=$mailNotify, mailReport=$mailReport, homeFilter=$homeFilter, reachDate=$reachDate, reachLevel=$reachLevel, showNude=$showNude, showRepics=$showRepics)"
    }
}
