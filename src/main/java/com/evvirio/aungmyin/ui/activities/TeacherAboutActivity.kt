/*
 * Shows a trainer's profile, passed in the launching intent under the key "teacher": the photo,
 * centre-cropped through Glide, plus the name, position and bio. onCreate reads the extra before
 * filling any view, since every text and the image come from it. The toolbar's up arrow and the
 * hardware back key both lead to onBackPressed, which also calls finish.
 */
package com.evvirio.aungmyin.ui.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.Trainer

class TeacherAboutActivity : AppCompatActivity() {

    private lateinit var teacher: Trainer

    private lateinit var teacherProfileIv: ImageView
    private lateinit var teacherNameTv: TextView
    private lateinit var teacherPositionTv: TextView
    private lateinit var teacherAboutTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_about)
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar?.title = MmUtils(this).convert(getString(R.string.bio_tutor_mm), getString(R.string.bio_tutor))
        }
        // teacher is only assigned when this extra is present, yet the lines below read it
        // unconditionally, so callers must pass it.
        if (intent.extras != null && !intent.extras!!.isEmpty &&  intent.hasExtra("teacher")){
            // The extra is cast to Trainer, so any other type stored under this key throws
            // ClassCastException.
            teacher = intent.extras!!.get("teacher") as Trainer
        }

        teacherProfileIv = findViewById(R.id.iv_about_teacher_profile)
        teacherNameTv = findViewById(R.id.tv_about_teacher_name)
        teacherPositionTv = findViewById(R.id.tv_about_teacher_position)
        teacherAboutTv = findViewById(R.id.tv_about_teacher_about)


        GlideApp.with(this)
            .asBitmap()
            .centerCrop()
            .load(teacher.image)
            .into(teacherProfileIv)

        // name and bio use !!, so a Trainer with a null English name or bio throws here. position
        // is shown as it is.
        teacherNameTv.text = MmUtils(this).convert(teacher.name_mm, teacher.name!!)
        teacherPositionTv.text = teacher.position
        teacherAboutTv.text = MmUtils(this).convert(teacher.bio_mm, teacher.bio!!)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        item?.let {
            when(it.itemId){
                android.R.id.home ->  onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * The back key goes to onBackPressed and is reported as not consumed by returning false. Other
     * keys get the default handling.
     */
    override fun onKeyDown(key: Int, event: KeyEvent?): Boolean {
        when(key){
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                return false
            }
        }
        return super.onKeyDown(key, event)
    }
}
