/*
 * Returns the application's view000_006_original_code_7 string, or "" while the application, set
 * by the constructor and changeable afterwards, is null.
 */
package mod.ons

import android.app.Application

class OriginalCodeClass7 {
    var application: Application? = null

    constructor(view000_application: Application?) {
        application = view000_application
    }

    override fun toString(): String {
        return application?.getString(R.string.view000_006_original_code_7) ?: ""
    }
}
