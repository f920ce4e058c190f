/*
 * Initialises Kotpref with the application as context in onCreate, before any activity starts.
 */
package com.garlano

import android.app.Application
import com.chibatching.kotpref.Kotpref

/**
 * Starts Kotpref, which every screen reads through UserPref.
 */
class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
    }
}
