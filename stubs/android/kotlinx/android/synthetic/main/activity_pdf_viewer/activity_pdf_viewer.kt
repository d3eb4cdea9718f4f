// Stand-in for the output of the Kotlin Android Extensions compiler plugin (Gradle-only, so it
// cannot run in this Maven build): the views of layout activity_pdf_viewer that its users reach.
package kotlinx.android.synthetic.main.activity_pdf_viewer

import android.app.Activity
import com.evvirio.aungmyin.R

val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
