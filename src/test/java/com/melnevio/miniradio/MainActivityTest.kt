/*
 * Robolectric tests that drive MainActivity through an activity controller and check the commands
 * it sends to MusicService. Robolectric only records started services, so deliver() hands each
 * recorded intent to one MusicService built for the test and then runs the main looper. Assertions
 * then read that service's player. The fake media data registered before setup lets one stream
 * start at once and keeps the other preparing for a second.
 */
package com.melnevio.miniradio

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melnevio.miniradio.activities.MainActivity
import com.melnevio.miniradio.activities.PopUpWindow
import com.melnevio.miniradio.config.imageUrl
import com.melnevio.miniradio.config.radioDescriptionPass
import com.melnevio.miniradio.config.radioTitlePass
import com.melnevio.miniradio.config.radioUrlPass
import com.melnevio.miniradio.supporting.MusicService
import com.melnevio.miniradio.supporting.Song
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val secondUrl = "https://radio.example/second"
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val activity get() = controller.get()
    /**
     * Built once per test instance, so every command in a test reaches the same service, and its
     * list and index carry over between deliver calls.
     */
    private var service = Robolectric.buildService(MusicService::class.java).create()
    private val player get() = service.get().mediaPlayer

    @Before
    fun launch() {
        // One hour long with no preparation delay, so this stream starts as soon as its command is
        // delivered and the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radioUrlPass), ShadowMediaPlayer.MediaInfo(3600000, 0))
        // The same length but with a 1000 ms preparation delay, which lets a test act while this
        // stream is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(secondUrl), ShadowMediaPlayer.MediaInfo(3600000, 1000))
        controller.setup()
    }

    /** Hands the commands that MainActivity sent to MusicService, as Android does, and returns their actions. */
    private fun deliver(): List<String?> {
        val actions = ArrayList<String?>()
        while (true) {
            // Taking the next recorded intent also removes it, so the loop ends once every command
            // sent so far has been handed over, in the order sent.
            val intent = shadowOf(app).nextStartedService ?: break
            actions.add(intent.action)
            service.withIntent(intent).startCommand(0, 1)
        }
        // Runs the tasks the commands posted, such as a zero-delay prepare that starts playback.
        shadowOf(Looper.getMainLooper()).idle()
        return actions
    }

    private fun button() = activity.findViewById<ImageButton>(R.id.buttonPlay)
    private fun icon() = shadowOf(button().drawable).createdFromResId
    private fun webView() = activity.findViewById<WebView>(R.id.myWebView)
    private fun playing() = shadowOf(player).dataSource

    @Test
    fun launchShowsTheStationAndPlaysIt() {
        assertEquals(radioTitlePass, activity.findViewById<TextView>(R.id.textTitle).text)
        assertEquals(radioDescriptionPass, activity.findViewById<TextView>(R.id.textInfo).text)
        assertEquals(R.drawable.ic_pause, icon())
        // Peeking leaves the intent recorded, so deliver still hands START_SERVICE to the service
        // below.
        val intent = shadowOf(app).peekNextStartedService()
        assertEquals(0, intent.getIntExtra("PARAM_PLAY_INDEX", -1))
        assertEquals(listOf(Song(radioUrlPass, imageUrl, radioTitlePass)), intent.getSerializableExtra("PARAM_SONG_LIST"))
        assertEquals(listOf("START_SERVICE"), deliver())
        assertTrue(player!!.isPlaying)
        assertEquals("https://players.example/social/radio/playersocial/index.html", shadowOf(webView()).lastLoadedUrl)
        assertNotEquals(View.VISIBLE, webView().visibility)
    }

    @Test
    fun fiveSecondsAfterLaunchPausesAndShowsTheWebView() {
        deliver()
        // Advances the main looper's clock five seconds; the test expects that alone to send a
        // pause and reveal the WebView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("NOTIFY_PAUSE"), deliver())
        assertNull(player)
        assertEquals(R.drawable.ic_play, icon())
        assertEquals(View.VISIBLE, webView().visibility)
    }

    @Test
    fun playButtonPausesAndRestartsTheStream() {
        deliver()
        button().performClick()
        assertEquals(listOf("NOTIFY_PAUSE"), deliver())
        assertNull(player)
        assertEquals(R.drawable.ic_play, icon())
        button().performClick()
        assertEquals(listOf("START_SERVICE"), deliver())
        assertTrue(player!!.isPlaying)
        assertEquals(R.drawable.ic_pause, icon())
    }

    @Test
    fun settingsOpensThePopUpAndRadioNothing() {
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.selectedItemId = R.id.settingsOption
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PopUpWindow::class.java.name, intent.component!!.className)
        assertEquals(radioTitlePass, intent.getStringExtra("popuptitle"))
        assertEquals(radioDescriptionPass, intent.getStringExtra("popuptext"))
        // The extra defaults to true here, so a false result shows that MainActivity put false.
        assertFalse(intent.getBooleanExtra("darkstatusbar", true))
        navigation.selectedItemId = R.id.radioOption
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun outsideLinksLeaveTheWebView() {
        val web = webView()
        val client = shadowOf(web).webViewClient
        // Lets the WebView report a page to go back to; the test then expects one goBack per
        // outside link, six in all.
        shadowOf(web).setCanGoBack(true)
        val outside = listOf("tel:123", "whatsapp://send", "mailto:a@radio.example", "market://details?id=a",
            "https://www.messenger.com/t/a", "https://players.example/a")
        for (url in outside) {
            assertTrue(client.shouldOverrideUrlLoading(web, request(url)))
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        assertEquals(outside.size, shadowOf(web).goBackInvocations)
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://radio.example/page")))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * A main-frame GET request with a gesture, carrying the given URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun nextPreviousAndGoToIndexMoveThroughTheList() {
        deliver()
        val first = player
        // With one song the service is expected to keep its player, so this command must not
        // restart the stream.
        activity.goToIndex(button())
        deliver()
        assertSame(first, player)
        activity.songList.add(Song(secondUrl, imageUrl, "Second"))
        // Sends the two-song list; the next deliver hands it over together with the previous
        // command.
        activity.startSong()
        // From index 0 of two songs, previous wraps to (0+2-1)%2 = 1, the second stream; next then
        // gives (1+1)%2 = 0, and goToIndex is expected to land on index 1 again.
        activity.prevSong(button())
        deliver()
        assertEquals(DataSource.toDataSource(secondUrl), playing())
        activity.nextSong(button())
        deliver()
        assertEquals(DataSource.toDataSource(radioUrlPass), playing())
        activity.goToIndex(button())
        deliver()
        assertEquals(DataSource.toDataSource(secondUrl), playing())
    }

    @Test
    fun pauseStopsTheSoundWhilePreparing() {
        deliver()
        // Swaps the first song for the stream with the one-second preparation delay, so the new
        // player is still preparing when it is stopped.
        activity.songList[0] = Song(secondUrl, imageUrl, "Second")
        activity.startSong()
        deliver()
        val preparing = player!!
        activity.stopSong(button())
        deliver()
        // Idling past that one second shows the released player never starts; its shadow state
        // ends at END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(player)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).state)
    }

    @Test
    fun commandBeforeAnyListDoesNothing() {
        // Drops the launch's START_SERVICE, so the service never gets a list and returns before
        // acting on NOTIFY_NEXT.
        shadowOf(app).clearStartedServices()
        activity.nextSong(button())
        deliver()
        assertNull(player)
    }

    @Test
    fun destroyClosesTheWebViewAndStopsTheService() {
        deliver()
        val web = webView()
        controller.destroy()
        assertEquals("https://radio.example/xxxyyx", shadowOf(web).lastLoadedUrl)
        assertEquals(listOf("NOTIFY_STOP"), deliver())
        assertNull(player)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }

    @Test
    fun backLeavesTheScreenOpen() {
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }
}
