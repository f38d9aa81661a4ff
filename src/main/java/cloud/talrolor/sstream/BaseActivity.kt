package cloud.talrolor.sstream

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's activities: AppCompat with the app's theme and action bar.
 */
abstract class BaseActivity : AppCompatActivity()
