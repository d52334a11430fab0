/*
 * Covers the likes screens: the paged post grid, post links, ordering within the balance, the
 * orders list, the put-likes photo flow with its ban, and buying. Each test starts as alice under
 * its own device id, so each test's backend state is separate. Tests drive the UI with clicks and
 * pasted links, then wait on destinations, toasts and texts while requests run on other threads.
 */
package mod.ons

import android.widget.Button
import android.widget.ImageView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LikesTest : AppScreenTest() {
    @Test
    fun gridLoadsPostsPageByPageAndOpensGetLikes() {
        open("likes-grid", R.id.VIEW000FragmentBaseLikesGrid)
        val grid = activity.findViewById<RecyclerView>(R.id.view000_id060_grid)
        // The first page holds four posts; showing the last asks for the next page.
        AppHost.waitFor { grid.adapter?.itemCount == 6 }
        // Tapping the first post opens get-likes for that post.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGet }
    }

    @Test
    fun postLinkOpensGetLikesAndABadLinkShowsTheToast() {
        open("likes-link", R.id.VIEW000FragmentBaseLikesGrid)
        pasteLink("http://127.0.0.1/p/ZZ/")
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid link" }
        // The remove icon clears the link field, so the next paste starts from empty.
        activity.findViewById<ImageView>(R.id.view000_id037_remove).performClick()
        assertEquals("", text(R.id.view000_id038_edit))
        pasteLink("http://127.0.0.1/p/A2/")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGet }
    }

    @Test
    fun getLikesRefusesShortBalanceAndPrivatePostsAndOrdersWithinBalance() {
        open("likes-get", R.id.VIEW000FragmentBaseLikesGrid)
        pasteLink("http://127.0.0.1/p/C1")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGet }
        // Post C1 is refused as private on the first order click, before any balance check is
        // shown.
        activity.findViewById<Button>(R.id.view000_47_10l).performClick()
        assertEquals("The account is private: make it public first", ShadowToast.getTextOfLatestToast())
        activity.findNavController(R.id.nav_host_fragment).popBackStack()
        pasteLink("http://localhost/p/A2/")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGet }
        // With 100 likes held, the 100 button is active and the 200 button is dimmed. Clicking 200
        // reports 200 − 100 = 100.0 more needed.
        assertEquals(1f, activity.findViewById<Button>(R.id.view000_46_100l).alpha)
        assertEquals(.3f, activity.findViewById<Button>(R.id.view000_43_200l).alpha)
        activity.findViewById<Button>(R.id.view000_43_200l).performClick()
        assertEquals("Not enough likes: 100.0 more needed", ShadowToast.getTextOfLatestToast())
        activity.findViewById<Button>(R.id.view000_47_10l).performClick()
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "Order added: 10" }
        // 100 − 10 = 90 left after the order.
        assertEquals("likes: 90", text(R.id.view000_id080_balance))
    }

    @Test
    fun ordersListTheOrderAndASwipeRemovesIt() {
        open("likes-orders", R.id.VIEW000FragmentBaseLikesGrid)
        pasteLink("http://127.0.0.1/p/A3")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGet }
        activity.findViewById<Button>(R.id.view000_48_25l).performClick()
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "Order added: 25" }
        // The row reads 0/25 for the 25 just ordered.
        removeTheOnlyOrder(R.id.action_global_VIEW000FragmentBaseLikesOrders, "0/25")
    }

    @Test
    fun putLikesShowsPhotosCountsTheLikeAndBansWhenTooFast() {
        open("likes-put", R.id.VIEW000FragmentBaseLikesPut)
        val photo = activity.findViewById<ImageView>(R.id.view000_id061_photo)
        // The test waits until the photo has a click listener before tapping it. Tapping opens the
        // post's page as another activity, and the test then reads that intent's URL.
        AppHost.waitFor { shadowOf(photo).onClickListener != null }
        photo.performClick()
        // A post of another device's likes order, or of the backend's own data.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().matches(Regex("http://127.0.0.1/p/[A-C][0-9]/")))
        // The next photo was asked for at once: too fast for the backend.
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseCommonBan }
        // The countdown text fills in after the ban screen opens, so it is awaited separately from
        // the destination.
        AppHost.waitFor { text(R.id.view000_66_left_time).isNotEmpty() }
        assertEquals("Too many requests: wait", text(R.id.view000_67_mess))
    }

    @Test
    fun buyLikesListsProductsStaysUnpaidAndCreditsAnAddedPurchase() {
        open("likes-buy", R.id.VIEW000FragmentBaseLikesBuy)
        assertEquals("100 likes", text(R.id.view000_300))
        // The backslash keeps the dollar sign literal in the Kotlin string.
        assertEquals("\$0.99", text(R.id.view000_301))
        assertEquals("5000 likes", text(R.id.view000_310))
        // With no test purchase queued, tapping a product credits nothing, so the balance stays at
        // 100.
        activity.findViewById<android.view.View>(R.id.view000_70).performClick()
        assertEquals("likes: 100", text(R.id.view000_id080_balance))
        BillingClient.addTestPurchase("likes_250", "token-likes-buy")
        // The purchase is queued while the screen is open, so it is only found once the buy screen
        // is opened again. 100 + 250 = 350.
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_VIEW000FragmentBaseLikesBuy)
        AppHost.waitFor { text(R.id.view000_id080_balance) == "likes: 350" }
        AppHost.waitFor { BillingClient.getTestPurchases().isEmpty() }
    }
}
