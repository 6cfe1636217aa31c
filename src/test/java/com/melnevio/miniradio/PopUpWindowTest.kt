/*
 * Robolectric tests that start PopUpWindow with hand-built intents and read its text views, its
 * status bar flag, the links it starts and its finishing state. open() runs the full
 * create-to-resume setup, so each check sees the screen as shown.
 */
package com.melnevio.miniradio

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melnevio.miniradio.activities.PopUpWindow
import com.melnevio.miniradio.config.appUrl
import com.melnevio.miniradio.config.donateUrl
import com.melnevio.miniradio.config.facebookUrl
import com.melnevio.miniradio.config.instaUrl
import com.melnevio.miniradio.config.twitterUrl
import com.melnevio.miniradio.config.websiteUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PopUpWindowTest {

    /**
     * Each call builds a new activity, so the screens opened within one test share no state.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(PopUpWindow::class.java, intent).setup().get()
    private fun popUpIntent() = Intent(RuntimeEnvironment.getApplication(), PopUpWindow::class.java)
    private fun texts(popUp: PopUpWindow) = listOf(R.id.radioName, R.id.radioDescription)
        .map { popUp.findViewById<TextView>(it).text.toString() }
    /**
     * True when the light-status-bar flag is set, which is the flag that asks for dark status bar
     * icons.
     */
    private fun darkIcons(popUp: PopUpWindow) =
        popUp.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0

    @Test
    fun showsTheExtrasTheirDefaultsOrNothing() {
        val given = open(popUpIntent().putExtra("popuptitle", "A").putExtra("popuptext", "B"))
        assertEquals(listOf("A", "B"), texts(given))
        assertFalse(darkIcons(given))
        val defaults = open(popUpIntent().putExtra("darkstatusbar", true))
        // Only the darkstatusbar extra is given here, and the test expects the texts Title and
        // Text; with no extras at all, both are empty.
        assertEquals(listOf("Title", "Text"), texts(defaults))
        assertTrue(darkIcons(defaults))
        assertEquals(listOf("", ""), texts(open(popUpIntent())))
    }

    @Test
    fun linksOpenTheirAddresses() {
        val popUp = open(popUpIntent())
        // Each button should start an ACTION_VIEW intent for its address from the config
        // constants.
        val links = mapOf(R.id.rateButton to appUrl, R.id.donateButton to donateUrl, R.id.instagram to instaUrl,
            R.id.facebook to facebookUrl, R.id.twitter to twitterUrl, R.id.website to websiteUrl)
        for ((id, url) in links) {
            popUp.findViewById<View>(id).performClick()
            val intent = shadowOf(popUp).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }

    @Test
    fun closeFadesOutThenFinishes() {
        val popUp = open(popUpIntent())
        popUp.findViewById<View>(R.id.popup_window_button).performClick()
        // The click alone must not finish the activity; finishing waits for the fade-out, which
        // ends within 300 ms of main-looper time.
        assertFalse(popUp.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(popUp.isFinishing)
    }
}
