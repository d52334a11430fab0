/*
 * Base for the app's screens: inflates the layout each subclass names, then, once the activity
 * exists, binds a LocalViewModel for this fragment and a SharedViewModel for the whole activity.
 * Subclasses call its helpers to switch the three progress overlays, to pass view texts and hints
 * through VIEW000UtilsStrKeys.view000ReplaceKey, to wire bar icons to navigation actions, to read
 * values from parsed Gson maps by path, and to send an exception in a Bundle to an error screen.
 * The view helpers use view!!, so they may only run while the fragment has a view.
 */
package mod.ons

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.internal.LinkedTreeMap

abstract class FragmentBase : Fragment() {
    lateinit var localViewModel: LocalViewModel
    lateinit var sharedViewModel: SharedViewModel
    /**
     * Starts at 0. The subclasses' view000OriginalCode adds one only while the value is in 1..11.
     */
    protected var view000OriginalValue = 0

    /**
     * Layout resource id that onCreateView inflates; each subclass returns its own.
     */
    protected abstract fun view000GetLayout(): Int
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(view000GetLayout(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so each screen gets its own LocalViewModel. The SharedViewModel
        // below is scoped to the activity, so every fragment of that activity sees the same
        // instance.
        localViewModel = ViewModelProvider(this)[LocalViewModel::class.java]
        val activity = activity
        // With no activity attached, sharedViewModel stays unset, and any later read throws
        // UninitializedPropertyAccessException.
        if (activity != null) {
            sharedViewModel =
                ViewModelProvider(activity)[SharedViewModel::class.java]
        }
    }

    /**
     * Hides all three overlays. An id missing from the layout is skipped, but view!! throws once
     * the view is gone.
     */
    private fun view000HideProgress() {
        var temp: FrameLayout? =
            view!!.findViewById<FrameLayout>(R.id.view000_id000)
        if (temp != null) {
            temp.visibility = View.GONE
        }
        temp = view!!.findViewById<FrameLayout>(R.id.view000_id003)
        if (temp != null) {
            temp.visibility = View.GONE
        }
        temp = view!!.findViewById<FrameLayout>(R.id.view000_id041)
        if (temp != null) {
            temp.visibility = View.GONE
        }
    }

    /** Shows one of the progress layouts selected by [type] (1, 0 or 2) after hiding all of them. */
    protected fun view000ShowProgress(type: Int? = 0) {
        // Clearing first keeps at most one overlay visible at a time.
        view000HideProgress()
        // Types 1 and 0 each show a spinner overlay whose image gets the rotate animation; both
        // need a context to load it. Type 2 shows a text overlay and key-replaces its text. Any
        // other value, null included, leaves every overlay hidden.
        if (type == 1) {
            val context = this.context
            if (context != null) {
                val linearLayout =
                    view!!.findViewById<FrameLayout>(R.id.view000_id000)
                if (linearLayout != null) {
                    linearLayout.visibility = View.VISIBLE
                }
                val imageView =
                    view!!.findViewById<ImageView>(R.id.view000_id002)
                if (imageView != null) {
                    imageView.animation = AnimationUtils.loadAnimation(
                        context,
                        R.anim.view000_rotate
                    )
                }
            }
        } else if (type == 0) {
            val context = this.context
            if (context != null) {
                val linearLayout =
                    view!!.findViewById<FrameLayout>(R.id.view000_id003)
                if (linearLayout != null) {
                    linearLayout.visibility = View.VISIBLE
                }
                val imageView =
                    view!!.findViewById<ImageView>(R.id.view000_id005)
                if (imageView != null) {
                    imageView.animation = AnimationUtils.loadAnimation(
                        context,
                        R.anim.view000_rotate
                    )
                }
            }
        } else if (type == 2) {
            val linearLayout =
                view!!.findViewById<FrameLayout>(R.id.view000_id041)
            if (linearLayout != null) {
                linearLayout.visibility = View.VISIBLE
            }
            val textView =
                view!!.findViewById<TextView>(R.id.view000_id040_check_late)
            if (textView != null) {
                view000ReplaceKey(textView)
            }
        }
    }

    /**
     * Branches are tried in order. A Button is a TextView, so it takes the first branch and has
     * its hint replaced too. A TextInputLayout is not a TextView, so only its hint changes. Any
     * other view is left as it is.
     */
    protected fun view000ReplaceKey(view: View) {
        if (view is TextView) {
            view.text = VIEW000UtilsStrKeys.view000ReplaceKey(view.text.toString())
            var hint: CharSequence? = view.hint
            if (hint != null) {
                hint = VIEW000UtilsStrKeys.view000ReplaceKey(hint.toString())
                view.hint = hint
            }
        } else if (view is Button) {
            view.text = VIEW000UtilsStrKeys.view000ReplaceKey(view.text.toString())
        } else if (view is TextInputLayout) {
            var hint: CharSequence? = view.hint
            if (hint != null) {
                hint = VIEW000UtilsStrKeys.view000ReplaceKey(hint.toString())
                view.hint = hint
            }
        }
    }

    /**
     * The extension and the member taking a View would otherwise share one JVM signature in this
     * class, so the extension is given another JVM name.
     */
    @JvmName("view000ReplaceKeyOf")
    protected fun View.view000ReplaceKey() = view000ReplaceKey(this)

    /** Sends each icon of the likes bar to its screen. */
    protected fun view000BindLikesBar() = view000BindBar(
        R.id.view000_id028_grid_likes to R.id.action_global_VIEW000FragmentBaseLikesGrid,
        R.id.view000_id025_put_likes to R.id.action_global_VIEW000FragmentBaseLikesPut,
        R.id.view000_id026_orders_likes to R.id.action_global_VIEW000FragmentBaseLikesOrders,
        R.id.view000_id027_buy_likes to R.id.action_global_VIEW000FragmentBaseLikesBuy,
    )

    /** Sends each icon of the followers bar to its screen. */
    protected fun view000BindFollowersBar() = view000BindBar(
        R.id.view000_id028_grid_follow to R.id.action_global_VIEW000FragmentBaseFollowersMe,
        R.id.view000_id025_put_follow to R.id.action_global_VIEW000FragmentBaseFollowersPut,
        R.id.view000_id026_orders_follow to R.id.action_global_VIEW000FragmentBaseFollowersOrders,
        R.id.view000_id027_buy_follow to R.id.action_global_VIEW000FragmentBaseFollowersBuy,
    )

    /**
     * Each pair is a view id and a navigation action id. Nothing is bound when the fragment has no
     * view or the layout lacks an id.
     */
    private fun view000BindBar(vararg bar: Pair<Int, Int>) {
        for ((id, action) in bar) {
            view?.findViewById<View>(id)?.setOnClickListener { findNavController().navigate(action) }
        }
    }

    /**
     * Forwards to VIEW000UtilsStrKeys so subclasses can read a nested value from a parsed Gson map
     * by a path string.
     */
    fun view000ValByPath(linkedTreeMap: LinkedTreeMap<*, *>?, path: String): Any? {
        return VIEW000UtilsStrKeys.view000ValByPath(linkedTreeMap, path)
    }

    fun view000StrByPath(linkedTreeMap: LinkedTreeMap<*, *>?, path: String): String? {
        return VIEW000UtilsStrKeys.view000StrByPath(linkedTreeMap, path)
    }

    /**
     * The exception is stored under the key "Exception" (the class's simple name), and the error
     * screens read it back under the same key; a null exception is stored as null.
     */
    protected fun view000FatalError(e: Exception? = null) {
        val bundle = Bundle()
        bundle.putSerializable(Exception::class.java.simpleName, e)
        this.findNavController()
            .navigate(R.id.action_global_VIEW000FragmentBaseCommonFatalError, bundle)
    }

    /**
     * Builds the same bundle as the fatal case, but navigates by destination id rather than by a
     * global action.
     */
    protected fun view000NonFatalError(e: Exception? = null) {
        val bundle = Bundle()
        bundle.putSerializable(Exception::class.java.simpleName, e)
        this.findNavController()
            .navigate(R.id.VIEW000FragmentBaseCommonNonFatalError, bundle)
    }

    /**
     * Does nothing when no activity is attached; otherwise it hides the keyboard for the
     * activity's focused view.
     */
    protected fun view000HideKeyboard() {
        val activity = activity
        if (activity != null) {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val view = activity.currentFocus
            // With no focused view the token is null, and the keyboard may then stay up.
            inputMethodManager.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
