package com.dorroro.home.data

/**
 * The last card of a full panel: it opens the category's Browse screen.
 */
class LoadMoreItem
