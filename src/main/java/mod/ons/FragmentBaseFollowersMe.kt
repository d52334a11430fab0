/*
 * Shows the picture, cut to a circle, and the username from the shared profile data, and opens the
 * get-followers screen for that profile when its row is tapped. Without that data no picture or
 * name is set and the row gets no click listener.
 */
package mod.ons

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

/** The signed-in account's own profile under the link entry; it opens get-followers. */
class FragmentBaseFollowersMe : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_me_followers

    override fun onStart() {
        super.onStart()
        // This runs before the data check, so the bar is set up even when the return below is
        // taken.
        view000BindFollowersBar()
        val data = sharedViewModel.view000ShareDataIG.value as? LinkedTreeMap<*, *> ?: return
        val pic = view000StrByPath(data, VIEW000UtilsStrKeys.view000KeyFollowerPic)
        val uname = view000StrByPath(data, VIEW000UtilsStrKeys.view000KeyFollowerUname)
        pic?.let { Picasso.get().load(it).transform(CircleTransformation()).into(requireView().findViewById<ImageView>(R.id.view000_id064_me_img)) }
        requireView().findViewById<TextView>(R.id.view000_id065_me_uname).text = uname
        requireView().findViewById<android.view.View>(R.id.view000_id063_me).setOnClickListener {
            // The same arguments as ParseResultObserver gives for a profile link.
            val bundle = Bundle()
            bundle.putString(String::class.java.simpleName, pic)
            // A missing id or picture reaches FragmentBaseFollowersGet as null, and that screen
            // then pops straight back.
            bundle.putString(String::class.java.simpleName + "1", view000StrByPath(data, VIEW000UtilsStrKeys.view000KeyFollowerId))
            bundle.putString(String::class.java.simpleName + "2", uname)
            // Only a value that is exactly true marks the profile private; a missing or
            // non-boolean value counts as public.
            bundle.putBoolean(Boolean::class.javaPrimitiveType!!.simpleName, view000ValByPath(data, VIEW000UtilsStrKeys.view000KeyFollowerIspriv) == true)
            findNavController().navigate(R.id.VIEW000FragmentBaseFollowersGet, bundle)
        }
    }
}
