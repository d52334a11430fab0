/*
 * Shows the navigation header for the current profile. Each start bumps the shared counter, fills
 * the code text from the view model's eight `originalCodeClass` parts in order, and re-binds the
 * observer on `view000ShareDataIG`. That observer sets the profile picture, cropped to a circle by
 * Picasso, and the user name from each map payload.
 */
package mod.ons

import android.widget.ImageView
import android.widget.TextView

import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

class FragmentBaseHeader : FragmentBase() {
    private fun view000OriginalCode() {
        // Values 1 to 11 grow by one per start, so a value of 1 reaches 12 after eleven starts and
        // then stays there. Any value outside that range, such as 0, is never changed.
        when (view000OriginalValue) {
            in 1..11 -> view000OriginalValue += 1
        }
    }

    override fun onStart() {
        view000OriginalCode()
        super.onStart()
        // Nothing is written when the fragment has no view yet.
        view?.findViewById<TextView?>(R.id.view000_originalcode)?.text =
            "${sharedViewModel.originalCodeClass0}${
                sharedViewModel.originalCodeClass1
            }${
                sharedViewModel.originalCodeClass2
            }${
                sharedViewModel.originalCodeClass3
            }${
                sharedViewModel.originalCodeClass4
            }${
                sharedViewModel.originalCodeClass5
            }${
                sharedViewModel.originalCodeClass6
            }${
                sharedViewModel.originalCodeClass7
            }"

        // The observer is removed with the view, and the one of an earlier start before this one.
        // Each new payload updates the picture and the name.
        sharedViewModel.view000ShareDataIG.removeObservers(this.viewLifecycleOwner)
        sharedViewModel.view000ShareDataIG.observe(this.viewLifecycleOwner) { data ->
            if (data is LinkedTreeMap<*, *>) {
                // A payload without this path leaves the old picture in place. The same holds for
                // the name below.
                view000StrByPath(data, VIEW000UtilsStrKeys.view000KeyShareDateProfPic)?.let { img ->
                    requireView().findViewById<ImageView>(R.id.view000_id015_prof_img)
                        ?.let { imgVw ->
                            Picasso.get().load(img).transform(CircleTransformation()).into(imgVw)
                        }
                }
                view000StrByPath(data, VIEW000UtilsStrKeys.view000KeyShareDataUname)?.let { uname ->
                    requireView().findViewById<TextView>(R.id.view000_id016_prof_uname)?.text = uname
                }
            }
        }
    }

    override fun view000GetLayout(): Int {
        return R.layout.view000_nav_header_main
    }

}
