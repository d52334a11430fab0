package mod.ons

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/** Instagram's public web JSON, read by whole address. */
interface InstagramApi {
    @GET
    fun view000GetAsync(@Url url: String): Deferred<Response<ResponseBody>>
}
