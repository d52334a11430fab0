/*
 * Builds the footer screen with the account avatar and three actions: switch account, log out, and
 * rate the app. Each start reloads the avatar from the shared view model and wires these buttons.
 * The logout and account actions go through the activity's navigation drawer menu as if its items
 * had been chosen. Rating opens a dialog that saves the stars to preferences. Five stars lead to
 * the in-app review from view000ShowReview or to a store page, depending on the flag in the app's
 * init data. view000CntLikes uses that flag and a saved counter to open the same rating dialog by
 * itself.
 */
package mod.ons

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

import mod.ons.VIEW000UtilsStrKeys.view000ReplaceKey

class FragmentBaseFooter: FragmentBase() {
    /**
     * Both fields are filled in by view000ShowReview and kept after it returns.
     */
    var reviewInfo: ReviewInfo? = null
    var manager: ReviewManager? = null

    private fun view000OriginalCode() {
        // Counts up only while the value is between 1 and 11, so it stops at 12.
        when (view000OriginalValue) {
            in 1..11 -> view000OriginalValue += 1
        }
    }

    override fun onStart() {
        view000OriginalCode()
        super.onStart()

        // Tied to viewLifecycleOwner, so the observer is removed with the view. It only fires
        // while the view exists, which keeps requireView() inside from throwing. The view outlives
        // a stop, so the observer of an earlier start is dropped first.
        sharedViewModel.view000ShareDataIG.removeObservers(this.viewLifecycleOwner)
        sharedViewModel.view000ShareDataIG.observe(this.viewLifecycleOwner) { data ->
            if (data is LinkedTreeMap<*, *>) {
                // The avatar is loaded only when the data holds a profile picture path, and it is
                // cropped to a circle.
                view000StrByPath(data, VIEW000UtilsStrKeys.view000KeyShareDateProfPic)?.let { img ->
                    requireView().findViewById<ImageView>(R.id.view000_id018_avatar)
                        ?.let { imgVw ->
                            Picasso.get().load(img).transform(CircleTransformation()).into(imgVw)
                        }
                }
                view000StrByPath(data, VIEW000UtilsStrKeys.view000KeyShareDataUname)
            }
        }

        // The eight shared fields are joined into one string in order, from 0 to 7.
        view?.findViewById<TextView?>(R.id.view000_originalcode)?.text =
            "${sharedViewModel.originalCodeClass0}${
                sharedViewModel.originalCodeClass1
            }${
                sharedViewModel.originalCodeClass2
            }${
                sharedViewModel.originalCodeClass3
            }${
                sharedViewModel.originalCodeClass4
            }${
                sharedViewModel.originalCodeClass5
            }${
                sharedViewModel.originalCodeClass6
            }${
                sharedViewModel.originalCodeClass7
            }"

        requireView().findViewById<TextView>(R.id.view000_id017_chang_acc).view000ReplaceKey()
        requireView().findViewById<TextView>(R.id.view000_id018_logout).view000ReplaceKey()
        requireView().findViewById<Button>(R.id.view000_id019_rate).view000ReplaceKey()

        requireView().findViewById<TextView>(R.id.view000_id017_chang_acc)?.setOnClickListener {

            // performIdentifierAction runs the drawer item's action as if the user had chosen it,
            // so the activity's own menu handling does the navigation.
            activity?.findViewById<NavigationView>(R.id.nav_view)?.menu?.performIdentifierAction(
                R.id.VIEW000FragmentBaseChangeAcc, 0
            )
        }

        requireView().findViewById<TextView>(R.id.view000_id018_logout)?.setOnClickListener {
            AlertDialog.Builder(it.context).setMessage(
                "${getString(R.string.view000_footer_logout).view000ReplaceKey()}?"
            ).setPositiveButton(android.R.string.ok) { dialog, _ ->

                sharedViewModel.view000ClearCookie()
                activity?.findViewById<NavigationView>(R.id.nav_view)?.menu?.performIdentifierAction(
                    R.id.VIEW000FragmentBaseStartSignInIG, 0
                )
                dialog.dismiss()
            }.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                // Respond to negative button press
                dialog.dismiss()
            }.show()
        }
        requireView().findViewById<Button>(R.id.view000_id019_rate)?.setOnClickListener { btnRate ->
            var dialogRate = View.inflate(
                context,
                R.layout.view000_dialog_rate,
                null
            )
            // show() returns the dialog after building it, so the views inside are looked up on
            // alertg and not on the inflated layout.
            var alertg = AlertDialog.Builder(btnRate.context).setView(dialogRate).show()

            alertg.findViewById<TextView>(R.id.view000_id021_rate_app)?.let { tvRateRef ->

                tvRateRef.text = getString(R.string.view000_rate_app).view000ReplaceKey()

                alertg.findViewById<RatingBar>(R.id.view000_id022_rate)?.let { rb1 ->
                    rb1.rating = sharedViewModel.view000Pref
                        .getFloat(VIEW000UtilsStrKeys.view000KeyPrefRate, 0F)

                    rb1.setOnRatingBarChangeListener { ratingBar, rating, _ ->
                        tvRateRef.text = "${
                            getString(R.string.view000_rate_app_thank)
                                .view000ReplaceKey()
                        }"
                        tvRateRef.setTextColor(Color.RED)
                        sharedViewModel.view000Pref.edit()
                            .putFloat(VIEW000UtilsStrKeys.view000KeyPrefRate, rating).apply()

                        // The dialog stays open for 1500 ms after a rating, so the thank-you text
                        // can be seen.
                        tvRateRef.postDelayed({
                            alertg.dismiss()

                        }, 1500)
                        // Only exactly five stars lead on. A lower rating is just saved.
                        if (rating == 5.0f) {
                            try {
                                // If the init data has not arrived yet, five stars do nothing.
                                sharedViewModel.view000AppInit.value?.let { d ->
                                    if (view000ValByPath(
                                            d as LinkedTreeMap<*, *>,
                                            VIEW000UtilsStrKeys.view000KeyShowRateReview
                                        ) == 1.0
                                    ) {
                                        view000ShowReview()
                                    } else {
                                        // Opens the store's details page for this app's package
                                        // through the market scheme.
                                        activity?.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW, Uri.parse(
                                                    "market://details?id=${dialogRate.context.packageName}"
                                                )
                                            )
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // Used when anything above throws, such as a failed cast or no app
                                // to handle the market scheme. It opens the same package on the
                                // page built from view000UrlGmarket.
                                activity?.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            "${VIEW000UtilsStrKeys.view000UrlGmarket}${dialogRate.context.packageName}"
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    fun view000ShowReview() {
        // Does nothing without an activity. The review flow can only start after the request for a
        // ReviewInfo succeeds, and a failed request ends here without a message.
        activity?.let { act ->
            manager = ReviewManagerFactory.create(act)
            manager?.let { rm ->
                rm.requestReviewFlow()?.addOnCompleteListener { request ->
                    if (request.isSuccessful) {
                        // We can get the ReviewInfo object
                        reviewInfo = request.result
                        reviewInfo?.let { ri ->
                            manager?.let { mm ->
                                mm.launchReviewFlow(act, ri)?.let { flow ->
                                    flow.addOnCompleteListener { _ ->
                                        Toast.makeText(context, "Ok", Toast.LENGTH_LONG)
                                            .show()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun view000CntLikes() {
        // Counts only when the init flag is 0.0, so the flag is exactly the opposite of the one
        // that enables the in-app review.
        sharedViewModel.view000AppInit.value?.let { it ->
            if (it is LinkedTreeMap<*, *> && view000ValByPath(
                    it,
                    VIEW000UtilsStrKeys.view000KeyShowRateReview
                ) == 0.0
            ) {
                sharedViewModel.view000Pref.let { pref ->
                    val requestCount =
                        pref.getInt(VIEW000UtilsStrKeys.view000KeyPrefCntLikes, 1)
                    // The counter starts at 1 when unset and goes 1 to 2 to 3. Once it is 3 it no
                    // longer changes, so each later call opens the rating dialog.
                    if (requestCount != 3) {
                        pref.edit()
                            .putInt(VIEW000UtilsStrKeys.view000KeyPrefCntLikes, requestCount + 1)
                            .apply()
                    } else {
                        // Clicking the rate button runs its listener, which opens the same dialog
                        // a user tap would open.
                        requireView().findViewById<Button>(R.id.view000_id019_rate)?.performClick()
                    }
                }
            }
        }
    }

    override fun view000GetLayout(): Int {
        return R.layout.view000_fragment_footer
    }
}
