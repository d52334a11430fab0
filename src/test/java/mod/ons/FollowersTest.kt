/*
 * Drives the followers screens: the own-profile entry, ordering from profile and post links, the
 * orders list, buying and the put-followers bar. Each test opens a fresh activity signed in as
 * alice under its own device id, so each test's balance and orders come from that id's backend
 * state. Checks go through toasts, texts and navigation destinations while requests run on other
 * threads.
 */
package mod.ons

import android.view.View
import android.widget.Button
import androidx.navigation.findNavController
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FollowersTest : AppScreenTest() {
    @Test
    fun meShowsTheOwnProfileAndOrdersFollowersForIt() {
        open("followers-me", R.id.VIEW000FragmentBaseFollowersMe)
        assertEquals("alice", text(R.id.view000_id065_me_uname))
        activity.findViewById<View>(R.id.view000_id063_me).performClick()
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseFollowersGet }
        // Buttons the balance can pay for are fully opaque and the others are dimmed to 0.3. Here
        // the 50 button is active and the 100 button is not.
        assertEquals(1f, activity.findViewById<Button>(R.id.view000_45_50f).alpha)
        assertEquals(.3f, activity.findViewById<Button>(R.id.view000_46_100f).alpha)
        activity.findViewById<Button>(R.id.view000_46_100f).performClick()
        // A dimmed button still takes the click but only reports the shortfall: 100 asked minus 50
        // held is 50.0. The toast is shown during the click, so it is read without waiting.
        assertEquals("Not enough followers: 50.0 more needed", ShadowToast.getTextOfLatestToast())
        activity.findViewById<Button>(R.id.view000_48_25f).performClick()
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "Order added: 25" }
        // The balance drops by the order's size: 50 − 25 = 25.
        assertEquals("followers: 25", text(R.id.view000_id080_balance))
    }

    @Test
    fun profileAndPostLinksOpenGetFollowersAndPrivateIsRefused() {
        open("followers-link", R.id.VIEW000FragmentBaseFollowersMe)
        // A profile the backend does not know is refused with a toast, and the screen stays on the
        // link field for the next paste.
        pasteLink("http://127.0.0.1/nobody/")
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid link" }
        pasteLink("http://127.0.0.1/carol/")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseFollowersGet }
        activity.findViewById<Button>(R.id.view000_47_10f).performClick()
        // The private check runs during the click, so the toast is read at once.
        assertEquals("The account is private: make it public first", ShadowToast.getTextOfLatestToast())
        // Going back returns to the link field, so the post link can be pasted.
        activity.findNavController(R.id.nav_host_fragment).popBackStack()
        // A post link orders for the post's owner.
        pasteLink("http://127.0.0.1/p/B1/")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseFollowersGet }
        activity.findViewById<Button>(R.id.view000_47_10f).performClick()
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "Order added: 10" }
    }

    @Test
    fun ordersListTheOrderAndASwipeRemovesIt() {
        open("followers-orders", R.id.VIEW000FragmentBaseFollowersMe)
        pasteLink("http://127.0.0.1/bob")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseFollowersGet }
        activity.findViewById<Button>(R.id.view000_47_10f).performClick()
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "Order added: 10" }
        // The new order's row reads 0/10, with the ordered 10 after the slash.
        removeTheOnlyOrder(R.id.action_global_VIEW000FragmentBaseFollowersOrders, "0/10")
    }

    @Test
    fun buyFollowersCreditsAnAddedPurchaseOncePerToken() {
        // The purchase is queued before the screen opens, so the buy screen finds it on its first
        // look. The balance then reaches 150 and the purchase is consumed, which empties the test
        // purchase list.
        BillingClient.addTestPurchase("followers_100", "token-followers-buy")
        open("followers-buy", R.id.VIEW000FragmentBaseFollowersBuy)
        assertEquals("50 followers", text(R.id.view000_300))
        AppHost.waitFor { text(R.id.view000_id080_balance) == "followers: 150" }
        AppHost.waitFor { BillingClient.getTestPurchases().isEmpty() }
        // A token the backend credited before is consumed without a second credit.
        BillingClient.addTestPurchase("followers_100", "token-followers-buy")
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_VIEW000FragmentBaseFollowersBuy)
        AppHost.waitFor { BillingClient.getTestPurchases().isEmpty() }
        // The balance is checked only after the consume has finished, so a second credit would
        // already be visible.
        assertEquals("followers: 150", text(R.id.view000_id080_balance))
    }

    @Test
    fun putFollowersShowsTheFollowersBar() {
        open("followers-put", R.id.VIEW000FragmentBaseFollowersPut)
        // The bar's orders button leads to the followers orders list.
        activity.findViewById<View>(R.id.view000_id026_orders_follow).performClick()
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseFollowersOrders }
    }
}
