/*
 * Drives the signed-in app against the stub server. It checks that discovery finds the server on
 * the LAN and that the view model switches to the LAN URL. It then checks that, after the LAN side
 * stops, a connection check falls back to the public URL.
 */
package app.inventory.android

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Needs the private network namespace with a veth pair that build.sh sets up. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest : StubbedAppTest() {
    @Test fun aSignedInSessionMovesToTheLanServerAndFallsBackWhenItStops() {
        stub.startDiscovery()
        signIn("ana@example.com", "centro", "1234")
        // Each discovered entry carries a LAN url plus the publicUrl the app already uses.
        val found = runBlocking { vm.discover() }
        assertEquals(1, found.size)
        assertEquals(stub.url, found.single().publicUrl)
        waitFor { vm.localRoute.value }
        assertEquals(found.single().url, vm.effectiveUrl.value)
        click("Ajustes")
        waitForText("Ruta: en la red")

        // After the LAN side stops, the settings check must switch routes. The product count
        // confirms that data still loads over the public URL.
        stub.stopLan()
        click("Comprobar conexion")
        waitForText("Ruta: por internet")
        assertEquals(stub.url, vm.effectiveUrl.value)
        assertTrue(shows("3 producto(s) cargado(s)"))
    }
}
