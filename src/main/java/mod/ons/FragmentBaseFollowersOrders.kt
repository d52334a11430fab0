/*
 * Shows the user's followers orders as a swipeable list, with tab icons that navigate to the other
 * follower screens. Each start wires the tabs, observes the local view model's orders LiveData and
 * calls onRefresh. onRefresh fires the request, and its map result comes back through that
 * observer to view000ShowOrders. view000ShowOrders merges the map's two order lists, sorts them
 * and rebuilds the adapter, and each bound row carries its order id in its tag. A right swipe
 * opens view000RemoveOrder's dialog, and a confirmed removal reports back through a second
 * LiveData and triggers another refresh, so every change ends in a full reload.
 */
package mod.ons

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso
import java.util.ArrayList

class FragmentBaseFollowersOrders: FragmentBase(), SwipeRefreshLayout.OnRefreshListener {
    private fun view000OriginalCode() {
        // Counts up only while the value is between 1 and 11, so it stops at 12; a value outside
        // that range is left as it is.
        if (view000OriginalValue in 1..11)
            view000OriginalValue++
    }
    override fun onStart() {
        view000OriginalCode()
        super.onStart()
        view?.let {
            it.findViewById<TextView>(R.id.view000_originalcode)?.let {
                // The leading "" makes the plus a string concatenation whatever type the first
                // field has.
                it.text = ("" + sharedViewModel.originalCodeClass0 + sharedViewModel.originalCodeClass1 + sharedViewModel.originalCodeClass2 + sharedViewModel.originalCodeClass3 + sharedViewModel.originalCodeClass4 + sharedViewModel.originalCodeClass5 + sharedViewModel.originalCodeClass6 + sharedViewModel.originalCodeClass7)
            }
        }
        requireView().findViewById<ImageView>(R.id.view000_id026_orders_follow)?.let {
            // Marks this screen's own tab, since the same layout of tab icons is shared with the
            // other follower screens.
            it.setImageResource(R.drawable.view000_ic019_view_menu_likes_followers_item_3_img)
        }
        requireView().findViewById<ImageView>(R.id.view000_id028_grid_follow)?.let {
            it.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseFollowersMe)
            }
        }
        requireView().findViewById<ImageView>(R.id.view000_id025_put_follow)?.let {
            it.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseFollowersPut)
            }
        }
        requireView().findViewById<ImageView>(R.id.view000_id026_orders_follow)?.let {
            it.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseFollowersOrders)
            }
        }
        requireView().findViewById<ImageView>(R.id.view000_id027_buy_follow)?.let {
            it.setOnClickListener {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseFollowersBuy)
            }
        }
        // The fragment outlives its starts, so the observer of an earlier start is dropped first.
        localViewModel.view000Orders.removeObservers(this)
        // The fragment itself is the owner here. A LinkedTreeMap is a parsed orders response; any
        // other value, null included, leaves the list as it is and calls view000ShowProgress with
        // 2.
        localViewModel.view000Orders.observe(this, {
            when (it) {
                is LinkedTreeMap<*, *> -> {
                    view000ShowProgress(null)
                    view000ShowOrders(it)
                }
                else -> {
                    view000ShowProgress(2)
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.view000_69_refr)?.setOnRefreshListener(this)
        // Loads the list on every start, not only on a pull to refresh.
        onRefresh()
    }
    private fun view000RemoveOrder(viewHolder: RecyclerView.ViewHolder) {
        var builder = AlertDialog.Builder(context)
        builder.setMessage(VIEW000UtilsStrKeys.view000ReplaceKey(getString(R.string.view000_remove_order)))
                .setPositiveButton(android.R.string.ok,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                            viewHolder.itemView.tag?.let {
                                // The dialog acts only when the row has a tag, which
                                // onBindViewHolder sets from the order id.
                                view000ShowProgress()
                                // LiveData hands its current value to a new observer at once, so
                                // clearing it first keeps an earlier removal's result from
                                // triggering a refresh before this request answers.
                                localViewModel.view000OrdersRemove.value = null
                                localViewModel.view000OrdersRemove.removeObservers(this)
                                localViewModel.view000OrdersRemove.observe(this, {
                                    if (it != null){
                                        view000ShowProgress(null)
                                        onRefresh()
                                    }
                                })
                                // The tag is turned into a string with "" + before it is sent as
                                // the order id.
                                localViewModel.view000OrdersRemoveFollowersRequest(sharedViewModel, "" + it )
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        { dialog: DialogInterface?, which: Int -> onRefresh()})
                // Back or a tap outside brings the swiped row back as cancel does.
                .setOnCancelListener { onRefresh() }.show()
    }
    /**
     * Both lists are read as lists of maps, as Gson parses JSON objects into LinkedTreeMap.
     */
    private fun view000ShowOrders(it: LinkedTreeMap<*, *>) {
        val view000OrdersCurrent = ArrayList<LinkedTreeMap<*, *>>()
        try {
            // A missing key makes the cast throw, and the catch keeps whatever was already added.
            // For example, with "current" present and "compleate" missing, only the current orders
            // are shown, and they are not sorted.
            view000OrdersCurrent.addAll(view000ValByPath(it, "current") as ArrayList<LinkedTreeMap<*, *>>)
            view000OrdersCurrent.addAll(view000ValByPath(it, "compleate") as ArrayList<LinkedTreeMap<*, *>>)
            if (view000OrdersCurrent.size > 1)
                // Ids are compared as numbers, so the newest order, 10, comes before 9.
                view000OrdersCurrent.sortByDescending { ("" + (it as LinkedTreeMap<String, String>)["id"]).toDoubleOrNull() }
        }catch (_: Exception){
        }
        requireView().findViewById<RecyclerView>(R.id.view000_68_recyc)?.let {
            it.layoutManager = LinearLayoutManager(context)
        }
        requireView().findViewById<RecyclerView>(R.id.view000_68_recyc)?.let {
            // A new adapter is built on each load over this call's list, so the rows always match
            // the latest response.
            it.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.view000_view_item_order, parent, false)){
                    }
                }
                override fun getItemCount(): Int {
                    return view000OrdersCurrent.size
                }
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // A row is filled only when all three views are found in the inflated item.
                    holder.itemView.findViewById<ImageView>(R.id.view000_id090_img)?.let { img ->
                        holder.itemView.findViewById<ProgressBar>(R.id.view000_id090_progress)?.let { progressBar ->
                            holder.itemView.findViewById<TextView>(R.id.view000_id090_tv)?.let { textView ->
                                val item = view000OrdersCurrent[position]
                                view000StrByPath(item, VIEW000UtilsStrKeys.view000KeyOrdersUrl)?.let {
                                    Picasso.get().load(it).transform(CircleTransformation()).into(img)
                                }
                                view000StrByPath(item, VIEW000UtilsStrKeys.view000KeyOrdersCnt)?.let { ordersCnt ->
                                    view000StrByPath(item, VIEW000UtilsStrKeys.view000KeyOrdersLikes)?.let { ordersTarget ->
                                        textView.text = ordersCnt + "/" + ordersTarget
                                        try {
                                            // The progress is the count as a percentage of the
                                            // target, so 30 of 120 gives 25. A value that is not a
                                            // number throws, and the catch leaves the bar's
                                            // earlier progress.
                                            progressBar.progress = (ordersCnt.toFloat() / ordersTarget.toFloat() * 100).toInt()
                                        }catch (_:Exception){
                                        }
                                    }
                                }
                                view000StrByPath(item, VIEW000UtilsStrKeys.view000KeyOrderId)?.let {
                                    holder.itemView.tag = it
                                }
                            }
                        }
                    }
                }
            }
        }
        // Swiping an order to the right asks to remove it. The helper is the list's only
        // decoration, so a list that has one is not given another on a reload.
        if (requireView().findViewById<RecyclerView>(R.id.view000_68_recyc)?.itemDecorationCount == 0)
        ItemTouchHelper(object: ItemTouchHelper.Callback(){
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // No drag flags are given, and the only swipe direction allowed is right.
                return makeMovementFlags(0, ItemTouchHelper.RIGHT)
            }
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Returning false means rows are never moved by dragging.
                return false
            }
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swiped row is already gone from view, and both cancel and the removal's
                // result reload the list through onRefresh.
                view000RemoveOrder(viewHolder)
            }
        }).attachToRecyclerView(requireView().findViewById(R.id.view000_68_recyc))
        // An empty list gets the same view000ShowProgress(2) call that a response that is not a
        // map gets.
        if ((requireView().findViewById<RecyclerView>(R.id.view000_68_recyc)?.adapter?.itemCount ?: 0) == 0)
            view000ShowProgress(2)
    }
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.view000_69_refr)?.let {
            // The pull-to-refresh spinner is stopped at once, and view000ShowProgress shows the
            // loading state until the observer receives the result.
            it.isRefreshing = false
        }
        view000ShowProgress()
        localViewModel.view000GetOrdersFollowersRequest(sharedViewModel)
    }
    override fun view000GetLayout(): Int {
        return R.layout.view000_fragment_orders_followers
    }
}
