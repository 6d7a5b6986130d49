/*
 * Checks CustomProgressBar.onDraw in legacy graphics mode, where the canvas shadow records each
 * line and text drawn.
 */
package meta.uemapp.gfga.view

import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLegacyCanvas

// The progress bar's drawing.

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class CustomProgressBarTest {
    @Test fun drawsTrack_fillUpToProgress_percentOnceThereIsRoom() {
        val bar = CustomProgressBar(RuntimeEnvironment.getApplication(), null)
        // On a 400 by 40 bar, the track runs at y 20 (half the height) from x 14 to 386, which is
        // 14 in from each end. The fill runs from 14 to progressX, here 200.
        bar.layout(0, 0, 400, 40)
        bar.progress = 50
        bar.progressX = 200
        val canvas = Canvas()
        bar.onDraw(canvas)
        val drawn = shadowOf(canvas) as ShadowLegacyCanvas
        val track = drawn.getDrawnLine(0)
        val fill = drawn.getDrawnLine(1)
        assertEquals(listOf(14f, 20f, 386f), listOf(track.startX, track.startY, track.stopX))
        assertEquals(listOf(14f, 200f), listOf(fill.startX, fill.stopX))
        assertEquals("50%", drawn.getDrawnTextEvent(0).text)

        // With progressX at 0 there is no room for the percent label, so no text is drawn.
        bar.progressX = 0
        val empty = Canvas()
        bar.onDraw(empty)
        assertEquals(0, (shadowOf(empty) as ShadowLegacyCanvas).textHistoryCount)
    }
}
