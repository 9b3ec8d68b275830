/*
 * Entry activity: on creation it turns on edge-to-edge drawing, then sets KubusApp as its entire
 * Compose content.
 */
package com.veltabex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            KubusApp()
        }
    }
}
