/*
 * Records a skill category, its owner, endorsement count and optional endorser ids.
 */
package com.fenvoto.youpicandroid.model

data class SkillResponse(
        val id: Long,
        val categoryId: Int,
        val user: Long,
        val endorseCount: Int,
        val endorsedByMe: Boolean,
        val endorsers: List<Long>?
)
