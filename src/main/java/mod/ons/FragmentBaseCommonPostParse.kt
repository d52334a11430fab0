/*
 * Screen with one edit field for a link. The remove icon clears the field's text and error. A tap
 * on the field pastes the first clipboard item's text. The enter button hands the fragment to
 * UrlSubmitListener.
 */
package mod.ons

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

class FragmentBaseCommonPostParse: FragmentBase () {
    private fun view000OriginalCode() {
        // Only values from 1 to 11 advance; any other value stays as it is
        if (view000OriginalValue in 1..11) view000OriginalValue++
    }
    override fun onStart() {
        view000OriginalCode()
        super.onStart()
        view?.findViewById<TextView>(R.id.view000_originalcode)?.text = "" + sharedViewModel.originalCodeClass0 + sharedViewModel.originalCodeClass1 + sharedViewModel.originalCodeClass2 + sharedViewModel.originalCodeClass3 + sharedViewModel.originalCodeClass4 + sharedViewModel.originalCodeClass5+ sharedViewModel.originalCodeClass6+ sharedViewModel.originalCodeClass7
        // Keys are replaced in the field and button texts before the listeners are set. view!!
        // throws if this runs without a view.
        view!!.findViewById<EditText>(R.id.view000_id038_edit).view000ReplaceKey()
        view!!.findViewById<Button>(R.id.view000_id039_enter).view000ReplaceKey()
        view!!.findViewById<ImageView>(R.id.view000_id037_remove)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The error is cleared along with the text, so an old message does not stay on an
                // empty field.
                this@FragmentBaseCommonPostParse.view!!.findViewById<EditText>(R.id.view000_id038_edit)?.error = null
                this@FragmentBaseCommonPostParse.view!!.findViewById<EditText>(R.id.view000_id038_edit)?.setText(null)
            }
        })
        view!!.findViewById<EditText>(R.id.view000_id038_edit)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The paste replaces whatever was typed. An empty clip, or a first item with no
                // text, leaves the field unchanged.
                activity?.let { act ->
                    (act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).let { clpbrdMgr->
                        clpbrdMgr.primaryClip?.let { clip ->
                            if (clip.itemCount > 0) {
                                clpbrdMgr.primaryClip?.getItemAt(0)?.text?.let { item->
                                    this@FragmentBaseCommonPostParse.view!!.findViewById<EditText>(R.id.view000_id038_edit)?.error = null
                                    this@FragmentBaseCommonPostParse.view!!.findViewById<EditText>(R.id.view000_id038_edit).setText(item.toString())
                                }
                            }
                        }
                    }
                }
            }
        })
        // Submitting is done in UrlSubmitListener, which receives this fragment.
        view!!.findViewById<Button>(R.id.view000_id039_enter)?.setOnClickListener(UrlSubmitListener(this@FragmentBaseCommonPostParse))
    }
    override fun view000GetLayout(): Int { return R.layout.view000_fragment_post_parse }
}
