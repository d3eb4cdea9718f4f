// Stand-in for the output of the Kotlin Android Extensions compiler plugin (Gradle-only, so it
// cannot run in this Maven build): the views of layout package_layout that its users reach.
package kotlinx.android.synthetic.main.package_layout

import android.app.Activity
import com.evvirio.aungmyin.R

val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.nsv_main: androidx.core.widget.NestedScrollView get() = findViewById(R.id.nsv_main)
val Activity.package_rv: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.package_rv)
val Activity.pg: android.widget.ProgressBar get() = findViewById(R.id.pg)
val Activity.error_tv: android.widget.TextView get() = findViewById(R.id.error_tv)
val Activity.group: androidx.constraintlayout.widget.Group get() = findViewById(R.id.group)
val Activity.error_gp: androidx.constraintlayout.widget.Group get() = findViewById(R.id.error_gp)
