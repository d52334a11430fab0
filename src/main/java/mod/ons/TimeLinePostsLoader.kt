/*
 * Loads one more page of timeline posts through the model's API client and publishes the result to
 * view000TimeLinePosts on the main thread. The cursor and has-next flag are read from whatever
 * value is stored at the time. Up to 24 posts after that cursor are requested. When a map was
 * already stored, the new page's posts are added to the stored post list, the two page-info maps
 * are merged, and the stored map is published again. An HTTP error, a blank body or any thrown
 * exception is published as an Exception in place of the posts.
 */
package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TimeLinePostsLoader(private val model: SharedViewModel) {

    suspend fun load() {
        var response: Any?
        try {
            var hasNextPage = true
            // An empty cursor asks for the first page; it stays empty when no posts are stored
            // yet, or when the stored value is an earlier failure.
            var nextPageCursor = ""
            val timeLinePosts = model.view000TimeLinePosts.value as? LinkedTreeMap<*, *>
            if (timeLinePosts != null) {
                nextPageCursor = VIEW000UtilsStrKeys.view000StrByPath(
                    timeLinePosts,
                    VIEW000UtilsStrKeys.view000KeyTimeLinePageInfoEndCurs
                ) ?: ""
                // Only an explicit false stops paging, so a missing flag still allows a request.
                hasNextPage = VIEW000UtilsStrKeys.view000ValByPath(
                    timeLinePosts,
                    VIEW000UtilsStrKeys.view000KeyTimeLinePageInfoHasNext
                ) != false
            }
            // When the stored page info says there is no next page, the method returns without a
            // request and without publishing, so the stored value stays as it is.
            if (hasNextPage) {
                // The variables are the user id from the shared data, a page size of 24 and the
                // cursor. They are serialized to JSON and appended to the request prefix. A
                // shared-data value that is not a map makes the cast throw, and the catch below
                // then publishes that exception.
                val variables = hashMapOf(
                    VIEW000UtilsStrKeys.view000KeyVariableID
                            to VIEW000UtilsStrKeys.view000StrByPath(
                                model.view000ShareDataIG.value as LinkedTreeMap<*, *>,
                                VIEW000UtilsStrKeys.view000KeyShareDataId
                            ),
                    VIEW000UtilsStrKeys.view000KeyVariableFirst
                            to 24,
                    VIEW000UtilsStrKeys.view000KeyVariableAfter
                            to nextPageCursor
                )
                val timeLineRequest = VIEW000UtilsStrKeys.view000RequestTimeLine + Gson().toJson(variables)
                model.toLogPreRequestIG(timeLineRequest)
                response = model.instagramApi.view000GetAsync(timeLineRequest).await()
                model.toLogPostRequestIG(response)
                if (response.isSuccessful) {
                    val body = response.body()?.string()
                    model.toLogBody(body)
                    if (!body.isNullOrBlank()) {
                        // When no map is stored yet, for the first page or after a failure, this
                        // parsed response is what gets published.
                        response = Gson().fromJson(body, LinkedTreeMap::class.java)
                        // Append the new page to the posts already loaded
                        if (model.view000TimeLinePosts.value is LinkedTreeMap<*, *>) {
                            val timeLinePageInfoCurr = VIEW000UtilsStrKeys.view000ValByPath(
                                response as LinkedTreeMap<*, *>,
                                VIEW000UtilsStrKeys.view000KeyTimeLinePageInfo
                            ) as LinkedTreeMap<Any, Any>
                            val timeLinePageInfoPrev = VIEW000UtilsStrKeys.view000ValByPath(
                                model.view000TimeLinePosts.value as LinkedTreeMap<*, *>,
                                VIEW000UtilsStrKeys.view000KeyTimeLinePageInfo
                            ) as LinkedTreeMap<Any, Any>
                            VIEW000UtilsStrKeys.view000AddAllValues(
                                timeLinePageInfoCurr,
                                timeLinePageInfoPrev
                            )
                            val timeLinePostsCurr = VIEW000UtilsStrKeys.view000ValByPath(
                                response as LinkedTreeMap<*, *>,
                                VIEW000UtilsStrKeys.view000KeyTimeLinePosts
                            ) as ArrayList<Any>
                            val timeLinePostsPrev = VIEW000UtilsStrKeys.view000ValByPath(
                                model.view000TimeLinePosts.value as LinkedTreeMap<*, *>,
                                VIEW000UtilsStrKeys.view000KeyTimeLinePosts
                            ) as ArrayList<Any>
                            timeLinePostsPrev.addAll(
                                timeLinePostsCurr
                            )
                            // The stored map is published again rather than the new response, so
                            // the result is whatever the merge calls above left in it.
                            response = model.view000TimeLinePosts.value
                        }
                    } else {
                        // A successful response with a blank body is treated as a failure.
                        response = Exception(response.toString())
                    }
                } else {
                    model.toLogBody(response.errorBody()?.string())
                    response = Exception(response.toString())
                }
            } else {
                return
            }
        } catch (ex: Exception) {
            // This also catches failed casts on the response parts, so a response without the
            // expected structure is published as the exception.
            response = ex
        }
        // The value is set on the main thread through GlobalScope, and load returns without
        // waiting for that to happen.
        GlobalScope.launch(Dispatchers.Main) {
            model.view000TimeLinePosts.value = response
        }
    }
}
