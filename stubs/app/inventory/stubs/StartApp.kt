/*
 * The README's start command (./build.sh start): MainActivity under Robolectric against the
 * stand-in server, pointed there by the app's own stored server URL. It prints what the first
 * screen shows and saves a screenshot to target/screenshots/start.png. Not a test: surefire runs it
 * only when named.
 */
package app.inventory.stubs

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.inventory.android.MainActivity
import app.inventory.android.data.SessionStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        AndroidKeyStoreStub.install()
        val stub = InventoryStub().start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        runBlocking { SessionStore(app).saveServerUrl(stub.url) }
        println("START stand-in server at ${stub.url}")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Continuar").fetchSemanticsNodes().isNotEmpty() }
            val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
                generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                    .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
            }
            println("START first screen shows: " + texts.joinToString(" | "))
            val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
            val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("START screenshot ${out.absolutePath} ${bitmap.width}x${bitmap.height}")
        }
        stub.stop()
    }
}
