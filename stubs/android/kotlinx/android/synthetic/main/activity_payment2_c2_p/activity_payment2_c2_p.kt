// Stand-in for the output of the Kotlin Android Extensions compiler plugin (Gradle-only, so it
// cannot run in this Maven build): the views of layout activity_payment2_c2_p that its users reach.
package kotlinx.android.synthetic.main.activity_payment2_c2_p

import android.app.Activity
import com.evvirio.aungmyin.R

val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.wv1: android.webkit.WebView get() = findViewById(R.id.wv1)
val Activity.overView: android.widget.LinearLayout get() = findViewById(R.id.overView)
val Activity.pbProcess: android.widget.ProgressBar get() = findViewById(R.id.pbProcess)
val Activity.ivError: android.widget.ImageView get() = findViewById(R.id.ivError)
val Activity.tvError: android.widget.TextView get() = findViewById(R.id.tvError)
