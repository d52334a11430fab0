/*
 * Asks the backend to remove an order. The device id, app hash and orderId are serialized to JSON
 * and encrypted, then posted with the plain device id to the method path ending in 12/. The reply
 * is decrypted and parsed into a LinkedTreeMap. That map, or any exception thrown along the way,
 * is assigned to owner.view000OrdersRemove on the main thread.
 */
package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemoveFollowersRequest(private val owner: LocalViewModel, private val sharedViewModel: SharedViewModel, private val orderId:String) {
    suspend operator fun invoke() {
        var result: Any?

        try {
            val p = hashMapOf<String, String>().apply {
                put(VIEW000UtilsStrKeys.view000P1AndroidID, sharedViewModel.view000DevId)
                put(VIEW000UtilsStrKeys.view000P3Hash, sharedViewModel.view000HashApp)
                put(VIEW000UtilsStrKeys.view000P10RemoveOrd, orderId)
            }

            val f = hashMapOf<String, String>().apply {
                put(VIEW000UtilsStrKeys.view000P23Encry, sharedViewModel.crypto.encryptString(Gson().toJson(p)))
                put(VIEW000UtilsStrKeys.view000P1AndroidID, sharedViewModel.view000DevId)
            }

            // Logs the plain payload p next to the encrypted form f actually sent.
            sharedViewModel.toLogRequestSERVER(VIEW000UtilsStrKeys.view000Method + "12/" + Gson().toJson(p) + Gson().toJson(f))

            val response =  sharedViewModel.backendApi.postAsync(VIEW000UtilsStrKeys.view000Method + "12/", f).await()

            // The HTTP status is not inspected here, so any response reaches decryption; whatever
            // decryptString or Gson throws is caught below.
            result =  response.body()?.string()
            sharedViewModel.toLogRequestSERVER(VIEW000UtilsStrKeys.view000Method + "12/" + result)
            result =  sharedViewModel.crypto.decryptString(result)

            result = owner.gson.fromJson(result, LinkedTreeMap::class.java)

        } catch (e: java.lang.Exception) {
            result = e
        }

        // The assignment to value runs on the main thread even though invoke itself may run
        // elsewhere.
        GlobalScope.launch(Dispatchers.Main) {
            owner.view000OrdersRemove.value = result
        }
    }
}
