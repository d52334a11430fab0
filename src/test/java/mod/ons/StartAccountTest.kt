/*
 * Follows the start and account flows: a kept account loading its profile, a moderator device's
 * reduced menu, and sign-in with known and unknown users. It also covers fatal start errors,
 * logout, account change, the ban countdown and the rating dialog. Each test uses its own device
 * id for separate backend state, and either writes alice's cookies before launch or starts signed
 * out. Checks cover the destination, drawer texts and icons, the shared view model, preferences
 * and the log file.
 */
package mod.ons

import android.widget.Button
import android.widget.ImageView
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartAccountTest : AppScreenTest() {
    @Test
    fun startWithAccountLoadsProfileShowsItInDrawerAndOpensLikesGrid() {
        // An entry logged before there is an activity is not written, and fails nothing.
        view000MainActivity = null
        // Both globals are cleared here because AppHost.launch clears only the file log. The call
        // below must then return without throwing.
        view000FileLog = null
        view000TempLog("before the start")
        AppHost.signIn("101", "alice")
        activity = AppHost.launch("start-signed-in")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
        assertEquals("alice", text(R.id.view000_id016_prof_uname))
        // The init answer kept in the view model is a map, and its show_rate_review flag is
        // compared as the Double 1.0.
        assertEquals(1.0, VIEW000UtilsStrKeys.view000ValByPath(AppHost.model(activity).view000AppInit.value as Map<*, *>, "show_rate_review"))
        // The balance text fills in after the grid appears, so it is awaited before it is read.
        AppHost.waitFor { activity.findViewById<TextView>(R.id.view000_id080_balance).text.isNotEmpty() }
        assertEquals("likes: 100", text(R.id.view000_id080_balance))
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.VIEW000FragmentBaseFollowersMe)
        // Moving to the followers section switches the balance text to the followers count.
        AppHost.waitFor { text(R.id.view000_id080_balance) == "followers: 50" }
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // createdFromResId gives the drawable resource each menu item's icon was loaded from.
        fun icon(item: Int) = shadowOf(menu.findItem(item).actionView.findViewById<ImageView>(R.id.view000_id030).drawable).createdFromResId
        assertEquals(R.drawable.view000_ic022_menu_main_item_followers_img, icon(R.id.VIEW000FragmentBaseFollowersMe))
        // The open section shows its normal icon, and the other section shows its off icon.
        assertEquals(R.drawable.view000_ic024_menu_main_item_likes_off_img, icon(R.id.VIEW000FragmentBaseLikesGrid))
        // Each backend request and answer goes to the log file.
        val log = File(activity.getExternalFilesDir(null), "view000YouLikesLog.txt").readText()
        // Backend calls are logged under SERVER with their path. Profile fetches are logged under
        // IG REQUEST with the full URL.
        assertTrue(log.contains("SERVER api/02/"))
        assertTrue(log.contains("IG REQUEST http://127.0.0.1/alice?__a=1"))
    }

    @Test
    fun moderatorSeesNeitherLikesGridNorFollowers() {
        AppHost.signIn("101", "alice")
        activity = AppHost.launch("moderator-device")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // On the moderator device both ordering sections are hidden, while the statistics item
        // stays visible.
        assertFalse(menu.findItem(R.id.VIEW000FragmentBaseLikesGrid).isVisible)
        assertFalse(menu.findItem(R.id.VIEW000FragmentBaseFollowersMe).isVisible)
        assertTrue(menu.findItem(R.id.VIEW000FragmentBaseStatisticPhotoByLikes).isVisible)
    }

    @Test
    fun startWithoutAccountSignsInAndKeepsTheAccount() {
        activity = AppHost.launch("start-sign-in")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseStartSignInIG }
        val layout = activity.findViewById<TextInputLayout>(R.id.view000_id070_username_layout)
        activity.findViewById<Button>(R.id.view000_id072_sign_in).performClick()
        // An empty username sets an error on the field instead of leaving the screen.
        assertNotNull(layout.error)
        activity.findViewById<EditText>(R.id.view000_id071_username).setText("bob")
        activity.findViewById<Button>(R.id.view000_id072_sign_in).performClick()
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
        // Sign-in stores the user id cookie returned for bob, which is 102.
        assertEquals("102", AppHost.model(activity).view000CurrCookieByName(VIEW000UtilsStrKeys.view000KeyCookieUserId))
        assertEquals("bob", text(R.id.view000_id016_prof_uname))
        // Kept across starts.
        activity = AppHost.launch("start-sign-in")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
    }

    @Test
    fun unknownUsernameShowsNonFatalErrorWithDetailsOnTap() {
        activity = AppHost.launch("start-unknown")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseStartSignInIG }
        activity.findViewById<EditText>(R.id.view000_id071_username).setText("nobody")
        activity.findViewById<Button>(R.id.view000_id072_sign_in).performClick()
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseCommonNonFatalError }
        // The failed sign-in leaves no user id cookie behind.
        assertNull(AppHost.model(activity).view000CurrCookieByName(VIEW000UtilsStrKeys.view000KeyCookieUserId))
        activity.findViewById<TextView>(R.id.view000_id006).performClick()
        // After the tap the error text holds a blank line between its parts.
        assertTrue(text(R.id.view000_id006).contains("\n\n"))
    }

    @Test
    fun failedInitShowsFatalErrorAndRestartRunsTheStartAgain() {
        // A kept account that Instagram does not know fails the start.
        AppHost.signIn("999", "nobody")
        activity = AppHost.launch("start-fatal")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseCommonFatalError }
        activity.findViewById<TextView>(R.id.view000_id006).performClick()
        // The expanded details begin with the device id in brackets.
        assertTrue(text(R.id.view000_id006).startsWith("[start-fatal]:"))
        activity.findViewById<Button>(R.id.view000_id006_button).performClick()
        // Restart clears the cookies, so the start now leads to sign-in.
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseStartSignInIG }
    }

    @Test
    fun logoutAsksClearsCookiesAndOpensSignIn() {
        AppHost.signIn("101", "alice")
        activity = AppHost.launch("start-logout")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
        activity.findViewById<TextView>(R.id.view000_id018_logout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseStartSignInIG }
        assertNull(AppHost.model(activity).view000CurrCookieByName(VIEW000UtilsStrKeys.view000KeyCookieUserId))
    }

    @Test
    fun changeAccountOpensSignIn() {
        AppHost.signIn("101", "alice")
        activity = AppHost.launch("start-change")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
        activity.findViewById<TextView>(R.id.view000_id017_chang_acc).performClick()
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseChangeAcc }
    }

    @Test
    fun banScreenCountsDownAndLeavesWhenTheBanIsOver() {
        AppHost.signIn("101", "alice")
        activity = AppHost.launch("start-ban")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
        // Ban records live in the shared preferences under ban_likes_ followed by the user id,
        // here 101.
        val pref = AppHost.model(activity).view000Pref
        val navController = activity.findNavController(R.id.nav_host_fragment)
        // Two hours and 30 s left.
        pref.edit().putString("ban_likes_101", "{\"error\":\"banned\",\"sleep_time\":\"${System.currentTimeMillis() + 7230000}\"}").commit()
        navController.navigate(R.id.VIEW000FragmentBaseCommonBan)
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseCommonBan }
        // The ban screen shows the stored error field as its message.
        assertEquals("banned", text(R.id.view000_67_mess))
        // 7,230,000 ms is 7,230 s, or 120 minutes and 30 seconds, so the timer's minutes part
        // reads 120.
        assertTrue(text(R.id.view000_66_left_time).startsWith("120:"))
        // A sleep_time of 0 is already in the past, so the ban is over.
        pref.edit().putString("ban_likes_101", "{\"error\":\"banned\",\"sleep_time\":\"0\"}").commit()
        navController.popBackStack()
        // Opened again with the ban over, the ban screen leaves at once for the likes grid.
        navController.navigate(R.id.VIEW000FragmentBaseCommonBan)
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
    }

    @Test
    fun rateKeepsTheRatingAndFiveStarsLeadToTheReview() {
        AppHost.signIn("101", "alice")
        activity = AppHost.launch("start-rate")
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
        activity.findViewById<Button>(R.id.view000_id019_rate).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Do you like Likes and followers?", dialog.findViewById<TextView>(R.id.view000_id021_rate_app).text.toString())
        dialog.findViewById<RatingBar>(R.id.view000_id022_rate).rating = 3f
        // Moving the stars stores the rating in preferences right away, without any button press.
        assertEquals(3f, AppHost.model(activity).view000Pref.getFloat(VIEW000UtilsStrKeys.view000KeyPrefRate, 0f))
        // Five stars with the init flag at 1.0 go to the in-app review, not to the store page.
        dialog.findViewById<RatingBar>(R.id.view000_id022_rate).rating = 5f
        // The always-true condition idles the main looper once, so the five-star handling runs
        // before the check.
        AppHost.waitFor { true }
        // No activity intent was started, so the store page was not opened.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
