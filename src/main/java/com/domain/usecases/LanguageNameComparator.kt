/*
 * Orders languages by language_name via compareValues, which places null names first.
 */
package com.domain.usecases

import com.domain.network.api.openSubtitle.models.Language

class LanguageNameComparator : java.util.Comparator<Language> {
    override fun compare(o1: Language, o2: Language): Int {
        return compareValues(o1.language_name, o2.language_name)
    }

}
