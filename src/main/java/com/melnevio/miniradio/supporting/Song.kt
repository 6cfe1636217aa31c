package com.melnevio.miniradio.supporting

import java.io.Serializable

/**
 * One entry of the list that MainActivity hands to MusicService as an Intent extra.
 */
data class Song(val url: String, val imageUrl: String, val title: String) : Serializable
