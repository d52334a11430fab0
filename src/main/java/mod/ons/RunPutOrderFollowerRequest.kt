package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun LocalViewModel.runPutOrderFollowerRequest(
    view000UtlsSVwVIEW000Mdl: SharedViewModel,
    mount: String,
    userIdIg: String,
    picUrl: String,
    lang: String,
    uname: String
) {
    val resultModel: Any? = try {

        val mapObj = hashMapOf(
            VIEW000UtilsStrKeys.view000P1AndroidID to view000UtlsSVwVIEW000Mdl.getView000DevId(),
            VIEW000UtilsStrKeys.view000P3Hash to view000UtlsSVwVIEW000Mdl.getView000HashApp(),
            VIEW000UtilsStrKeys.view000P6 to mount,
            VIEW000UtilsStrKeys.view000P7 to userIdIg,
            VIEW000UtilsStrKeys.view000P17 to picUrl,
            VIEW000UtilsStrKeys.view000P8 to lang,
            VIEW000UtilsStrKeys.view000P19 to uname,
        )

        val jsonPrepareRequest = hashMapOf(
            VIEW000UtilsStrKeys.view000P23Encry to view000UtlsSVwVIEW000Mdl.view000UtlsVIEW000Crpt.VIEW000EncryptString(
                Gson().toJson(mapObj)
            ),
            VIEW000UtilsStrKeys.view000P1AndroidID to view000UtlsSVwVIEW000Mdl.getView000DevId()
        )

        view000UtlsSVwVIEW000Mdl.toLogRequestSERVER(
            VIEW000UtilsStrKeys.view000Method + "04/" + Gson()
                .toJson(mapObj) + Gson().toJson(
                jsonPrepareRequest
            )
        )

        // RUN REQUEST
        val requestGetData = view000UtlsSVwVIEW000Mdl.view000UtlsVIEW000ApiL.VIEW000PointLAsync(
            VIEW000UtilsStrKeys.view000Method + "04/",
            jsonPrepareRequest
        )

        // GET RESPONSE
        val response = requestGetData.await().body()?.string()

        view000UtlsSVwVIEW000Mdl.toLogRequestSERVER("${VIEW000UtilsStrKeys.view000Method}04/$response")

        // RETURN ALL RESPONSE
        gson.fromJson(
            view000UtlsSVwVIEW000Mdl.view000UtlsVIEW000Crpt.VIEW000DecryptString(response),
            LinkedTreeMap::class.java
        )

    } catch (e: Exception) {
        e
    }

    GlobalScope.launch(Dispatchers.Main) {
        view000PunOrder.value = resultModel
    }
}
