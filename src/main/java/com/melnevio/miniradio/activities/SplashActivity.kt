/*
 * Declares an activity with no members that keeps AppCompatActivity's default behaviour.
 */
package com.melnevio.miniradio.activities

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
}
