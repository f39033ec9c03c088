package app.inventory.android

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.inventory.android.data.AppViewModel
import app.inventory.android.data.SessionStore
import app.inventory.stubs.AndroidKeyStoreStub
import app.inventory.stubs.InventoryStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** MainActivity under Robolectric against the stand-in server, pointed there by the stored server URL. */
abstract class StubbedAppTest {
    @get:Rule val compose = createEmptyComposeRule()

    lateinit var stub: InventoryStub
    var scenario: ActivityScenario<MainActivity>? = null
    val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun startStub() {
        AndroidKeyStoreStub.install()
        stub = InventoryStub().start()
        runBlocking {
            SessionStore(app).clearSession() // the session DataStore outlives a test: start signed out
            SessionStore(app).saveServerUrl(stub.url)
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After fun stopStub() {
        scenario?.close()
        stub.stop()
    }

    /** Starts (or restarts) MainActivity. */
    fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    val vm: AppViewModel
        get() {
            lateinit var model: AppViewModel
            scenario!!.onActivity { model = ViewModelProvider(it)[AppViewModel::class.java] }
            return model
        }

    private fun showing(text: String) = hasText(text, substring = true) or hasContentDescription(text)

    fun waitForText(text: String, timeout: Long = 15_000) = compose.waitUntil(timeout) { shows(text) }

    /** Waits for [condition], idling the main looper before each check: waitUntil alone does not, so a launched effect may not start. */
    fun waitFor(timeout: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(timeout) { compose.waitForIdle(); condition() }

    /** true if some node shows [text] or is described by it. */
    fun shows(text: String) = compose.onAllNodes(showing(text)).fetchSemanticsNodes().isNotEmpty()

    /** Taps the [index]th node showing [text]; by default the last (a dialog's button comes after the screen's). */
    fun click(text: String, index: Int = -1) {
        waitForText(text)
        val nodes = compose.onAllNodes(hasText(text) or hasContentDescription(text))
        tap(if (index < 0) nodes.onLast() else nodes[index])
    }

    /** Scrolls [node] into view where it can, then taps it. */
    fun tap(node: SemanticsNodeInteraction) {
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    fun type(label: String, text: String) {
        waitForText(label)
        compose.onNodeWithText(label).performTextInput(text)
    }

    /** Replaces the text of the field that holds [current]. */
    fun replace(current: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(current)).performTextReplacement(text)

    /** Signs in through the app's own login (email, branch, PIN) and waits for the scan screen. */
    fun signIn(email: String, slug: String, pin: String) {
        launch()
        runBlocking { vm.login(stub.url, slug, email, pin) }
        waitForText("Escanear código")
    }
}
