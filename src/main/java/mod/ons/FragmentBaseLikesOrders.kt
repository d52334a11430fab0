/*
 * Lists the account's like orders and lets the user remove one by swiping it right. onStart wires
 * the tab icons to their destinations, observes the local view model's orders with one observer
 * per start, and calls onRefresh, which shows progress and requests the orders. view000ShowOrders
 * turns a map result into a list sorted by descending numeric id and binds it into a fresh
 * adapter; each row carries its order id as its tag. A swipe opens a confirm dialog: confirming
 * sends a removal request whose result triggers onRefresh, and cancelling refreshes at once to
 * bring the row back.
 */
package mod.ons

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

class FragmentBaseLikesOrders : FragmentBase(), SwipeRefreshLayout.OnRefreshListener {

    override fun view000GetLayout(): Int = R.layout.view000_fragment_orders_likes

    override fun onStart() {

        // Called before the base class's onStart, as on the get-likes screen.
        view000OriginalCode()

        super.onStart()

        // Shows the shared view model's eight originalCodeClass values, joined in order.
        view?.findViewById<TextView>(R.id.view000_originalcode)?.text = "" +
                sharedViewModel.originalCodeClass0 +
                sharedViewModel.originalCodeClass1 +
                sharedViewModel.originalCodeClass2 +
                sharedViewModel.originalCodeClass3 +
                sharedViewModel.originalCodeClass4 +
                sharedViewModel.originalCodeClass5 +
                sharedViewModel.originalCodeClass6 +
                sharedViewModel.originalCodeClass7

        requireView().findViewById<ImageView>(R.id.view000_id026_orders_likes)?.setImageResource(
            R.drawable.view000_ic019_view_menu_likes_followers_item_3_img
        )

        requireView().findViewById<ImageView>(R.id.view000_id028_grid_likes)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseLikesGrid)
            }
        })

        requireView().findViewById<ImageView>(R.id.view000_id025_put_likes)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseLikesPut)
            }
        })

        // The orders tab navigates to this same screen again.
        requireView().findViewById<ImageView>(R.id.view000_id026_orders_likes)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseLikesOrders)
            }
        })

        requireView().findViewById<ImageView>(R.id.view000_id027_buy_likes)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findNavController().navigate(R.id.action_global_VIEW000FragmentBaseLikesBuy)
            }
        })

        // The fragment outlives its starts, so the observer of an earlier start is dropped first.
        localViewModel.view000Orders.removeObservers(this)
        // Any non-map value, including a null left by a reset, goes to view000ShowProgress(2), the
        // same call an empty list gets.
        localViewModel.view000Orders.observe(this, object : Observer<Any?> {
            override fun onChanged(orders: Any?) {
                if (orders is LinkedTreeMap<*,*>) {
                    view000ShowProgress(null)
                    view000ShowOrders(orders)
                } else {
                    view000ShowProgress(2)
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.view000_69_refr)?.setOnRefreshListener(this)
        // Loads the orders on every start, so coming back to the screen reloads the list.
        onRefresh()

    }

    override fun onRefresh() {
        // The pull-to-refresh spinner is turned off at once, since view000ShowProgress marks the
        // wait instead.
        requireView().findViewById<SwipeRefreshLayout>(R.id.view000_69_refr)?.isRefreshing = false
        view000ShowProgress()
        localViewModel.view000GetOrdersLikesRequest(
            sharedViewModel
        )
    }

    private fun view000RemoveOrder(viewHolder: RecyclerView.ViewHolder) {
        AlertDialog.Builder(context)
            .setMessage(
                VIEW000UtilsStrKeys.view000ReplaceKey(
                    getString(R.string.view000_remove_order)
                )
            )
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // The tag is the order id set in onBindViewHolder; on a row bound without one,
                    // OK does nothing.
                    viewHolder.itemView.tag?.let { myOrder ->
                        view000ShowProgress()
                        // Reset before observing so an earlier removal's result is not delivered
                        // to the new observer; the null that is delivered is skipped by the t?.let
                        // below.
                        localViewModel.view000OrdersRemove.value = null
                        localViewModel.view000OrdersRemove.removeObservers(this@FragmentBaseLikesOrders)
                        localViewModel.view000OrdersRemove.observe(
                            this@FragmentBaseLikesOrders, object: Observer<Any?> {
                                override fun onChanged(t: Any?) {
                                    t?.let {
                                        view000ShowProgress(null)
                                        // Reloads the orders rather than taking the row out
                                        // locally.
                                        onRefresh()
                                    }
                                }
                            }
                        )
                        localViewModel.view000OrdersRemoveLikesRequest(
                            sharedViewModel,
                            myOrder.toString()
                        )
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // A swiped row has left the list; reloading binds it again.
                    onRefresh()
                }
            })
            // Back or a tap outside the dialog brings the row back too.
            .setOnCancelListener { onRefresh() }
            .show()
    }

    private fun view000ShowOrders(t: LinkedTreeMap<*, *>) {
        // Holds the "current" orders followed by the "compleate" ones.
        val list = ArrayList<Any?>()
        try {
            // A missing or non-list entry throws in the cast and is caught below, keeping whatever
            // was added so far. Without "current" the list stays empty; without "compleate" it
            // holds only the current orders.
            list.addAll(view000ValByPath(t, "current") as ArrayList<Any?>)
            list.addAll(view000ValByPath(t, "compleate") as ArrayList<Any?>)
            if (list.size > 1) {
                // Sort by "id" as a number, descending
                list.sortWith(object : Comparator<Any?> {
                    override fun compare(o1: Any?, o2: Any?): Int {
                        // o2 and o1 are swapped to sort descending, so 10 comes before 9.
                        val id1 = (o2 as Map<*,*>)["id"].toString()
                        val id2 = (o1 as Map<*,*>)["id"].toString()
                        // Ids that are not numbers parse to null, which compareValues puts before
                        // any number; with the swap they land last, so ids 10, x, 9 sort as 10, 9,
                        // x. Comparing as numbers keeps 10 ahead of 9, which string order would
                        // not.
                        return compareValues(id1.toDoubleOrNull(), id2.toDoubleOrNull())
                    }
                })
            }
        } catch (e: java.lang.Exception) { }

        // A new layout manager and adapter are set on each load, so the rows always come from this
        // list.
        requireView().findViewById<RecyclerView>(R.id.view000_68_recyc)?.layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.view000_68_recyc)?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    layoutInflater.inflate(R.layout.view000_view_item_order, parent, false)
                ){}
            }

            override fun getItemCount(): Int = list.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

                val img = holder.itemView.findViewById<ImageView?>(R.id.view000_id090_img)
                // A row missing any of its three views is left unbound.
                img ?: return

                val progress = holder.itemView.findViewById<ProgressBar?>(R.id.view000_id090_progress)
                progress ?: return

                val tv = holder.itemView.findViewById<TextView?>(R.id.view000_id090_tv)
                tv ?: return

                val item = list[position] as LinkedTreeMap<*, *>

                view000StrByPath(item, VIEW000UtilsStrKeys.view000KeyOrdersUrl)?.let { url ->
                    Picasso.get().load(url).into(img)
                }

                view000StrByPath(item, VIEW000UtilsStrKeys.view000KeyOrdersCnt)?.let { cnt ->
                    view000StrByPath(item, VIEW000UtilsStrKeys.view000KeyOrdersLikes)?.let { likes ->
                        tv.text = "$cnt/$likes"
                        try {
                            // Example: a count of 30 and likes of 120 give 25. A non-numeric value
                            // throws and is caught, leaving the bar as it was. Likes of 0 throws
                            // nothing, since float division does not throw.
                            progress.progress = ((cnt.toFloat() / likes.toFloat()) * 100).toInt()
                        } catch (e: Exception) { }
                    }
                }

                // view000RemoveOrder sends this tag as the order to remove.
                view000StrByPath(item, VIEW000UtilsStrKeys.view000KeyOrderId)?.let { order ->
                    holder.itemView.tag = order
                }

            }

        }

        // The swipe helper is the list's only decoration, so a list that has one is not given
        // another on a reload.
        if (requireView().findViewById<RecyclerView>(R.id.view000_68_recyc)?.itemDecorationCount == 0)
        // Allows only right swipes and no dragging, so every swipe reaches onSwiped.
        ItemTouchHelper(object : ItemTouchHelper.Callback() {

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return makeMovementFlags(0, ItemTouchHelper.RIGHT)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The dialog's outcome decides whether the row is removed or rebound.
                view000RemoveOrder(viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Dragging is not enabled, so any move is refused.
                return false
            }

        }).attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.view000_68_recyc))

        // An empty list, whether no orders came back or the parse failed, gets the same
        // view000ShowProgress(2) as a non-map result.
        if ((requireView().findViewById<RecyclerView>(R.id.view000_68_recyc)?.adapter?.itemCount ?: 0) == 0) {
            view000ShowProgress(2)
        }

    }

    private fun view000OriginalCode() {
        when (view000OriginalValue) {
            // Values 1 through 11 go up by one, so 11 becomes 12; 0, negatives and values of 12
            // and above stay unchanged.
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 -> {
                view000OriginalValue++
            }
        }
    }

}
