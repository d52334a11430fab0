/*
 * Does the same request-and-deliver sequence as the followers call, but against the path ending in
 * 09/, and passes the map or exception to LikesResultCoroutine. The payload is the device ID and
 * app hash as encrypted JSON, sent beside a readable device ID. The decrypted reply is parsed as a
 * LinkedTreeMap.
 */
package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LikesRequestCoroutine(
    private val owner: LocalViewModel,
    private val source: SharedViewModel
) {
    internal suspend operator fun invoke() {
        // Holds either the decoded response map or the exception that stopped the request
        val result: Any? = try {
            val map = hashMapOf<String, Any>(
                VIEW000UtilsStrKeys.view000P1AndroidID to source.view000DevId,
                VIEW000UtilsStrKeys.view000P3Hash to source.view000HashApp
            )
            // The outer body sends only the encrypted payload plus the device ID.
            val mapFinal = hashMapOf<String, Any>(
                VIEW000UtilsStrKeys.view000P23Encry to source.crypto.encryptString(
                    Gson().toJson(map)
                ),
                VIEW000UtilsStrKeys.view000P1AndroidID to source.view000DevId
            )

            source.toLogRequestSERVER("${VIEW000UtilsStrKeys.view000Method}09/${Gson().toJson(map)}${Gson().toJson(mapFinal)}")

            val response =
                source.backendApi.postAsync("${VIEW000UtilsStrKeys.view000Method}09/", mapFinal)
                    .await()
            // A null body makes body!! below throw, so the caught exception becomes the result.
            val body = response.body()?.string()

            source.toLogRequestSERVER("${VIEW000UtilsStrKeys.view000Method}09/$body")

            owner.gson.fromJson(
                source.crypto.decryptString(body!!),
                LinkedTreeMap::class.java
            )
        } catch (e: Exception) {
            e
        }
        // Delivery is launched on the main thread whether or not the request failed.
        GlobalScope.launch(Dispatchers.Main) {
            LikesResultCoroutine(owner, result)()
        }
    }
}
