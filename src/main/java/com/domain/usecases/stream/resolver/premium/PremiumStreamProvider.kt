package com.domain.usecases.stream.resolver.premium

import javax.inject.Inject

/** The premium stream provider that the stream screen's view model is given; nothing calls it. */
class PremiumStreamProvider @Inject constructor()
