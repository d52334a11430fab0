// Stand-in for Instagram's sign-in, a service that is not rebuilt here: see README.
package mod.ons

import android.widget.Button
import android.widget.EditText
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.internal.LinkedTreeMap

/**
 * A stand-in for Instagram's sign-in, which is a service not rebuilt here: it takes a username,
 * loads that profile and keeps the account (its user id and name as cookies) as signed in.
 */
class FragmentBaseStartSignIn : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_sign_in

    override fun onStart() {
        super.onStart()
        val layout = requireView().findViewById<TextInputLayout>(R.id.view000_id070_username_layout)
        requireView().findViewById<Button>(R.id.view000_id072_sign_in).setOnClickListener {
            view000HideKeyboard()
            val username = requireView().findViewById<EditText>(R.id.view000_id071_username).text.toString().trim()
            if (username.isEmpty()) {
                layout.error = getString(R.string.view000_username)
                return@setOnClickListener
            }
            layout.error = null
            view000SignIn(username)
        }
    }

    private fun view000SignIn(username: String) {
        val model = sharedViewModel
        model.view000ShareDataIG.removeObservers(viewLifecycleOwner)
        model.view000ShareDataIG.value = null
        model.view000ShareDataIG.observe(viewLifecycleOwner) { data ->
            if (data == null) return@observe
            view000ShowProgress(null)
            val userId = (data as? LinkedTreeMap<*, *>)?.let {
                view000StrByPath(it, VIEW000UtilsStrKeys.view000KeyShareDataId)
            }
            if (userId == null) {
                model.view000ShareDataIG.removeObservers(viewLifecycleOwner)
                view000NonFatalError(data as? Exception ?: Exception(username))
                return@observe
            }
            model.view000ClearCookie()
            model.view000SetCookie(VIEW000UtilsStrKeys.view000KeyCookieUserId, userId)
            model.view000SetCookie(VIEW000UtilsStrKeys.view000KeyCookieUserName, username)
            // A new account has a timeline of its own.
            model.view000TimeLinePosts.value = null
            findNavController().navigate(
                R.id.VIEW000FragmentBaseLikesGrid, null,
                NavOptions.Builder().setPopUpTo(R.id.view000_nav_graph, true).build()
            )
        }
        view000ShowProgress()
        localViewModel.view000ShareDataIGRequest(model, username)
    }
}
