/*
 * User lists that can be requested, each with the query text that selects it.
 */
package com.fenvoto.youpicandroid.model

enum class UserFlow(val query: String) { Leaderboard("leaderboard") }
