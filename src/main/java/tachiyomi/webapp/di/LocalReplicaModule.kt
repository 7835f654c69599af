/*
 * Wires the manga and anime halves of the local replica into Injekt, so that later Injekt.get
 * calls resolve repositories, interactors, source managers, the tracker manager and preferences.
 * The two caller-supplied database handlers sit at the root: every repository is built on one of
 * them, and every interactor is built on repositories or other interactors. Singleton factories
 * run their lambda once, on the first lookup, and then hand out that one instance. Plain factories
 * build a new object on every lookup. No lambda runs here, so every binding must be registered
 * before the first lookup that needs it, but the order of registration within this function does
 * not matter.
 */
package tachiyomi.webapp.di

import eu.kanade.domain.entries.anime.interactor.UpdateAnime
import eu.kanade.domain.entries.manga.interactor.UpdateManga
import eu.kanade.domain.track.anime.interactor.AddAnimeTracks
import eu.kanade.domain.track.anime.interactor.SyncEpisodeProgressWithTrack
import eu.kanade.domain.track.manga.interactor.AddMangaTracks
import eu.kanade.domain.track.manga.interactor.SyncChapterProgressWithTrack
import eu.kanade.domain.ui.UiPreferences
import eu.kanade.tachiyomi.data.track.TrackerManager
import tachiyomi.core.common.preference.InMemoryPreferenceStore
import tachiyomi.core.common.preference.PreferenceStore
import tachiyomi.data.category.anime.AnimeCategoryRepositoryImpl
import tachiyomi.data.category.manga.MangaCategoryRepositoryImpl
import tachiyomi.data.entries.anime.AnimeRepositoryImpl
import tachiyomi.data.entries.manga.MangaRepositoryImpl
import tachiyomi.data.handlers.anime.AnimeDatabaseHandler
import tachiyomi.data.handlers.manga.MangaDatabaseHandler
import tachiyomi.data.history.anime.AnimeHistoryRepositoryImpl
import tachiyomi.data.history.manga.MangaHistoryRepositoryImpl
import tachiyomi.data.items.chapter.ChapterRepositoryImpl
import tachiyomi.data.items.episode.EpisodeRepositoryImpl
import tachiyomi.data.track.anime.AnimeTrackRepositoryImpl
import tachiyomi.data.track.manga.MangaTrackRepositoryImpl
import tachiyomi.domain.category.anime.interactor.GetAnimeCategories
import tachiyomi.domain.category.anime.interactor.SetAnimeCategories
import tachiyomi.domain.category.anime.repository.AnimeCategoryRepository
import tachiyomi.domain.category.manga.interactor.GetMangaCategories
import tachiyomi.domain.category.manga.interactor.SetMangaCategories
import tachiyomi.domain.category.manga.repository.MangaCategoryRepository
import tachiyomi.domain.entries.anime.interactor.AnimeFetchInterval
import tachiyomi.domain.entries.anime.interactor.GetAnime
import tachiyomi.domain.entries.anime.interactor.GetAnimeByUrlAndSourceId
import tachiyomi.domain.entries.anime.interactor.GetDuplicateLibraryAnime
import tachiyomi.domain.entries.anime.repository.AnimeRepository
import tachiyomi.domain.entries.manga.interactor.GetDuplicateLibraryManga
import tachiyomi.domain.entries.manga.interactor.GetManga
import tachiyomi.domain.entries.manga.interactor.GetMangaByUrlAndSourceId
import tachiyomi.domain.entries.manga.interactor.MangaFetchInterval
import tachiyomi.domain.entries.manga.repository.MangaRepository
import tachiyomi.domain.history.anime.interactor.GetAnimeHistory
import tachiyomi.domain.history.anime.interactor.GetNextEpisodes
import tachiyomi.domain.history.anime.interactor.RemoveAnimeHistory
import tachiyomi.domain.history.anime.repository.AnimeHistoryRepository
import tachiyomi.domain.history.manga.interactor.GetMangaHistory
import tachiyomi.domain.history.manga.interactor.GetNextChapters
import tachiyomi.domain.history.manga.interactor.RemoveMangaHistory
import tachiyomi.domain.history.manga.repository.MangaHistoryRepository
import tachiyomi.domain.items.chapter.interactor.GetChaptersByMangaId
import tachiyomi.domain.items.chapter.interactor.UpdateChapter
import tachiyomi.domain.items.chapter.repository.ChapterRepository
import tachiyomi.domain.items.episode.interactor.GetEpisodesByAnimeId
import tachiyomi.domain.items.episode.interactor.UpdateEpisode
import tachiyomi.domain.items.episode.repository.EpisodeRepository
import tachiyomi.domain.library.service.LibraryPreferences
import tachiyomi.domain.source.anime.service.AnimeSourceManager
import tachiyomi.domain.source.manga.service.MangaSourceManager
import tachiyomi.domain.track.anime.interactor.GetAnimeTracks
import tachiyomi.domain.track.anime.interactor.InsertAnimeTrack
import tachiyomi.domain.track.anime.repository.AnimeTrackRepository
import tachiyomi.domain.track.manga.interactor.GetMangaTracks
import tachiyomi.domain.track.manga.interactor.InsertMangaTrack
import tachiyomi.domain.track.manga.repository.MangaTrackRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.addFactory
import uy.kohesive.injekt.api.addSingletonFactory
import uy.kohesive.injekt.api.get

/**
 * Registers the local-replica repositories and interactors against Injekt, backed by
 * [mangaHandler] and [animeHandler].
 */
fun registerLocalReplica(mangaHandler: MangaDatabaseHandler, animeHandler: AnimeDatabaseHandler) {
    // These singletons return the exact handler objects passed in, so every repository below
    // shares the caller's two handlers rather than opening its own.
    Injekt.addSingletonFactory<MangaDatabaseHandler> { mangaHandler }
    Injekt.addSingletonFactory<AnimeDatabaseHandler> { animeHandler }
    // Each repository is a singleton, so all interactors share one instance per repository type.
    // Manga repositories look up MangaDatabaseHandler and anime repositories look up
    // AnimeDatabaseHandler, which keeps the two halves on separate handlers.
    Injekt.addSingletonFactory<MangaRepository> {
        MangaRepositoryImpl(Injekt.get<MangaDatabaseHandler>())
    }
    Injekt.addSingletonFactory<ChapterRepository> {
        ChapterRepositoryImpl(Injekt.get<MangaDatabaseHandler>())
    }
    Injekt.addSingletonFactory<MangaCategoryRepository> {
        MangaCategoryRepositoryImpl(Injekt.get<MangaDatabaseHandler>())
    }
    Injekt.addSingletonFactory<MangaTrackRepository> {
        MangaTrackRepositoryImpl(Injekt.get<MangaDatabaseHandler>())
    }
    Injekt.addSingletonFactory<MangaHistoryRepository> {
        MangaHistoryRepositoryImpl(Injekt.get<MangaDatabaseHandler>())
    }
    Injekt.addSingletonFactory<AnimeRepository> {
        AnimeRepositoryImpl(Injekt.get<AnimeDatabaseHandler>())
    }
    Injekt.addSingletonFactory<EpisodeRepository> {
        EpisodeRepositoryImpl(Injekt.get<AnimeDatabaseHandler>())
    }
    Injekt.addSingletonFactory<AnimeCategoryRepository> {
        AnimeCategoryRepositoryImpl(Injekt.get<AnimeDatabaseHandler>())
    }
    Injekt.addSingletonFactory<AnimeTrackRepository> {
        AnimeTrackRepositoryImpl(Injekt.get<AnimeDatabaseHandler>())
    }
    Injekt.addSingletonFactory<AnimeHistoryRepository> {
        AnimeHistoryRepositoryImpl(Injekt.get<AnimeDatabaseHandler>())
    }

    // Manga category interactors
    Injekt.addFactory { GetMangaCategories(Injekt.get<MangaCategoryRepository>()) }

    // Manga interactors
    Injekt.addFactory { GetMangaByUrlAndSourceId(Injekt.get<MangaRepository>()) }
    // Interactors use addFactory, so each lookup gives a new object. The repository inside it is
    // still the shared singleton, which makes these wrappers cheap to recreate.
    Injekt.addFactory { GetChaptersByMangaId(Injekt.get<ChapterRepository>()) }
    Injekt.addFactory { GetMangaTracks(Injekt.get<MangaTrackRepository>()) }
    Injekt.addFactory { InsertMangaTrack(Injekt.get<MangaTrackRepository>()) }
    // The GetChaptersByMangaId passed in is resolved through its own factory, so
    // MangaFetchInterval receives a fresh instance, not one shared with other interactors.
    Injekt.addFactory { MangaFetchInterval(Injekt.get<GetChaptersByMangaId>()) }
    Injekt.addFactory { GetManga(Injekt.get<MangaRepository>()) }
    Injekt.addFactory { GetMangaHistory(Injekt.get<MangaHistoryRepository>()) }
    Injekt.addFactory { RemoveMangaHistory(Injekt.get<MangaHistoryRepository>()) }
    Injekt.addFactory {
        // Mixes two interactors with the raw history repository. All three are looked up only when
        // GetNextChapters itself is requested.
        GetNextChapters(
            Injekt.get<GetChaptersByMangaId>(),
            Injekt.get<GetManga>(),
            Injekt.get<MangaHistoryRepository>(),
        )
    }
    Injekt.addFactory { GetDuplicateLibraryManga(Injekt.get<MangaRepository>()) }
    Injekt.addFactory { SetMangaCategories(Injekt.get<MangaRepository>()) }
    // The untyped Injekt.get() takes its type from the second constructor parameter of
    // UpdateManga, so a binding for that type must exist before the first lookup of UpdateManga.
    Injekt.addFactory { UpdateManga(Injekt.get<MangaRepository>(), Injekt.get()) }
    Injekt.addFactory { UpdateChapter(Injekt.get<ChapterRepository>()) }
    // Depends on UpdateChapter and InsertMangaTrack, which are both registered above as factories,
    // so every SyncChapterProgressWithTrack gets its own copies of them.
    Injekt.addFactory {
        SyncChapterProgressWithTrack(
            Injekt.get<UpdateChapter>(),
            Injekt.get<InsertMangaTrack>(),
            Injekt.get<GetChaptersByMangaId>(),
        )
    }
    // TrackerManager is registered further down. This still resolves because the lookup happens
    // only when AddMangaTracks is requested, after this whole function has run.
    Injekt.addFactory {
        AddMangaTracks(
            Injekt.get<InsertMangaTrack>(),
            Injekt.get<SyncChapterProgressWithTrack>(),
            Injekt.get<GetChaptersByMangaId>(),
            Injekt.get<TrackerManager>(),
        )
    }

    // Anime category interactors
    Injekt.addFactory { GetAnimeCategories(Injekt.get<AnimeCategoryRepository>()) }

    // Anime interactors
    Injekt.addFactory { GetAnimeByUrlAndSourceId(Injekt.get<AnimeRepository>()) }
    // The anime bindings follow the manga block one for one. EpisodeRepository and the anime
    // repositories take the place of the chapter and manga ones, and so do the interactors built
    // on them.
    Injekt.addFactory { GetEpisodesByAnimeId(Injekt.get<EpisodeRepository>()) }
    Injekt.addFactory { GetAnimeTracks(Injekt.get<AnimeTrackRepository>()) }
    Injekt.addFactory { InsertAnimeTrack(Injekt.get<AnimeTrackRepository>()) }
    Injekt.addFactory { AnimeFetchInterval(Injekt.get<GetEpisodesByAnimeId>()) }
    Injekt.addFactory { GetAnime(Injekt.get<AnimeRepository>()) }
    Injekt.addFactory { GetAnimeHistory(Injekt.get<AnimeHistoryRepository>()) }
    Injekt.addFactory { RemoveAnimeHistory(Injekt.get<AnimeHistoryRepository>()) }
    Injekt.addFactory {
        // As with GetNextChapters, the two interactors and the anime history repository are
        // resolved only when this factory runs.
        GetNextEpisodes(
            Injekt.get<GetEpisodesByAnimeId>(),
            Injekt.get<GetAnime>(),
            Injekt.get<AnimeHistoryRepository>(),
        )
    }
    Injekt.addFactory { GetDuplicateLibraryAnime(Injekt.get<AnimeRepository>()) }
    Injekt.addFactory { SetAnimeCategories(Injekt.get<AnimeRepository>()) }
    // As with UpdateManga, the second argument is inferred from the constructor of UpdateAnime and
    // must be bound before UpdateAnime is first requested.
    Injekt.addFactory { UpdateAnime(Injekt.get<AnimeRepository>(), Injekt.get()) }
    Injekt.addFactory { UpdateEpisode(Injekt.get<EpisodeRepository>()) }
    Injekt.addFactory {
        SyncEpisodeProgressWithTrack(
            Injekt.get<UpdateEpisode>(),
            Injekt.get<InsertAnimeTrack>(),
            Injekt.get<GetEpisodesByAnimeId>(),
        )
    }
    Injekt.addFactory {
        AddAnimeTracks(
            Injekt.get<InsertAnimeTrack>(),
            Injekt.get<SyncEpisodeProgressWithTrack>(),
            Injekt.get<GetEpisodesByAnimeId>(),
            Injekt.get<TrackerManager>(),
        )
    }

    // Source managers + tracker manager
    Injekt.addSingletonFactory<MangaSourceManager> {
        // WebServices.sourceManager is read on the first lookup, not at registration. WebServices
        // must therefore be ready by the time a MangaSourceManager is first requested.
        WebServices.sourceManager
    }
    Injekt.addSingletonFactory<AnimeSourceManager> {
        // Read lazily in the same way as the manga source manager. The first value read is then
        // kept for every later lookup.
        WebServices.animeSourceManager
    }
    // WebTrackerManager is bound as the TrackerManager that AddMangaTracks and AddAnimeTracks
    // request.
    Injekt.addSingletonFactory<TrackerManager> { WebTrackerManager }

    // Preferences
    Injekt.addSingletonFactory<PreferenceStore> {
        // A single InMemoryPreferenceStore is created on the first lookup. It is then shared by
        // every consumer that resolves the PreferenceStore type.
        InMemoryPreferenceStore()
    }
    // LibraryPreferences and UiPreferences are singletons as well. Their untyped Injekt.get()
    // resolves whatever type their constructors expect, which is looked up when each of them is
    // first requested.
    Injekt.addSingletonFactory { LibraryPreferences(Injekt.get()) }
    Injekt.addSingletonFactory { UiPreferences(Injekt.get()) }
}
