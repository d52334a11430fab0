package mod.ons

import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private fun rows(destination: Int, count: Int): List<String> {
        AppHost.signIn("101", "alice")
        val activity = AppHost.launch("statistics")
        val navController = activity.findNavController(R.id.nav_host_fragment)
        AppHost.waitFor { navController.currentDestination?.id == R.id.VIEW000FragmentBaseLikesGrid }
        // The grid shows the first page, then loads the second.
        AppHost.waitFor { activity.findViewById<RecyclerView>(R.id.view000_id060_grid)?.adapter?.itemCount == 6 }
        navController.navigate(destination)
        AppHost.waitFor { activity.findViewById<RecyclerView>(R.id.view000_id073_stat)?.adapter?.itemCount == count }
        val list = activity.findViewById<RecyclerView>(R.id.view000_id073_stat)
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
    fun usersByLikesCountsTheLoadedPostsEachUserLiked() {
        val rows = rows(R.id.VIEW000FragmentBaseStatisticUsersByLikes, 4)
        assertEquals(listOf("bob 4", "dave 3"), rows.take(2))
        assertEquals(setOf("carol 2", "erin 2"), rows.drop(2).toSet())
    }
}
