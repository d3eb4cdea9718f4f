// Stand-in for the output of the Kotlin Android Extensions compiler plugin (Gradle-only, so it
// cannot run in this Maven build): the views of layout fragment_discover that DiscoverFragment reaches.
package kotlinx.android.synthetic.main.fragment_discover.view

import android.view.View
import com.evvirio.aungmyin.R

val View.rv_discover: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_discover)
val View.pb_discover_category_list: android.widget.ProgressBar get() = findViewById(R.id.pb_discover_category_list)
val View.error_frame: android.widget.RelativeLayout get() = findViewById(R.id.error_frame)
