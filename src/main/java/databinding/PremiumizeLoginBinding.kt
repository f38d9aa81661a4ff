/*
 * Binds the login screen's key field and login button, found by id once when the binding is built.
 */
package databinding

import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.textfield.TextInputEditText

/** The views of premiumize_login_fragment. */
class PremiumizeLoginBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * The entered key is read through the field's text, which can be null.
     */
    val apiKeyInput: TextInputEditText = rootView.findViewById(R.id.apiKeyInput)
    val loginButton: Button = rootView.findViewById(R.id.loginButton)
}
