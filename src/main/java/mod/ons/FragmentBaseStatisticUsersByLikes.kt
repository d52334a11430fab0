/*
 * Builds a list of likers in two steps. First, the first timeline map seen, present or loaded,
 * hands a copy of its posts to UsersByLikesLoader on the IO dispatcher. Then the loader's map of
 * users, published to view000UsersByLikes, is sorted by count and shown through view000ShowRows.
 * The users value is cleared at start, so an earlier visit's result is not shown before this
 * visit's own.
 */
package mod.ons

import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** For the loaded posts, the users who liked them, with how many each liked, most first. */
class FragmentBaseStatisticUsersByLikes : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_stat

    override fun onStart() {
        super.onStart()
        view000ShowProgress()
        val model = sharedViewModel
        model.view000UsersByLikes.value = null
        model.view000UsersByLikes.removeObservers(viewLifecycleOwner)
        model.view000UsersByLikes.observe(viewLifecycleOwner) { users ->
            if (users !is Map<*, *>) return@observe
            view000ShowProgress(null)
            // Each value must be a map whose count is an Int, or the cast throws. The sort is
            // stable, so users with equal counts keep the loader's order.
            val sorted = users.values.map { it as Map<*, *> }
                .sortedByDescending { it[VIEW000UtilsStrKeys.view000KeyEdgeUsersCnt] as Int }
            view000ShowRows(this, sorted.map {
                arrayOf(
                    it[VIEW000UtilsStrKeys.view000KeyEdgeUsersPic]?.toString(),
                    it[VIEW000UtilsStrKeys.view000KeyEdgeUsersUname]?.toString(),
                    it[VIEW000UtilsStrKeys.view000KeyEdgeUsersCnt]?.toString()
                )
            })
        }
        model.view000TimeLinePosts.removeObservers(viewLifecycleOwner)
        model.view000TimeLinePosts.observe(viewLifecycleOwner) { posts ->
            if (posts !is LinkedTreeMap<*, *>) return@observe
            // Dropping the observer after the first map means later timeline pages do not start
            // the loader again. The posts used are those present at that moment, whether or not
            // every page has loaded.
            model.view000TimeLinePosts.removeObservers(viewLifecycleOwner)
            @Suppress("UNCHECKED_CAST")
            val items = view000ValByPath(posts, VIEW000UtilsStrKeys.view000KeyTimeLinePosts) as ArrayList<Any>
            // The loader gets its own copy of the list, apart from the one inside the shared
            // timeline value.
            GlobalScope.launch(Dispatchers.IO) { UsersByLikesLoader(ArrayList(items), model).load() }
        }
        if (model.view000TimeLinePosts.value !is LinkedTreeMap<*, *>) {
            GlobalScope.launch(Dispatchers.IO) { TimeLinePostsLoader(model).load() }
        }
    }
}
