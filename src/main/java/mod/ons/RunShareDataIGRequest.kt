package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun LocalViewModel.runShareDataIGRequest(
    username: String?,
    view000UtlsSVwVIEW000Mdl: SharedViewModel
) {
    val resultModel: Any? = try {

        // RUN REQUEST
        val requestGetData =
            view000UtlsSVwVIEW000Mdl.view000UtlsVIEW000ApiIG.view000GetAsync(
                StringBuilder()
                    .append(VIEW000UtilsStrKeys.view000UrlIG2).append(username!!)
                    .append(VIEW000UtilsStrKeys.view000RequestToJson).toString().apply {
                        view000UtlsSVwVIEW000Mdl.toLogPreRequestIG(this)
                    }
            )

        // GET RESPONSE
        val response = requestGetData.await().apply {
            view000UtlsSVwVIEW000Mdl.toLogPostRequestIG(this)
        }
        // the body can only be read once, so keep it for logging and parsing
        val responseText = if (response.isSuccessful) response.body()?.string() else response.errorBody()?.string()
        view000UtlsSVwVIEW000Mdl.toLogBody(responseText)


        // RETURN ALL RESPONSE, or the failed status in place of its error body
        if (response.isSuccessful) Gson().fromJson(responseText, LinkedTreeMap::class.java) else Exception(response.toString())

    } catch (e: Exception) {
        e
    }

    GlobalScope.launch(Dispatchers.Main) {
        view000UtlsSVwVIEW000Mdl.view000ShareDataIG.value = resultModel
    }
}
