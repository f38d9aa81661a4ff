package events

import analytics.AnalyticsBridge

/** Shape of Crashlytics' CrashlyticsOriginAnalyticsEventLogger, a library internal that the merged callback (MultiCallback) makes; nothing in the app uses it. */
class ConnectorLogger(val connector: AnalyticsBridge)
