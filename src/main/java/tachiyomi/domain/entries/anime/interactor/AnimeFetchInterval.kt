package tachiyomi.domain.entries.anime.interactor

import tachiyomi.domain.items.episode.interactor.GetEpisodesByAnimeId

/** Works out how often an entry gets new episodes; the desktop app schedules no updates yet. */
class AnimeFetchInterval(private val getEpisodesByAnimeId: GetEpisodesByAnimeId)
