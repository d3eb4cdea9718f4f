/*
 * Loads the list of subscription packages from the server, shows it in a RecyclerView, and sends
 * the chosen package on to the terms-and-conditions screen. onCreate sets up the toolbar and the
 * adapter, then getSubscribePackage switches between the progress, error and content views around
 * an asynchronous request. The adapter calls back through itemClick for selection and through
 * subscriptionPackage to navigate away. EventBus stays registered from the first onStart until
 * onDestroy, so a SubscriptionEvent can close this screen even while it is stopped.
 */
package com.evvirio.aungmyin.ui.plan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.events.SubscriptionEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.SubscriptPaymentActivity
import com.evvirio.aungmyin.ui.activities.TermsAndConditionActivity
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MyDialogUty
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.viewobjects.ErrorMessages
import com.evvirio.aungmyin.viewobjects.SubscriptionPackage
import com.evvirio.aungmyin.viewobjects.SubscriptionPackages
import com.evvirio.aungmyin.viewobjects.UserPackage
import com.google.gson.GsonBuilder
import kotlinx.android.synthetic.main.package_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Acts as the adapter's ItemCallback and as a String-keyed MyDialogCallback, so the adapter and
 * dialogs report back to this activity.
 */
class PackageActivity : AppCompatActivity() , PackageAdapter.ItemCallback, MyDialogUty.MyDialogCallback<String>{
    private val TAG = "PackageActivity "
    private lateinit var adapter: PackageAdapter
    /**
     * Stays false unless a result for request 101 comes back with RESULT_OK and a "data" extra.
     */
    private var agreeTermsAndCondition : Boolean = false;

    private val ACTION_CHOOSE_PAYMENT = "action_choose_payment"

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("asdf","onCreate: package activity" )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.package_layout)
        setSupportActionBar(toolbar)
       if(supportActionBar!=null){
            supportActionBar?.title="Package"
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // The adapter must exist before getSubscribePackage runs, because the response callback
        // fills it.
        adapter= PackageAdapter(this)
        // Nested scrolling is turned off so the list scrolls along with the enclosing nsv_main
        // instead of on its own.
        package_rv.isNestedScrollingEnabled = false
        package_rv.layoutManager = LinearLayoutManager(this)
        package_rv?.adapter=adapter

        getSubscribePackage()

        // This runs right after the request is queued, so it scrolls the content present now,
        // before the package list arrives.
        nsv_main.fullScroll(View.FOCUS_DOWN)

    }
    private fun getSubscribePackage(){
        val token = Pref(this).token
        val eLearningApi=ELearningApi.create(this)

        // The progress indicator shows while the content and error groups stay hidden until a
        // callback picks the final state.
        pg.visibility=View.VISIBLE
        group.visibility=View.GONE
        error_gp.visibility=View.GONE
        eLearningApi.getSubscritionPackage("Bearer $token").enqueue(object : Callback<SubscriptionPackages>{
            override fun onResponse(
                call: Call<SubscriptionPackages>,
                response: Response<SubscriptionPackages>
            ) {
                if (!response.isSuccessful) {
                    error_gp.visibility = View.VISIBLE
                    error_tv.text=" Can't request this time. Please try again."
                    pg.visibility = View.GONE
                    // The error body can be read only once, so its text is passed straight to
                    // checkTokenExpired along with the HTTP status.
                    response.errorBody()?.let { checkTokenExpired(this@PackageActivity, it.string(), response.code()) }
                    return
                }
                Log.i(TAG, "subscription success  ${response.body()?.data.toString()}" )
                // A successful response must carry a non-null body and data, or the !! operator
                // throws a NullPointerException.
                adapter.setPackageList(response.body()?.data!!)
                response.body()?.data?.forEach {
                    Log.i(TAG, "packageId ${it.id}" )
                }
                error_gp.visibility = View.GONE
                pg.visibility = View.GONE
                group.visibility = View.VISIBLE
            }

            // On a transport failure the content group stays hidden and only the error text is
            // shown.
            override fun onFailure(call: Call<SubscriptionPackages>, t: Throwable) {
                Log.i(TAG, "subscription error ${t.localizedMessage}" )
                error_gp.visibility = View.VISIBLE
                error_tv.text=" Can't request this time. Please try again."
                pg.visibility = View.GONE
            }
        })
    }
    /**
     * The home (up) arrow acts like the back button, and the item is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if(item.itemId == android.R.id.home){
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)

    }
    override fun itemClick(position: Int) {
        adapter.setSelected(position)
    }

    /**
     * The parameter called position is the package itself, and only its id is sent as
     * "package_id". finish() removes this screen, so going back from the terms screen does not
     * return here.
     */
    override fun subscriptionPackage(position: SubscriptionPackage) {
        Log.i(TAG, "subscription package $position" )
        var intent =Intent(this,TermsAndConditionActivity::class.java)
        intent.putExtra("package_id",  position.id)
        startActivity(intent)
        finish()
    }


    override fun myDialogCallback(action: String, pressOk: Boolean, requireData: String?) {
        if (action == ACTION_CHOOSE_PAYMENT && pressOk) {
        }
    }

    /**
     * Asks the server to subscribe the user to the package id. On success it shows a dialog that
     * cannot be cancelled, and its Ok button opens the payment screen and closes this one.
     */
    private fun subScribeNetworkCall(position: SubscriptionPackage, userToken: String){
        // The token gets a "Bearer " prefix here, as in getSubscribePackage.
        ELearningApi.create(this)
            .loadSubscription(position.id.toString(),"Bearer "+ userToken)
            .enqueue(object : Callback<UserPackage> {

                override fun onFailure(call: Call<UserPackage>, t: Throwable) {
                    // A toast appears only when the message is exactly "timeout" or no network is
                    // available. Other failures pass silently.
                    if (t.message == "timeout" || !isNetworkAvailable(this@PackageActivity)) {
                        Toast.makeText(this@PackageActivity,"Can't connect internet connection!!!", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call<UserPackage>, response: Response<UserPackage>) {
                    if (response.isSuccessful) {
                        AlertDialog.Builder(this@PackageActivity)
                            .setCancelable(false)
                            .setMessage("You have been subscribed now.\n\n You'll need the following bank information.")
                            .setPositiveButton("Ok"
                            ) { dialogInterface, i -> startActivity(Intent(this@PackageActivity, SubscriptPaymentActivity::class.java))
                            finish()
                            }
                            .show()
                    } else {
                        // A 500 status is logged, and its error body is still parsed below.
                        if (response.raw().code() == 500) {
                            DebuggingLog.logError("Server response  is failed.")
                        }
                        val gson = GsonBuilder().create()
                        try {
                            // The error body is parsed into ErrorMessages. Only this exact error
                            // string leads to the already-subscribed handling.
                            val error = gson.fromJson(response.errorBody()!!.string(), ErrorMessages::class.java);
                            DebuggingLog.logError("Package Error :::" + error.error)
                            if(error.error == "user has been already subscription."){
                                AlertDialog.Builder(this@PackageActivity)
                                    .setCancelable(false)
                                    .setMessage("You have already exist a package!\n Please wait for admin confirmation.")
                                    .setPositiveButton("Ok",null
                                    )
                                    .show()

                                // This runs right after show() instead of from the Ok button, so
                                // the payment screen opens and this activity finishes at once.
                                startActivity(Intent(this@PackageActivity, SubscriptPaymentActivity::class.java))
                                finish()
                            }

                        } catch (e: IOException) {
                            // An IOException from reading the error body is printed and otherwise
                            // ignored.
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 101 is handled here. It needs RESULT_OK and non-null data, and it
        // reads the boolean extra "data", which defaults to false.
        if(requestCode ==101){
            if(resultCode== Activity.RESULT_OK){
                if(data!=null){
                    agreeTermsAndCondition = data.getBooleanExtra("data",false)
                }
            }
        }
    }
    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible, and EventBus throws if the same
        // subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here, and not in onStop, keeps events arriving while the activity sits in
        // the background.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events are delivered on the main thread. A true doSubscribe closes this screen, and a false
     * one is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(event: SubscriptionEvent){
        if(event.doSubscribe){
            finish()
        }
    }
    override fun onResume() {
        super.onResume()
    }
}
