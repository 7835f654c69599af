/*
 * Sets up an in-memory SQLite replica on the JVM and fills it from the gateway. The first call
 * creates separate manga and anime databases with their column adapters, wraps them in database
 * handlers and registers those. The module-level flag stops later calls from rebuilding them.
 * Every call then registers the gateway in Injekt and runs the restore, returning its summary or
 * null.
 */
package tachiyomi.webapp.sync

import app.cash.sqldelight.async.coroutines.synchronous
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import data.History
import data.Mangas
import dalsatra.Animehistory
import dalsatra.Animes
import tachiyomi.data.AnimeUpdateStrategyColumnAdapter
import tachiyomi.data.Database
import tachiyomi.data.FetchTypeColumnAdapter
import tachiyomi.data.InstantColumnAdapter
import tachiyomi.data.MangaUpdateStrategyColumnAdapter
import tachiyomi.data.StringListColumnAdapter
import tachiyomi.data.handlers.anime.AndroidAnimeDatabaseHandler
import tachiyomi.data.handlers.manga.AndroidMangaDatabaseHandler
import tachiyomi.mi.data.AnimeDatabase
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.di.registerLocalReplica
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.addSingleton

/**
 * The flag is set only after registration finishes, so a call that throws partway leaves it false
 * and the next call builds everything again.
 */
private var booted = false

/**
 * Desktop/JVM entry for the local replica: build the sqlite-jdbc in-memory replica
 * once, register its handlers, then pull and restore from the gateway.
 */
suspend fun initLocalReplica(gateway: Gateway): String? {
    if (!booted) {
        // The bare jdbc:sqlite: URL opens an in-memory database held by this driver, so its
        // contents are lost when the process ends.
        val mangaDriver = JdbcSqliteDriver("jdbc:sqlite:")
        Database.Schema.synchronous().create(mangaDriver)
        val mangaDb = Database(
            driver = mangaDriver,
            historyAdapter = History.Adapter(InstantColumnAdapter),
            mangasAdapter = Mangas.Adapter(StringListColumnAdapter, MangaUpdateStrategyColumnAdapter),
        )

        val animeDriver = JdbcSqliteDriver("jdbc:sqlite:")
        AnimeDatabase.Schema.synchronous().create(animeDriver)
        val animeDb = AnimeDatabase(
            driver = animeDriver,
            animehistoryAdapter = Animehistory.Adapter(InstantColumnAdapter),
            animesAdapter = Animes.Adapter(
                genreAdapter = StringListColumnAdapter,
                update_strategyAdapter = AnimeUpdateStrategyColumnAdapter,
                fetch_typeAdapter = FetchTypeColumnAdapter,
            ),
        )

        registerLocalReplica(
            mangaHandler = AndroidMangaDatabaseHandler(mangaDb, mangaDriver),
            animeHandler = AndroidAnimeDatabaseHandler(animeDb, animeDriver),
        )
        booted = true
    }
    // The History screen models add favorites to the gateway's library through this one.
    Injekt.addSingleton(gateway)
    return bootRestore(gateway)
}
