/*
 * Each request method launches its work in GlobalScope on the IO dispatcher and returns at once.
 * That work is not tied to this model's lifetime. The likes, followers, orders-removal, parse-post
 * and photo requests receive this model and publish to its values. The two init requests and the
 * profile request publish to values of the shared model instead.
 */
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
class LocalViewModel : ViewModel() {
    val gson = Gson()
    /**
     * Each holds the latest answer map or Exception. It is null before the first answer, or after
     * a fragment clears it to skip a stale one.
     */
    val view000Orders = MutableLiveData<Any?>()
    val view000OrdersRemove = MutableLiveData<Any?>()
    val view000ParsePost = MutableLiveData<Any?>()
    val view000PutOrder = MutableLiveData<Any?>()
    val view000PutLikes = MutableLiveData<Any?>()

    fun view000AppInitRequest(source: SharedViewModel) {
        // The two init calls differ only in path part and in the shared value they publish to, so
        // an observer on the user value never sees the app answer.
        GlobalScope.launch(Dispatchers.IO) { AppInitRequest(source, "01/", source.view000AppInit)() }
    }

    fun view000AppInitUserRequest(source: SharedViewModel) {
        GlobalScope.launch(Dispatchers.IO) { AppInitRequest(source, "02/", source.view000AppInitUser)() }
    }

    fun view000PutOrderLikesRequest(
        source: SharedViewModel, mount: String, userIdIg: String, picUrl: String,
        lang: String, shortCode: String
    ) {
        // The arguments pass through unchanged to runPutOrderLikesRequest.
        GlobalScope.launch(Dispatchers.IO) {
            runPutOrderLikesRequest(source, mount, userIdIg, picUrl, lang, shortCode)
        }
    }

    fun view000PutOrderFollowersRequest(
        source: SharedViewModel, mount: String, userIdIg: String, picUrl: String,
        lang: String, uname: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            runPutOrderFollowerRequest(source, mount, userIdIg, picUrl, lang, uname)
        }
    }

    fun view000GetOrdersLikesRequest(source: SharedViewModel) {
        // Inside launch, "this" is the coroutine scope, so the label is needed to pass the model
        // itself.
        GlobalScope.launch(Dispatchers.IO) { LikesRequestCoroutine(this@LocalViewModel, source)() }
    }

    fun view000GetOrdersFollowersRequest(source: SharedViewModel) {
        GlobalScope.launch(Dispatchers.IO) { FollowersRequestCoroutine(this@LocalViewModel, source)() }
    }

    fun view000OrdersRemoveLikesRequest(source: SharedViewModel, orderId: String) {
        GlobalScope.launch(Dispatchers.IO) { RemoveLikesRequest(this@LocalViewModel, source, orderId)() }
    }

    fun view000OrdersRemoveFollowersRequest(source: SharedViewModel, orderId: String) {
        GlobalScope.launch(Dispatchers.IO) { RemoveFollowersRequest(this@LocalViewModel, source, orderId)() }
    }

    fun view000ParsePostRequest(source: SharedViewModel, prefix: String) {
        GlobalScope.launch(Dispatchers.IO) { ParsePostRequest(this@LocalViewModel, prefix, source)() }
    }

    fun view000GetPhotoRequest(source: SharedViewModel) {
        GlobalScope.launch(Dispatchers.IO) { PhotoRequestCoroutine(this@LocalViewModel, source)() }
    }

    /**
     * A null username is passed on as it is; checking it is left to the request.
     */
    fun view000ShareDataIGRequest(source: SharedViewModel, username: String?) {
        GlobalScope.launch(Dispatchers.IO) { runShareDataIGRequest(username, source) }
    }
}
