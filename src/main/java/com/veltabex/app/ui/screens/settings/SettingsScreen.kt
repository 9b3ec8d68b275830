/*
 * Lets the user turn the French Press tab on or off and store a Last.fm API key, both persisted
 * through SettingsRepository. The screen reads the two settings as flows and writes each change
 * from a coroutine scope tied to the composition. The key field holds local text that is written
 * only when Save key is pressed, after which the stored value flows back into the field.
 */
package com.veltabex.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.veltabex.app.data.repository.SettingsRepository
import kotlinx.coroutines.launch

/**
 * The French Press tab switch and the Last.fm API key, both saved through SettingsRepository.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen() {
    val context = LocalContext.current
    // Remembered without keys, so the repository is fetched once, on first composition.
    val repository = remember { SettingsRepository.getInstance(context) }
    val scope = rememberCoroutineScope()
    // These initial values show until the flows emit: the switch starts on and the key field
    // starts empty.
    val showFrenchPress by repository.showFrenchPress.collectAsState(initial = true)
    val savedKey by repository.lastFmApiKey.collectAsState(initial = "")
    // Keyed on savedKey, so whenever the stored key changes (first emission or after a save) the
    // field resets to it and any unsaved edit is lost.
    var keyInput by remember(savedKey) { mutableStateOf(savedKey) }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TopAppBar(title = { Text("Settings", fontWeight = FontWeight.Bold) })
        // The whole row is toggleable and the Switch has no handler of its own, so a tap anywhere
        // on the row flips the setting. The Switch only reflects showFrenchPress, which changes
        // once the repository's flow emits the saved value.
        ListItem(
            headlineContent = { Text("French Press tab") },
            supportingContent = { Text("Picks from the French music press") },
            trailingContent = { Switch(checked = showFrenchPress, onCheckedChange = null) },
            modifier = Modifier.toggleable(
                value = showFrenchPress,
                role = Role.Switch,
                onValueChange = { scope.launch { repository.setShowFrenchPress(it) } }
            )
        )
        OutlinedTextField(
            value = keyInput,
            onValueChange = { keyInput = it },
            label = { Text("Last.fm API key") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
        )
        // The key is trimmed before saving. Typing " abc " stores "abc", and the field then resets
        // to "abc" through savedKey. A blank field passes an empty string.
        Button(
            onClick = { scope.launch { repository.setLastFmApiKey(keyInput.trim()) } },
            modifier = Modifier.padding(horizontal = 16.dp)
        ) { Text("Save key") }
    }
}
