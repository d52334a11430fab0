package mod.ons

import android.content.Intent
import android.os.Looper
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

    fun model(activity: MainActivity) = ViewModelProvider(activity)[VIEW000UtlsSVwVIEW000Mdl::class.java]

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
