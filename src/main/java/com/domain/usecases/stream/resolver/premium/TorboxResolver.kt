package com.domain.usecases.stream.resolver.premium

import javax.inject.Inject

/** The Torbox resolver that DownloadSubtitleAndResolveStream is handed; no stream type resolves through it. */
class TorboxResolver @Inject constructor()
