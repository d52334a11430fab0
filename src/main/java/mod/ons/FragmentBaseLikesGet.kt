/*
 * Shows a screen for ordering likes on one post: the post's image address, user id and code arrive
 * as fragment arguments, and each amount button's tag holds its cost. onStart dims every button,
 * reads the arguments (or leaves the screen when any is missing), and view000EnableButs then gives
 * full opacity to the buttons the shared likes balance covers. A click checks the private flag and
 * the button's opacity, then observes the local view model's order result and sends the request.
 * The result updates the shared likes balance and is reported in a toast.
 */
package mod.ons

import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.view000_fragment_get_likes.*
import kotlinx.android.synthetic.main.view000_fragment_get_likes.view.*

//********************************************************************************************************** Class definition
class FragmentBaseLikesGet : FragmentBase(), View.OnClickListener {

    //********************************************************************************************************* Declare class properties

    lateinit var view000IdUser:String
    // Starts true, so every click gets the private-account toast until onStart has read the
    // arguments.
    var view000IsPriv=true
    lateinit var view000Pic:String
    lateinit var view000ShCode : String
    // The last balance read in view000EnableButs. It stays 0.0 when none was found, so onClick
    // then reports the whole cost as missing.
    var view000Bal = 0.0

    //********************************************************************************************************* VIEW000 Override calls

    override fun view000GetLayout(): Int = R.layout.view000_fragment_get_likes


    //********************************************************************************************************** VIEW000 Other calls

    private fun view000OriginalCode() {
        // Any value from 1 through 11 goes up by one, so 11 becomes 12; any other value is left as
        // it is. Every branch does the same, so their order has no effect.
        when (view000OriginalValue) {
            10 -> view000OriginalValue++
            5 -> view000OriginalValue++
            2 -> view000OriginalValue++
            11 -> view000OriginalValue++
            9 -> view000OriginalValue++
            1 -> view000OriginalValue++
            8 -> view000OriginalValue++
            4 -> view000OriginalValue++
            3 -> view000OriginalValue++
            7 -> view000OriginalValue++
            6 -> view000OriginalValue++
        }

    }


    //****************************************************************************************************** VIEW000 Other calls - Private


    private fun view000EnableButs() {

        // The balance is read only when the shared user data is a map; otherwise every button
        // keeps the dimmed look that onStart gave it.
        val value = super.sharedViewModel.view000AppInitUser.value
        if(value is LinkedTreeMap<*, *>) {
        val balance = super.view000ValByPath(value, VIEW000UtilsStrKeys.view000KeyAppBalanceLikes)

            if(balance!=null) {
                // Throws if the stored balance does not parse as a number.
                view000Bal = balance.toString().toDouble()

                // Each button's tag must parse as a number, which is its cost. With a balance of
                // 60, the 10, 25 and 50 buttons get full opacity, and the 100, 200, 500 and 1000
                // buttons stay at 0.3.
                view000_47_10l?.let{
                    val am = it.tag.toString().toDouble()
                    if (am <= view000Bal) it.alpha = 1f else it.alpha = .3f

                }

                view000_48_25l?.let{
                    val am = it.tag.toString().toDouble()
                    if (am <= view000Bal) it.alpha = 1f else it.alpha = .3f

                }

                view000_45_50l?.let{
                    val am = it.tag.toString().toDouble()
                    if (am <= view000Bal) it.alpha = 1f else it.alpha = .3f

                }

                view000_46_100l?.let{
                    val am = it.tag.toString().toDouble()
                    if (am <= view000Bal) it.alpha = 1f else it.alpha = .3f

                }

                view000_43_200l?.let{
                    val am = it.tag.toString().toDouble()
                    if (am <= view000Bal) it.alpha = 1f else it.alpha = .3f

                }

                view000_44_500l?.let{
                    val am = it.tag.toString().toDouble()
                    if (am <= view000Bal) it.alpha = 1f else it.alpha = .3f

                }

                view000_42_1000l?.let{
                    val am = it.tag.toString().toDouble()
                    if (am <= view000Bal) it.alpha = 1f else it.alpha = .3f

                }

            }

        }

        // Listeners are set even when no balance was read; onClick then relies on the 0.3 opacity
        // to refuse buttons the balance does not cover.
        view000_47_10l.setOnClickListener(this)
        view000_48_25l.setOnClickListener(this)
        view000_45_50l.setOnClickListener(this)
        view000_46_100l.setOnClickListener(this)
        view000_43_200l.setOnClickListener(this)
        view000_44_500l.setOnClickListener(this)
        view000_42_1000l.setOnClickListener(this)

    }

    // Sets exactly .3f, the value onClick compares against, so a button dimmed here is treated as
    // unaffordable.
    private fun view000DisableButs() {

        view000_47_10l?.let{ it.alpha = .3f }
        view000_48_25l?.let{ it.alpha = .3f }
        view000_45_50l?.let{ it.alpha = .3f }
        view000_46_100l?.let{ it.alpha = .3f }
        view000_43_200l?.let{ it.alpha = .3f }
        view000_44_500l?.let{ it.alpha = .3f }
        view000_42_1000l?.let{ it.alpha = .3f }

    }

    //********************************************************************************************************* VIEW000 Lifecycle calls

    override fun onStart() {
        // Runs before the base class's onStart.
        view000OriginalCode()
        super.onStart()
        // Joins the text of the shared view model's eight originalCodeClass values, in order.
        view?.view000_originalcode?.text = "" + sharedViewModel.originalCodeClass0 +
                sharedViewModel.originalCodeClass1 +
                sharedViewModel.originalCodeClass2 +
                sharedViewModel.originalCodeClass3 +
                sharedViewModel.originalCodeClass4 +
                sharedViewModel.originalCodeClass5 +
                sharedViewModel.originalCodeClass6 +
                sharedViewModel.originalCodeClass7
        super.view000ReplaceKey(view000_49)
        // Every button starts dimmed; only view000EnableButs, reached after valid arguments,
        // raises any of them.
        view000DisableButs()

        //Match the dropdown width to the spinner width
        view000_50_spinner?.post {

            // Posted so it runs after layout, when the spinner has a measured width; before that
            // the width is 0.
            view000_50_spinner?.dropDownWidth = view000_50_spinner?.width ?:0

        }

        //Read fragment arguments
        arguments?.let{

            // Arguments are keyed by type names: "String" holds the image address, "String1" the
            // user id and "String2" the code. "boolean" holds the private flag, which reads as
            // false when absent.
            val bUrl = it.getString(String::class.java.simpleName)
            if(bUrl!=null) {
                val bName = it.getString(String::class.java.simpleName + "1")
                if(bName!=null) {
                    val bCode = it.getString(String::class.java.simpleName + "2")
                    if(bCode!=null) {

                        val bIsPriv = it.getBoolean(Boolean::class.javaPrimitiveType!!.simpleName)

                        view000IdUser=bName
                        view000IsPriv=bIsPriv
                        view000ShCode=bCode
                        view000Pic=bUrl
                        Picasso.get().load(bUrl).into(view000_51_img)
                        view000EnableButs()
                        // Returns here, so the back-stack pop below runs only when one of the
                        // three strings is missing.
                        return

                    }
                }
            }

        }

        // Without an image address, user id and code there is nothing to order for, so the screen
        // is left.
        findNavController().popBackStack()

    }

    //****************************************************************************************************************** Events

    override fun onClick(v: View?) {

        if(view000IsPriv) {
            Toast.makeText(context, VIEW000UtilsStrKeys.view000ReplaceKey(getString(R.string.view000_002_privAcc)),Toast.LENGTH_LONG).show()
            return
        }

        // An exact float compare against the .3f set on dimmed buttons. Example: a tag of 100 with
        // a balance of 60 gives a shortfall of "40.0"; with no balance read, it gives "100.0".
        if(v?.alpha==.3f) {
            val am = ((v.tag.toString().toDouble()-view000Bal).toString())
            Toast.makeText(context, VIEW000UtilsStrKeys.view000ReplaceKey(getString(R.string.view000_002_lowCoins, am)),Toast.LENGTH_LONG).show()
            return
        }

        //Reset order status
        super.localViewModel.view000PutOrder.value = null

        //Start observing the order result
        super.localViewModel.view000PutOrder.removeObservers(this)
        // The result was set to null first and now has only this one observer, so an earlier
        // order's result is not shown again and repeated clicks do not add toasts. Because the
        // fragment is started, LiveData hands the new observer that null at once, which hides the
        // progress; this is why the progress is shown only after this call.
        super.localViewModel.view000PutOrder.observe(this, object : Observer<Any?> {

            override fun onChanged(value: Any?) {

                view000ShowProgress(null)

                if (value is LinkedTreeMap<*, *>) {

                    val v0 = value as LinkedTreeMap<*, *>
                    // The returned balance becomes the new likes balance; without it nothing is
                    // shown, even if an order id came back.
                    val bN1 = view000StrByPath(v0, VIEW000UtilsStrKeys.view000KeyAppBalanceLikes)
                    if(bN1!=null) {

                        sharedViewModel.view000UPdateBalance(VIEW000UtilsStrKeys.view000KeyAppLikes, bN1)

                        // Falls back to the platform's unknown-name text when the result names no
                        // added order.
                        var errTxt:String= getString(android.R.string.unknownName)
                        val bN2 = view000StrByPath(v0, VIEW000UtilsStrKeys.view000KeyAppOrderAdded)
                        if(bN2!=null)
                            errTxt = VIEW000UtilsStrKeys.view000ReplaceKey(getString(R.string.view000_order_added, bN2))

                            // Despite its indentation, this toast is outside the if, so it is
                            // shown for every result that carries a balance.
                            Toast.makeText(context, errTxt,Toast.LENGTH_LONG).show()

                    }

                }else if(value is Exception) {
                        // A failed request arrives as an Exception, and its message is shown.
                        Toast.makeText(context,(value as Exception).message,Toast.LENGTH_LONG).show()

                }

            }

        })

        view000ShowProgress()

        //Submit order request
        super.localViewModel.view000PutOrderLikesRequest(sharedViewModel, (v?.tag).toString(), view000IdUser, view000Pic, resources.getStringArray(R.array.view000_lng_view000cd)[view000_50_spinner.selectedItemPosition], view000ShCode)

    }

}
