/*
 * Lists three authorization modes as enum constants.
 */
package com.fenvoto.youpicandroid.model

/**
 * private is backticked because it is a Kotlin keyword.
 */
enum class AuthType { none, context, `private` }
