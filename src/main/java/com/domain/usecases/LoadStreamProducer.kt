/*
 * Starts all non-null stream scrapers at once for one entity, giving each the same producer scope
 * to load into. produce first prepares StreamLoading with the repository's ids and language. It
 * then gathers the provider's scrapers, adds a language-specific scraper when the user's profile
 * language calls for one, and launches each scraper in its own coroutine on Dispatchers.IO.
 * produce returns as soon as every scraper is launched, not when they finish, because the loads
 * run as children of the producer scope.
 */
package com.domain.usecases

import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.stream.StreamFetchUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import loading.StreamLoading
import logging.AppLogger
import com.domain.persistence.entities.EntityBase

class LoadStreamProducer(
    private val repository: LoadStream,
    private val entityBase: EntityBase,
) {
    suspend fun produce(producer: ProducerScope<StreamEntity?>) {
        StreamLoading.prepare(repository.ids, repository.language)
        val provider = repository.provider
        val scraperList: MutableList<StreamFetchUseCase> = mutableListOf()
        scraperList.addAll(
            listOfNotNull(
                provider.getScraperG(),
                provider.getScraperA(),
                provider.getScraperB(),
                provider.getScraperC(),
                provider.getScraperD(),
                provider.getScraperE(),
                provider.getScraperF(),
                provider.getScraperG2(),
                provider.getScraperH(),
                provider.getScraperM(),
                provider.getScraperN(),
                provider.getScraperK(),
                provider.getScraperI(),
                provider.getScraperJ(),
                provider.getScraperL(),
                provider.getScraperO(),
                provider.getScraperP(),
                provider.getScraperQ(),
                provider.getScraperR(),
                provider.getScraperS(),
                provider.getScraperV(),
                provider.getScraperW(),
                provider.getScraperX(),
                provider.getScraperY(),
                provider.getScraperZ(),
                provider.getScraperAa(),
                provider.getScraperAb(),
                provider.getScraperAc(),
                provider.getScraperAd(),
                provider.getScraperAe(),
                provider.getScraperAf(),
                provider.getScraperAh(),
                provider.getScraperAi(),
                provider.getScraperAj(),
                provider.getScraperAk(),
                provider.getScraperAl(),
                provider.getScraperAm(),
            )
        )
        // The language is lowercased before matching, so "ES" or "es" adds the Spanish scraper and
        // "RU" or "be" adds the Russian one. A null language or any other value adds nothing, and
        // listOfNotNull drops a scraper the provider leaves null.
        when (repository.userProfile.language?.lowercase()) {
            "sp", "es" -> {
                scraperList.addAll(listOfNotNull(provider.spanishScraper))
            }

            "ru", "be" -> {
                scraperList.addAll(listOfNotNull(provider.russianScraper))
            }
        }
        scraperList.forEach {
            producer.launch(Dispatchers.IO) {
                // load logs a failing site itself and returns, so the end line follows it too.
                AppLogger.logger("begin loading " + it.name())
                it.load(entityBase, producer)
                AppLogger.logger("end loading " + it.name())
            }
        }
    }
}
