package mod.ons

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServers
import java.net.BindException

/** Hosts the app as the tests use it: the stand-in servers, a signed-in account, the activity. */
object AppHost {
    init {
        // One JVM runs the servers once, whichever sandbox asked first.
        try {
            StandInServers()
        } catch (e: BindException) {
        }
    }

    fun signIn(userId: String, username: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences("view000_pref", 0).edit()
            .putString("cookies", "{\"ds_user_id\":\"$userId\",\"ds_user\":\"$username\"}").commit()
    }

    /** Starts MainActivity with [devId] as its test device id, so each test has its own backend state. */
    fun launch(devId: String): MainActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The view model factory keeps the first Application it saw; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // So is the log file, which lives in the test's own folder.
        view000FileLog = null
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("view000ConstVal0002", devId)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    fun model(activity: MainActivity) = ViewModelProvider(activity)[SharedViewModel::class.java]

    /** Runs the main looper until [condition] holds, while the requests run on their threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}

/** What the screen tests share: the activity, where it is, its texts, and the actions they repeat. */
abstract class AppScreenTest {
    lateinit var activity: MainActivity

    fun destination() = activity.findNavController(R.id.nav_host_fragment).currentDestination?.id

    fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Signed in as alice, past the start, on [destination]. */
    fun open(devId: String, destination: Int) {
        AppHost.signIn("101", "alice")
        activity = AppHost.launch(devId)
        AppHost.waitFor { destination() == R.id.VIEW000FragmentBaseLikesGrid }
        if (destination != R.id.VIEW000FragmentBaseLikesGrid) {
            activity.findNavController(R.id.nav_host_fragment).navigate(destination)
            AppHost.waitFor { destination() == destination }
        }
    }

    fun pasteLink(link: String) {
        AppHost.waitFor { activity.findViewById<EditText>(R.id.view000_id038_edit) != null }
        activity.findViewById<EditText>(R.id.view000_id038_edit).setText(link)
        activity.findViewById<Button>(R.id.view000_id039_enter).performClick()
    }

    /**
     * Opens the orders screen, leaves it and comes back, checks its one order's [row] text, swipes
     * it away and confirms.
     */
    fun removeTheOnlyOrder(ordersAction: Int, row: String) {
        val navController = activity.findNavController(R.id.nav_host_fragment)
        navController.navigate(ordersAction)
        AppHost.waitFor { activity.findViewById<RecyclerView>(R.id.view000_68_recyc) != null }
        navController.navigate(R.id.VIEW000FragmentBaseCommonNonFatalError)
        AppHost.waitFor { activity.findViewById<RecyclerView>(R.id.view000_68_recyc) == null }
        navController.popBackStack()
        AppHost.waitFor { activity.findViewById<RecyclerView>(R.id.view000_68_recyc) != null }
        // Started twice, the screen observes its orders once.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments[0] as FragmentBase
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
            .get(fragment.localViewModel.view000Orders) as SafeIterableMap<*, *>
        assertEquals(1, observers.size())
        val list = activity.findViewById<RecyclerView>(R.id.view000_68_recyc)
        AppHost.waitFor { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(row, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.view000_id090_tv).text.toString())
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.RIGHT)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.waitFor { list.adapter?.itemCount == 0 }
        // Reloaded, the list keeps its one swipe helper.
        assertEquals(1, list.itemDecorationCount)
        // No orders left: the list says to check later.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view000_id041).visibility)
    }
}
