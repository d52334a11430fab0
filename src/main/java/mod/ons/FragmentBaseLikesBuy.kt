/*
 * Lists up to six Play Billing products for likes and credits what the user buys. `onStart` dims
 * the six product rows, wires the navigation icons, and opens a `BillingClient` with this fragment
 * as every listener. When setup succeeds, product details are requested, and purchases already
 * owned are passed into `onPurchasesUpdated`. The details response tags the rows in price order,
 * then `view000ButtonsEnable` turns each tagged row into a buy button. Purchases are handled one
 * at a time: the backend is told first, the purchase is consumed only after a positive answer, and
 * the remaining list is processed recursively.
 */
package mod.ons

import android.view.View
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

class FragmentBaseLikesBuy : FragmentBase(), PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * Assigned in `onStart` only when a context exists; every billing callback and
     * `view000ButtonsEnable` read it, so they need that assignment to have run.
     */
    lateinit var billingClient: BillingClient
    /**
     * Product IDs offered here. Purchases whose SKU is missing from this list are skipped without
     * crediting.
     */
    lateinit var skuListID: List<String>

    private fun view000OriginalCode(){
        when (view000OriginalValue) {
            // Same counter rule as the header: 1 to 11 step up by one, anything else is untouched.
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 ->
                view000OriginalValue = view000OriginalValue + 1
            else -> {
            }
        }
    }

    override fun view000GetLayout(): Int {
        return R.layout.view000_fragment_buy_likes
    }

    override fun onStart() {
        view000OriginalCode()
        super.onStart()
        view?.findViewById<TextView>(R.id.view000_originalcode)?.let{
            it.text = "" + sharedViewModel.originalCodeClass0 + sharedViewModel.originalCodeClass1 + sharedViewModel.originalCodeClass2 + sharedViewModel.originalCodeClass3 + sharedViewModel.originalCodeClass4 + sharedViewModel.originalCodeClass5 + sharedViewModel.originalCodeClass6 + sharedViewModel.originalCodeClass7
        }
        // Rows start dimmed and inert until billing data arrives and `view000ButtonsEnable`
        // activates them.
        view000ButtonsDisable()

        // Marks the buy tab as the current one in the icon bar.
        view!!.findViewById<ImageView>(R.id.view000_id027_buy_likes)?.let{
            it.setImageResource(R.drawable.view000_ic020_view_menu_likes_followers_item_4_img)
        }

        view!!.findViewById<ImageView>(R.id.view000_id028_grid_likes)?.let{
            it.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseLikesGrid)
            }
        }
        view!!.findViewById<ImageView>(R.id.view000_id025_put_likes)?.let{
            it.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseLikesPut)
            }
        }
        view!!.findViewById<ImageView>(R.id.view000_id026_orders_likes)?.let{
            it.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseLikesOrders)
            }
        }
        // Tapping the buy icon navigates to this same screen's destination.
        view!!.findViewById<ImageView>(R.id.view000_id027_buy_likes)?.let{
            it.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseLikesBuy)
            }
        }


        // Without a context neither `skuListID` nor `billingClient` is set, so the callbacks below
        // cannot run.
        context?.let {
            skuListID = listOf<String>(
                    VIEW000UtilsStrKeys.view000DataBuyLike0,
                    VIEW000UtilsStrKeys.view000DataBuyLike1,
                    VIEW000UtilsStrKeys.view000DataBuyLike2,
                    VIEW000UtilsStrKeys.view000DataBuyLike3,
                    VIEW000UtilsStrKeys.view000DataBuyLike4,
                    VIEW000UtilsStrKeys.view000DataBuyLike5
            )

            // Purchase results from launched flows come back to `onPurchasesUpdated`.
            billingClient = BillingClient.newBuilder(it).setListener(this).build()

            // The result arrives in `onBillingSetupFinished` or `onBillingServiceDisconnected`.
            billingClient.startConnection(this)
        }
    }

    /**
     * A non-OK code or a null list is ignored. Otherwise only the first purchase is handled; each
     * crediting or skip removes it and calls this method again. For example, two known purchases
     * lead to two backend calls and consumes, and then a call with an empty list, which enables
     * the rows.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if(responseCode == BillingClient.BillingResponse.OK && purchases != null){
            if(purchases.size > 0){

                // Rows stay inert while a purchase is being credited, so no new flow can start
                // meanwhile.
                view000ButtonsDisable()

                val purchase = purchases[0]

                if(skuListID.contains(purchase.sku)){

                    GlobalScope.launch(Dispatchers.Main) {
                        // Any exception in the request, decryption or parsing is caught and
                        // dropped. The purchase then stays unconsumed, and the rows stay dimmed.
                        try{
                            // Carries the device ID, app hash, SKU, purchase token and package
                            // name for the backend.
                            val postParams = hashMapOf<String, String>(
                                Pair(VIEW000UtilsStrKeys.view000P1AndroidID, sharedViewModel.view000DevId),
                                Pair(VIEW000UtilsStrKeys.view000P3Hash, sharedViewModel.view000HashApp),
                                Pair(VIEW000UtilsStrKeys.view000P20, purchase.sku),
                                Pair(VIEW000UtilsStrKeys.view000P21, purchase.purchaseToken),
                                Pair(VIEW000UtilsStrKeys.view000P22, requireContext().packageName)
                            )

                            // The whole parameter map is sent as one encrypted JSON string; only
                            // the device ID also goes in the clear.
                            val postData = hashMapOf<String, String>(
                                Pair(VIEW000UtilsStrKeys.view000P23Encry, sharedViewModel.crypto.encryptString(Gson().toJson(postParams))),
                                Pair(VIEW000UtilsStrKeys.view000P1AndroidID,sharedViewModel.view000DevId)
                            )

                            sharedViewModel.toLogRequestSERVER(VIEW000UtilsStrKeys.view000Method + "13/" + Gson().toJson(postParams) + Gson().toJson(postData))
                            // `await` suspends on the main dispatcher without blocking it until
                            // the response arrives.
                            val response = sharedViewModel.backendApi.postAsync(VIEW000UtilsStrKeys.view000Method + "13/",postData).await()

                            // A failed HTTP status ends handling here, leaving the purchase
                            // unconsumed and the list undrained.
                            if(response.isSuccessful){
                                val strresponse = response.body()?.string()

                                sharedViewModel.toLogRequestSERVER(strresponse)

                                // The body is decrypted first and then parsed; a null body or bad
                                // data ends in the catch above.
                                val mapresponse = Gson().fromJson(sharedViewModel.crypto.decryptString(strresponse), LinkedTreeMap::class.java)

                                val strstatus = VIEW000UtilsStrKeys.view000ValByPath(mapresponse, "status")
                                val strerror = VIEW000UtilsStrKeys.view000ValByPath(mapresponse, "error")


                                // Crediting proceeds on status "ok", or when the error equals
                                // `view000KeyDataCheckBuy`.
                                if(strstatus.toString() == "ok" || strerror.toString() == VIEW000UtilsStrKeys.view000KeyDataCheckBuy){
                                    // A balance is optional in the reply; when present it replaces
                                    // the stored likes balance as text.
                                    mapresponse["balance"]?.let {
                                        sharedViewModel.view000UPdateBalance(VIEW000UtilsStrKeys.view000KeyAppLikes, it.toString())
                                    }

                                    // Consuming happens only after the backend accepted the
                                    // purchase, so the same SKU becomes buyable again. Only a
                                    // successful consume advances to the next purchase.
                                    billingClient.consumeAsync(purchase.purchaseToken){ billingResponseCode, outToken ->
                                        if(billingResponseCode == BillingClient.BillingResponse.OK){
                                            purchases.remove(purchase)
                                            onPurchasesUpdated(BillingClient.BillingResponse.OK, purchases)
                                        }
                                    }
                                }
                            }
                        }catch(e: Exception){
                        }
                    }
                }else{
                    // A purchase for an unknown SKU is dropped from this list without a backend
                    // call or a consume.
                    purchases.remove(purchase)
                    onPurchasesUpdated(BillingClient.BillingResponse.OK, purchases)
                }
            }else{
                // Reached once the list is empty, whether at the start or after every purchase was
                // handled.
                view000ButtonsEnable()
            }
        }
    }

    /**
     * Dims all six rows to 0.4 alpha and replaces their click listeners with empty ones. This also
     * removes any billing click handler set earlier.
     */
    private fun view000ButtonsDisable() {
        view!!.findViewById<LinearLayout>(R.id.view000_70)?.let{
            it.setAlpha(0.4f)
            it.setOnClickListener {
            }
        }
        view!!.findViewById<LinearLayout>(R.id.view000_71)?.let{
            it.setAlpha(0.4f)
            it.setOnClickListener {
            }
        }
        view!!.findViewById<LinearLayout>(R.id.view000_72)?.let{
            it.setAlpha(0.4f)
            it.setOnClickListener {
            }
        }
        view!!.findViewById<LinearLayout>(R.id.view000_73)?.let{
            it.setAlpha(0.4f)
            it.setOnClickListener {
            }
        }
        view!!.findViewById<LinearLayout>(R.id.view000_74)?.let{
            it.setAlpha(0.4f)
            it.setOnClickListener {
            }
        }
        view!!.findViewById<LinearLayout>(R.id.view000_75)?.let{
            it.setAlpha(0.4f)
            it.setOnClickListener {
            }
        }
    }



    /**
     * Two queries start here. Details go asynchronously to `onSkuDetailsResponse`, while owned
     * purchases are read at once and credited through `onPurchasesUpdated`.
     */
    override fun onBillingSetupFinished(responseCode: Int) {
        if(responseCode == BillingClient.BillingResponse.OK){
            val params = SkuDetailsParams.newBuilder()
            // Inside `apply`, `this` is the built params, so the listener must be named as
            // `this@FragmentBaseLikesBuy`.
            params.setSkusList(skuListID).setType(BillingClient.SkuType.INAPP).build().apply {
                billingClient.querySkuDetailsAsync(this, this@FragmentBaseLikesBuy)
            }
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            onPurchasesUpdated(BillingClient.BillingResponse.OK, purchasesResult.purchasesList)
        }else{
            // A failed setup or a lost connection shows progress state 2. The rows stay as they
            // were.
            view000ShowProgress(2)
        }
    }

    override fun onBillingServiceDisconnected() {
        view000ShowProgress(2)
    }



    /**
     * Only rows whose tag holds `SkuDetails` are activated. If this runs before the details
     * response, no row has a tag yet, and all rows stay dimmed until `onSkuDetailsResponse` calls
     * it again. When the client is not ready, every row is dimmed.
     */
    private fun view000ButtonsEnable() {



        if(billingClient.isReady){
            // Row 70 shows its text in 300 and 301. Each following row uses the next pair of IDs,
            // up to 310 and 311 for row 75.
            view!!.findViewById<LinearLayout>(R.id.view000_70)?.let{ layout ->
                layout.tag?.let { tag ->
                    if(tag is SkuDetails){
                        layout.findViewById<TextView>(R.id.view000_300)?.let{
                            it.text = tag.description
                        }
                        layout.findViewById<TextView>(R.id.view000_301)?.let{
                            it.text = tag.price
                        }
                        layout.setAlpha(1.0f)
                        layout.setOnClickListener {
                            activity?.let{
                                // No billing flow is launched while the fragment is detached from
                                // an activity.
                                billingClient.launchBillingFlow(it, BillingFlowParams.newBuilder().setSkuDetails(tag).build())
                            }
                        }
                    }
                }
            }
            view!!.findViewById<LinearLayout>(R.id.view000_71)?.let{ layout ->
                layout.tag?.let { tag ->
                    if(tag is SkuDetails){
                        layout.findViewById<TextView>(R.id.view000_302)?.let{
                            it.text = tag.description
                        }
                        layout.findViewById<TextView>(R.id.view000_303)?.let{
                            it.text = tag.price
                        }
                        layout.setAlpha(1.0f)
                        layout.setOnClickListener {
                            activity?.let{
                                billingClient.launchBillingFlow(it, BillingFlowParams.newBuilder().setSkuDetails(tag).build())
                            }
                        }
                    }
                }
            }
            view!!.findViewById<LinearLayout>(R.id.view000_72)?.let{ layout ->
                layout.tag?.let { tag ->
                    if(tag is SkuDetails){
                        layout.findViewById<TextView>(R.id.view000_304)?.let{
                            it.text = tag.description
                        }
                        layout.findViewById<TextView>(R.id.view000_305)?.let{
                            it.text = tag.price
                        }
                        layout.setAlpha(1.0f)
                        layout.setOnClickListener {
                            activity?.let{
                                billingClient.launchBillingFlow(it, BillingFlowParams.newBuilder().setSkuDetails(tag).build())
                            }
                        }
                    }
                }
            }
            view!!.findViewById<LinearLayout>(R.id.view000_73)?.let{ layout ->
                layout.tag?.let { tag ->
                    if(tag is SkuDetails){
                        layout.findViewById<TextView>(R.id.view000_306)?.let{
                            it.text = tag.description
                        }
                        layout.findViewById<TextView>(R.id.view000_307)?.let{
                            it.text = tag.price
                        }
                        layout.setAlpha(1.0f)
                        layout.setOnClickListener {
                            activity?.let{
                                billingClient.launchBillingFlow(it, BillingFlowParams.newBuilder().setSkuDetails(tag).build())
                            }
                        }
                    }
                }
            }
            view!!.findViewById<LinearLayout>(R.id.view000_74)?.let{ layout ->
                layout.tag?.let { tag ->
                    if(tag is SkuDetails){
                        layout.findViewById<TextView>(R.id.view000_308)?.let{
                            it.text = tag.description
                        }
                        layout.findViewById<TextView>(R.id.view000_309)?.let{
                            it.text = tag.price
                        }
                        layout.setAlpha(1.0f)
                        layout.setOnClickListener {
                            activity?.let{
                                billingClient.launchBillingFlow(it, BillingFlowParams.newBuilder().setSkuDetails(tag).build())
                            }
                        }
                    }
                }
            }
            view!!.findViewById<LinearLayout>(R.id.view000_75)?.let{ layout ->
                layout.tag?.let { tag ->
                    if(tag is SkuDetails){
                        layout.findViewById<TextView>(R.id.view000_310)?.let{
                            it.text = tag.description
                        }
                        layout.findViewById<TextView>(R.id.view000_311)?.let{
                            it.text = tag.price
                        }
                        layout.setAlpha(1.0f)
                        layout.setOnClickListener {
                            activity?.let{
                                billingClient.launchBillingFlow(it, BillingFlowParams.newBuilder().setSkuDetails(tag).build())
                            }
                        }
                    }
                }
            }
        }else{
            view000ButtonsDisable()
        }
    }

    /**
     * The response code is not checked: any non-null list is used, and a null list changes
     * nothing.
     */
    override fun onSkuDetailsResponse(responseCode: Int, skuDetails: MutableList<SkuDetails>?) {
        if(skuDetails != null && skuDetails.size > 1)
            // Products are sorted by ascending price, so the cheapest goes to row 70. For example,
            // prices of 4.99, 0.99 and 1.99 put 0.99 in row 70, 1.99 in row 71 and 4.99 in row 72.
            skuDetails.sortBy { it.priceAmountMicros }

        skuDetails?.let { it->
            var ic = 0


            while(ic < it.size) {
                var sku = it[ic]
                // Only indices 0 to 5 have a row, so any seventh product or later is not shown.
                // Rows beyond the list's size keep their old tag.
                when(ic){
                    0 -> {
                        view!!.findViewById<LinearLayout>(R.id.view000_70)?.let{
                            it.setTag(sku)
                        }
                    }
                    1 -> {
                        view!!.findViewById<LinearLayout>(R.id.view000_71)?.let{
                            it.setTag(sku)
                        }
                    }
                    2 -> {
                        view!!.findViewById<LinearLayout>(R.id.view000_72)?.let{
                            it.setTag(sku)
                        }
                    }
                    3 -> {
                        view!!.findViewById<LinearLayout>(R.id.view000_73)?.let{
                            it.setTag(sku)
                        }
                    }
                    4 -> {
                        view!!.findViewById<LinearLayout>(R.id.view000_74)?.let{
                            it.setTag(sku)
                        }
                    }
                    5 -> {
                        view!!.findViewById<LinearLayout>(R.id.view000_75)?.let{
                            it.setTag(sku)
                        }
                    }
                }
                ic += 1
            }





            // Activation runs after every row is tagged, so each buy button gets its own product.
            view000ButtonsEnable()
        }
    }



}
