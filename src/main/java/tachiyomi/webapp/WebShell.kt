/*
 * Drives the app through three states held in remembered flags: signed out, signed in but not
 * booted, and booted. signedIn starts true when the Gateway was built with a kept token. The boot
 * effect then initialises WebServices, loads the manga and anime source managers and builds the
 * local replica. If the first steps throw, it falls back to sign-in with the gateway's message.
 * Signing out from the tabs clears the token and both flags, so the next sign-in runs the whole
 * boot again.
 */
package tachiyomi.webapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import eu.kanade.domain.ui.model.AppTheme
import eu.kanade.presentation.theme.BaseTachiyomiTheme
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.di.WebServices
import tachiyomi.webapp.sync.initLocalReplica
import tachiyomi.webapp.ui.HistoryView

/**
 * Order matters: MainTabs maps each index to its view, so index 1 is UpdatesView and anything past
 * 4 is SettingsView.
 */
private val TABS = listOf("Library", "Updates", "History", "Browse", "Extensions", "Settings")

/**
 * The app root: sign-in until the gateway holds a token (one kept from an earlier run counts),
 * then the boot (services, both source managers, the local replica) and the tabs. Every error
 * reaches the user in one snackbar. Desktop has no wallpaper colours, so [dynamicColor] changes
 * nothing.
 */
@Composable
fun WebShell(darkTheme: Boolean, dynamicColor: Boolean) {
    val gateway = remember { Gateway(gatewayBaseUrl()) }
    // Gateway reads the persisted token by default, so a token kept from the previous run skips
    // the sign-in form.
    var signedIn by remember { mutableStateOf(gateway.token != null) }
    var signInError by remember { mutableStateOf<String?>(null) }
    var summary by remember { mutableStateOf<String?>(null) }
    var booted by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Remembered so every view gets the same callback; showSnackbar suspends until a message is
    // dismissed, so messages sent in quick succession show one after another.
    val onError: (String) -> Unit = remember { { message -> scope.launch { snackbar.showSnackbar(message) } } }
    BaseTachiyomiTheme(AppTheme.DEFAULT, isAmoled = false, darkTheme = darkTheme, content = {
        Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                when {
                    // Clearing signInError here means a later return to sign-in shows no old
                    // message unless the boot sets a new one.
                    !signedIn -> SignInView(gateway, signInError) { signInError = null; signedIn = true }
                    !booted -> {
                        Text("Loading…", Modifier.align(Alignment.Center))
                        // Keyed on Unit, it runs each time this branch enters composition: after a
                        // restart with a kept token and after every fresh sign-in.
                        LaunchedEffect(Unit) {
                            try {
                                // WebServices.init runs before either source manager loads; a
                                // throw from any of the three skips the rest and takes the catch
                                // branch.
                                WebServices.init(gateway)
                                WebServices.sourceManager.load()
                                WebServices.animeSourceManager.load()
                            } catch (e: Throwable) {
                                // Leaving the composition (the window closing) is no refusal: keep the token.
                                if (e is CancellationException) throw e
                                // The gateway turned the kept token down (or cannot be reached):
                                // back to sign-in with its message.
                                gateway.logout()
                                // toString() covers exceptions that carry no message, so the
                                // sign-in form always gets some text.
                                signInError = e.message ?: e.toString()
                                signedIn = false
                                return@LaunchedEffect
                            }
                            // The tabs work without the replica; only History needs it.
                            summary = runCatching { initLocalReplica(gateway) }
                                .getOrElse { e -> onError("Local replica: ${e.message}"); null }
                            // Set only after the replica attempt, whether it worked or not, so the
                            // tabs open with summary already decided.
                            booted = true
                        }
                    }
                    else -> MainTabs(gateway, summary, onError) {
                        // logout clears the token in memory and in storage; resetting booted too
                        // makes the next sign-in repeat the boot.
                        gateway.logout()
                        booted = false
                        signedIn = false
                    }
                }
            }
        }
    })
}

@Composable
private fun MainTabs(gateway: Gateway, summary: String?, onError: (String) -> Unit, onSignOut: () -> Unit) {
    // Held inside MainTabs, so sign-out, which removes MainTabs from composition, resets the
    // selection to Library.
    var tab by remember { mutableStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = tab) {
            TABS.forEachIndexed { i, name -> Tab(tab == i, { tab = i }, text = { Text(name) }) }
        }
        summary?.let { Text(it, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(8.dp, 4.dp)) }
        // Only the selected view is composed; switching tabs disposes the previous one with its
        // remembered state and effects.
        when (tab) {
            0 -> LibraryView(gateway, onError)
            1 -> UpdatesView(gateway, onError)
            2 -> HistoryView(gateway, onError)
            3 -> BrowseView(gateway, onError)
            4 -> ExtensionsView(gateway, onError)
            else -> SettingsView(gateway, onError, onSignOut)
        }
    }
}

/** Email and password; a refused sign-in shows the gateway's message. */
@Composable
private fun SignInView(gateway: Gateway, initialError: String?, onSignedIn: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Read only on first composition: the boot's error shows once and is cleared when the user
    // tries again.
    var error by remember { mutableStateOf(initialError) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Anibookshelf", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.width(320.dp))
        OutlinedTextField(
            password,
            { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.width(320.dp),
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (busy) CircularProgressIndicator()
        Button(
            enabled = !busy,
            onClick = {
                busy = true
                error = null
                scope.launch {
                    // A failed login leaves the token unchanged and shows the gateway's message,
                    // or a default when the exception has none; either way busy is reset
                    // afterwards.
                    runCatching { gateway.login(email, password) }
                        .onSuccess { onSignedIn() }
                        .onFailure { error = it.message ?: "Sign-in failed" }
                    busy = false
                }
            },
        ) { Text("Sign in") }
    }
}
