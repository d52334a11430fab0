package mod.ons

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The fragment-scoped model: each request method starts its request on a background dispatcher,
 * and the request publishes its answer map or its Exception to one of these values.
 */
class VIEW000UtlsLVwVIEW000Mdl : ViewModel() {
    val gson = Gson()
    val view000Orders = MutableLiveData<Any?>()
    val view000OrdersRemove = MutableLiveData<Any?>()
    val view000ParsePost = MutableLiveData<Any?>()
    val view000PunOrder = MutableLiveData<Any?>()
    val view000PutLikes = MutableLiveData<Any?>()

    fun view000AppInitRequest(source: VIEW000UtlsSVwVIEW000Mdl) {
        GlobalScope.launch(Dispatchers.IO) { AppInitRequest(source, "01/", source.view000AppInit)() }
    }

    fun view000AppInitUserRequest(source: VIEW000UtlsSVwVIEW000Mdl) {
        GlobalScope.launch(Dispatchers.IO) { AppInitRequest(source, "02/", source.view000AppInitUser)() }
    }

    fun view000PutOrderLikesRequest(
        source: VIEW000UtlsSVwVIEW000Mdl, mount: String, userIdIg: String, picUrl: String,
        lang: String, shortCode: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            runPutOrderLikesRequest(source, mount, userIdIg, picUrl, lang, shortCode)
        }
    }

    fun view000PutOrderFollowersRequest(
        source: VIEW000UtlsSVwVIEW000Mdl, mount: String, userIdIg: String, picUrl: String,
        lang: String, uname: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            runPutOrderFollowerRequest(source, mount, userIdIg, picUrl, lang, uname)
        }
    }

    fun view000GetOrdersLikesRequest(source: VIEW000UtlsSVwVIEW000Mdl) {
        GlobalScope.launch(Dispatchers.IO) { LikesRequestCoroutine(this@VIEW000UtlsLVwVIEW000Mdl, source)() }
    }

    fun view000GetOrdersFollowersRequest(source: VIEW000UtlsSVwVIEW000Mdl) {
        GlobalScope.launch(Dispatchers.IO) { FollowersRequestCoroutine(this@VIEW000UtlsLVwVIEW000Mdl, source)() }
    }

    fun view000OrdersRemoveLikesRequest(source: VIEW000UtlsSVwVIEW000Mdl, orderId: String) {
        GlobalScope.launch(Dispatchers.IO) { RemoveLikesRequest(this@VIEW000UtlsLVwVIEW000Mdl, source, orderId)() }
    }

    fun view000OrdersRemoveFollowersRequest(source: VIEW000UtlsSVwVIEW000Mdl, orderId: String) {
        GlobalScope.launch(Dispatchers.IO) { RemoveFollowersRequest(this@VIEW000UtlsLVwVIEW000Mdl, source, orderId)() }
    }

    fun view000ParsePostRequest(source: VIEW000UtlsSVwVIEW000Mdl, prefix: String) {
        GlobalScope.launch(Dispatchers.IO) { ParsePostRequest(this@VIEW000UtlsLVwVIEW000Mdl, prefix, source)() }
    }

    fun view000GetPhotoRequest(source: VIEW000UtlsSVwVIEW000Mdl) {
        GlobalScope.launch(Dispatchers.IO) { PhotoRequestCoroutine(this@VIEW000UtlsLVwVIEW000Mdl, source)() }
    }

    fun view000ShareDataIGRequest(source: VIEW000UtlsSVwVIEW000Mdl, username: String?) {
        GlobalScope.launch(Dispatchers.IO) { runShareDataIGRequest(username, source) }
    }
}
