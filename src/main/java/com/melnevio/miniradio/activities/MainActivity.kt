/*
 * Builds the station screen: a web view with the social page, a play/pause button and bottom
 * navigation, while playback runs in MusicService, which this class drives only through intents
 * whose action string names the command. radioIsPlaying tracks what the button shows and is set
 * before each start or pause intent, so the click handler can toggle on it. onCreate starts
 * playback at once, and 5000 ms later sends a pause, switches the icon to play and reveals the web
 * view. onDestroy sends a stop action to the service.
 */
package com.melnevio.miniradio.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.imageUrl
import com.melnevio.miniradio.config.radioDescriptionPass
import com.melnevio.miniradio.config.radioTitlePass
import com.melnevio.miniradio.config.radioUrlPass
import com.melnevio.miniradio.supporting.MusicService
import com.melnevio.miniradio.supporting.Song

/**
 * The station's screen: plays the stream through MusicService and shows the social page.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Nullable only until onCreate sets it; the click handler compares it with true, so null
     * counts as not playing.
     */
    var radioIsPlaying: Boolean? = null
    private val url = radioUrlPass
    /**
     * Holds the one Song built in onCreate; startSong sends the whole list with play index 0, so
     * that entry is what starts.
     */
    val songList: ArrayList<Song> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Doing WebView

        val myWebView: WebView = findViewById(R.id.myWebView)
        // Links with the listed schemes or prefixes are handed to another app through ACTION_VIEW;
        // returning false for every other link keeps it loading inside the web view.
        myWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                return if (url.startsWith("tel:") || url.startsWith("whatsapp:") || url.startsWith("mailto:") || url.startsWith(
                        "market:"
                    ) || url.startsWith("https://www.messenger.com/") || url.startsWith(
                        "https://players."
                    )
                ) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    // Also moves the web view one entry back in its history, and returning true
                    // then cancels the load of the handed-off link.
                    myWebView.goBack()
                    true
                } else {
                    false
                }
            }
        }
        // JavaScript is enabled before loadUrl, so the page's scripts run from the first load.
        myWebView.settings.javaScriptEnabled = true
        myWebView.loadUrl("https://players.example/social/radio/playersocial/index.html")


        // Doing Radio

        radioIsPlaying = false
        // Must be added before startSong, which sends songList as it stands at that moment.
        songList.add(Song(radioUrlPass, imageUrl, radioTitlePass))
        findViewById<TextView>(R.id.textTitle).text = radioTitlePass
        findViewById<TextView>(R.id.textInfo).text = radioDescriptionPass
        // Set to true along with the pause icon before starting, so the first tap on the button
        // pauses.
        radioIsPlaying = true
        findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_pause)
        startSong()
        // Runs on the thread that created the Handler, here the main thread. Whatever the user did
        // in the first 5000 ms, it forces the paused state, and if the user had already paused,
        // the pause action is sent a second time.
        Handler().postDelayed({
            radioIsPlaying = false
            sendIntent("NOTIFY_PAUSE")
            findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_play)
            myWebView.visibility = View.VISIBLE
        }, 5000)

        findViewById<ImageButton>(R.id.buttonPlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // True pauses through an intent and shows the play icon; false or null sets true
                // and goes through startSong, which sends the full list again with index 0 rather
                // than a resume action.
                if (radioIsPlaying == true) {
                    radioIsPlaying = false
                    sendIntent("NOTIFY_PAUSE")
                    findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_play)
                } else {
                    radioIsPlaying = true
                    findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_pause)
                    startSong()
                }
            }
        })

        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(
            object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

                    // The radio tab only confirms the selection; the settings tab opens
                    // PopUpWindow with the station title, description and a light status bar flag;
                    // any other id returns false, so that item is not shown as selected.
                    if (menuItem.itemId == R.id.radioOption) {

                        return true
                    } else if (menuItem.itemId == R.id.settingsOption) {
                        val intent = Intent(this@MainActivity, PopUpWindow::class.java)
                        intent.putExtra("popuptitle", radioTitlePass)
                        intent.putExtra("popuptext", radioDescriptionPass)
                        intent.putExtra("darkstatusbar", false)
                        startActivity(intent)
                        return true
                    }
                    return false
                }
            })
    }

    /**
     * Sends START_SERVICE with the song list and index 0. Like every other command in this class,
     * it goes through startForegroundService.
     */
    fun startSong() {
        val context: Context = this@MainActivity
        val intent = Intent(context, MusicService::class.java)
        intent.putExtra("PARAM_SONG_LIST", songList)
        intent.putExtra("PARAM_PLAY_INDEX", 0)
        intent.action = "START_SERVICE"
        ContextCompat.startForegroundService(context, intent)
    }

    /**
     * The View parameter matches the signature used by onClick attributes in layouts; this method
     * and prevSong and stopSong only forward an action string.
     */
    fun nextSong(view: View) {
        sendIntent("NOTIFY_NEXT")
    }

    fun prevSong(view: View) {
        sendIntent("NOTIFY_PREVIOUS")
    }

    /**
     * Sends NOTIFY_GO_TO_INDEX with a fixed index of 1 and no song list.
     */
    fun goToIndex(view: View) {
        val context: Context = this@MainActivity
        val intent = Intent(context, MusicService::class.java)
        intent.action = "NOTIFY_GO_TO_INDEX"
        intent.putExtra("PARAM_PLAY_INDEX", 1)
        ContextCompat.startForegroundService(context, intent)
    }

    fun stopSong(view: View){
        sendIntent("NOTIFY_PAUSE")
    }

    /**
     * Shared path for the simple commands: an explicit intent to MusicService that carries only an
     * action and no extras.
     */
    fun sendIntent(action: String) {
        val context: Context = this@MainActivity
        val intent = Intent(context, MusicService::class.java)
        intent.action = action
        ContextCompat.startForegroundService(context, intent)
    }

    fun disconnectService() {
        sendIntent("NOTIFY_STOP")
    }

    /**
     * Replaces the page in the web view before teardown; the stop action is sent after
     * super.onDestroy returns.
     */
    override fun onDestroy() {
        val myWebView: WebView = findViewById(R.id.myWebView)
        myWebView.loadUrl("https://radio.example/xxxyyx")
        super.onDestroy()
        disconnectService()
    }

    /**
     * Left empty without calling super, so the back key never closes this screen.
     */
    override fun onBackPressed() {

    }


}
