/*
 * Checks the statistics lists built from the likes grid's loaded posts: posts ordered by like
 * count, and users ordered by how many loaded posts they liked. The rows helper signs in, waits
 * for both grid pages, can plant a failed load, opens a statistics screen and returns each row as
 * name and count. The last test runs the likers loader directly to see a failure published to the
 * view model.
 */
package mod.ons

import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private lateinit var activity: MainActivity

    /**
     * count is both the item count awaited and the number of rows read, so it must match the list
     * exactly or the wait times out.
     */
    private fun rows(destination: Int, count: Int, failedLoadBefore: Boolean = false): List<String> {
        AppHost.signIn("101", "alice")
        activity = AppHost.launch("statistics")
        val navController = activity.findNavController(R.id.nav_host_fragment)
        AppHost.waitFor { navController.currentDestination?.id == R.id.VIEW000FragmentBaseLikesGrid }
        // The grid shows the first page, then loads the second.
        AppHost.waitFor { activity.findViewById<RecyclerView>(R.id.view000_id060_grid)?.adapter?.itemCount == 6 }
        // A failed load leaves its exception in place of the posts.
        if (failedLoadBefore) AppHost.model(activity).view000TimeLinePosts.value = Exception("earlier load")
        // With an Exception held in place of the posts, the screen reaches the count only by
        // loading the posts again.
        navController.navigate(destination)
        AppHost.waitFor { activity.findViewById<RecyclerView>(R.id.view000_id073_stat)?.adapter?.itemCount == count }
        val list = activity.findViewById<RecyclerView>(R.id.view000_id073_stat)
        // Rows are read by adapter position, so every row must be laid out.
        // findViewHolderForAdapterPosition returns null for a row that is not.
        return (0 until count).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            row.findViewById<TextView>(R.id.view000_id075_name).text.toString() + " " +
                    row.findViewById<TextView>(R.id.view000_id076_count).text
        }
    }

    @Test
    fun postsByLikesListsEveryPostHighestFirst() {
        assertEquals(
            listOf("A5 4", "A1 3", "A3 2", "A2 1", "A6 1", "A4 0"),
            rows(R.id.VIEW000FragmentBaseStatisticPhotoByLikes, 6)
        )
    }

    @Test
    fun postsByLikesLoadAgainAfterAFailedLoad() {
        assertEquals("A5 4", rows(R.id.VIEW000FragmentBaseStatisticPhotoByLikes, 6, failedLoadBefore = true)[0])
    }

    @Test
    fun usersByLikesCountsTheLoadedPostsEachUserLiked() {
        val rows = rows(R.id.VIEW000FragmentBaseStatisticUsersByLikes, 4)
        // The top two counts differ, while carol and erin tie at 2, so only their set is checked.
        assertEquals(listOf("bob 4", "dave 3"), rows.take(2))
        assertEquals(setOf("carol 2", "erin 2"), rows.drop(2).toSet())
        // A failed likers request is published in place of counts that miss its likers.
        val model = AppHost.model(activity)
        val posts = VIEW000UtilsStrKeys.view000ValByPath(
            model.view000TimeLinePosts.value as LinkedTreeMap<*, *>, VIEW000UtilsStrKeys.view000KeyTimeLinePosts
        ) as ArrayList<*>
        val unknownPost = Gson().fromJson("{\"node\":{\"shortcode\":\"ZZ\"}}", LinkedTreeMap::class.java)
        // The loader gets one loaded post plus one with shortcode ZZ. runBlocking waits for load
        // on the test thread, and its result reaches the view model, which is then awaited.
        runBlocking { UsersByLikesLoader(arrayListOf(posts[0]!!, unknownPost), model).load() }
        AppHost.waitFor { model.view000UsersByLikes.value is Exception }
    }
}
