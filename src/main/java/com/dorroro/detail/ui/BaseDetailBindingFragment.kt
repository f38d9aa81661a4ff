/*
 * Exposes the fragment's binding again as detailBinding; it is the same object under another name.
 */
package com.dorroro.detail.ui

import androidx.viewbinding.ViewBinding
import app.base.BaseFragment

/**
 * A detail screen whose detail views (ratings, logo, progress) are bound in the same layout as the rest.
 */
abstract class BaseDetailBindingFragment<B : ViewBinding> : BaseFragment<B>() {
    val detailBinding: B get() = binding
}
