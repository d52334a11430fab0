/*
 * Shows the account's posts sorted by like count and holds the list helper that both statistics
 * screens use. The timeline value fills page by page through TimeLinePostsLoader on the IO
 * dispatcher. The observer launches the loader again for each answer that still reports a next
 * page, and builds rows only from an answer whose has-next flag is false.
 */
package mod.ons

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The signed-in account's posts with their like counts, highest first. */
class FragmentBaseStatisticPhotoByLikes : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_stat

    override fun onStart() {
        super.onStart()
        view000ShowProgress()
        val model = sharedViewModel
        model.view000TimeLinePosts.removeObservers(viewLifecycleOwner)
        model.view000TimeLinePosts.observe(viewLifecycleOwner) { posts ->
            if (posts !is LinkedTreeMap<*, *>) return@observe
            // Every page is loaded before the list is shown.
            if (view000ValByPath(posts, VIEW000UtilsStrKeys.view000KeyTimeLinePageInfoHasNext) != false) {
                GlobalScope.launch(Dispatchers.IO) { TimeLinePostsLoader(model).load() }
                return@observe
            }
            view000ShowProgress(null)
            // The final answer must carry the edges list, or this cast throws.
            val sorted = (view000ValByPath(posts, VIEW000UtilsStrKeys.view000KeyTimeLinePosts) as List<*>)
                .sortedWith(LikesDescendingComparator())
            // Each row is ordered picture, short code, like count, matching the destructuring in
            // onBindViewHolder.
            view000ShowRows(this, sorted.map {
                val post = it as LinkedTreeMap<*, *>
                arrayOf(
                    view000StrByPath(post, VIEW000UtilsStrKeys.view000KeyTimeLinePic),
                    view000StrByPath(post, VIEW000UtilsStrKeys.view000KeyTimeLineShortCode),
                    view000StrByPath(post, VIEW000UtilsStrKeys.view000KeyTimeLineCntLikes)
                )
            })
        }
        // A map already held, partial or complete, is delivered to the observer on attach and
        // carries on from there. Only with no map yet does onStart start the first load.
        if (model.view000TimeLinePosts.value !is LinkedTreeMap<*, *>) {
            GlobalScope.launch(Dispatchers.IO) { TimeLinePostsLoader(model).load() }
        }
    }
}

/** Lists rows of picture, name and count in the statistics screen of [fragment]. */
internal fun view000ShowRows(fragment: FragmentBase, rows: List<Array<String?>>) {
    val list = fragment.requireView().findViewById<RecyclerView>(R.id.view000_id073_stat)
    list.layoutManager = LinearLayoutManager(fragment.context)
    // The adapter reads the rows list it was created with. New data means calling view000ShowRows
    // again, which sets a new adapter.
    list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(
                fragment.layoutInflater.inflate(R.layout.view000_view_item_stat, parent, false)
            ) {}

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (picture, name, count) = rows[position]
            // With a null picture nothing is loaded into the image view.
            picture?.let { Picasso.get().load(it).into(holder.itemView.findViewById<ImageView>(R.id.view000_id074_img)) }
            holder.itemView.findViewById<TextView>(R.id.view000_id075_name).text = name
            // Counts arrive as text such as "12", because view000StrByPath drops Gson's ".0".
            holder.itemView.findViewById<TextView>(R.id.view000_id076_count).text = count
        }
    }
}
