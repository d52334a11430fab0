/*
 * Hosts the navigation drawer, the toolbar and the navigation host, and keeps the drawer and
 * toolbar in step with the current destination. onCreate wires the toolbar and drawer to the
 * NavController. It then registers a destination listener that rewrites the toolbar and menu
 * titles through VIEW000UtilsStrKeys and hides the fragment tagged VIEW000BalanceFragment. For
 * likes, followers and statistics destinations, the listener swaps the drawer icons, and for likes
 * and followers it also tells that fragment which balance to show. While alive, the activity
 * stores itself in view000MainActivity.
 */
package mod.ons

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.get
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var view000AppBarConfiguration: AppBarConfiguration

    private lateinit var view000NavView: NavigationView

    private lateinit var sharedViewModel: SharedViewModel

    val originalCodeClass3 = OriginalCodeClass3(null)

    val originalCodeClass4 = OriginalCodeClass4(null)

    val originalCodeClass5 = OriginalCodeClass5(null)

    val originalCodeClass6 = OriginalCodeClass6(null)

    val originalCodeClass7 = OriginalCodeClass7(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means no saved fragment state is restored
        // from the bundle, so after recreation the fragments are built afresh from the layout.
        super.onCreate(null)
        // The theme is set before setContentView so that the inflated views pick it up.
        setTheme(R.style.VIEW000AppTheme)
        // Test dev id
        setView000TestDevId(intent?.getStringExtra("view000ConstVal0002"))
        // Activity
        view000MainActivity = this
        // The layout must be in place before the findViewById and findNavController calls below;
        // otherwise they find nothing.
        setContentView(R.layout.view000_activity_main)
        // The toolbar has to be the support action bar before setupActionBarWithNavController can
        // drive its title and navigation icon.
        setSupportActionBar(findViewById(R.id.toolbar))
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        view000NavView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        // Destinations in this set count as top level, so the toolbar shows the drawer toggle on
        // them and no Up arrow. setOpenableLayout makes that toggle open drawerLayout.
        view000AppBarConfiguration = AppBarConfiguration
            .Builder(
                setOf(
                    R.id.VIEW000FragmentBaseLikesGrid,
                    R.id.VIEW000FragmentBaseLikesPut,
                    R.id.VIEW000FragmentBaseLikesOrders,
                    R.id.VIEW000FragmentBaseLikesBuy,
                    R.id.VIEW000FragmentBaseFollowersMe,
                    R.id.VIEW000FragmentBaseFollowersPut,
                    R.id.VIEW000FragmentBaseFollowersOrders,
                    R.id.VIEW000FragmentBaseFollowersBuy,
                    R.id.VIEW000FragmentBaseCommonBan,
                    R.id.VIEW000FragmentBaseStatisticPhotoByLikes,
                    R.id.VIEW000FragmentBaseStatisticNewUsers,
                    R.id.VIEW000FragmentBaseStatisticUsersByLikes,
                )
            )
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener {
                // Returning false reports that Up was not handled when the NavController cannot go
                // up, so onSupportNavigateUp then falls through to super.
                return@setFallbackOnNavigateUpListener false
            }
            .build()
        setupActionBarWithNavController(navController, view000AppBarConfiguration)
        view000NavView.setupWithNavController(navController)
        // This listener is added after the toolbar and drawer listeners, so the title it reads has
        // already been set from the new destination's label. If a destination is already current,
        // the listener also fires on registration.
        navController.addOnDestinationChangedListener(object :
            NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?
            ) {
                // Replace keys in the action bar title
                val oldTitle = supportActionBar?.title
                if (oldTitle != null) {
                    // The title is converted to a plain String, so any text styling in it is
                    // dropped before the key replacement.
                    supportActionBar?.title = VIEW000UtilsStrKeys.view000ReplaceKey(oldTitle.toString())
                }
                // Replace keys in the menu item titles
                val oldMenu = view000NavView.getMenu()
                // The range 0..size-1 visits each top-level menu item and is empty for an empty
                // menu. Items inside submenus are not visited.
                for (j in 0..oldMenu.size() - 1) {
                    val oldView = oldMenu[j]
                    oldView.title = VIEW000UtilsStrKeys.view000ReplaceKey(oldView.title.toString())
                }
                // Balance visibility
                supportFragmentManager.findFragmentByTag("VIEW000BalanceFragment")?.view
                    ?.visibility = View.GONE
                // Per-destination setup
                when (destination.id) {
                    // The start, update and fatal error screens hide the Up arrow. Destinations
                    // not matched here get no extra handling, because the when has no else branch.
                    R.id.VIEW000FragmentBaseStartInitUser -> {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                    R.id.VIEW000FragmentBaseStartInit -> {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                    R.id.VIEW000FragmentBaseStartSignInIG -> {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                    R.id.VIEW000FragmentBaseStartProfileIG -> {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                    R.id.VIEW000FragmentBaseStartUpdate -> {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                    // Every followers destination, including FollowersGet, which is not in the
                    // top-level set, lights the FollowersMe drawer icon.
                    R.id.VIEW000FragmentBaseFollowersGet -> {
                        view000SetBalanceFollowers()
                    }
                    R.id.VIEW000FragmentBaseFollowersPut -> {
                        view000SetBalanceFollowers()
                    }
                    R.id.VIEW000FragmentBaseFollowersOrders -> {
                        view000SetBalanceFollowers()
                    }
                    R.id.VIEW000FragmentBaseFollowersBuy -> {
                        view000SetBalanceFollowers()
                    }
                    R.id.VIEW000FragmentBaseFollowersMe -> {
                        view000SetBalanceFollowers()
                    }
                    // Every likes destination, including LikesGet, lights the LikesGrid drawer
                    // icon.
                    R.id.VIEW000FragmentBaseLikesGet -> {
                        view000SetBalanceLikes()
                    }
                    R.id.VIEW000FragmentBaseLikesPut -> {
                        view000SetBalanceLikes()
                    }
                    R.id.VIEW000FragmentBaseLikesOrders -> {
                        view000SetBalanceLikes()
                    }
                    R.id.VIEW000FragmentBaseLikesBuy -> {
                        view000SetBalanceLikes()
                    }
                    R.id.VIEW000FragmentBaseLikesGrid -> {
                        view000SetBalanceLikes()
                    }
                    // Only PhotoByLikes is matched here. Any other statistics destination leaves
                    // the drawer icons as they were last set.
                    R.id.VIEW000FragmentBaseStatisticPhotoByLikes -> {
                        view000SetBalanceStatistics()
                    }
                    R.id.VIEW000FragmentBaseCommonFatalError -> {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                }
            }
        })
        // The model is scoped to this activity, so the same instance survives configuration
        // changes.
        sharedViewModel = ViewModelProvider(this)
            .get(SharedViewModel::class.java)
        val view = findViewById<TextView>(R.id.view000_originalcode)
        // findViewById returns null when the layout has no such id, so the text is set only if the
        // view exists. The text joins the string forms of eight view-model fields in order, and
        // the empty strings at each end add nothing.
        if (view != null) {
            view.text =
                "" +
                        "${sharedViewModel.originalCodeClass0}" +
                        "${sharedViewModel.originalCodeClass1}" +
                        "${sharedViewModel.originalCodeClass2}" +
                        "${sharedViewModel.originalCodeClass3}" +
                        "${sharedViewModel.originalCodeClass4}" +
                        "${sharedViewModel.originalCodeClass5}" +
                        "${sharedViewModel.originalCodeClass6}" +
                        "${sharedViewModel.originalCodeClass7}" +
                        ""
        }
    }

    /**
     * This unlike the likes and followers helpers, does not call into the balance fragment, so
     * that fragment stays hidden as the listener left it.
     */
    private fun view000SetBalanceStatistics() {
        // Unselect all
        view000UnSelectAll()
        // Current selected
        view000NavView.menu.findItem(R.id.VIEW000FragmentBaseStatisticPhotoByLikes)
            .actionView.findViewById<ImageView>(R.id.view000_id030)
            .setImageResource(R.drawable.view000_ic050_menu_main_item_analytics_img)
    }

    /**
     * Requires each of the three items to exist and to have an action view containing
     * view000_id030. Otherwise the chained calls throw. Callers light exactly one icon after this
     * reset.
     */
    private fun view000UnSelectAll() {
        // Unselect all
        view000NavView.menu.findItem(R.id.VIEW000FragmentBaseLikesGrid)
            .actionView.findViewById<ImageView>(R.id.view000_id030)
            .setImageResource(R.drawable.view000_ic024_menu_main_item_likes_off_img)
        view000NavView.menu.findItem(R.id.VIEW000FragmentBaseFollowersMe)
            .actionView.findViewById<ImageView>(R.id.view000_id030)
            .setImageResource(R.drawable.view000_ic025_menu_main_item_followers_off_img)
        view000NavView.menu.findItem(R.id.VIEW000FragmentBaseStatisticPhotoByLikes)
            .actionView.findViewById<ImageView>(R.id.view000_id030)
            .setImageResource(R.drawable.view000_ic051_menu_main_item_analytics_off_img)
    }

    private fun view000SetBalanceFollowers() {
        view000UnSelectAll()
        // Current selected
        view000NavView.menu.findItem(R.id.VIEW000FragmentBaseFollowersMe)
            .actionView.findViewById<ImageView>(R.id.view000_id030)
            .setImageResource(R.drawable.view000_ic022_menu_main_item_followers_img)
        supportFragmentManager.findFragmentByTag("VIEW000BalanceFragment")?.apply {
            // The cast throws ClassCastException if the tagged fragment is of another type. If no
            // fragment has that tag, the whole block is skipped.
            this as FragmentBaseCommonBalance
            view000SetFollow()
        }
    }

    /**
     * Follows the same pattern as view000SetBalanceFollowers: reset all icons, light the likes
     * icon, then switch the balance fragment to likes.
     */
    private fun view000SetBalanceLikes() {
        view000UnSelectAll()
        // Current selected
        view000NavView.menu.findItem(R.id.VIEW000FragmentBaseLikesGrid)
            .actionView.findViewById<ImageView>(R.id.view000_id030)
            .setImageResource(R.drawable.view000_ic021_menu_main_item_likes_img)
        supportFragmentManager.findFragmentByTag("VIEW000BalanceFragment")?.apply {
            this as FragmentBaseCommonBalance
            view000SetLikes()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // On a top-level destination, navigateUp opens the drawer. Otherwise it pops the back
        // stack. When it returns false, the activity's default Up handling runs.
        return navController.navigateUp(view000AppBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * A true flag hides the LikesGrid and FollowersMe entries, and false shows them. The safe
     * calls skip an item the menu lacks.
     */
    fun view000SetModerator(flag: Boolean) {
        view000NavView.menu.findItem(R.id.VIEW000FragmentBaseLikesGrid)?.isVisible = !flag
        view000NavView.menu.findItem(R.id.VIEW000FragmentBaseFollowersMe)?.isVisible = !flag
    }

    override fun onDestroy() {
        super.onDestroy()
        // During recreation, the new instance can set view000MainActivity before the old one is
        // destroyed. Clearing only when the stored value is this keeps the newer reference.
        if (view000MainActivity == this) {
            view000MainActivity = null
        }
    }

}
