/*
 * Publishes the likes request outcome, a map or an exception, into owner.view000Orders.
 */
package mod.ons

internal class LikesResultCoroutine(
    private val owner: LocalViewModel,
    private val result: Any?
) {
    internal operator fun invoke() {
        owner.view000Orders.value = result
    }
}
