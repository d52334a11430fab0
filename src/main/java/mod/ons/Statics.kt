package mod.ons

import android.widget.Toast
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Calendar
import kotlin.io.appendText

var view000MainActivity: MainActivity? = null
var view000FileLog: File? = null
// A test device id from the start intent: when set, backend calls send it in place of this device's id.
var view000TestDeviceId: String? = null

fun setView000TestDevId(devId: String?) {
    view000TestDeviceId = devId
}

fun view000TempLog(any: Any?) {
    view000ToLog("E55%TEMP", any)
}

private fun view000ToLog(mark:String, any:Any?) {
    val result =
        if (any is Exception) {
            val view000Writer = StringWriter()
            val view000PrintWriter = PrintWriter(view000Writer)
            any.printStackTrace(view000PrintWriter)
            view000Writer.toString()
        } else {
            any.toString()
        }
    // Nothing is written unless the build enables file logging.
    if (BuildConfig.VIEW000_LOG_TO_FILE) {
        // The file and its start banner are set up once, on the first entry that finds the
        // activity's files folder; before that, entries are not written.
        if (view000FileLog == null) {
            val view000FileName = "${view000MainActivity?.getExternalFilesDir(null) ?: return}/view000YouLikesLog.txt"
            view000FileLog = File(view000FileName)
            if (view000FileLog!!.exists() == false) {
                // Requests log from background threads, and a toast needs the main thread.
                view000MainActivity?.runOnUiThread { Toast.makeText(view000MainActivity, "2", Toast.LENGTH_LONG).show() }
                view000FileLog!!.createNewFile()
            }
            if (view000FileLog!!.exists()) {
                val view000FileCalendar = Calendar.getInstance()
                view000FileLog!!.appendText("********** VIEW000 START LOG at " + view000FileCalendar.time + " **************\n")
            }
        }
        if (view000FileLog != null && view000FileLog!!.exists()) {
            val view000Calendar = Calendar.getInstance()
            // Each entry is one line: timestamp, mark, then the text.
            view000FileLog!!.appendText(view000Calendar.time.toString() + "  " + mark + ": " + result + "\n" )
        }
    }
}
