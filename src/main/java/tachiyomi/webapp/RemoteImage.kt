package tachiyomi.webapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.http.isSuccess
import org.jetbrains.skia.Image as SkiaImage

private val imageHttp by lazy { platformHttpClient {} }

/** Downloads an image and decodes it with skia; a failed request or undecodable bytes throw. */
internal suspend fun loadImage(url: String): ImageBitmap {
    val resp = imageHttp.get(url)
    check(resp.status.isSuccess()) { "Image ${resp.status.value}: $url" }
    return SkiaImage.makeFromEncoded(resp.readRawBytes()).toComposeImageBitmap()
}

/** An image from [url]; the space stays empty while it loads, or when it cannot be loaded. */
@Composable
internal fun RemoteImage(url: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = url?.let { runCatching { loadImage(it) }.getOrNull() }
    }
    bitmap?.let { Image(it, contentDescription, modifier, contentScale = ContentScale.Fit) } ?: Box(modifier)
}
