package com.domain.usecases

/**
 * Only stores fileId and entity. Subclasses supply any behaviour.
 */
abstract class HomeData(val fileId: Int, val entity: BasePreferenceFragment2)
