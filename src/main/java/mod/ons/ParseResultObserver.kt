/*
 * Turns a parsed post result into navigation: the observer reads four fields from the parsed map,
 * packs them into a Bundle and opens a detail screen. Which fields it reads and which screen it
 * opens depend on the kind of parent fragment that hosts the listener's fragment. If the fields
 * are missing, it writes an Exception back into the same LiveData. That write calls this observer
 * again, and the Exception branch shows an invalid-link toast.
 */
package mod.ons

import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import com.google.gson.internal.LinkedTreeMap

internal class ParseResultObserver (
    private val uri: Uri,
    private val listener: UrlSubmitListener,
): Observer<Any?>
    {
        override fun onChanged(object_: Any?)
        {
            // Only map results and exceptions are handled; the null that the listener writes
            // before observing falls through both branches and does nothing.
            if (object_ is LinkedTreeMap<*, *>)
            {
                Bundle().also { bundle ->
                when (listener.fragment.parentFragment) {
                    is FragmentBaseLikesGrid -> {
                        listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyPostPic)?.let {p ->
                            listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyPostId)?.let {i ->
                                listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyPostShortCode)?.let {s ->
                                    listener.fragment.view000ValByPath(object_, VIEW000UtilsStrKeys.view000KeyPostIspriv)?.let {b ->
                                        bundle.putString (String::class.java.simpleName, p)
                                        bundle.putString (String::class.java.simpleName + "1", i)
                                        bundle.putString (String::class.java.simpleName + "2", s)
                                        // The private flag is cast to Boolean, so the receiving
                                        // screen always reads it under the "boolean" key.
                                        bundle.putBoolean(Boolean::class.javaPrimitiveType!!.simpleName, b as Boolean)
                                        // Returning here skips the Exception write below that
                                        // marks the result as unusable.
                                        listener.fragment.activity?.findNavController(R.id.nav_host_fragment)?.navigate(R.id.VIEW000FragmentBaseLikesGet, bundle); return
                                    }
                                }
                            }
                        }
                        // Setting an Exception on the observed LiveData calls onChanged again with
                        // it, which shows the toast below.
                        listener.fragment.localViewModel.view000ParsePost.value = Exception()
                    }

                    is FragmentBaseFollowersMe -> {
                        // For this parent, the owner's picture, id and username are tried first.
                        listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyPostPicOwner)?.let {p ->
                            listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyPostIdOwner)?.let {i ->
                                listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyPostUnameOwner)?.let {s ->
                                    listener.fragment.view000ValByPath(object_, VIEW000UtilsStrKeys.view000KeyPostIspriv)?.let {b ->
                                        bundle.putString (String::class.java.simpleName, p)
                                        bundle.putString (String::class.java.simpleName + "1", i)
                                        bundle.putString (String::class.java.simpleName + "2", s)
                                        bundle.putBoolean(Boolean::class.javaPrimitiveType!!.simpleName, b as Boolean)
                                        listener.fragment.activity?.findNavController(R.id.nav_host_fragment)?.navigate(R.id.VIEW000FragmentBaseFollowersGet, bundle); return
                                    }
                                }
                        }
                    }
                        // If any owner field is missing, the follower keys are tried next; the
                        // bundle is still empty here because puts happen only after a full match.
                        listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyFollowerPic)?.let {p ->
                            listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyFollowerId)?.let {i ->
                                listener.fragment.view000StrByPath(object_, VIEW000UtilsStrKeys.view000KeyFollowerUname)?.let {s ->
                                    listener.fragment.view000ValByPath(object_, VIEW000UtilsStrKeys.view000KeyFollowerIspriv)?.let {b ->
                                        bundle.putString (String::class.java.simpleName, p)
                                        bundle.putString (String::class.java.simpleName + "1", i)
                                        bundle.putString (String::class.java.simpleName + "2", s)
                                        bundle.putBoolean(Boolean::class.javaPrimitiveType!!.simpleName, b as Boolean)
                                        listener.fragment.activity?.findNavController(R.id.nav_host_fragment)?.navigate(R.id.VIEW000FragmentBaseFollowersGet, bundle); return
                                    }
                                }
                            }
                        }
                        // Neither the owner set nor the follower set was complete, so the result
                        // is reported as an invalid link.
                        listener.fragment.localViewModel.view000ParsePost.value = Exception()
                    }
                }
            }
            }
            else if (object_ is Exception)
            {
                // The toast text is the invalid-link string after it passes through
                // view000ReplaceKey.
                Toast.makeText(listener.fragment.context, VIEW000UtilsStrKeys.view000ReplaceKey(listener.fragment.getString(R.string.view000_inval_link)), Toast.LENGTH_LONG).show()
            }
        }
    }
