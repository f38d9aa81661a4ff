package com.dorroro.ads

import com.domain.network.api.sstream.model.AdConfig
import id.a_2

/**
 * Concrete subclass that fixes the generic argument to List<AdConfig> in its supertype.
 */
class AdConfigListTypeToken : a_2<List<AdConfig>>()
