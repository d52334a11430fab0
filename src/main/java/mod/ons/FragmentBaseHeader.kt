package mod.ons

import android.widget.ImageView
import android.widget.TextView

import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

class FragmentBaseHeader : FragmentBase() {
    /**
     * Raises view000OriginalValue by one while it is in 1..11, stopping at 12.
     */
    private fun view000OriginalCode() {
        when (view000OriginalValue) {
            in 1..11 -> view000OriginalValue += 1
        }
    }

    override fun onStart() {
        // Runs before super.onStart(), so the base class sees the raised value.
        view000OriginalCode()
        super.onStart()
        view?.findViewById<TextView?>(R.id.view000_originalcode)?.text =
            "${view000UtlsSVwVIEW000Mdl.mroTOriginalCodeClass0}${
                view000UtlsSVwVIEW000Mdl.mroTOriginalCodeClass1
            }${
                view000UtlsSVwVIEW000Mdl.mroTOriginalCodeClass2
            }${
                view000UtlsSVwVIEW000Mdl.mroTOriginalCodeClass3
            }${
                view000UtlsSVwVIEW000Mdl.mroTOriginalCodeClass4
            }${
                view000UtlsSVwVIEW000Mdl.mroTOriginalCodeClass5
            }${
                view000UtlsSVwVIEW000Mdl.mroTOriginalCodeClass6
            }${
                view000UtlsSVwVIEW000Mdl.mroTOriginalCodeClass7
            }"

        // The observer is removed with the view, and the one of an earlier start before this one.
        // Each new payload updates the picture and the name.
        view000UtlsSVwVIEW000Mdl.view000ShareDataIG.removeObservers(this.viewLifecycleOwner)
        view000UtlsSVwVIEW000Mdl.view000ShareDataIG.observe(this.viewLifecycleOwner) { data ->
            if (data is LinkedTreeMap<*, *>) {
                // A missing path leaves the current image in place.
                view000StrByPath(data, VIEW000UtilsStrKeys.view000KeyShareDateProfPic)?.let { img ->
                    requireView().findViewById<ImageView>(R.id.view000_id015_prof_img)
                        ?.let { imgVw ->
                            Picasso.get().load(img).transform(CircleTransformation()).into(imgVw)
                        }
                }
                // A missing name keeps the previous text.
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
