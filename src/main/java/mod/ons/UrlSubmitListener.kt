/*
 * Handles the submit click for a post link: the listener reads the typed URL and normalizes it to
 * scheme, host and path. Only URLs that start with one of two known prefixes go on. For those, it
 * attaches a fresh ParseResultObserver and then starts the parse request on the fragment's view
 * model.
 */
package mod.ons

import android.net.Uri
import android.view.View
import android.widget.EditText

internal class UrlSubmitListener (
    val fragment: FragmentBaseCommonPostParse,
): View.OnClickListener {

    override fun onClick(view: View){
        fragment.view!!.findViewById<EditText>(R.id.view000_id038_edit)?.text?.let { editable->
            Uri.parse(editable.toString())?.let {uri->
                uri.encodedPath?.trim()?.let { trimmedPath ->
                    var strPath: String = trimmedPath
                    if (strPath.endsWith("/")) strPath = strPath.substring(0, strPath.length - 1)
                    strPath = uri.scheme + "://" + uri.host + strPath
                    if (strPath.startsWith(VIEW000UtilsStrKeys.view000UrlIG2) || strPath.startsWith(VIEW000UtilsStrKeys.view000UrlIG4)) {
                        // Observers are cleared and the value reset before observing, so a stale
                        // earlier result is not delivered to the new observer as soon as it
                        // subscribes.
                        fragment.localViewModel.view000ParsePost.removeObservers(fragment)
                        fragment.localViewModel.view000ParsePost.value = null
                        fragment.localViewModel.view000ParsePost.observe(fragment, ParseResultObserver(uri, this@UrlSubmitListener))
                        fragment.localViewModel.view000ParsePostRequest(fragment.sharedViewModel, strPath)
                    }
                }
            }
        } ?: fragment.view!!.findViewById<EditText>(R.id.view000_id038_edit)?.run {
            error = fragment.getString(android.R.string.unknownName)
        }
    }
}
