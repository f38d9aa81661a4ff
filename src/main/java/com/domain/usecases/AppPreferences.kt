package com.domain.usecases

import android.content.SharedPreferences
import javax.inject.Inject

/**
 * The app's settings as the use cases read them.
 */
class AppPreferences @Inject constructor(val preferences: SharedPreferences)
