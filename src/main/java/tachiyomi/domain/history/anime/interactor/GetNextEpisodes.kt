package tachiyomi.domain.history.anime.interactor

import tachiyomi.domain.entries.anime.interactor.GetAnime
import tachiyomi.domain.history.anime.repository.AnimeHistoryRepository
import tachiyomi.domain.items.episode.interactor.GetEpisodesByAnimeId
import tachiyomi.domain.items.episode.model.Episode

class GetNextEpisodes(
    private val getEpisodesByAnimeId: GetEpisodesByAnimeId,
    private val getAnime: GetAnime,
    private val historyRepository: AnimeHistoryRepository,
) {

    /**
     * The episodes to go on with from [fromEpisodeId], in viewing order: that episode itself while
     * it is unseen, else the ones after it. Empty when the anime is not in the replica.
     */
    suspend fun await(animeId: Long, fromEpisodeId: Long): List<Episode> {
        getAnime.await(animeId) ?: return emptyList()
        val episodes = getEpisodesByAnimeId.await(animeId).sortedWith(compareBy({ it.episodeNumber }, { -it.sourceOrder }))
        val index = episodes.indexOfFirst { it.id == fromEpisodeId }
        if (index < 0) return episodes
        return episodes.drop(if (episodes[index].seen) index + 1 else index)
    }
}
