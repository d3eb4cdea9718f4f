// Stand-in for the output of the Kotlin Android Extensions compiler plugin (Gradle-only, so it
// cannot run in this Maven build): the views of layout activity_course_detail that its users reach.
package kotlinx.android.synthetic.main.activity_course_detail

import android.app.Activity
import com.evvirio.aungmyin.R

val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.ll_course_detail: android.widget.LinearLayout get() = findViewById(R.id.ll_course_detail)
val Activity.llRating: android.widget.LinearLayout get() = findViewById(R.id.llRating)
val Activity.btnRating: androidx.appcompat.widget.AppCompatButton get() = findViewById(R.id.btnRating)
val Activity.tvComment: android.widget.TextView get() = findViewById(R.id.tvComment)
val Activity.tvCommentTitle: android.widget.TextView get() = findViewById(R.id.tvCommentTitle)
val Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.btnViewMore: androidx.appcompat.widget.AppCompatButton get() = findViewById(R.id.btnViewMore)
val Activity.error_frame_courseDetail: android.widget.RelativeLayout get() = findViewById(R.id.error_frame_courseDetail)
