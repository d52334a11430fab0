package mod.ons

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider

/** The balance in the bar: likes on likes screens, followers on followers screens. */
class FragmentBaseCommonBalance : FragmentBase() {
    private var view000Kind = VIEW000UtilsStrKeys.view000KeyAppLikes

    override fun view000GetLayout() = R.layout.view000_fragment_balance

    override fun onStart() {
        super.onStart()
        sharedViewModel.view000AppInitUser.removeObservers(viewLifecycleOwner)
        sharedViewModel.view000AppInitUser.observe(viewLifecycleOwner) { view000Show() }
    }

    fun view000SetLikes() {
        view000Kind = VIEW000UtilsStrKeys.view000KeyAppLikes
        view000Show()
        view?.visibility = View.VISIBLE
    }

    fun view000SetFollow() {
        view000Kind = VIEW000UtilsStrKeys.view000KeyAppFollowers
        view000Show()
        view?.visibility = View.VISIBLE
    }

    // The activity's model is asked for here, as the bar may switch before this fragment's start;
    // MainActivity hides the view on every other screen.
    private fun view000Show() {
        val view = view ?: return
        val user = ViewModelProvider(requireActivity())[SharedViewModel::class.java]
            .view000AppInitUser.value as? Map<*, *>
        val balance = VIEW000UtilsStrKeys.view000StrByPath(
            user, "${VIEW000UtilsStrKeys.view000KeyAppBalance}.$view000Kind"
        ) ?: return
        view.findViewById<TextView>(R.id.view000_id080_balance).text =
            VIEW000UtilsStrKeys.view000ReplaceKey("#$view000Kind#: $balance")
    }
}
