package com.melnevio.miniradio

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import com.melnevio.miniradio.config.radioUrlPass
import com.melnevio.miniradio.supporting.MusicService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * The start, with Robolectric as the phone: launches the manifest's LAUNCHER activity, hands the
 * service it starts to MusicService, prints what the screen shows and saves it as target/start.png.
 * Left out of the test run; `mvn test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        // The phone's part: the stream's address answers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radioUrlPass), ShadowMediaPlayer.MediaInfo(3600000, 0))
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val service = Robolectric.buildService(MusicService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        shadowOf(Looper.getMainLooper()).idle()

        println("Title: " + activity.findViewById<TextView>(R.id.textTitle).text)
        println("Description: " + activity.findViewById<TextView>(R.id.textInfo).text)
        println("Playing: " + service.mediaPlayer?.isPlaying)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/start.png")
    }
}
