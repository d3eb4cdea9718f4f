/*
 * Shows one category as a horizontal row of cards. bindData gives the row a horizontal
 * LinearLayoutManager and a new ItemAdapter over the category's courses, with an extra poster
 * entry placed at index 0. ItemAdapter inflates small_course_category for every position and fills
 * in the image, title and first trainer. At position 0 it shows the category image and title
 * instead of the card layout. isCertificateCourse decides whether taps open the certificate
 * activities or the regular ones.
 */
package com.evvirio.aungmyin.viewholders

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.CertificateCourseDetailActivity
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.ui.activities.CoursesByCategoryActivity
import com.evvirio.aungmyin.ui.activities.CoursesByCertificateCategoryActivity
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.inflate
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.Course
import java.io.Serializable

class CoursesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Nested horizontal list for this category; it gets a new layout manager and adapter on each
     * bindData call.
     */
    private val rvItemsInCategory: RecyclerView =
        itemView.findViewById(R.id.rv_itemsByCategory)

    /**
     * Holds both the course card views and the poster views of small_course_category;
     * onBindViewHolder changes the poster views' visibility only for position 0.
     */
    class CourseItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val courseImage: ImageView = itemView.findViewById(R.id.iv_itemImage)
        val courseTitle: TextView = itemView.findViewById(R.id.tv_title)
        val courseTrainer: TextView = itemView.findViewById(R.id.tv_trainer_byCategory)
        val categoryItem: CardView = itemView.findViewById(R.id.cv_category_item)

        val cInCategoryLayout: ConstraintLayout = itemView.findViewById(R.id.cl_courseInCategory)
        val categoryImage: ImageView = itemView.findViewById(R.id.iv_category_image)
        val categoryCover: TextView = itemView.findViewById(R.id.tv_cover_category)
        val categoryTitleOne: TextView = itemView.findViewById(R.id.tv_category_name)

    }

    /**
     * courses is expected to hold the poster entry at index 0, as bindData builds it; category is
     * used only as the extra in the poster's click intent.
     */
    class ItemAdapter(val courses: List<Course>, val category: Category?, val isCertificateCourse: Boolean) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Assigned in onCreateViewHolder, which RecyclerView runs before binding that holder, so
         * onBindViewHolder reads an initialised context.
         */
        private lateinit var mContext: Context

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {

            mContext = parent.context

            val view = parent.inflate(R.layout.small_course_category)

            return CourseItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Includes the poster entry, so a category with 3 courses gives a count of 4.
            return this.courses.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val coursesHolder = holder as CourseItemViewHolder
            // Marks this holder as not recyclable, so views changed for the poster are not reused
            // at another position.
            holder.setIsRecyclable(false)

            val mData: List<Course> = courses

            // Logs the category name followed directly by the list size on every bind.
            DebuggingLog.logError("CourseList::" + category?.name + mData.size.toString())

            GlideApp.with(mContext).asBitmap().centerCrop().load(mData[position].image)
                .into(coursesHolder.courseImage)
            // The title comes from MmUtils using name_mm and name; name!! throws if a course has a
            // null name.
            coursesHolder.courseTitle.text = MmUtils(mContext).convert(mData[position].name_mm, mData[position].name!!)
            // Only the first trainer is shown; a null or empty trainer list sets empty text.
            if (mData[position].trainer != null && mData[position].trainer!!.isNotEmpty()) {
                coursesHolder.courseTrainer.text =
                    MmUtils(mContext).convert(
                        mData[position].trainer?.get(0)?.name_mm,
                        mData[position].trainer?.get(0)?.name!!
                    )
            } else {
                coursesHolder.courseTrainer.text = ""
            }
            // Position 0 is the poster entry, so the card layout is hidden and the category image,
            // name and cover are shown.
            if (position == 0) {

                coursesHolder.cInCategoryLayout.visibility = View.GONE
                coursesHolder.categoryImage.visibility = View.VISIBLE
                coursesHolder.categoryTitleOne.visibility = View.VISIBLE
                coursesHolder.categoryCover.visibility = View.VISIBLE

                GlideApp.with(mContext).asBitmap().centerCrop().load(mData[position].image)
                    .into(coursesHolder.categoryImage)
                coursesHolder.categoryTitleOne.text =
                    MmUtils(mContext).convert(mData[position].name_mm, mData[position].name!!)

                coursesHolder.categoryTitleOne.maxLines = 5
                coursesHolder.categoryTitleOne.setLineSpacing(1f, 1f)
                coursesHolder.categoryTitleOne.setPadding(8, 0, 8, 0)

                // At position 0 only the title view is tappable; it opens the course list for the
                // category instead of a course detail.
                coursesHolder.categoryTitleOne.setClickable(true)
                coursesHolder.categoryTitleOne.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View?) {
                        if (isCertificateCourse) {
                            val intent = Intent(coursesHolder.categoryItem.context, CoursesByCertificateCategoryActivity::class.java)
                            // The extra is null when the adapter was built with a null category.
                            intent.putExtra("category", category as Serializable?)
                            coursesHolder.categoryItem.context.startActivity(intent)
                        } else {
                            val intent = Intent(coursesHolder.categoryItem.context, CoursesByCategoryActivity::class.java)
                            intent.putExtra("category", category as Serializable?)
                            coursesHolder.categoryItem.context.startActivity(intent)
                        }
                   }

                })

            } else {

                // Every other position makes the whole card open the detail screen of the course
                // at that position.
                coursesHolder.categoryItem.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View?) {

                        if (isCertificateCourse) {
                            val intent = Intent(coursesHolder.categoryItem.context, CertificateCourseDetailActivity::class.java)
                            // The cast throws ClassCastException if the Course is not
                            // Serializable.
                            intent.putExtra("course", mData[position] as Serializable)
                            coursesHolder.categoryItem.context.startActivity(intent)
                        } else {
                            val intent = Intent(coursesHolder.categoryItem.context, CourseDetailActivity::class.java)
                            intent.putExtra("course", mData[position] as Serializable)
                            coursesHolder.categoryItem.context.startActivity(intent)
                        }

                    }

                })

            }

        }
    }


    /**
     * Called once per category row; it replaces any previous adapter with a new one.
     */
    fun bindData(category: Category, isCertificateCourse: Boolean) {
        rvItemsInCategory.layoutManager = LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Tells RecyclerView that the row's size does not depend on the adapter's content.
        rvItemsInCategory.setHasFixedSize(true)

        //added one extra object to show the category poster at position 0
        val categoryPosterCourse =
            Course(0, category.image, category.name, category.name_mm, null, "", "", 0, 0, null)
        // Copies the list so that inserting the poster does not change category.course; the !! on
        // the next line throws if that list is null.
        val courseLists: MutableList<Course> = ArrayList()
        courseLists.addAll(category.course!!)
        // Inserting at 0 shifts the real courses by one, so 3 courses end up at positions 1 to 3.
        courseLists.add(0, categoryPosterCourse)

        rvItemsInCategory.adapter = ItemAdapter(courseLists, category, isCertificateCourse)
    }
}
