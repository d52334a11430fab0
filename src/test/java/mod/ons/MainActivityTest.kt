/*
 * Checks the bare activity, launched without a device id or account. It has a toolbar, the drawer
 * menu carries the likes, followers and posts-by-likes items with their titles, and the navigation
 * graph starts at the start-init screen.
 */
package mod.ons

import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithToolbarDrawerAndStartDestination() {
        // Built directly rather than through AppHost.launch, so no device id extra is passed and
        // no cookies are written.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar))
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        assertEquals("likes", menu.findItem(R.id.VIEW000FragmentBaseLikesGrid).title.toString())
        assertEquals("followers", menu.findItem(R.id.VIEW000FragmentBaseFollowersMe).title.toString())
        assertEquals("Posts by likes", menu.findItem(R.id.VIEW000FragmentBaseStatisticPhotoByLikes).title.toString())
        assertEquals(
            R.id.VIEW000FragmentBaseStartInit,
            activity.findNavController(R.id.nav_host_fragment).graph.startDestination
        )
    }
}
