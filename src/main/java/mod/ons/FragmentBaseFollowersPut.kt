package mod.ons

/** Earning followers: the first commit holds no logic for it, so it shows the followers bar. */
class FragmentBaseFollowersPut : FragmentBase() {

    override fun view000GetLayout() = R.layout.view000_fragment_put_followers

    override fun onStart() {
        super.onStart()
        view000BindFollowersBar()
    }
}
