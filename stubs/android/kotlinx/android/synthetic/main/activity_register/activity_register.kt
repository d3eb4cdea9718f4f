// Stand-in for the output of the Kotlin Android Extensions compiler plugin (Gradle-only, so it
// cannot run in this Maven build): the views of layout activity_register that its users reach.
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import com.evvirio.aungmyin.R

val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.save: android.widget.Button get() = findViewById(R.id.save)
val Activity.space: androidx.legacy.widget.Space get() = findViewById(R.id.space)
val Activity.tv_register_loading_cover: android.widget.TextView get() = findViewById(R.id.tv_register_loading_cover)
val Activity.pb_register_loading: android.widget.ProgressBar get() = findViewById(R.id.pb_register_loading)
