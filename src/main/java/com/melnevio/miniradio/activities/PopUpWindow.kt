/*
 * Shows an overlay activity with the station title and description taken from its intent, plus
 * buttons and icons that open configured links in other apps. The window draws under a transparent
 * status bar, with dark status-bar icons when the darkstatusbar extra is true. Opening runs a 200
 * ms background tint from transparent to translucent black and a 500 ms card fade-in.
 * onBackPressed, also reached from the close button, plays the reverse and finishes only when the
 * background animation ends. The system transitions are set to zero on open and close, so only
 * these animations show.
 */
package com.melnevio.miniradio.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils

import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.appUrl
import com.melnevio.miniradio.config.donateUrl
import com.melnevio.miniradio.config.facebookUrl
import com.melnevio.miniradio.config.instaUrl
import com.melnevio.miniradio.config.twitterUrl
import com.melnevio.miniradio.config.websiteUrl

class PopUpWindow : AppCompatActivity() {


    /**
     * Starts empty; onCreate overwrites the title and text from the intent extras before showing
     * them.
     */
    private var popupTitle = ""
    private var popupText = ""
    private var popupButton = ""
    /**
     * True asks for dark status bar icons; MainActivity passes false.
     */
    private var darkStatusBar = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the system open animation so only the fades below play.
        overridePendingTransition(0, 0)
        setContentView(R.layout.popup_window)


        // Each of these listeners opens its configured URL with ACTION_VIEW, letting the system
        // choose the app that handles it.
        findViewById<Button>(R.id.rateButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
                startActivity(intent)
            }
        })


        findViewById<Button>(R.id.donateButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(donateUrl))
                startActivity(intent)
            }
        })


        findViewById<ImageView>(R.id.instagram).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.facebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.twitter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl))
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.website).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl))
                startActivity(intent)
            }
        })


        // getString falls back to "Title" or "Text" when a key is missing; the elvis gives empty
        // text only when the intent has no extras at all.
        val extras = intent.extras
        popupTitle = extras?.getString("popuptitle", "Title") ?: ""
        popupText = extras?.getString("popuptext", "Text") ?: ""
        darkStatusBar = extras?.getBoolean("darkstatusbar", false) ?: false
        findViewById<TextView>(R.id.radioName).text = popupTitle
        findViewById<TextView>(R.id.radioDescription).text = popupText


        //MAKING TRANSPARENT STATUS BAR
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT && VERSION.SDK_INT <= VERSION_CODES.KITKAT_WATCH) {
            // Only on API 19 and 20, the translucent status flag is set so content reaches under
            // the status bar.
            setWindowFlag(this, true)
        }
        // From API 19, these layout flags let the content extend behind the status bar while its
        // insets stay stable.
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }

        //MAKING ICONS OF STATUSBAR DARK OR LIGHT
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            // From API 23, the translucent flag is cleared again and the bar colour is set to
            // transparent, so the layout flags alone place content under it.
            if (VERSION.SDK_INT >= VERSION_CODES.M) {
                if (darkStatusBar) {
                    val decorView: View = window.decorView
                    // Replaces the flags set above, dropping LAYOUT_STABLE and adding the light
                    // status bar flag that draws dark icons.
                    decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                window.statusBarColor = Color.TRANSPARENT
                setWindowFlag(this, false)
            }
        }


        //START fade in animation
        //animating background
        val colorBckg: Int =
            ColorUtils.setAlphaComponent(Color.parseColor("#000000"), 100)
        // The target colour is black with alpha 100 of 255, about 39% opaque; ArgbEvaluator blends
        // each channel from fully transparent to that tint over 200 ms.
        val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), Color.TRANSPARENT, colorBckg)
        colorAnimator.duration = 200L
        colorAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val background : ConstraintLayout = findViewById(R.id.popup_window_background)
                background.setBackgroundColor(animator.animatedValue as Int)
            }
        })
        colorAnimator.start()

        //animating alpha
        val scaleView : CardView = findViewById(R.id.popup_window_view_with_border)
        // The card starts fully transparent, so the 500 ms decelerating fade to full alpha is
        // visible from its first frame.
        scaleView.alpha = 0.0f
        findViewById<CardView>(R.id.popup_window_view_with_border).animate().alpha(1.0f).setDuration(500).setInterpolator(
            DecelerateInterpolator()).start()


        //Define OnClickListener
        findViewById<Button>(R.id.popup_window_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The close button goes through onBackPressed, so it gets the same fade-out as the
                // back key.
                onBackPressed()
            }
        })
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS and keeps the other flags. For example, with on
     * false and that bit set, ANDing with its inverse clears just that bit. The attributes are
     * then written back so the window applies the change.
     */
    private fun setWindowFlag(activity: Activity, on: Boolean) {
        val win: Window = activity.window
        val winParams: LayoutParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or LayoutParams.FLAG_TRANSLUCENT_STATUS
        } else {
            winParams.flags = winParams.flags and LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
        }
        win.attributes = winParams
    }

    /**
     * Does not call super, so back never closes the window at once. The background fades to
     * transparent in 200 ms while the card fades out over 500 ms, so finish runs at about 200 ms,
     * before the card fade is complete.
     */
    override fun onBackPressed() {

        //START fade out animation
        //animating background
        val colorBckg: Int =
            ColorUtils.setAlphaComponent(Color.parseColor("#000000"), 100)
        val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), colorBckg, Color.TRANSPARENT)
        colorAnimator.duration = 200L
        colorAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val background : ConstraintLayout = findViewById(R.id.popup_window_background)
                background.setBackgroundColor(animator.animatedValue as Int)
            }
        })

        //animating alpha
        findViewById<CardView>(R.id.popup_window_view_with_border).animate().alpha(0.0f).setDuration(500).setInterpolator(
            DecelerateInterpolator()).start()

        //CLOSE WINDOW
        colorAnimator.addListener(object : AnimatorListenerAdapter() {
            // Zeroes the transition right after finish, so no system close animation follows the
            // custom fade.
            override fun onAnimationEnd(animation: Animator) {
                finish()
                overridePendingTransition(0, 0)
            }
        })
        // The end listener is attached before start, so onAnimationEnd fires when this run ends.
        colorAnimator.start()
    }

}
