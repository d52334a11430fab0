/*
 * Shows a non-fatal error passed in the arguments under the key "Exception". The message view
 * starts out with key-replaced text. A tap shows the exception's message and stack trace and then
 * disables further taps. Without an Exception, a tap shows Android's unknownName string and the
 * view stays tappable.
 */
package mod.ons

import android.view.View
import android.widget.TextView

class FragmentBaseCommonNonFatalError : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_on_fatal_error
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

        requireView().findViewById<TextView>(R.id.view000_id006)
            .view000ReplaceKey()
        requireView().findViewById<TextView?>(R.id.view000_id006)
            ?.let {
                it.setOnClickListener {
                    arguments?.let {
                        it.getSerializable(Exception::class.java.simpleName)?.let {
                            if (it is Exception) {
                                // A null message shows as the word "null", since string
                                // concatenation is used.
                                val strStackTrace = it.message +
                                        "\n\n" +
                                        view000StackTrace2Text(it)

                                requireView()
                                    .findViewById<TextView?>(R.id.view000_id006)
                                    ?.let {
                                        it.text = strStackTrace
                                    }
                                requireView()
                                    .findViewById<TextView?>(R.id.view000_id006)
                                    ?.let {
                                        it.setOnClickListener(NoOpClickListener)
                                    }
                                // Leaves only the listener, which skips the unknownName fallback
                                // below.
                                return@setOnClickListener
                            }
                        }
                    }
                    // Reached when the arguments are null or hold no Exception.
                    requireView()
                        .findViewById<TextView?>(R.id.view000_id006)?.let {
                            it.text = getString(android.R.string.unknownName)
                        }
                }
            }
    }


    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // no op
        }
    }

    fun view000StackTrace2Text(t: Exception): String {
        var str = ""
        for (st in t.stackTrace) {
            str += "\n$st"
        }
        return str
    }

    /**
     * Adds one only while the value is in 1..11; any other value, the inherited 0 included, stays
     * as it is.
     */
    private fun view000OriginalCode() {
        when(view000OriginalValue)
        {
            in 1..11-> view000OriginalValue = view000OriginalValue+1
            else->{
            }
        }
    }
}
