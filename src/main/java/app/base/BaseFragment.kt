/*
 * A subclass supplies a layout id and a ViewBinding type argument. onCreateView inflates the
 * layout, and bindingOf builds the binding by reflection over the class's generic supertypes. The
 * snackbar helpers forward to extension functions, and observe ties LiveData to the view's
 * lifecycle.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import extensions.showSnackBarInfo as snackBarInfo
import extensions.showSnackbarError as snackbarError
import extensions.showSnackbarWithAction as snackbarWithAction
import java.lang.reflect.ParameterizedType

/**
 * A screen inflated from [getLayoutId], with its views bound in [binding].
 */
abstract class BaseFragment<B : ViewBinding> : Fragment() {
    /**
     * Set in onCreateView and never cleared afterwards. Reading it before that throws.
     */
    lateinit var binding: B

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        binding = bindingOf(this, view)
        return view
    }

    fun showSnackBarInfo(message: String) = snackBarInfo(message)

    fun showSnackBarInfo(message: String, actionText: Int, action: () -> Unit) = snackBarInfo(message, actionText, action)

    fun showSnackbarError(throwable: Throwable) = snackbarError(throwable)

    /** The error on [anchor]'s snackbar, or on the screen's when there is none. */
    fun showSnackbarError(throwable: Throwable, anchor: View?) =
        Snackbar.make(anchor ?: requireView(), throwable.message ?: throwable.toString(), Snackbar.LENGTH_LONG).show()

    fun showSnackbarWithAction(throwable: Throwable, actionText: Int, action: () -> Unit) =
        snackbarWithAction(throwable, actionText, action)

    /** Observes [liveData] for as long as the view lives. */
    fun <T> observe(liveData: LiveData<T>, observer: (T) -> Unit) {
        // This is only valid once the view exists, since viewLifecycleOwner throws before
        // onCreateView. The observer is removed when the view is destroyed.
        liveData.observe(viewLifecycleOwner) { observer(it) }
    }
}

/**
 * The binding of [owner]'s type argument, made from its root view: each binding class has a
 * constructor taking the root.
 */
@Suppress("UNCHECKED_CAST")
fun <B : ViewBinding> bindingOf(owner: Any, root: View): B {
    // Walks up the superclass chain. For class Home : BaseFragment<HomeBinding>, the first generic
    // superclass already names HomeBinding.
    var type: java.lang.reflect.Type? = owner.javaClass.genericSuperclass
    while (type != null) {
        if (type is ParameterizedType) {
            val argument = type.actualTypeArguments.firstOrNull { it is Class<*> && ViewBinding::class.java.isAssignableFrom(it) }
            if (argument != null) return (argument as Class<B>).getConstructor(View::class.java).newInstance(root)
            // If a parameterized supertype has no binding argument, for example because it passes
            // a type variable, the search moves on to that type's own superclass.
            type = (type.rawType as Class<*>).genericSuperclass
        } else {
            type = (type as Class<*>).genericSuperclass
        }
    }
    // Reached when the chain ends at Object without any binding argument.
    error("${owner.javaClass.name} names no binding class")
}
