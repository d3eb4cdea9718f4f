/*
 * Displays the user's certificates in a grid and lets the user retry when loading fails. The token
 * stored in Pref goes to CertificateViewModelFactory, which creates a CertificateViewModel. Two of
 * its LiveData streams drive the screen: the certificate list feeds the adapter or shows the empty
 * message, and the load state hides the progress bar or swaps the list for the retry layout.
 * Retrying restarts the activity with the same intent, so loading begins again from onCreate.
 */
package com.evvirio.aungmyin.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.CertificateAdapter
import com.evvirio.aungmyin.utils.GridSpacingItemDecoration
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewmodels.CertificateViewModel
import com.evvirio.aungmyin.viewmodels.CertificateViewModelFactory
import com.evvirio.aungmyin.viewobjects.DataLoadState

class CertificateListActivity : AppCompatActivity() {

    private lateinit var rvCertificate: RecyclerView
    private lateinit var retryLayout: RelativeLayout
    private lateinit var pbCertificate: ProgressBar
    private lateinit var retryBtn: Button
    private lateinit var emptyDataText: TextView
    private lateinit var certificateAdapter: CertificateAdapter
    /**
     * Read once in onCreate and passed only to the view model factory; it is not read again if the
     * stored token changes while the screen is open.
     */
    private lateinit var token: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.title = "Certificates"

        val pref = Pref(this)
        token = pref.getToken()

        rvCertificate = findViewById(R.id.rv_certificate)
        retryLayout = findViewById(R.id.error_frame_certificate)
        pbCertificate = findViewById(R.id.pb_certificate)
        retryBtn = findViewById(R.id.btn_retry_certificate)
        emptyDataText = findViewById(R.id.tv_certificate_list)

        certificateAdapter = CertificateAdapter()
        // The span count comes from a resource integer, so it can differ between configurations;
        // the spacing decoration below reads the same value.
        val gridSpan = rvCertificate.resources.getInteger(R.integer.grid_span)
        rvCertificate.layoutManager = GridLayoutManager(applicationContext, gridSpan)
        rvCertificate.setHasFixedSize(true)

        // The decoration must use the same column count as the layout manager, or its spacing is
        // worked out for the wrong columns; here 8 px are added around every cell, outer edges
        // included.
        val larger = rvCertificate.resources.getInteger(R.integer.grid_span)
        val spacing = 8
        val includeEdge = true
        rvCertificate.addItemDecoration(
            GridSpacingItemDecoration(larger, spacing, includeEdge)
        )
        rvCertificate.adapter = certificateAdapter

        val convertUtils = MmUtils(this)
        emptyDataText.text = convertUtils.convert(
            resources.getString(R.string.not_have_certificates_mm),
            resources.getString(R.string.not_have_certificates_en)
        )
        // It stays hidden until the certificates observer reports an empty list.
        emptyDataText.visibility = View.GONE

        val viewModel =
            ViewModelProviders.of(this, CertificateViewModelFactory(token, this))
                .get(CertificateViewModel::class.java)

        viewModel.certificates.observe(this, Observer {
            // The emitted list is asserted non-null; an empty list only shows the message and
            // leaves whatever the adapter already holds.
            if (it!!.isNotEmpty()) {
                certificateAdapter.submitList(it)
                emptyDataText.visibility = View.GONE
            } else {
                emptyDataText.visibility = View.VISIBLE
            }
        })

        // LOADED only hides the progress bar; FAILED also hides the list and shows the retry
        // layout; any other state leaves the views unchanged.
        viewModel.dataLoadState.observe(this, Observer {
            if (it == DataLoadState.LOADED)
                pbCertificate.visibility = View.GONE

            if (it == DataLoadState.FAILED) {
                pbCertificate.visibility = View.GONE
                rvCertificate.visibility = View.GONE
                retryLayout.visibility = View.VISIBLE
            }
        })

        // restart this screen without animation to retry loading
        retryBtn.setOnClickListener {
            // Finishing before restarting drops this instance's ViewModelStore, so the new
            // instance builds a fresh view model; both zero transitions suppress the exit and
            // enter animations.
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * The toolbar up arrow acts like the back button, and the event still reaches the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

}
