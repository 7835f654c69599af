/*
 * Shows a chapter as a vertical list of page images. The page list is loaded from the gateway and
 * each image is loaded separately. The list is held in state keyed on the chapter; a progress bar
 * shows while it is empty, and once loading has finished the reader closes if the list is still
 * empty. Each page keeps its own scale and offset, which zoomGestures updates and a graphics layer
 * applies. Its image result selects a loading text, an error text or the image.
 */
package tachiyomi.webapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WChapter
import tachiyomi.webapp.api.WPage
import tachiyomi.webapp.api.WSource

/**
 * The chapter reader: the chapter's pages one after another, each with its own pinch zoom and pan.
 * A chapter with no pages, or whose pages cannot be listed, reports the error and closes.
 */
@Composable
fun ChapterReaderView(
    gateway: Gateway,
    source: WSource,
    chapter: WChapter,
    onClose: () -> Unit,
    onError: (String) -> Unit,
) {
    // Keyed on chapter, so opening a different chapter starts again from an empty list.
    var pages by remember(chapter) { mutableStateOf<List<WPage>>(emptyList()) }
    // The reader takes the whole screen where the platform has one (a no-op on desktop).
    DisposableEffect(Unit) {
        setFullscreen(true)
        onDispose { setFullscreen(false) }
    }
    // Runs again when the chapter changes. Cancellation is rethrown so that the coroutine can
    // stop.
    LaunchedEffect(chapter) {
        runCatching { gateway.pages(source.id, chapter) }.fold(
            onSuccess = { if (it.isEmpty()) onError("${chapter.name} has no pages") else pages = it },
            // Closing the reader while the pages load is no failure.
            onFailure = { if (it is CancellationException) throw it else onError(it.message ?: "Cannot load ${chapter.name}") },
        )
        // pages is set only when loading succeeds with a non-empty list. This check therefore
        // closes the reader both for an empty chapter and for a failed load.
        if (pages.isEmpty()) onClose()
    }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClose) { Text("Close") }
            Text(chapter.name, style = MaterialTheme.typography.titleMedium)
        }
        if (pages.isEmpty()) LinearProgressIndicator(Modifier.fillMaxWidth())
        LazyColumn(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            items(pages) { page -> ReaderPage(page) }
        }
    }
}

@Composable
private fun ReaderPage(page: WPage) {
    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // The value is null while loading and becomes a Result once loading finishes. Keyed on page,
    // so a new page starts loading from null again. imageUrl is used first, with the page url as
    // the fallback.
    val image by produceState<Result<ImageBitmap>?>(null, page) {
        value = runCatching { loadImage(page.imageUrl ?: page.url) }
    }
    // index counts from zero, so page index 0 is labelled "Page 1".
    val label = "Page ${page.index + 1}"
    val result = image
    when {
        result == null -> Text("$label…", Modifier.padding(32.dp))
        result.isFailure -> Text("$label: ${result.exceptionOrNull()?.message}", Modifier.padding(32.dp))
        else -> Image(
            result.getOrThrow(),
            label,
            Modifier.fillMaxWidth()
                .clipToBounds()
                .pointerInput(Unit) { awaitEachGesture { zoomGestures(scale, offset) } }
                .graphicsLayer {
                    // Scaling and translation change only how the image is drawn. clipToBounds
                    // above keeps a zoomed image inside its own row. The gesture handler is handed
                    // the state holders themselves, so it reads and writes the current values even
                    // though pointerInput is keyed on Unit.
                    scaleX = scale.value
                    scaleY = scale.value
                    translationX = offset.value.x
                    translationY = offset.value.y
                },
            contentScale = ContentScale.FillWidth,
        )
    }
}
