/*
 * Gives Gson a type token so a JSON array deserializes as List<AdConfig>.
 */
package com.dorroro.ads

import com.domain.network.api.sstream.model.AdConfig
import com.google.gson.reflect.TypeToken

class AdConfigListTypeToken : TypeToken<List<AdConfig>>()
