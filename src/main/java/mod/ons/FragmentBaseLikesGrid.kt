/*
 * Shows the signed-in account's posts in a three-column grid, loading pages through
 * TimeLinePostsLoader on an IO coroutine; the loader publishes to the shared view model's
 * view000TimeLinePosts, and the observer rebuilds the list from each result. Binding the last cell
 * starts the next load, and view000Loading keeps loads from overlapping. It is cleared by the
 * observer or when the load coroutine ends. Tapping a cell opens get-likes with the bundle keys
 * FragmentBaseLikesGet reads.
 */
package mod.ons

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The signed-in account's posts, a page at a time, under the link entry; a post opens get-likes.
 */
class FragmentBaseLikesGrid : FragmentBase() {
    /**
     * Cleared on each published result, so the grid shows only the posts in the latest map.
     */
    private val view000Posts = ArrayList<LinkedTreeMap<*, *>>()
    /**
     * Set when a load starts, so binding the last cell again adds no second request.
     */
    private var view000Loading = false

    override fun view000GetLayout() = R.layout.view000_fragment_grid_likes

    override fun onStart() {
        super.onStart()
        view000BindLikesBar()
        val grid = requireView().findViewById<RecyclerView>(R.id.view000_id060_grid)
        grid.layoutManager = GridLayoutManager(context, 3)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(
                    layoutInflater.inflate(R.layout.view000_view_item_post, parent, false)
                ) {}

            override fun getItemCount() = view000Posts.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val post = view000Posts[position]
                view000StrByPath(post, VIEW000UtilsStrKeys.view000KeyTimeLinePic)?.let {
                    // The item layout's root is cast to ImageView, so it must be one.
                    Picasso.get().load(it).into(holder.itemView as ImageView)
                }
                holder.itemView.setOnClickListener { view000OpenPost(post) }
                // The last post asks for the next page.
                if (position == view000Posts.size - 1) view000LoadPage()
            }
        }
        // onStart runs on every return, so an earlier observer is removed before a new one is
        // added.
        sharedViewModel.view000TimeLinePosts.removeObservers(viewLifecycleOwner)
        sharedViewModel.view000TimeLinePosts.observe(viewLifecycleOwner) { posts ->
            view000Loading = false
            view000ShowProgress(null)
            if (posts is LinkedTreeMap<*, *>) {
                view000Posts.clear()
                (view000ValByPath(posts, VIEW000UtilsStrKeys.view000KeyTimeLinePosts) as? List<*>)
                    ?.forEach { view000Posts.add(it as LinkedTreeMap<*, *>) }
                grid.adapter?.notifyDataSetChanged()
            }
        }
        // Already published posts are delivered by observe, so a load starts only when nothing is
        // cached.
        if (sharedViewModel.view000TimeLinePosts.value == null) view000LoadPage()
    }

    private fun view000LoadPage() {
        if (view000Loading) return
        view000Loading = true
        view000ShowProgress()
        val model = sharedViewModel
        GlobalScope.launch(Dispatchers.IO) {
            TimeLinePostsLoader(model).load()
            // The loader publishes nothing after the last page.
            GlobalScope.launch(Dispatchers.Main) {
                // The flag and progress are reset only while the fragment still has a view.
                if (view != null) {
                    view000Loading = false
                    view000ShowProgress(null)
                }
            }
        }
    }

    // The same arguments as ParseResultObserver gives for a post link.
    private fun view000OpenPost(post: LinkedTreeMap<*, *>) {
        val bundle = Bundle()
        bundle.putString(String::class.java.simpleName, view000StrByPath(post, VIEW000UtilsStrKeys.view000KeyTimeLinePic))
        bundle.putString(String::class.java.simpleName + "1", view000StrByPath(post, "node.id"))
        bundle.putString(String::class.java.simpleName + "2", view000StrByPath(post, VIEW000UtilsStrKeys.view000KeyTimeLineShortCode))
        bundle.putBoolean(
            Boolean::class.javaPrimitiveType!!.simpleName,
            view000ValByPath(sharedViewModel.view000ShareDataIG.value as? LinkedTreeMap<*, *>, VIEW000UtilsStrKeys.view000KeyFollowerIspriv) == true
        )
        findNavController().navigate(R.id.VIEW000FragmentBaseLikesGet, bundle)
    }
}
