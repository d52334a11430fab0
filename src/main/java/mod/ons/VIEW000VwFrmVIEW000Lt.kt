package mod.ons

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class VIEW000VwFrmVIEW000Lt(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
