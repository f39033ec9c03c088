/*
 * Checks two rules of AppViewModel under Robolectric with the stub server from StubbedAppTest. The
 * first is how describe turns failures into user-facing text. The second is that blank input is
 * rejected before any request is made.
 */
package app.inventory.android

import app.inventory.android.data.AppViewModel
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AppViewModelRulesTest : StubbedAppTest() {
    /**
     * Builds the HttpException a Retrofit call throws for the given status and JSON body.
     */
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Unit>(code, body.toResponseBody("application/json".toMediaType())))

    @Test fun describeTellsServerErrorsHttpCodesAndConnectionFailures() {
        // The server's "error" field wins, a body without it gives the status code, IOException
        // gives the connection hint, and anything else gives its own message.
        assertEquals("PIN incorrecto", AppViewModel.describe(httpError(401, """{"error":"PIN incorrecto"}""")))
        assertEquals("El server respondio 500", AppViewModel.describe(httpError(500, "oops")))
        assertEquals("No se pudo conectar con el server. Revisa la IP en Ajustes.", AppViewModel.describe(IOException("x")))
        assertEquals("otra", AppViewModel.describe(IllegalStateException("otra")))
    }

    @Test fun blankEmailOrStoreCodeFailWithoutARequest() {
        // With the stub stopped, a blank argument yields IllegalArgumentException while a real one
        // yields IOException, showing the blank ones never reached the network.
        stub.stop() // a request would now fail with IOException
        val model = AppViewModel(app)
        runBlocking {
            assertTrue(model.branches("  ").exceptionOrNull() is IllegalArgumentException)
            assertTrue(model.lookupStore(" ").exceptionOrNull() is IllegalArgumentException)
            assertTrue(model.lookupStore("centro").exceptionOrNull() is IOException)
        }
    }
}
