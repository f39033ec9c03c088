/*
 * Pins down the size and position of BarcodeGeometry's bracket and how pick chooses among detected
 * codes.
 */
package app.inventory.android

import app.inventory.android.scanner.BarcodeGeometry
import app.inventory.android.scanner.FrameBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class BarcodeGeometryTest {
    @Test fun theBracketIsCentredAtThreeQuartersOfTheWidthAndEmptyWithoutASize() {
        // For 1000 by 2000: left 120 and right 880 give a width of 760, and the height is 760 /
        // 1.55, about 490.3. top + bottom = 2000 places it centred on y 1000, spanning about 754.8
        // to 1245.2.
        val b = BarcodeGeometry.bracket(1000, 2000)
        assertEquals(120f, b.left, 0.01f)
        assertEquals(880f, b.right, 0.01f)
        assertEquals(760f / 1.55f, b.bottom - b.top, 0.01f)
        assertEquals(2000f, b.top + b.bottom, 0.02f)
        // A zero width yields an empty bracket that contains no point.
        assertFalse(BarcodeGeometry.bracket(0, 2000).contains(0f, 0f))
    }

    @Test fun pickTakesTheCodeNearestTheCentreWhoseCentreIsInsideTheBracket() {
        val bracket = BarcodeGeometry.bracket(1000, 2000)
        val outside = "fuera" to FrameBox(0f, 0f, 100f, 100f)
        val near = "cerca" to FrameBox(450f, 950f, 550f, 1050f)
        val far = "lejos" to FrameBox(150f, 800f, 250f, 900f)
        // The box centres are: outside (50, 50), outside; near (500, 1000), the bracket centre;
        // far (200, 850), inside; edge (870, 950), inside though its box passes x 880.
        val edge = "borde" to FrameBox(800f, 900f, 940f, 1000f) // box crosses the edge, centre inside
        assertEquals("cerca", BarcodeGeometry.pick(listOf(outside, far, near, edge), bracket, 1000, 2000))
        assertEquals("borde", BarcodeGeometry.pick(listOf(outside, edge), bracket, 1000, 2000))
        // Two codes with the same box tie on distance, and the first in the list is kept.
        assertEquals("cerca", BarcodeGeometry.pick(listOf(near, near.first.reversed() to near.second), bracket, 1000, 2000))
        assertNull(BarcodeGeometry.pick(listOf(outside), bracket, 1000, 2000))
        // A zero view size yields no pick even for a centred code.
        assertNull(BarcodeGeometry.pick(listOf(near), bracket, 0, 0))
    }
}
