/*
 * Provides `readLaunchesData` to parse the bundled launches JSON resource. When Room first creates
 * the database, it runs a `LaunchesDataTask` on an IO coroutine inside one transaction.
 */
package com.domain.persistence

import android.content.Context
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dorroro.ads.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class LaunchesDataCallback(val context: Context) : RoomDatabase.Callback() {

    companion object {
        @JvmStatic
        fun readLaunchesData(context: Context): JSONObject {
            // Reads the whole resource as text and parses it as a single JSON object; `use` closes
            // the reader even if reading throws.
            return JSONObject(context.resources.openRawResource(R.raw.launches_data).bufferedReader().use { it.readText() })
        }
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
        // `onCreate` returns before this work finishes.
        CoroutineScope(Dispatchers.IO).launch {
            val launchDao = MVDatabase.getInstance(context).launchDao()
            val database = MVDatabase.getInstance(context)
            database.runInTransaction(LaunchesDataTask(this@LaunchesDataCallback, context, launchDao))
        }
    }

}
