/*
 * Requests the first 50 likers of each given post by its shortcode and tallies, per user id, how
 * often that user appears among the likers. Each user's name and picture are kept from their first
 * appearance. The tally map is published to view000UsersByLikes on the main thread after every
 * post is processed. The first unsuccessful HTTP response ends the loop and publishes an Exception
 * instead.
 */
package mod.ons

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UsersByLikesLoader(private val items: ArrayList<Any>, private val model: SharedViewModel) {

    suspend fun load() {
        var likesByEdge: Any?
        var response: Any?
        val idsToUname = HashMap<Any, Any>()
        var shortCode: Any?
        for (item in items) {
            // Each item must be a map, or the cast throws. No exception is caught in this method,
            // so a bad item or a failing request escapes load and nothing is published.
            shortCode = VIEW000UtilsStrKeys.view000StrByPath(
                item as LinkedTreeMap<*, *>,
                VIEW000UtilsStrKeys.view000KeyTimeLineShortCode
            )
            // An empty "after" always asks for the first page, so only the first 50 likers of each
            // post are seen.
            response = VIEW000UtilsStrKeys.view000RequestLikers +
                    Gson().toJson(
                        hashMapOf(
                            "shortcode"
                                    to shortCode,
                            "first"
                                    to 50,
                            "after"
                                    to ""
                        )
                    )
            model.toLogPreRequestIG(response)
            val pictureByEdge = model.instagramApi.view000GetAsync(response).await()
            model.toLogPostRequestIG(pictureByEdge)
            if (pictureByEdge.isSuccessful) {
                val body = pictureByEdge.body()?.string()
                model.toLogBody(body)
                likesByEdge = Gson().fromJson(body, LinkedTreeMap::class.java)
                // A response without the liker edges skips to the next post and adds nothing to
                // the tally.
                for (edgeUser in ((VIEW000UtilsStrKeys.view000ValByPath(
                    likesByEdge as LinkedTreeMap<*, *>?,
                    VIEW000UtilsStrKeys.view000KeyEdgesUsers
                ) ?: continue) as ArrayList<*>)) {
                    val edgeUserMap = edgeUser as LinkedTreeMap<*, *>
                    // An edge missing its id, username or picture is skipped and counts for
                    // nothing.
                    val id = VIEW000UtilsStrKeys.view000ValByPath(
                        edgeUserMap,
                        VIEW000UtilsStrKeys.view000KeyEdgeUsersId
                    ) ?: continue
                    val userName = VIEW000UtilsStrKeys.view000ValByPath(
                        edgeUserMap,
                        VIEW000UtilsStrKeys.view000KeyEdgeUsersUname
                    ) ?: continue
                    val profilePicture = VIEW000UtilsStrKeys.view000ValByPath(
                        edgeUserMap,
                        VIEW000UtilsStrKeys.view000KeyEdgeUsersPic
                    ) ?: continue
                    if (!idsToUname.containsKey(id)) {
                        val newUser = LinkedTreeMap<Any, Any>()
                        newUser[VIEW000UtilsStrKeys.view000KeyEdgeUsersUname] = userName
                        newUser[VIEW000UtilsStrKeys.view000KeyEdgeUsersPic] = profilePicture
                        // A new user starts at a count of one, and later appearances found under
                        // the same key add one each.
                        newUser[VIEW000UtilsStrKeys.view000KeyEdgeUsersCnt] = 1
                        idsToUname[id.toString()] = newUser
                    } else {
                        (idsToUname[id.toString()] as LinkedTreeMap<Any, Any>?)?.let { user ->
                            user[VIEW000UtilsStrKeys.view000KeyEdgeUsersCnt] = ((user[VIEW000UtilsStrKeys.view000KeyEdgeUsersCnt] as Int) + 1)
                        }
                    }
                }
            } else {
                // A failed request is published in place of counts that would miss its likers.
                likesByEdge = Exception(pictureByEdge.toString())
                GlobalScope.launch(Dispatchers.Main) {
                    model.view000UsersByLikes.value = likesByEdge
                }
                // Returning here skips the final publish, so the counts gathered from earlier
                // posts are dropped.
                return
            }
        }
        // An empty items list publishes an empty map.
        GlobalScope.launch(Dispatchers.Main) {
            model.view000UsersByLikes.value = idsToUname
        }
    }
}
