/*
 * Sells follower packs through Google Play Billing and credits them through the backend. onStart
 * greys out the six pack rows, wires the bar icons and connects a BillingClient. When setup
 * succeeds, SKU details are requested and owned purchases are passed through onPurchasesUpdated.
 * onSkuDetailsResponse sorts the details by price and stores up to six of them in the rows' tags;
 * view000ButtonsEnable then turns each tagged row into a purchase button. Purchases are handled
 * one at a time: each known SKU is reported to the backend, and if the reply is accepted the
 * balance is updated and the purchase consumed before the next one.
 */
package mod.ons

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FragmentBaseFollowersBuy : FragmentBase(), PurchasesUpdatedListener,
    BillingClientStateListener, SkuDetailsResponseListener {

    override fun view000GetLayout(): Int {
        return R.layout.view000_fragment_buy_followers
    }

    /**
     * Set in onStart only when a context is available; every billing callback and
     * view000ButtonsEnable read it.
     */
    lateinit var billingClient : BillingClient
    /**
     * The six product ids, one per row. onPurchasesUpdated reports a purchase to the backend only
     * when its SKU is in this list.
     */
    lateinit var skuListID : List<String>

    /**
     * Adds one only when the value is 1 to 11; any other value, the inherited 0 included, is left
     * as it is.
     */
    private fun view000OriginalCode() {
        when (view000OriginalValue) {
            1 -> view000OriginalValue += 1
            2 -> view000OriginalValue += 1
            3 -> view000OriginalValue += 1
            4 -> view000OriginalValue += 1
            5 -> view000OriginalValue += 1
            6 -> view000OriginalValue += 1
            7 -> view000OriginalValue += 1
            8 -> view000OriginalValue += 1
            9 -> view000OriginalValue += 1
            10 -> view000OriginalValue += 1
            11 -> view000OriginalValue += 1
        }
    }

    override fun onStart() {
        view000OriginalCode()
        super.onStart()
        val v = view
        if (v != null) {
            val view000OriginalCode = v.findViewById<TextView?>(R.id.view000_originalcode)
            if (view000OriginalCode != null) {
                view000OriginalCode.text = "" + sharedViewModel.originalCodeClass0 + sharedViewModel.originalCodeClass1 + sharedViewModel.originalCodeClass2 + sharedViewModel.originalCodeClass3 + sharedViewModel.originalCodeClass4 + sharedViewModel.originalCodeClass5 + sharedViewModel.originalCodeClass6 + sharedViewModel.originalCodeClass7
            }
        }

        // The rows stay inactive until billing is ready and the SKU details have filled their
        // tags.
        view000ButtonsDisable()

        // Sets the image of this screen's own icon in the followers bar.
        val view000IcMenBuyImg = requireView().findViewById<ImageView?>(R.id.view000_id027_buy_follow)
        if (view000IcMenBuyImg != null) {
            view000IcMenBuyImg.setImageResource(R.drawable.view000_ic020_view_menu_likes_followers_item_4_img)
        }

        val view000IcMenPutImg = requireView().findViewById<ImageView?>(R.id.view000_id028_grid_follow)
        if(view000IcMenPutImg != null) {
            view000IcMenPutImg.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseFollowersMe)
            }
        }


        val view000IcMenSrvcImg = requireView().findViewById<ImageView?>(R.id.view000_id025_put_follow)
        if(view000IcMenSrvcImg != null) {
            view000IcMenSrvcImg.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseFollowersPut)
            }
        }

        val view000IcMenSubsImg = requireView().findViewById<ImageView?>(R.id.view000_id026_orders_follow)
        if(view000IcMenSubsImg != null) {
            view000IcMenSubsImg.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseFollowersOrders)
            }
        }

        // This icon's listener navigates to this same screen.
        val view000IcMenToolsImg = requireView().findViewById<ImageView?>(R.id.view000_id027_buy_follow)
        if(view000IcMenToolsImg != null) {
            view000IcMenToolsImg.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseFollowersBuy)
            }
        }

        val view000Contx = context
        if(view000Contx != null) {
            skuListID = listOf(VIEW000UtilsStrKeys.view000DataBuyFollower0, VIEW000UtilsStrKeys.view000DataBuyFollower1, VIEW000UtilsStrKeys.view000DataBuyFollower2, VIEW000UtilsStrKeys.view000DataBuyFollower3, VIEW000UtilsStrKeys.view000DataBuyFollower4, VIEW000UtilsStrKeys.view000DataBuyFollower5)
            // This fragment receives both purchase updates and connection events.
            billingClient = BillingClient.newBuilder(view000Contx).setListener(this).build()
            billingClient.startConnection(this)
        }
    }

    /**
     * A code of 0 is the billing OK result. A non-zero code or a null list does nothing, so the
     * rows keep whatever state they had.
     */
    override fun onPurchasesUpdated(responseCode: Int, mutableList: MutableList<Purchase>?) {
        if (responseCode == 0 && mutableList != null) {
            if (mutableList.size > 0) {
                // The rows are disabled while a purchase is being processed.
                view000ButtonsDisable()
                // Only the first purchase is handled in each call; the call after a consume or a
                // skip handles the rest. For example, with two purchases: handle the first,
                // consume it, call again with one; handle the second, consume it, call again with
                // an empty list; then the rows are enabled.
                val view000Purchase = mutableList[0]
                if(skuListID.contains(view000Purchase.sku)){
                    // The coroutine runs on the main thread but is not tied to the fragment's
                    // lifecycle. If the fragment is detached, requireContext throws, and the catch
                    // below absorbs it.
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            // Inner payload: device id, app hash, product id, purchase token and
                            // package name.
                            val view000Hash = hashMapOf(
                                VIEW000UtilsStrKeys.view000P1AndroidID to sharedViewModel.view000DevId,
                                VIEW000UtilsStrKeys.view000P3Hash to sharedViewModel.view000HashApp,
                                VIEW000UtilsStrKeys.view000P20 to view000Purchase.sku,
                                VIEW000UtilsStrKeys.view000P21 to view000Purchase.purchaseToken,
                                VIEW000UtilsStrKeys.view000P22 to requireContext().packageName,
                            )
                            // The posted fields carry the payload as encrypted JSON, with the
                            // device id also sent in clear.
                            val view000HashPost = hashMapOf(
                                VIEW000UtilsStrKeys.view000P23Encry to sharedViewModel.crypto.encryptString(Gson().toJson(view000Hash)),
                                VIEW000UtilsStrKeys.view000P1AndroidID to sharedViewModel.view000DevId
                            )
                            // The plain request is logged before it is sent.
                            sharedViewModel.toLogRequestSERVER(VIEW000UtilsStrKeys.view000Method + "13/" + Gson().toJson(view000Hash) + Gson().toJson(view000HashPost))
                            val view000RequestServer = sharedViewModel.backendApi.postAsync(VIEW000UtilsStrKeys.view000Method + "13/", view000HashPost).await()
                            // On a non-2xx reply nothing more happens. The purchase stays
                            // unconsumed, so the purchase query in onBillingSetupFinished returns
                            // it again the next time setup succeeds.
                            if (view000RequestServer.isSuccessful) {
                                val view000ResponseText = view000RequestServer.body()?.string()
                                sharedViewModel.toLogRequestSERVER(VIEW000UtilsStrKeys.view000Method + "13/" + view000ResponseText)
                                // decryptString throws on a null or malformed body; the catch
                                // below ends the handling.
                                val view000ResponseMap = Gson().fromJson(sharedViewModel.crypto.decryptString(view000ResponseText), LinkedTreeMap::class.java)
                                val view000Status = VIEW000UtilsStrKeys.view000ValByPath(view000ResponseMap, "status")
                                val view000Error = VIEW000UtilsStrKeys.view000ValByPath(view000ResponseMap, "error")
                                // Accepted when the status is "ok" or the error equals
                                // view000KeyDataCheckBuy. Any other reply leaves the purchase
                                // unconsumed and the rows disabled.
                                if (view000Status.toString() == "ok" || view000Error.toString() == VIEW000UtilsStrKeys.view000KeyDataCheckBuy) {
                                    // The new balance is read from the top level of the reply and,
                                    // when present, stored for followers.
                                    val view000KeyBalance = view000ResponseMap["balance"]
                                    if (view000KeyBalance != null) {
                                        sharedViewModel.view000UPdateBalance(VIEW000UtilsStrKeys.view000KeyAppFollowers, view000KeyBalance.toString())
                                    }
                                    // The purchase is consumed only after the backend has accepted
                                    // it. On consume code 0 the purchase is removed and the rest
                                    // of the list is handled; on any other code the chain stops
                                    // and the rows stay disabled.
                                    billingClient.consumeAsync(view000Purchase.purchaseToken) { consumeResponseCode, _ ->
                                        if (consumeResponseCode == 0) {
                                            mutableList.remove(view000Purchase)
                                            onPurchasesUpdated(0, mutableList)
                                        }
                                    }
                                }
                            }
                        } catch (ce: Exception) {
                            // Request errors are ignored; the purchase stays unconsumed.
                        }
                    }
                }else {
                    // A purchase of any other product is skipped without being reported or
                    // consumed.
                    mutableList.remove(view000Purchase)
                    onPurchasesUpdated(0, mutableList)
                }
            }else {
                // The list is empty, so every purchase has been handled and the rows can take new
                // purchases.
                view000ButtonsEnable()
            }
        }
    }

    /**
     * Each row gets alpha 0.4 and an empty click listener, which replaces any purchase listener. A
     * missing row is skipped, but requireView throws if the fragment has no view.
     */
    private fun view000ButtonsDisable() {
        val vw1 = requireView().findViewById<LinearLayout?>(R.id.view000_70)
        if(vw1 != null){
            vw1.alpha = 0.4f
            vw1.setOnClickListener {
            }
        }

        val vw2 = requireView().findViewById<LinearLayout?>(R.id.view000_71)
        if(vw2 != null){
            vw2.alpha = 0.4f
            vw2.setOnClickListener {
            }
        }

        val vw3 = requireView().findViewById<LinearLayout?>(R.id.view000_72)
        if(vw3 != null){
            vw3.alpha = 0.4f
            vw3.setOnClickListener {
            }
        }

        val vw4 = requireView().findViewById<LinearLayout?>(R.id.view000_73)
        if(vw4 != null){
            vw4.alpha = 0.4f
            vw4.setOnClickListener {
            }
        }

        val vw5 = requireView().findViewById<LinearLayout?>(R.id.view000_74)
        if(vw5 != null){
            vw5.alpha = 0.4f
            vw5.setOnClickListener {
            }
        }

        val vw6 = requireView().findViewById<LinearLayout?>(R.id.view000_75)
        if(vw6 != null){
            vw6.alpha = 0.4f
            vw6.setOnClickListener {
            }
        }
    }

    /**
     * Code 0 is the OK result. SKU details arrive later, in their own callback, while owned
     * purchases are passed on at once. If those purchases form an empty list, the rows are enabled
     * before any tag is set, so they stay inactive until the details arrive.
     */
    override fun onBillingSetupFinished(responseCode: Int) {
        if (responseCode == 0) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuListID).setType(BillingClient.SkuType.INAPP).build(), this)
            val queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            onPurchasesUpdated(0, queryPurchases.purchasesList)
        }else {
            // Setup failed, so the text overlay (type 2) is shown.
            view000ShowProgress(2)
        }
    }

    /**
     * The text overlay is shown; nothing here tries to reconnect.
     */
    override fun onBillingServiceDisconnected() {
        view000ShowProgress(2)
    }

    /**
     * A row becomes active only when its tag holds a SkuDetails. Each row has its own description
     * and price ids, from 300 and 301 for the first row to 310 and 311 for the sixth. A client
     * that is not ready disables all rows.
     */
    private fun view000ButtonsEnable() {
        if(billingClient.isReady){
            val vw1 = requireView().findViewById<LinearLayout?>(R.id.view000_70)
            if(vw1 != null){
                val skuDt1 = vw1.tag
                if(skuDt1 != null && skuDt1 is SkuDetails){
                    val vw1_subtitle = vw1.findViewById<TextView?>(R.id.view000_300)
                    if(vw1_subtitle != null){
                        vw1_subtitle.text = skuDt1.description
                    }

                    val vw1_price = vw1.findViewById<TextView?>(R.id.view000_301)
                    if(vw1_price != null){
                        vw1_price.text = skuDt1.price
                    }

                    vw1.alpha = 1.0f
                    vw1.setOnClickListener {
                        if (activity != null) {
                            // The result of the flow arrives in onPurchasesUpdated.
                            billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(skuDt1).build())
                        }
                    }
                }
            }

            val vw2 = requireView().findViewById<LinearLayout?>(R.id.view000_71)
            if(vw2 != null){
                val skuDt2 = vw2.tag
                if(skuDt2 != null && skuDt2 is SkuDetails){
                    val vw2_subtitle = vw2.findViewById<TextView?>(R.id.view000_302)
                    if(vw2_subtitle != null){
                        vw2_subtitle.text = skuDt2.description
                    }

                    val vw2_price = vw2.findViewById<TextView?>(R.id.view000_303)
                    if(vw2_price != null){
                        vw2_price.text = skuDt2.price
                    }

                    vw2.alpha = 1.0f
                    vw2.setOnClickListener {
                        if (activity != null) {
                            billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(skuDt2).build())
                        }
                    }
                }
            }

            val vw3 = requireView().findViewById<LinearLayout?>(R.id.view000_72)
            if(vw3 != null){
                val skuDt3 = vw3.tag
                if(skuDt3 != null && skuDt3 is SkuDetails){
                    val vw3_subtitle = vw3.findViewById<TextView?>(R.id.view000_304)
                    if(vw3_subtitle != null){
                        vw3_subtitle.text = skuDt3.description
                    }

                    val vw3_price = vw3.findViewById<TextView?>(R.id.view000_305)
                    if(vw3_price != null){
                        vw3_price.text = skuDt3.price
                    }

                    vw3.alpha = 1.0f
                    vw3.setOnClickListener {
                        if (activity != null) {
                            billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(skuDt3).build())
                        }
                    }
                }
            }

            val vw4 = requireView().findViewById<LinearLayout?>(R.id.view000_73)
            if(vw4 != null){
                val skuDt4 = vw4.tag
                if(skuDt4 != null && skuDt4 is SkuDetails){
                    val vw4_subtitle = vw4.findViewById<TextView?>(R.id.view000_306)
                    if(vw4_subtitle != null){
                        vw4_subtitle.text = skuDt4.description
                    }

                    val vw4_price = vw4.findViewById<TextView?>(R.id.view000_307)
                    if(vw4_price != null){
                        vw4_price.text = skuDt4.price
                    }

                    vw4.alpha = 1.0f
                    vw4.setOnClickListener {
                        if (activity != null) {
                            billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(skuDt4).build())
                        }
                    }
                }
            }

            val vw5 = requireView().findViewById<LinearLayout?>(R.id.view000_74)
            if(vw5 != null){
                val skuDt5 = vw5.tag
                if(skuDt5 != null && skuDt5 is SkuDetails){
                    val vw5_subtitle = vw5.findViewById<TextView?>(R.id.view000_308)
                    if(vw5_subtitle != null){
                        vw5_subtitle.text = skuDt5.description
                    }

                    val vw5_price = vw5.findViewById<TextView?>(R.id.view000_309)
                    if(vw5_price != null){
                        vw5_price.text = skuDt5.price
                    }

                    vw5.alpha = 1.0f
                    vw5.setOnClickListener {
                        if (activity != null) {
                            billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(skuDt5).build())
                        }
                    }
                }
            }

            val vw6 = requireView().findViewById<LinearLayout?>(R.id.view000_75)
            if(vw6 != null){
                val skuDt6 = vw6.tag
                if(skuDt6 != null && skuDt6 is SkuDetails){
                    val vw6_subtitle = vw6.findViewById<TextView?>(R.id.view000_310)
                    if(vw6_subtitle != null){
                        vw6_subtitle.text = skuDt6.description
                    }

                    val vw6_price = vw6.findViewById<TextView?>(R.id.view000_311)
                    if(vw6_price != null){
                        vw6_price.text = skuDt6.price
                    }

                    vw6.alpha = 1.0f
                    vw6.setOnClickListener {
                        if (activity != null) {
                            billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(skuDt6).build())
                        }
                    }
                }
            }

        }else {
            view000ButtonsDisable()
        }
    }

    /**
     * The response code is not checked. A null list leaves the tags and rows untouched.
     */
    override fun onSkuDetailsResponse(responseCode: Int, mutableList: MutableList<SkuDetails>?) {
        if(mutableList != null && mutableList.size > 1){
            // Sorted by price in micros, ascending, so the first row gets the cheapest pack. For
            // example, 4990000, 990000 and 1990000 fill rows one to three with 0.99, 1.99 and
            // 4.99.
            mutableList.sortBy { it.priceAmountMicros }
        }

        if(mutableList != null){
            // Only the first six entries have a row; any further entries fall through the when and
            // are ignored.
            for(i in 0 until mutableList.size){
                val skuDetail = mutableList[i]
                when(i){
                    0 -> {
                        val vw1 = requireView().findViewById<LinearLayout?>(R.id.view000_70)
                        if (vw1 != null) {
                            vw1.tag = skuDetail
                        }
                    }
                    1 -> {
                        val vw2 = requireView().findViewById<LinearLayout?>(R.id.view000_71)
                        if (vw2 != null) {
                            vw2.tag = skuDetail
                        }
                    }
                    2 -> {
                        val vw3 = requireView().findViewById<LinearLayout?>(R.id.view000_72)
                        if (vw3 != null) {
                            vw3.tag = skuDetail
                        }
                    }
                    3 -> {
                        val vw4 = requireView().findViewById<LinearLayout?>(R.id.view000_73)
                        if (vw4 != null) {
                            vw4.tag = skuDetail
                        }
                    }
                    4 -> {
                        val vw5 = requireView().findViewById<LinearLayout?>(R.id.view000_74)
                        if (vw5 != null) {
                            vw5.tag = skuDetail
                        }
                    }
                    5 -> {
                        val vw6 = requireView().findViewById<LinearLayout?>(R.id.view000_75)
                        if (vw6 != null) {
                            vw6.tag = skuDetail
                        }
                    }
                }
            }
            // Runs after every response and enables all tagged rows, including while a purchase is
            // being handled.
            view000ButtonsEnable()
        }
    }
}
