package com.galmeto.sysreadout

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.galmeto.sysreadout.ui.SysReadoutTheme

class MainActivity : ComponentActivity() {

    /**
     * Scoped to this activity, so it survives configuration changes while the activity stays
     * alive.
     */
    private val vm: LauncherViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Transparent system bars in the dark style, drawn over the content.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        // Edge-to-edge is set up before super.onCreate and setContent, so the window is styled
        // before any content is attached.
        super.onCreate(savedInstanceState)
        setContent {
            SysReadoutTheme {
                LauncherRoot(vm, this)
            }
        }
    }

    // A new intent always brings the user back to the home screen.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        vm.screen = Screen.HOME
    }

    // Status may have changed while the activity was in the background.
    override fun onResume() {
        super.onResume()
        vm.repo.refresh()
    }
}
