/*
 * Keeps the names shared with the backend, the store, local settings and Instagram's web JSON.
 * Keys with dots are paths: view000ValByPath splits them and walks nested Gson maps, so
 * "balance.likes" reads likes inside balance, and any missing step gives null. view000StrByPath
 * renders what it finds: 12.0 becomes "12", 1.5 stays "1.5", and null stays null.
 * view000ReplaceKey applies every pair of the word table in turn, so "#likes# app" becomes "likes
 * app".
 */
package mod.ons

import com.google.gson.internal.LinkedTreeMap

/**
 * The keys, paths, addresses and request parts the app shares with its backend and with
 * Instagram's web JSON, and the helpers that read them.
 */
object VIEW000UtilsStrKeys {
    // Words that the app's plain strings name by key, such as "#likes#".
    private val view000Words = mapOf(
        "#likes#" to "likes",
        "#followers#" to "followers",
        "#app#" to "Likes and followers",
    )

    // Backend: the path prefix of every call, and the form fields of its parameters.
    const val view000Method = "api/"
    /**
     * These are form-field names only; callers supply the values.
     */
    const val view000P1AndroidID = "p1"
    const val view000P3Hash = "p3"
    const val view000P6 = "p6"
    const val view000P7 = "p7"
    const val view000P8 = "p8"
    const val view000P10RemoveOrd = "p10"
    const val view000P17 = "p17"
    const val view000P19 = "p19"
    const val view000P20 = "p20"
    const val view000P21 = "p21"
    const val view000P22 = "p22"
    const val view000P23Encry = "p23"

    // Backend answers.
    const val view000KeyShowRateReview = "show_rate_review"
    const val view000KeyAppLikes = "likes"
    const val view000KeyAppFollowers = "followers"
    const val view000KeyAppBalance = "balance"
    /**
     * These two are paths into the balance map, while view000KeyAppBalance is the single key
     * view000UPdateBalance uses to reach that map.
     */
    const val view000KeyAppBalanceLikes = "balance.likes"
    const val view000KeyAppBalanceFollowers = "balance.followers"
    const val view000KeyAppModerator = "moderator"
    const val view000KeyAppOrderAdded = "order_added"
    const val view000KeyAppError = "error"
    const val view000KeyAppSleepTime = "sleep_time"
    const val view000KeyAppPhotoLink = "link"
    /**
     * "url" appears in both photo and order answers; which one applies depends on the answer being
     * read.
     */
    const val view000KeyAppPhotoUrl = "url"
    const val view000KeyOrderId = "id"
    const val view000KeyOrdersUrl = "url"
    const val view000KeyOrdersCnt = "count"
    const val view000KeyOrdersLikes = "target"
    const val view000KeyDataCheckBuy = "already_credited"

    // Store products.
    const val view000DataBuyLike0 = "likes_100"
    const val view000DataBuyLike1 = "likes_250"
    const val view000DataBuyLike2 = "likes_500"
    const val view000DataBuyLike3 = "likes_1000"
    const val view000DataBuyLike4 = "likes_2500"
    const val view000DataBuyLike5 = "likes_5000"
    const val view000DataBuyFollower0 = "followers_50"
    const val view000DataBuyFollower1 = "followers_100"
    const val view000DataBuyFollower2 = "followers_250"
    const val view000DataBuyFollower3 = "followers_500"
    const val view000DataBuyFollower4 = "followers_1000"
    const val view000DataBuyFollower5 = "followers_2500"

    // Local settings.
    const val view000KeyPrefRate = "rate"
    const val view000KeyPrefCntLikes = "cnt_likes"
    /**
     * The account's user id is appended to these prefixes, giving one ban entry per account.
     */
    const val view000KeyPrefBanLikes = "ban_likes_"
    const val view000KeyPrefBanFollowers = "ban_followers_"
    const val view000KeyPrefCookies = "cookies"
    /**
     * The user name cookie decides at start between the likes grid and sign-in; the user id cookie
     * keys the ban entries.
     */
    const val view000KeyCookieUserId = "ds_user_id"
    const val view000KeyCookieUserName = "ds_user"

    // Instagram's web JSON.
    val view000UrlIG2 = BuildConfig.VIEW000_URL_IG
    val view000UrlIG4 = BuildConfig.VIEW000_URL_IG.replace("127.0.0.1", "localhost")
    const val view000UrlGmarket = "https://play.google.com/store/apps/details?id="
    const val view000RequestToJson = "?__a=1"
    /**
     * Callers append the variables; nothing here encodes them.
     */
    val view000RequestTimeLine = "${view000UrlIG2}graphql/query/?query_hash=timeline&variables="
    val view000RequestLikers = "${view000UrlIG2}graphql/query/?query_hash=likers&variables="
    const val view000DataChallengeRequired = "challenge_required"
    const val view000KeyShareDataId = "graphql.user.id"
    const val view000KeyShareDataUname = "graphql.user.username"
    const val view000KeyShareDateProfPic = "graphql.user.profile_pic_url"
    /**
     * The follower keys share the profile keys' paths, so both answers are read by the same shape.
     */
    const val view000KeyFollowerId = "graphql.user.id"
    const val view000KeyFollowerUname = "graphql.user.username"
    const val view000KeyFollowerPic = "graphql.user.profile_pic_url"
    const val view000KeyFollowerIspriv = "graphql.user.is_private"
    const val view000KeyPostId = "graphql.shortcode_media.id"
    const val view000KeyPostPic = "graphql.shortcode_media.display_url"
    const val view000KeyPostShortCode = "graphql.shortcode_media.shortcode"
    const val view000KeyPostIspriv = "graphql.shortcode_media.owner.is_private"
    const val view000KeyPostIdOwner = "graphql.shortcode_media.owner.id"
    const val view000KeyPostPicOwner = "graphql.shortcode_media.owner.profile_pic_url"
    const val view000KeyPostUnameOwner = "graphql.shortcode_media.owner.username"
    const val view000KeyVariableID = "id"
    const val view000KeyVariableFirst = "first"
    const val view000KeyVariableAfter = "after"
    const val view000KeyTimeLinePageInfo = "data.user.edge_owner_to_timeline_media.page_info"
    /**
     * Building these from the page-info path keeps all three in step if that path changes.
     */
    const val view000KeyTimeLinePageInfoEndCurs = "$view000KeyTimeLinePageInfo.end_cursor"
    const val view000KeyTimeLinePageInfoHasNext = "$view000KeyTimeLinePageInfo.has_next_page"
    const val view000KeyTimeLinePosts = "data.user.edge_owner_to_timeline_media.edges"
    /**
     * These paths are relative to a single edge, so one edge such as {"node":{"shortcode":"abc"}}
     * gives "abc".
     */
    const val view000KeyTimeLineShortCode = "node.shortcode"
    const val view000KeyTimeLinePic = "node.display_url"
    const val view000KeyTimeLineCntLikes = "node.edge_media_preview_like.count"
    const val view000KeyEdgesUsers = "data.shortcode_media.edge_liked_by.edges"
    const val view000KeyEdgeUsersId = "node.id"
    const val view000KeyEdgeUsersUname = "node.username"
    const val view000KeyEdgeUsersPic = "node.profile_pic_url"
    /**
     * "count" is read as a plain map key rather than a path, and the users screen expects it to be
     * an Int.
     */
    const val view000KeyEdgeUsersCnt = "count"

    /** Replaces each key of the app's words in [text] with its word. */
    fun view000ReplaceKey(text: String): String =
        view000Words.entries.fold(text) { result, word -> result.replace(word.key, word.value) }

    /**
     * Inside this object both functions compile to one String-to-String signature, so the
     * extension needs its own JVM name.
     */
    @JvmName("view000ReplaceKeyOf")
    fun String.view000ReplaceKey(): String = view000ReplaceKey(this)

    /** Walks nested maps along the dot-separated [path]; null when a step is missing. */
    fun view000ValByPath(linkedTreeMap: Map<*, *>?, path: String): Any? =
        path.split(".").fold(linkedTreeMap as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

    /** The text of the value at [path]; Gson's whole numbers lose their ".0". */
    fun view000StrByPath(linkedTreeMap: Map<*, *>?, path: String): String? =
        when (val value = view000ValByPath(linkedTreeMap, path)) {
            is Double -> if (value % 1 == 0.0) value.toLong().toString() else value.toString()
            else -> value?.toString()
        }

    /** Copies every entry of [from] into [to]. */
    fun view000AddAllValues(from: LinkedTreeMap<Any, Any>, to: LinkedTreeMap<Any, Any>) {
        // Keys already in the target are overwritten, and the source map is left unchanged.
        to.putAll(from)
    }
}
