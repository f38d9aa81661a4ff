/*
 * Finds a title on the provider's search page, reads the page's data-id, then walks its ajax
 * endpoints down to per-server source links, sending each link found to the caller's channel.
 * Movies go through getLink and episodes through getSeasonEpisodeLink, and both first call
 * searchPageUrl. searchPageUrl also fills the shared headers map, which the later season and
 * movie-server requests reuse, so it must run before them. Each request rebuilds its URL from
 * getBaseUrl, which asks the native library for the host.
 */
package com.domain.usecases.stream.provider.free

import android.content.SharedPreferences
import maps.HeaderMapFactory
import com.domain.nativelib.NativeLib
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.Quality
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.stream.StreamFetchUseCase
import com.domain.usecases.stream.Utils
import com.domain.usecases.stream.provider.LinkResolver
import kotlinx.coroutines.channels.SendChannel
import okhttp3.OkHttpClient
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.util.Locale

class FlixtorStreamProvider (preferences : SharedPreferences, okHttpClient: OkHttpClient, val nativeLib : NativeLib) : StreamFetchUseCase(okHttpClient){

    override val providerName : String
        get() = "TV21"

    init {
        // The provider URL is looked up once on construction; every request asks for it again.
        getBaseUrl()
    }

    val quality : String = "HD"
    /**
     * Instance-level and mutable: searchPageUrl writes into it on every call, so calls running at
     * the same time on one provider share the same map.
     */
    val headers = hashMapOf<String,String>()

    fun getBaseUrl () : String{
        return nativeLib.getProviderUrl(providerName)
    }

    override suspend fun loadMovie(entity: MovieEntity?, channel: SendChannel<StreamEntity>) {
        // A null entity throws here, while loadEpisode simply does nothing on null; the -1 season
        // and episode make searchPageUrl take its movie branch.
        entity!!.general?.let {data->
            val title = data.title
            val year = data.year.toString()
            val url = searchPageUrl(-1,-1,title,year,channel)
            getLink(-1,-1,url,"",channel)
        }
    }

    override suspend fun loadEpisode(entity: EpisodeEntity?, channel: SendChannel<StreamEntity>) {
        entity?.let {data->
            val title = data.tvShowTitle
            val year = data.tvShowReleaseYear.toString()
            val season = data.season
            val episode = data.number
            val url = searchPageUrl(season,episode,title,year,channel)
            getSeasonEpisodeLink(season,episode,url,data.general.title,channel)
        }
    }

    suspend fun searchPageUrl(season : Int,episode : Int, title: String, year: String,channel: SendChannel<StreamEntity>) : String{
        var searchTitle = title
        // Either value being negative selects movie matching, so -1 from loadMovie is enough.
        val isMovie = season < 0 || episode < 0
        searchTitle = searchTitle.lowercase(Locale.getDefault())
        searchTitle = Utils.StringUtils.normalize(searchTitle, "-")
        val searchUrl = "${getBaseUrl()}/search/$searchTitle"
        headers["referer"] = "https://flixtor.gg/"
        headers["accept"] = "*/*"
        headers["upgrade-insecure-requests"] = "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3"
        // The return inside this inline forEach leaves searchPageUrl itself, so the first matching
        // item wins.
        Jsoup.parse(webClient.get( searchUrl,headers)).select("div.flw-item").forEach {item->
            val anchor = item.selectFirst("a")!!
            val url = anchor.attr("href")
            val itemTitle = anchor.attr("title")
            if (isMovie){
                // Takes the first standalone four-digit number between tags in the item's HTML as
                // its year.
                val itemYear = Utils.RegexUtils.extract(1,item.toString(),">\\s*(\\d{4})\\s*<")
                // Movies need an exact, case-sensitive title match plus an equal year string, with
                // no normalizing.
                if (itemTitle == title && (itemYear == year)){
                    return if (url.startsWith("/")) getBaseUrl() + url else url
                }
            }else{
                // Shows are matched on normalized lowercase titles only, with no year check. Any
                // item with non-empty season/episode text is accepted; the requested numbers are
                // not checked here.
                if (Utils.StringUtils.normalize(itemTitle.lowercase(Locale.ROOT),"") == Utils.StringUtils.normalize(title.lowercase(Locale.ROOT),"")){
                    val seasonEpisode = item.selectFirst("span.fdi-item")?.text()
                    if (!seasonEpisode.isNullOrEmpty()){
                        return if (url.startsWith("/")) getBaseUrl() + url else url
                    }
                }
            }
        }
        // An empty string means no search result matched.
        return ""
    }

    suspend fun getSeasonEpisodeLink(season: Int, episode: Int, url : String,fileName : String, channel: SendChannel<StreamEntity>){
        val response = webClient.get(url)
        // The pattern needs at least two characters inside the quotes, so a one-character id does
        // not match, and only the first data-id in the page is used.
        val dataId = Utils.RegexUtils.extract(1,response,"data-id\\s*=\\s*['\"]([^'\"]+[^'\"])['\"]")
        if (dataId.isNullOrEmpty()) return
        // The same iterator is replaced step by step: season links, then that season's episode
        // items, then the episode's server anchors. If a step finds no match, the iterator is left
        // exhausted and the later loops do nothing.
        var iterator : Iterator<Element> = Jsoup.parse(webClient.get("${getBaseUrl()}/ajax/v2/tv/seasons/$dataId",headers)).select("div.dropdown-menu").select("a[data-id]").iterator()
        // Switch to the episode list of the first matching season
        while (iterator.hasNext()) {
            try {
                val seasonItem = iterator.next()
                val seasonLabel = seasonItem.text().lowercase()
                if (Utils.StringUtils.normalize(seasonLabel,"") != Utils.StringUtils.normalize("season$season","")) continue
                val seasonId = seasonItem.attr("data-id")
                val episodesPage = webClient.get("${getBaseUrl()}/ajax/v2/season/episodes/$seasonId",url)
                iterator = Jsoup.parse(episodesPage).select("div.eps-item").iterator()
            } catch (e: Throwable) {
                continue
            }
            break
        }
        // Switch to the server list of the first matching episode
        while (iterator.hasNext()) {
            val episodeItem = iterator.next()
            val episodeAnchor = episodeItem.selectFirst("a") ?: continue
            val episodeTitle = episodeAnchor.attr("title")
            // The colon keeps episode 3 ("Eps 3:") from matching "Eps 13:".
            if (episodeTitle.startsWith("Eps $episode:")){
                val episodeId = episodeItem.attr("data-id")
                val serversPage = webClient.get("${getBaseUrl()}/ajax/v2/episode/servers/$episodeId",url)
                iterator = Jsoup.parse(serversPage).select("li").select("a").iterator()
                break
            }
        }
        while (iterator.hasNext()) {
            val id = iterator.next().attr("data-id")
            if (id.isNotEmpty()) {
                // This local map shadows the headers field, so server source requests do not use
                // the search headers.
                val headers = HeaderMapFactory.create("X-Requested-With", "XMLHttpRequest","referer","https://flixtor.gg/")
                val response = webClient.get("${getBaseUrl()}/ajax/sources/$id",headers)
                val link = Utils.RegexUtils.extract(1,response,"[\"']link[\"']\\s*:\\s*[\"']([^\"']+[^\"'])[\"']")
                if (link.isNotEmpty()){
                    // The raw link is sent as a stream too, after LinkResolver has been given it,
                    // with the fixed "HD" quality for every server.
                    LinkResolver.resolve(webClient,link,fileName,providerName,quality,channel)
                    channel.send(StreamEntity(link).also {
                        it.quality = Quality.convert(quality)
                        it.fileName = fileName
                        it.premiumType = 0
                        it.providerName = providerName
                    })
                }
            }
        }
    }


    suspend fun getLink(season : Int,episode : Int, url : String,fileName : String, channel: SendChannel<StreamEntity>){
        val response = webClient.get(url)
        val dataId = Utils.RegexUtils.extract(1,response,"data-id\\s*=\\s*['\"]([^'\"]+[^'\"])['\"]")
        if (dataId.isNullOrEmpty()) return
        // Movie servers carry their id in data-linkid instead of data-id; every server with one is
        // queried in page order. Errors from these requests are not caught here.
        Jsoup.parse(webClient.get("${getBaseUrl()}/ajax/movie/episodes/$dataId",headers)).select("div.detail_page-servers").select("li.nav-item").forEach { server ->
            val anchor = server.selectFirst("a") ?: return@forEach
            val linkId = anchor.attr("data-linkid")
            if(linkId.isNotEmpty()) {
                val sourceHeaders = HeaderMapFactory.create("X-Requested-With", "XMLHttpRequest","referer","https://flixtor.gg/")
                val sources = webClient.get("${getBaseUrl()}/ajax/sources/$linkId",sourceHeaders)
                val link = Utils.RegexUtils.extract(1,sources,"[\"']link[\"']\\s*:\\s*[\"']([^\"']+[^\"'])[\"']")
                if (link.isNotEmpty()) {
                    LinkResolver.resolve(webClient,link,fileName,providerName,quality,channel)
                    channel.send(StreamEntity(link).also {
                        it.quality = Quality.convert(quality)
                        it.fileName = fileName
                        it.premiumType = 0
                        it.providerName = providerName
                    })
                }
            }
        }
    }
}
