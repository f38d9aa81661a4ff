package com.dorroro.home.ui.browse.paging

/**
 * A page of a Browse list, from 1.
 */
data class PageKey(val page: Int)
