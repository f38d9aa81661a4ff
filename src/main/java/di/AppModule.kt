/*
 * Declares the Hilt bindings for the whole app: shared preferences, one Gson and one OkHttpClient,
 * the database, the TMDB and app-server clients, the session store and the startup hooks.
 * Providers marked @Singleton run once per app component; the others run again on every injection.
 * Several providers build on others here: the TMDB client and the session store both read the
 * default preferences, and the app-server client reuses the shared OkHttpClient and Gson.
 */
package di

import android.content.Context
import android.content.SharedPreferences
import androidx.paging.PagingConfig
import api.SStreamApi
import androidx.preference.PreferenceManager
import appinit.AppInitializer
import com.domain.nativelib.NativeLib
import com.domain.persistence.MVDatabase
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.Multibinds
import javax.inject.Singleton
import network.TmdbClient
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import session.SessionStore
import support.SharedHolder

/**
 * What the app's classes are given and cannot build themselves.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    /**
     * Declares the initializer set so it can be injected even when no module contributes to it.
     */
    @Multibinds
    abstract fun appInitializers(): Set<AppInitializer>

    companion object {
        @Provides
        fun preferences(@ApplicationContext context: Context): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        @Provides
        @Singleton
        fun gson(): Gson = Gson()

        @Provides
        @Singleton
        fun okHttpClient(): OkHttpClient = OkHttpClient()

        @Provides
        fun database(@ApplicationContext context: Context): MVDatabase = MVDatabase.getInstance(context)

        @Provides
        fun databaseHolder(database: MVDatabase): InstanceHolder<MVDatabase> = InstanceHolder(database)

        // A key stored in the preferences wins, and the system property applies only when none is
        // stored; the key is read just once, because the client is a singleton.
        @Provides
        @Singleton
        fun tmdbClient(preferences: SharedPreferences): TmdbClient =
            TmdbClient(preferences.getString("pref_tmdb_api_key", null) ?: System.getProperty("tmdb.api.key", ""))

        @Provides
        fun tmdbHolder(client: TmdbClient): InstanceHolder<TmdbClient> = InstanceHolder(client)

        @Provides
        @Singleton
        fun sessionStore(preferences: SharedPreferences): SessionStore = SessionStore(preferences)

        @Provides
        @Singleton
        fun nativeLib(): NativeLib = NativeLib()

        /** The app's own server, at the address the native library holds for it. */
        @Provides
        @Singleton
        fun sStreamApi(nativeLib: NativeLib, okHttpClient: OkHttpClient, gson: Gson): SStreamApi = Retrofit.Builder()
            .baseUrl(nativeLib.getProviderUrl("SStreamApi"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(SStreamApi::class.java)

        // With Paging's defaults, a pageSize of 20 also makes the first load 60 items and the
        // prefetch distance 20.
        @Provides
        fun pagingConfig(): PagingConfig = PagingConfig(pageSize = 20)

        @Provides
        fun startupHooks(initializers: Set<@JvmSuppressWildcards AppInitializer>): SharedHolder =
            SharedHolder(LazyValue { initializers })
    }
}
