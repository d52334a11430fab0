/*
 * Shows a profile passed in through navigation arguments and lets the user order followers for it
 * in fixed amounts. onStart leaves the screen if any of the three string arguments is missing. It
 * then reads the followers balance from the shared view model and dims each amount button the
 * balance does not cover. onClick turns away private profiles and dimmed buttons with a toast.
 * Otherwise it observes the local order result, shows progress and sends the request, and a
 * successful answer writes the new balance back to the shared view model.
 */
package mod.ons

import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

/** Ordering followers for a profile: the twin of FragmentBaseLikesGet. */
class FragmentBaseFollowersGet : FragmentBase(), View.OnClickListener {
    /**
     * Each button's tag is read as its order amount, both for dimming and as the amount sent with
     * the request.
     */
    private val view000Buttons = intArrayOf(
        R.id.view000_47_10f, R.id.view000_48_25f, R.id.view000_45_50f, R.id.view000_46_100f,
        R.id.view000_43_200f, R.id.view000_44_500f, R.id.view000_42_1000f
    )
    lateinit var view000IdUser: String
    var view000IsPriv = true
    lateinit var view000Pic: String
    lateinit var view000Uname: String
    var view000Bal = 0.0

    override fun view000GetLayout() = R.layout.view000_fragment_get_followers

    override fun onStart() {
        super.onStart()
        requireView().findViewById<TextView>(R.id.view000_49).view000ReplaceKey()
        val args = arguments
        val bUrl = args?.getString(String::class.java.simpleName)
        val bId = args?.getString(String::class.java.simpleName + "1")
        val bName = args?.getString(String::class.java.simpleName + "2")
        // Each key is a class simple name, alone or with "1" or "2" added, and
        // FragmentBaseFollowersMe writes the same keys.
        if (bUrl == null || bId == null || bName == null) {
            findNavController().popBackStack()
            return
        }
        view000IdUser = bId
        view000IsPriv = args.getBoolean(Boolean::class.javaPrimitiveType!!.simpleName)
        view000Pic = bUrl
        view000Uname = bName
        Picasso.get().load(bUrl).into(requireView().findViewById<ImageView>(R.id.view000_51_img))
        // A missing balance counts as 0.0, which dims every button whose amount is above zero.
        view000Bal = VIEW000UtilsStrKeys.view000StrByPath(
            sharedViewModel.view000AppInitUser.value as? Map<*, *>,
            VIEW000UtilsStrKeys.view000KeyAppBalanceFollowers
        )?.toDouble() ?: 0.0
        // A button that the balance does not cover stays dimmed, and its tap names the shortfall.
        for (id in view000Buttons) {
            val button = requireView().findViewById<View>(id)
            button.alpha = if (button.tag.toString().toDouble() <= view000Bal) 1f else .3f
            button.setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        if (view000IsPriv) {
            Toast.makeText(context, VIEW000UtilsStrKeys.view000ReplaceKey(getString(R.string.view000_002_privAcc)), Toast.LENGTH_LONG).show()
            return
        }
        // This matches the exact alpha set in onStart. For example, a 100 button with a balance of
        // 40.0 reports a shortfall of 60.0.
        if (v.alpha == .3f) {
            val am = (v.tag.toString().toDouble() - view000Bal).toString()
            Toast.makeText(context, VIEW000UtilsStrKeys.view000ReplaceKey(getString(R.string.view000_002_lowFollowers, am)), Toast.LENGTH_LONG).show()
            return
        }
        val order = localViewModel.view000PutOrder
        // The new observer gets this null at once instead of an earlier order's result. The null
        // only hides progress, which is why progress is shown after observing.
        order.value = null
        order.removeObservers(this)
        order.observe(this) { value ->
            view000ShowProgress(null)
            if (value is LinkedTreeMap<*, *>) {
                // Only an answer that carries a balance updates the shared balance and shows the
                // toast; any other map is ignored.
                view000StrByPath(value, VIEW000UtilsStrKeys.view000KeyAppBalanceFollowers)?.let { balance ->
                    sharedViewModel.view000UPdateBalance(VIEW000UtilsStrKeys.view000KeyAppFollowers, balance)
                    val added = view000StrByPath(value, VIEW000UtilsStrKeys.view000KeyAppOrderAdded)
                    Toast.makeText(
                        context,
                        if (added == null) getString(android.R.string.unknownName)
                        else VIEW000UtilsStrKeys.view000ReplaceKey(getString(R.string.view000_order_added, added)),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else if (value is Exception) {
                Toast.makeText(context, value.message, Toast.LENGTH_LONG).show()
            }
        }
        view000ShowProgress()
        // The language code is the entry of the code array at the spinner's selected position.
        localViewModel.view000PutOrderFollowersRequest(
            sharedViewModel, v.tag.toString(), view000IdUser, view000Pic,
            resources.getStringArray(R.array.view000_lng_view000cd)[requireView().findViewById<Spinner>(R.id.view000_50_spinner).selectedItemPosition],
            view000Uname
        )
    }
}
