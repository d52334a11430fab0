/*
 * Returns the application's view000_006_original_code_0 string, or "" when no application is set.
 */
package mod.ons

import android.app.Application

class OriginalCodeClass0(var application: Application?) {
    override fun toString(): String = application?.getString(
        R.string.view000_006_original_code_0
    ) ?: ""
}
