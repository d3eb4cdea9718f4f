/*
 * Shows categories in a two-row, horizontally scrolling grid that is fed by a paged list from
 * CategoryViewModel. onAttach keeps the host activity, and onStart creates an Otto Bus and
 * registers the fragment with it. onCreateView builds the adapter and the view model, then
 * observes two LiveData streams. The categories stream fills the adapter, and the load-state
 * stream hides the progress bar and reports failures on the greenrobot default EventBus.
 */
package com.evvirio.aungmyin.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.CategoryAdapter
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewmodels.CategoryViewModel
import com.evvirio.aungmyin.viewmodels.CategoryViewModelFactory
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.squareup.otto.Bus

import org.greenrobot.eventbus.EventBus

class CategoryListFragment : Fragment() {
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView and onStart.
     */
    private lateinit var fragmentActivity: FragmentActivity
    private lateinit var bus: Bus

    override fun onStart() {
        super.onStart()
        // Each start creates a new Bus instance, so registration ties the fragment only to the
        // instance held in this field.
        bus = Bus()
        bus.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val rootView =
            inflater.inflate(R.layout.fragment_category_list, container, false)

        Pref(activity!!.applicationContext).token

        val adapter = CategoryAdapter()

        // ViewModelProviders.of(this, ...) scopes the view model to this fragment, so a recreated
        // view gets the same instance, and the factory is only used when none exists yet.
        val categoryViewmodel = ViewModelProviders.of(
            this,
            CategoryViewModelFactory(activity!!)
        ).get(CategoryViewModel::class.java)

        // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so
        // requireView() inside these callbacks refers to a live view.
        categoryViewmodel.categories.observe(viewLifecycleOwner, object : Observer<PagedList<Category>> {
            override fun onChanged(pagedList: PagedList<Category>) {
                Log.d("Category data size", pagedList.size.toString())
                adapter.submitList(pagedList)
                // The bar is hidden as soon as any list arrives, even an empty one.
                requireView().findViewById<ProgressBar>(R.id.pb_category_list).visibility = View.GONE
            }
        })

        categoryViewmodel.dataLoadState.observe(viewLifecycleOwner, object : Observer<DataLoadState> {
            override fun onChanged(dataLoadState : DataLoadState) {
                // Only FAILED and LOADED hide the bar, and other states leave it unchanged; FAILED
                // also posts ErrorEvent(true) to the greenrobot default bus, not to the Otto bus
                // from onStart.
                if (dataLoadState == DataLoadState.FAILED) {
                    requireView().findViewById<ProgressBar>(R.id.pb_category_list).visibility = View.GONE
                    EventBus.getDefault().post(ErrorEvent(true))
                } else if (dataLoadState == DataLoadState.LOADED) {
                    requireView().findViewById<ProgressBar>(R.id.pb_category_list).visibility = View.GONE
                }
            }
        })

        val recyclerViewCategory = rootView.findViewById<RecyclerView>(R.id.rv_categories)

        // With a span count of 2 and horizontal orientation, items fill columns of two, so seven
        // categories give four columns and the last column holds one item.
        recyclerViewCategory.layoutManager = GridLayoutManager(activity, 2, RecyclerView.HORIZONTAL, false)

        recyclerViewCategory.hasFixedSize()

        recyclerViewCategory.adapter = adapter

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not a FragmentActivity.
        this.fragmentActivity = context as FragmentActivity
    }
}
