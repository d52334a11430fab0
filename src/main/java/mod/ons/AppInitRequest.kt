/*
 * Sends one encrypted backend call and publishes its outcome to target. The device id and app hash
 * go to JSON, are encrypted with the shared model's crypto and are posted with the device id in
 * the clear; the decrypted reply map, or the caught exception, is then set on the main thread.
 */
package mod.ons

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** One of the start's backend calls ("01/" app init, "02/" user init), published to [target]. */
internal class AppInitRequest(
    private val source: SharedViewModel,
    private val method: String,
    private val target: MutableLiveData<Any>
) {
    internal suspend operator fun invoke() {
        val result: Any? = try {
            val map = hashMapOf<String, Any>(
                VIEW000UtilsStrKeys.view000P1AndroidID to source.view000DevId,
                VIEW000UtilsStrKeys.view000P3Hash to source.view000HashApp
            )
            val mapFinal = hashMapOf<String, Any>(
                VIEW000UtilsStrKeys.view000P23Encry to source.crypto.encryptString(
                    Gson().toJson(map)
                ),
                VIEW000UtilsStrKeys.view000P1AndroidID to source.view000DevId
            )
            source.toLogRequestSERVER("${VIEW000UtilsStrKeys.view000Method}$method${Gson().toJson(map)}")
            val body = source.backendApi
                .postAsync("${VIEW000UtilsStrKeys.view000Method}$method", mapFinal)
                .await().body()?.string()
            source.toLogRequestSERVER("${VIEW000UtilsStrKeys.view000Method}$method$body")
            // A null body makes decryptString throw, so an empty reply also ends as an exception
            // result.
            Gson().fromJson(source.crypto.decryptString(body), LinkedTreeMap::class.java)
        } catch (e: Exception) {
            // The exception itself becomes the result, so observers of target must check its type.
            e
        }
        // LiveData.value may only be set on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            target.value = result
        }
    }
}
