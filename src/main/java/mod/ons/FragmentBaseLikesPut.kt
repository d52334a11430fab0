/*
 * Runs a loop for earning likes, with answers arriving through the local model's put-likes value.
 * onStart resets that value and attaches one observer, then asks for the first photo. Each answer
 * takes one of three branches: a non-map answer is shown as a non-fatal error; a map with a sleep
 * time is stored as a ban and opens the ban screen; any other map shows its photo and arms a tap
 * that asks for the next one. Progress is shown before each request and hidden when its answer
 * arrives.
 */
package mod.ons

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

/**
 * Earning likes: the photo the backend serves; a tap opens its page to like it there, counts the
 * like and asks for the next photo. A ban answer is kept for the account and shows the ban screen.
 */
class FragmentBaseLikesPut : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_put_likes

    override fun onStart() {
        super.onStart()
        view000BindLikesBar()
        val photo = requireView().findViewById<ImageView>(R.id.view000_id061_photo)
        // Clearing the value before observing stops an answer kept from an earlier start from
        // being handled again the moment the observer attaches. The null left here is skipped by
        // the early return.
        localViewModel.view000PutLikes.value = null
        // Removing old observers first keeps repeated starts from stacking observers that would
        // each handle the same answer.
        localViewModel.view000PutLikes.removeObservers(viewLifecycleOwner)
        localViewModel.view000PutLikes.observe(viewLifecycleOwner) { answer ->
            if (answer == null) return@observe
            view000ShowProgress(null)
            // A non-map answer that is not an Exception reaches the error handler as null.
            if (answer !is LinkedTreeMap<*, *>) {
                view000NonFatalError(answer as? Exception)
            } else if (answer[VIEW000UtilsStrKeys.view000KeyAppSleepTime] != null) {
                val model = sharedViewModel
                // The key is the ban prefix plus the user id cookie, so "ban_likes_" with id "42"
                // gives "ban_likes_42", one entry per account. A missing cookie makes the key end
                // in "null".
                model.view000Pref.edit().putString(
                    VIEW000UtilsStrKeys.view000KeyPrefBanLikes +
                            model.view000CurrCookieByName(VIEW000UtilsStrKeys.view000KeyCookieUserId),
                    Gson().toJson(answer)
                ).apply()
                findNavController().navigate(R.id.VIEW000FragmentBaseCommonBan)
            } else {
                Picasso.get().load(view000StrByPath(answer, VIEW000UtilsStrKeys.view000KeyAppPhotoUrl)).into(photo)
                // Each answer sets a new listener in place of the old one, so a tap always acts on
                // the photo shown last. The footer count is bumped only when that footer fragment
                // is present.
                photo.setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(view000StrByPath(answer, VIEW000UtilsStrKeys.view000KeyAppPhotoLink))))
                    (activity?.supportFragmentManager?.findFragmentById(R.id.view000_footer) as? FragmentBaseFooter)
                        ?.view000CntLikes()
                    view000NextPhoto()
                }
            }
        }
        // The first request is sent only after the observer is attached, so its answer cannot be
        // missed.
        view000NextPhoto()
    }

    private fun view000NextPhoto() {
        view000ShowProgress()
        localViewModel.view000GetPhotoRequest(sharedViewModel)
    }
}
