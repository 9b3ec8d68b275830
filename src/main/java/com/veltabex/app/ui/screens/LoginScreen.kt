/*
 * Login form that signs in through VeltabexAPI and reports success through onLoginSuccess. On
 * first composition it tries the saved token and calls onLoginSuccess if one is found. Otherwise
 * the button launches login on a remembered scope. Loading and error state are held in remembered
 * values and decide what the button and the error line show.
 */
package com.veltabex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.veltabex.app.data.api.VeltabexAPI
import kotlinx.coroutines.launch

/**
 * Email and password login. A saved session is tried first, since KubusApp reads the login state
 * only once.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the restore runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        if (VeltabexAPI.shared.tryRestoreSession(context)) onLoginSuccess()
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Veltabex", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                scope.launch {
                    // Set before the network call, so the button disables at once and a second tap
                    // cannot start a parallel login.
                    isLoading = true
                    error = null
                    try {
                        // Only the email is trimmed; the password is sent exactly as typed.
                        VeltabexAPI.shared.login(context, email.trim(), password)
                        onLoginSuccess()
                    } catch (e: Exception) {
                        // Shows the message from the exception thrown by VeltabexAPI, which is
                        // either the server's text or the HTTP status, and this fixed text only
                        // when the exception has no message.
                        error = e.message ?: "Login failed"
                    } finally {
                        // finally also clears loading after success, which matters if the screen
                        // is still shown after onLoginSuccess.
                        isLoading = false
                    }
                }
            },
            enabled = email.isNotBlank() && password.isNotEmpty() && !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner replaces the label while the request is running.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp) else Text("Log in")
        }
    }
}
