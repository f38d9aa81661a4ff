/*
 * A subclass names its layout and its binding type. onCreateView inflates the layout, and
 * bindingOf builds the binding from the type argument.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet inflated from [getLayoutId], with its views bound in [binding].
 */
abstract class BaseBottomSheet<B : ViewBinding> : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView, so reading it earlier throws.
     */
    lateinit var binding: B

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        binding = bindingOf(this, view)
        return view
    }
}
