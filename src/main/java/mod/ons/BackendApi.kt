package mod.ons

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/** The app's backend: every call posts its form fields to a method path. */
interface BackendApi {
    @FormUrlEncoded
    @POST("{path}")
    fun postAsync(
        @Path("path", encoded = true) path: String,
        @FieldMap fields: Map<String, @JvmSuppressWildcards Any>
    ): Deferred<Response<ResponseBody>>
}
