/*
 * Builds a URL from prefix plus a fixed suffix and fetches it through the Instagram API, logging
 * the request, the response and the body text. On success the body is parsed into a LinkedTreeMap;
 * on any failure the caught exception becomes the result. Either value is then assigned to
 * owner.view000ParsePost on the main thread.
 */
package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

class ParsePostRequest(private val owner: LocalViewModel,private val prefix:String, private val sharedViewModel: SharedViewModel) {
    suspend operator fun invoke() {
        var result: Any?

        try {
            val requestCheckInUrl = "${prefix + VIEW000UtilsStrKeys.view000RequestToJson}"
            sharedViewModel.toLogPreRequestIG(requestCheckInUrl)

            val response: Response<ResponseBody> = sharedViewModel.instagramApi.view000GetAsync(requestCheckInUrl).await()
            sharedViewModel.toLogPostRequestIG(response)

            if (!response.isSuccessful) {
                result = response.errorBody()?.string()
                sharedViewModel.toLogBody(result)
                // The error body is only logged: throwing here means observers receive the
                // Exception, not the error text.
                throw Exception()

            } else {

                result = response.body()?.string()
                sharedViewModel.toLogBody(result)

                // Gson yields null for a null or empty body, so that case also ends as an
                // exception.
                result = Gson().fromJson(result, LinkedTreeMap::class.java) ?: throw Exception()

            }
        } catch (e: Exception) {
            result = e
        }

        GlobalScope.launch(Dispatchers.Main) {
            owner.view000ParsePost.value = result
        }
    }
}
