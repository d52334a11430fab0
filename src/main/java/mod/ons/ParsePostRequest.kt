package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

class ParsePostRequest(private val owner: LocalViewModel,private val prefix:String, private val view000UtlsSVwVIEW000Mdl: SharedViewModel) {
    suspend operator fun invoke() {
        var result: Any?

        try {
            val requestCheckInUrl = "${prefix + VIEW000UtilsStrKeys.view000RequestToJson}"
            view000UtlsSVwVIEW000Mdl.toLogPreRequestIG(requestCheckInUrl)

            val response: Response<ResponseBody> = view000UtlsSVwVIEW000Mdl.view000UtlsVIEW000ApiIG.view000GetAsync(requestCheckInUrl).await()
            view000UtlsSVwVIEW000Mdl.toLogPostRequestIG(response)

            if (!response.isSuccessful) {
                result = response.errorBody()?.string()
                view000UtlsSVwVIEW000Mdl.toLogBody(result)
                // The error body is only logged; this bare exception replaces it in result.
                throw Exception()

            } else {

                result = response.body()?.string()
                view000UtlsSVwVIEW000Mdl.toLogBody(result)

                // Gson yields null for a null or empty body, so that case becomes an exception and
                // observers never receive null.
                result = Gson().fromJson(result, LinkedTreeMap::class.java) ?: throw Exception()

            }
        } catch (e: Exception) {
            result = e
        }

        // Not awaited, so the update lands after invoke returns.
        GlobalScope.launch(Dispatchers.Main) {
            owner.view000ParsePost.value = result
        }
    }
}
