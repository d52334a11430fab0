package mod.ons

import com.google.gson.internal.LinkedTreeMap

// Orders timeline entries by like count, highest first.
class LikesDescendingComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped (b before a) to sort in descending order: with a at 5 and b at 10,
     * compareValues(10.0, 5.0) is positive, so b goes first; an entry whose count is null sorts
     * after those that have one; an entry that is not a LinkedTreeMap throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        VIEW000UtilsStrKeys.view000StrByPath(
            b as LinkedTreeMap<*, *>,
            VIEW000UtilsStrKeys.view000KeyTimeLineCntLikes
        )?.toDouble(),
        VIEW000UtilsStrKeys.view000StrByPath(
            a as LinkedTreeMap<*, *>,
            VIEW000UtilsStrKeys.view000KeyTimeLineCntLikes
        )?.toDouble()
    )
}
