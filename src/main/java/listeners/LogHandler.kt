package listeners

/** Shape of Crashlytics' BreadcrumbHandler, a library internal that the merged callback (MultiCallback) reaches; nothing in the app builds it. */
interface LogHandler
