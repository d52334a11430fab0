package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun LocalViewModel.runPutOrderLikesRequest(
    sharedViewModel: SharedViewModel,
    mount: String,
    userIdIg: String,
    picUrl: String,
    lang: String,
    shortCode: String
) {
    val resultModel: Any? = try {

        val mapObj = hashMapOf(
            VIEW000UtilsStrKeys.view000P1AndroidID to sharedViewModel.getView000DevId(),
            VIEW000UtilsStrKeys.view000P3Hash to sharedViewModel.getView000HashApp(),
            VIEW000UtilsStrKeys.view000P6 to mount,
            VIEW000UtilsStrKeys.view000P7 to userIdIg,
            VIEW000UtilsStrKeys.view000P17 to picUrl,
            VIEW000UtilsStrKeys.view000P8 to lang,
            VIEW000UtilsStrKeys.view000P19 to shortCode,
        )

        val jsonPrepareRequest = hashMapOf(
            VIEW000UtilsStrKeys.view000P23Encry to sharedViewModel.crypto.encryptString(
                Gson().toJson(mapObj)
            ),
            VIEW000UtilsStrKeys.view000P1AndroidID to sharedViewModel.getView000DevId()
        )

        // Logs the plain map and the encrypted request together before sending.
        sharedViewModel.toLogRequestSERVER(
            VIEW000UtilsStrKeys.view000Method + "03/" + Gson()
                .toJson(mapObj) + Gson().toJson(
                jsonPrepareRequest
            )
        )

        // RUN REQUEST
        val requestGetData = sharedViewModel.backendApi.postAsync(
            VIEW000UtilsStrKeys.view000Method + "03/",
            jsonPrepareRequest
        )

        // GET RESPONSE
        val response = requestGetData.await().body()?.string()

        sharedViewModel.toLogRequestSERVER("${VIEW000UtilsStrKeys.view000Method}03/$response")

        // RETURN ALL RESPONSE
        gson.fromJson(
            sharedViewModel.crypto.decryptString(response),
            LinkedTreeMap::class.java
        )

    } catch (e: Exception) {
        e
    }

    // Writes to the same view000PutOrder as the follower order, so observers cannot tell which
    // request produced a value.
    GlobalScope.launch(Dispatchers.Main) {
        view000PutOrder.value = resultModel
    }
}
