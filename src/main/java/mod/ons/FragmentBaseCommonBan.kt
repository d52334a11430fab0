/*
 * Shows a timed ban for the current user, and goes back a screen when no ban applies. onStart
 * looks for a stored JSON record in the shared preferences under the likes-ban key and then under
 * the followers-ban key, each suffixed with the user id cookie. The first record found is parsed
 * into bannedMap, and view000CheckTimeBan runs. That check shows the record's error text and the
 * time left, and through view000Tick it runs itself again on the view every second until the
 * stored sleep time passes; then it pops the back stack.
 */
package mod.ons

import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import java.util.HashMap

class FragmentBaseCommonBan : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_ban
    override fun onStart() {
        view000OriginalCode()
        super.onStart()

        // Joins the shared model's eight originalCodeClass values into one text; the leading ""
        // makes each + a string concatenation, whatever the values' types.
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
        // The likes key is tried first, so when both records exist only the likes ban is shown.
        var strCookie: String? =
            sharedViewModel.view000Pref.getString(
                VIEW000UtilsStrKeys.view000KeyPrefBanLikes +
                        sharedViewModel.view000CurrCookieByName(
                            VIEW000UtilsStrKeys.view000KeyCookieUserId,
                        ),
                null,
            )
        if (null != strCookie) {
            // Parsed into a raw HashMap, so the values keep Gson's default types for untyped JSON.
            bannedMap = Gson().fromJson(strCookie, HashMap::class.java)
            view000CheckTimeBan()
            return
        }

        strCookie = sharedViewModel.view000Pref.getString(
            VIEW000UtilsStrKeys.view000KeyPrefBanFollowers +
                    sharedViewModel.view000CurrCookieByName(
                        VIEW000UtilsStrKeys.view000KeyCookieUserId,
                    ),
            null,
        )
        if (null != strCookie) {
            bannedMap = Gson().fromJson(strCookie, HashMap::class.java)
            view000CheckTimeBan()
            return
        }

        // no ban stored for this user
        findNavController().popBackStack()
    }

    /**
     * Adds one only while the value is in 1..11. From the inherited start of 0 it stays 0.
     */
    private fun view000OriginalCode() {
        when(view000OriginalValue)
        {
            in 1..11-> view000OriginalValue = view000OriginalValue+1
            else->{
            }
        }
    }

    /**
     * Set in onStart. While it is null, view000CheckTimeBan does nothing.
     */
    private var bannedMap:HashMap<*,*>? = null
    /**
     * A single Runnable instance, so removeCallbacks can find and drop a pending tick.
     */
    private val view000Tick = Runnable { view000CheckTimeBan() }

    /**
     * Acts only when a view, a record and a sleep time are all present. The sleep time is read as
     * epoch milliseconds and compared with the clock. A parse failure is printed and ends the
     * chain without leaving the screen.
     */
    internal fun view000CheckTimeBan() {
        val v = view
        v?.let { v2->
            bannedMap?.let {n->
                n[VIEW000UtilsStrKeys.view000KeyAppSleepTime]?.let {nvalue->
                    try {
                        if (nvalue.toString()
                                .toLong() > System.currentTimeMillis()
                        ) {
                            requireView().findViewById<TextView?>(R.id.view000_67_mess)
                                ?.let {
                                    n[VIEW000UtilsStrKeys.view000KeyAppError].toString().also { v->
                                        it.text = v
                                    }
                                }
                            // The clock is read a second time, so diff can drop to 0 or below
                            // after the first check; that case also pops the back stack.
                            val diff = n[VIEW000UtilsStrKeys.view000KeyAppSleepTime].toString()
                                .toLong() - System.currentTimeMillis()
                            if (diff > 0) {
                                // Whole minutes left, hours included, then the seconds, which are
                                // not zero-padded: 125000 ms shows "2:5".
                                val minutes =
                                    diff / 60000
                                val seconds = diff / 1000 % 60
                                val strTimeLeft = "$minutes:$seconds"
                                requireView().findViewById<TextView?>(R.id.view000_66_left_time)
                                    ?.let { it.text = strTimeLeft }
                                // One chain at a time: a start drops the pending check of an
                                // earlier one.
                                v2.removeCallbacks(view000Tick)
                                v2.postDelayed(view000Tick, 1000)
                            } else {
                                findNavController().popBackStack()
                            }

                        } else {
                            findNavController().popBackStack()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }
}
