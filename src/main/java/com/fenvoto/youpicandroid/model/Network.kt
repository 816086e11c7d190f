package com.fenvoto.youpicandroid.model

import okhttp3.MediaType

/**
 * Reads the JVM system property youpic.backend and falls back to a built-in default address.
 */
val backendUrl: String = System.getProperty("youpic.backend", "https://api.photo-backend.example")

val backendVersion = "20161228"
val versionHeader = "API-VERSION"
val jsonMedia: MediaType = MediaType.get("application/json")
