package cloud.talrolor.sstream

import android.app.Application

/**
 * The application class that App's start-up builds on.
 */
open class BaseApplication : Application()
