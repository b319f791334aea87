/*
 * Holds the Application set by init; calling getApp before init throws, because app is lateinit.
 */
package com.dramenix.manager.utils

import android.app.Application

object Utils {
    private lateinit var app: Application

    /**
     * Called once from App.onCreate.
     */
    fun init(application: Application) {
        app = application
    }

    fun getApp(): Application {
        return app
    }
}
