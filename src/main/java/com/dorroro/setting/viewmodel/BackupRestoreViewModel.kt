/*
 * Supplies the session store's authorization URL, built with a fresh uuid() as its state; the
 * preferences are not kept.
 */
package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import login.ContextViewModel
import session.SessionStore

class BackupRestoreViewModel(
        val traktUseCase: SessionStore,
        sharedPreferences: SharedPreferences, context: Context,
) : ContextViewModel(context) {
    override fun buildAuthUrl(): String = traktUseCase.buildAuthorizationUrl(uuid())
}
