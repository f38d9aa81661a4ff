package startup

import android.content.Context
import initializer.Initializer

/**
 * The application's time-zone rules initializer; the rules themselves are the ones threetenbp
 * bundles.
 */
class ContextInitializer(val context: Context) : Initializer()
