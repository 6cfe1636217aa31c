/*
 * Compile-time constants for the stream, its logo, its title and description, and the outward
 * links; appUrl alone is built from another value, the app's own application id appended to a
 * market link.
 */
package com.melnevio.miniradio.config

import com.melnevio.miniradio.BuildConfig

// The station's settings, read by MainActivity and PopUpWindow.

const val radioUrlPass = "https://radio.example/stream"
const val imageUrl = "https://radio.example/logo.png"
const val radioTitlePass = "Mini Radio"
const val radioDescriptionPass = "The station that plays all day"
const val appUrl = "market://details?id=" + BuildConfig.APPLICATION_ID
const val donateUrl = "https://radio.example/donate"
const val facebookUrl = "https://facebook.example/miniradio"
const val instaUrl = "https://instagram.example/miniradio"
const val twitterUrl = "https://twitter.example/miniradio"
const val websiteUrl = "https://radio.example/"
