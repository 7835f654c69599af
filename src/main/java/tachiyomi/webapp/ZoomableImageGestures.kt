/*
 * Handles one gesture, from the first pointer down until every pointer lifts. It updates the
 * shared scale and offset states, which the caller reads.
 */
package tachiyomi.webapp

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged

// Pinch zoom, and pan while zoomed; at 1x single-finger moves are left unconsumed.
internal suspend fun AwaitPointerEventScope.zoomGestures(
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
) {
    // requireUnconsumed = false lets the gesture start even if another handler already consumed
    // the down event.
    awaitFirstDown(requireUnconsumed = false)
    do {
        val event = awaitPointerEvent()
        val multiTouch = event.changes.count { it.pressed } >= 2
        if (multiTouch || scale.value > 1f) {
            // Zoom multiplies the current scale and is clamped to 1–5; for example, a 1.5 pinch at
            // scale 4 gives 5.
            val next = (scale.value * event.calculateZoom()).coerceIn(1f, 5f)
            scale.value = next
            // Returning to 1x discards the pan built up so far by resetting offset to zero.
            offset.value = if (next > 1f) offset.value + event.calculatePan() else Offset.Zero
            event.changes.forEach { c -> if (c.positionChanged()) c.consume() }
        }
    } while (event.changes.any { it.pressed })
}
