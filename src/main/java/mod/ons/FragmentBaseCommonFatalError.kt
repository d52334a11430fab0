/*
 * Shows a fatal error and offers a restart. The exception comes from the arguments under the key
 * "Exception". The message view starts out with key-replaced text. A tap fills it with the device
 * id parts and the error's message and stack trace; when an Exception was passed, later taps do
 * nothing. The button clears the cookies, resets the client cookie, empties view000AppInit and
 * navigates to the start-init screen.
 */
package mod.ons

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController

class FragmentBaseCommonFatalError : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_fatal_error

    override fun onStart() {
        view000OriginalCode()
        super.onStart()
        view?.findViewById<TextView?>(R.id.view000_originalcode)
            ?.let {
                it.text = "" + sharedViewModel.originalCodeClass0 +
                        sharedViewModel.originalCodeClass1 +
                        sharedViewModel.originalCodeClass2 +
                        sharedViewModel.originalCodeClass3 +
                        sharedViewModel.originalCodeClass4 +
                        sharedViewModel.originalCodeClass5 +
                        sharedViewModel.originalCodeClass6 +
                        sharedViewModel.originalCodeClass7
            }
        // Keys in the starting text are replaced before the tap listener is set.
        requireView().findViewById<TextView>(R.id.view000_id006)
            .view000ReplaceKey()
        requireView().findViewById<TextView>(R.id.view000_id006)
            ?.let {
                it.setOnClickListener {
                    // Android's unknownName string is the fallback when the arguments hold no
                    // Exception. In that case the listener stays, so each tap writes the same text
                    // again.
                    var strError = getString(android.R.string.unknownName)
                    arguments?.let {
                        it.getSerializable(Exception::class.java.simpleName)?.let {
                            if (it is Exception) {
                                var neFew: String? = it.message
                                // For the challenge-required message, a key-replaced hint from
                                // R.string.view000_sovet1 is added on its own line.
                                if (neFew == VIEW000UtilsStrKeys.view000DataChallengeRequired) {
                                    neFew += "\n" + VIEW000UtilsStrKeys.view000ReplaceKey(
                                        getString(
                                            R.string.view000_sovet1
                                        ))
                                }
                                // A null message shows as the word "null", since string
                                // concatenation is used.
                                strError = neFew + "\n\n" + view000StackTrace2Text(it)
                                requireView().findViewById<TextView>(R.id.view000_id006)
                                    ?.let { v ->
                                        v.setOnClickListener(NoOpClickListener)
                                    }
                            }
                        }
                    }
                    // split returns a list, so the text begins with the list's bracketed form: an
                    // id "abc_26def" gives "[abc, def]:" before the error.
                    val strDevId = sharedViewModel.view000DevId.split("_26")
                    val strStackTrace = "$strDevId:$strError"
                    requireView().findViewById<TextView>(R.id.view000_id006)
                        ?.let {
                            it.text = strStackTrace
                        }
                }
            }
        requireView().findViewById<Button>(R.id.view000_id006_button)
            .view000ReplaceKey()
        requireView().findViewById<Button?>(R.id.view000_id006_button)
            ?.let {
                it.setOnClickListener {
                    // Cookies and the init value are cleared before navigating, so the start-init
                    // screen starts from an empty session.
                    sharedViewModel.view000ClearCookie()
                    sharedViewModel.view000ResetClientCookie()
                    sharedViewModel.view000AppInit.value = null
                    findNavController()
                        .navigate(R.id.action_global_VIEW000FragmentBaseStartInit)
                }
            }
    }

    /**
     * Stateless listener that replaces the tap handler once the error has been shown.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // no op
        }
    }

    /**
     * Puts each stack frame on its own line. Every frame is preceded by a newline, so the text
     * starts with a newline, and a trace with no frames gives an empty string.
     */
    fun view000StackTrace2Text(t: Exception): String {
        var str = ""
        for (st in t.stackTrace) {
            str += "\n$st"
        }
        return str
    }

    private fun view000OriginalCode() {
        when(view000OriginalValue)
        {
            in 1..11-> view000OriginalValue = view000OriginalValue+1
            else->{
            }
        }
    }
}
