/*
 * Course search screen: text typed into the search box is debounced by a one-second timer and then
 * handed to the view model. The view model's loading, result and error LiveData decide which of
 * the progress bar, result grid and message text is visible. The views are looked up lazily, so
 * they can only be used after setContentView in onCreate. The adapter is built in setUpRv before
 * the observers are registered, because the result observer writes into it. The timer is shared by
 * the text watcher and onDestroy, which cancels it so no search fires after the screen is gone.
 */
package com.evvirio.aungmyin.ui.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.SearchAdapter
import com.evvirio.aungmyin.utils.GridSpacingItemDecoration
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewmodels.SearchViewModelFactory
import com.evvirio.aungmyin.viewmodels.SearchViewViewModel
import java.util.Timer
import java.util.TimerTask

class SearchActivity : AppCompatActivity() {

    val TAG = "SearchActivity"

    val pg: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar) }
    val rv: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv) }
    val errorTv: TextView by lazy { findViewById<TextView>(R.id.emppty_tv) }
    val searchEd: EditText by lazy { findViewById<EditText>(R.id.search_ed) }


    private lateinit var coursesAdapter: SearchAdapter

    lateinit var viewModel: SearchViewViewModel

    /**
     * A new Timer is made on each edit, because a cancelled Timer cannot schedule again.
     */
    private var timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_layout)
        setSupportActionBar(findViewById(R.id.toolbar))
        setUpRv()
        editText()
        this.searchEd.hint = MmUtils(this).convert("သင်ရိုးများ ရှာဖွေပါ", "  Search Course")
        val backButton = findViewById<ImageView>(R.id.back_iv)
            backButton.setOnClickListener {
                onBackPressed()
            }

        val factory = SearchViewModelFactory(this)
        viewModel = ViewModelProviders.of(this, factory).get(SearchViewViewModel::class.java)

        // isLoad is asserted non-null, so a null value posted here would throw.
        viewModel.isLoading.observe(this, Observer { isLoad ->

            if(isLoad!!){
                pg.visibility = View.VISIBLE
            }else{
                pg.visibility = View.GONE
                errorTv.visibility = View.VISIBLE
            }
        })
        viewModel.searchResultList.observe(this, Observer { searchCourses ->
            searchCourses?.let {

                // A non-empty list clears the old rows and then shows the new ones. An empty list
                // hides the grid and shows the not-found text instead.
                if (!searchCourses.isEmpty()) {
                    errorTv.visibility = View.GONE
                    rv.visibility = View.VISIBLE
                    coursesAdapter.clear()
                    coursesAdapter.setCourse(searchCourses)
                } else {
                    errorTv.visibility = View.VISIBLE
                    rv.visibility = View.GONE
                    errorTv.text =  MmUtils(this).convert("သင်ရိုး ရှာမတွေ့ပါ", "course not founds!")
                }
            }
        })

        // Any non-null error value hides the grid and shows a fixed retry message, whatever the
        // value holds.
        viewModel.error.observe(this, Observer { s ->
            if ( s != null){
                rv.visibility = View.GONE
                errorTv.visibility = View.VISIBLE
                errorTv.text = "Can't find course this time.Please try again."}

        })
    }

    private fun editText(){

        Pref(this).token

        // Searches once typing has paused for DELAY
        searchEd.addTextChangedListener(object : TextWatcher {
            private val DELAY: Long = 1000 // Milliseconds

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every keystroke shows the spinner and hides the message, but only if the spinner is
            // currently hidden.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if( pg.visibility == View.GONE) {
                    pg.visibility = View.VISIBLE
                    errorTv.visibility = View.GONE
                }
            }

            // Cancels any pending search and schedules a new one. Typing "java" quickly sends a
            // single search for "java" one second after the last key, not four searches.
            override fun afterTextChanged(s: Editable) {
                timer.cancel()
                timer = Timer()
                timer.schedule(
                    object : TimerTask() {
                        // This runs on the Timer's own background thread, not on the main thread.
                        override fun run() {
                            viewModel.search(s.toString(), this@SearchActivity)
                        }
                    },
                    DELAY
                )
            }
        })

    }

    private fun setUpRv(){
        coursesAdapter = SearchAdapter()
        rv.layoutManager = GridLayoutManager(
            applicationContext,
            2
        )
        rv.hasFixedSize()
        // Matches the two spans given to the GridLayoutManager above, so the spacing is worked out
        // per column.
        val spanCount = 2 // 2 columns
        val spacing = 16
        val includeEdge = true
        rv.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge))
        rv.adapter = coursesAdapter
    }

    /**
     * Cancelling here stops a scheduled search from reaching the view model after the activity
     * ends.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
