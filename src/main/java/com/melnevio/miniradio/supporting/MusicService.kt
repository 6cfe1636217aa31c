/*
 * Keeps one MediaPlayer for the song at playIndex in the list brought by the last START_SERVICE
 * command, and maps each later command to a new index or a release. onStartCommand enters the
 * foreground first, then returns early while no list has arrived. play releases the old player
 * before it makes a new one.
 */
package com.melnevio.miniradio.supporting

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat

import com.melnevio.miniradio.R

/**
 * Plays MainActivity's song list as a foreground service. Every command is an Intent action that
 * arrives through startForegroundService; a command before any list changes nothing.
 */
class MusicService : Service() {

    private var songList: ArrayList<Song>? = null
    private var playIndex = 0
    var mediaPlayer: MediaPlayer? = null
        private set

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only this action replaces the list and the index; the other actions work on what it
        // left.
        if (intent?.action == "START_SERVICE") {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            songList = intent.getSerializableExtra("PARAM_SONG_LIST") as ArrayList<Song>
            playIndex = intent.getIntExtra("PARAM_PLAY_INDEX", 0)
        }
        // Called before the early return so every command, even one that arrives without a list,
        // meets startForegroundService's demand for a foreground notification.
        startForeground(NOTIFICATION_ID, notification())
        val size = songList?.size ?: return START_NOT_STICKY
        // Next and previous wrap around: with three songs, next from index 2 gives (2+1)%3 = 0 and
        // previous from 0 gives (0+3-1)%3 = 2; adding size keeps the left side from going
        // negative.
        when (intent?.action) {
            "START_SERVICE" -> play(playIndex)
            "NOTIFY_PAUSE" -> releasePlayer()
            "NOTIFY_NEXT" -> play((playIndex + 1) % size)
            "NOTIFY_PREVIOUS" -> play((playIndex + size - 1) % size)
            "NOTIFY_GO_TO_INDEX" -> {
                // A missing extra gives -1, which, like any index outside the list, is ignored.
                val index = intent.getIntExtra("PARAM_PLAY_INDEX", -1)
                if (index in 0 until size) play(index)
            }
            "NOTIFY_STOP" -> {
                releasePlayer()
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Streams the song at the index from its start. Releasing the player is what stops the sound,
     * also while it is still preparing.
     */
    private fun play(index: Int) {
        releasePlayer()
        // Set before the notification is built so that its title names the new song.
        playIndex = index
        startForeground(NOTIFICATION_ID, notification())
        mediaPlayer = MediaPlayer().apply {
            setDataSource(songList!![index].url)
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    private fun releasePlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun notification() = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_play)
        .setContentTitle(songList?.getOrNull(playIndex)?.title ?: getString(R.string.app_name))
        .build()

    override fun onCreate() {
        super.onCreate()
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.app_name)).build()
        )
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "radio"
        private const val NOTIFICATION_ID = 1
    }
}
