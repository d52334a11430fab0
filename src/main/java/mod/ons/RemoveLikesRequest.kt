/*
 * Sends the same encrypted removal payload as RemoveFollowersRequest, but to the method path
 * ending in 11/. The decrypted and parsed reply, or the caught exception, is assigned to
 * owner.view000OrdersRemove. That is the same field RemoveFollowersRequest writes, so observers
 * cannot tell from the field alone which request produced a value.
 */
package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemoveLikesRequest(private val owner: LocalViewModel, private val sharedViewModel: SharedViewModel, private val orderId:String) {
    suspend operator fun invoke() {
        var result: Any?

        try {
            val p = hashMapOf<String, String>().apply {
                put(VIEW000UtilsStrKeys.view000P1AndroidID, sharedViewModel.view000DevId)
                put(VIEW000UtilsStrKeys.view000P3Hash, sharedViewModel.view000HashApp)
                put(VIEW000UtilsStrKeys.view000P10RemoveOrd, orderId)
            }

            // Only the encrypted JSON and the device id are sent; the hash and order id travel
            // inside the ciphertext.
            val f = hashMapOf<String, String>().apply {
                put(VIEW000UtilsStrKeys.view000P23Encry, sharedViewModel.crypto.encryptString(Gson().toJson(p)))
                put(VIEW000UtilsStrKeys.view000P1AndroidID, sharedViewModel.view000DevId)
            }

            sharedViewModel.toLogRequestSERVER(VIEW000UtilsStrKeys.view000Method + "11/" + Gson().toJson(p) + Gson().toJson(f))

            val response =  sharedViewModel.backendApi.postAsync(VIEW000UtilsStrKeys.view000Method + "11/", f).await()

            // A missing body gives null here, which is passed to decryptString as is.
            result =  response.body()?.string()
            sharedViewModel.toLogRequestSERVER(VIEW000UtilsStrKeys.view000Method + "11/" + result)
            result =  sharedViewModel.crypto.decryptString(result)

            result = owner.gson.fromJson(result, LinkedTreeMap::class.java)

        } catch (e: java.lang.Exception) {
            result = e
        }

        // Launched on GlobalScope, so the assignment happens independently of the caller's
        // coroutine lifetime.
        GlobalScope.launch(Dispatchers.Main) {
            owner.view000OrdersRemove.value = result
        }
    }
}
