/*
 * Holds one shared Gateway and builds repositories, source managers and manga interactors from it
 * on first access. init must run before any service property is read, or resolving one throws
 * IllegalStateException.
 */
package tachiyomi.webapp.di

import tachiyomi.domain.entries.manga.interactor.GetLibraryManga
import tachiyomi.domain.entries.manga.interactor.GetManga
import tachiyomi.domain.entries.manga.repository.MangaRepository
import tachiyomi.domain.history.manga.interactor.GetMangaHistory
import tachiyomi.domain.history.manga.repository.MangaHistoryRepository
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.data.GatewayAnimeSourceManager
import tachiyomi.webapp.data.GatewayMangaHistoryRepository
import tachiyomi.webapp.data.GatewayMangaRepository
import tachiyomi.webapp.data.GatewaySourceManager

/**
 * Active [Gateway] used by all services.
 * Must be initialized via init before any service property is resolved.
 *
 * Each service is created lazily on first access.
 */
object WebServices {

    private var gatewayRef: Gateway? = null

    /**
     * Replaces the stored gateway, but services already resolved keep the gateway they were built
     * with, because lazy values are cached.
     */
    fun init(gateway: Gateway) {
        gatewayRef = gateway
    }

    /**
     * Read only inside the lazy initializers, so a missing init fails at the first service access
     * rather than at startup.
     */
    private val gateway: Gateway
        get() = gatewayRef ?: error("WebServices.init(gateway) must be called before use")

    val mangaRepository: MangaRepository by lazy { GatewayMangaRepository(gateway) }
    val mangaHistoryRepository: MangaHistoryRepository by lazy { GatewayMangaHistoryRepository(gateway) }
    val sourceManager: GatewaySourceManager by lazy { GatewaySourceManager(gateway) }
    val animeSourceManager: GatewayAnimeSourceManager by lazy { GatewayAnimeSourceManager(gateway) }

    /**
     * Resolving an interactor also resolves its repository, so GetLibraryManga and GetManga share
     * one GatewayMangaRepository.
     */
    val getLibraryManga: GetLibraryManga by lazy { GetLibraryManga(mangaRepository) }
    val getManga: GetManga by lazy { GetManga(mangaRepository) }
    val getMangaHistory: GetMangaHistory by lazy { GetMangaHistory(mangaHistoryRepository) }
}
