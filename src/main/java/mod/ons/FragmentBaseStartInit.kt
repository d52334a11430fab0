/*
 * Chains three requests through shared-model values, each observer starting the next step. An
 * app-init map starts user init. A user-init map sets the moderator flag, then either asks for the
 * profile of the user name cookie or, with no such cookie, goes to sign-in. A profile map opens
 * the likes grid. An Exception at any step becomes a fatal error, and any other value, null
 * included, falls through the when and is ignored. The chain is started only at the end of
 * onStart, after all three observers are in place.
 */
package mod.ons

import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.gson.internal.LinkedTreeMap

/**
 * The start: app init, then user init (balances and the moderator flag), then the signed-in
 * account's profile and the likes grid, or the sign-in screen when no account is kept.
 */
class FragmentBaseStartInit : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_start

    override fun onStart() {
        super.onStart()
        view000ShowProgress()
        val model = sharedViewModel
        // Answers of an earlier run must not lead on before this run's own.
        model.view000AppInitUser.value = null
        model.view000ShareDataIG.value = null
        // App init is not cleared, so a map kept from an earlier run reaches this observer as soon
        // as it attaches.
        model.view000AppInit.removeObservers(viewLifecycleOwner)
        model.view000AppInit.observe(viewLifecycleOwner) { init ->
            when (init) {
                is LinkedTreeMap<*, *> -> localViewModel.view000AppInitUserRequest(model)
                is Exception -> view000FatalError(init)
            }
        }
        model.view000AppInitUser.removeObservers(viewLifecycleOwner)
        model.view000AppInitUser.observe(viewLifecycleOwner) { user ->
            when (user) {
                is LinkedTreeMap<*, *> -> {
                    // Only a value that is exactly true turns moderation on; a missing or
                    // non-boolean value turns it off.
                    view000MainActivity?.view000SetModerator(
                        view000ValByPath(user, VIEW000UtilsStrKeys.view000KeyAppModerator) == true
                    )
                    val username = model.view000CurrCookieByName(VIEW000UtilsStrKeys.view000KeyCookieUserName)
                    if (username == null) {
                        view000Leave(R.id.VIEW000FragmentBaseStartSignInIG)
                    } else {
                        localViewModel.view000ShareDataIGRequest(model, username)
                    }
                }
                is Exception -> view000FatalError(user)
            }
        }
        model.view000ShareDataIG.removeObservers(viewLifecycleOwner)
        model.view000ShareDataIG.observe(viewLifecycleOwner) { data ->
            when (data) {
                is LinkedTreeMap<*, *> -> view000Leave(R.id.VIEW000FragmentBaseLikesGrid)
                is Exception -> view000FatalError(data)
            }
        }
        localViewModel.view000AppInitRequest(model)
    }

    /**
     * Popping up to and including this start screen means back from the next screen does not
     * return here and run init again.
     */
    private fun view000Leave(destination: Int) {
        findNavController().navigate(
            destination, null,
            NavOptions.Builder().setPopUpTo(R.id.VIEW000FragmentBaseStartInit, true).build()
        )
    }
}
