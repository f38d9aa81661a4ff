/*
 * Builds the two scrapers once per instance from the shared preferences, HTTP client and
 * NativeLib, and hands them out through getters named after slots. Only two slots hold a scraper,
 * so a caller that goes through every slot has to skip nulls.
 */
package com.domain.usecases.stream.provider.universal

import android.content.SharedPreferences
import com.domain.nativelib.NativeLib
import com.domain.usecases.stream.StreamFetchUseCase
import com.domain.usecases.stream.provider.free.FlixtorStreamProvider
import com.domain.usecases.stream.provider.free.SolarMoviez
import javax.inject.Inject
import okhttp3.OkHttpClient

/**
 * The scrapers a stream search runs. The app has two sites (Flixtor "TV21" and SolarMoviez); the
 * other slots of the search have no scraper and give null.
 */
class UniversalProvider @Inject constructor(
    preferences: SharedPreferences,
    okHttpClient: OkHttpClient,
    nativeLib: NativeLib,
) {
    /**
     * Created in the constructor, so each UniversalProvider holds its own scraper objects, and
     * each of those has its own WebClient.
     */
    private val flixtor = FlixtorStreamProvider(preferences, okHttpClient, nativeLib)
    private val solarMoviez = SolarMoviez(preferences, okHttpClient, nativeLib)

    /**
     * Slot letters do not follow the sites: slot G holds Flixtor and slot A holds SolarMoviez.
     */
    fun getScraperG(): StreamFetchUseCase? = flixtor
    fun getScraperA(): StreamFetchUseCase? = solarMoviez
    /**
     * This and every slot below return null on every call; nothing here fills them later.
     */
    fun getScraperB(): StreamFetchUseCase? = null
    fun getScraperC(): StreamFetchUseCase? = null
    fun getScraperD(): StreamFetchUseCase? = null
    fun getScraperE(): StreamFetchUseCase? = null
    fun getScraperF(): StreamFetchUseCase? = null
    fun getScraperG2(): StreamFetchUseCase? = null
    fun getScraperH(): StreamFetchUseCase? = null
    fun getScraperM(): StreamFetchUseCase? = null
    fun getScraperN(): StreamFetchUseCase? = null
    fun getScraperK(): StreamFetchUseCase? = null
    fun getScraperI(): StreamFetchUseCase? = null
    fun getScraperJ(): StreamFetchUseCase? = null
    fun getScraperL(): StreamFetchUseCase? = null
    fun getScraperO(): StreamFetchUseCase? = null
    fun getScraperP(): StreamFetchUseCase? = null
    fun getScraperQ(): StreamFetchUseCase? = null
    fun getScraperR(): StreamFetchUseCase? = null
    fun getScraperS(): StreamFetchUseCase? = null
    fun getScraperV(): StreamFetchUseCase? = null
    fun getScraperW(): StreamFetchUseCase? = null
    fun getScraperX(): StreamFetchUseCase? = null
    fun getScraperY(): StreamFetchUseCase? = null
    fun getScraperZ(): StreamFetchUseCase? = null
    fun getScraperAa(): StreamFetchUseCase? = null
    fun getScraperAb(): StreamFetchUseCase? = null
    fun getScraperAc(): StreamFetchUseCase? = null
    fun getScraperAd(): StreamFetchUseCase? = null
    fun getScraperAe(): StreamFetchUseCase? = null
    fun getScraperAf(): StreamFetchUseCase? = null
    fun getScraperAh(): StreamFetchUseCase? = null
    fun getScraperAi(): StreamFetchUseCase? = null
    fun getScraperAj(): StreamFetchUseCase? = null
    fun getScraperAk(): StreamFetchUseCase? = null
    fun getScraperAl(): StreamFetchUseCase? = null
    fun getScraperAm(): StreamFetchUseCase? = null

    /**
     * Both language fields are vals set to null, so they stay null for the life of the instance.
     */
    val spanishScraper: StreamFetchUseCase? = null
    val russianScraper: StreamFetchUseCase? = null
}
