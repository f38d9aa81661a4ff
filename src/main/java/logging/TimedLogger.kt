package logging

import events.ConnectorLogger
import java.util.concurrent.TimeUnit

/** Shape of Crashlytics' BlockingAnalyticsEventLogger, a library internal that the merged callback (MultiCallback) makes; nothing in the app uses it. */
class TimedLogger(val logger: ConnectorLogger, val unit: TimeUnit)
