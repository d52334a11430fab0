package mod.ons

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class VIEW000VwLnrVIEW000Lt(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs)
