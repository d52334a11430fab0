package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun LocalViewModel.runShareDataIGRequest(
    username: String?,
    sharedViewModel: SharedViewModel
) {
    val resultModel: Any? = try {

        // RUN REQUEST
        val requestGetData =
            sharedViewModel.instagramApi.view000GetAsync(
                StringBuilder()
                    .append(VIEW000UtilsStrKeys.view000UrlIG2).append(username!!)
                    .append(VIEW000UtilsStrKeys.view000RequestToJson).toString().apply {
                        sharedViewModel.toLogPreRequestIG(this)
                    }
            )

        // GET RESPONSE
        val response = requestGetData.await().apply {
            sharedViewModel.toLogPostRequestIG(this)
        }
        // the body can only be read once, so keep it for logging and parsing
        val responseText = if (response.isSuccessful) response.body()?.string() else response.errorBody()?.string()
        sharedViewModel.toLogBody(responseText)


        // RETURN ALL RESPONSE, or the failed status in place of its error body
        if (response.isSuccessful) Gson().fromJson(responseText, LinkedTreeMap::class.java) else Exception(response.toString())

    } catch (e: Exception) {
        e
    }

    GlobalScope.launch(Dispatchers.Main) {
        sharedViewModel.view000ShareDataIG.value = resultModel
    }
}
