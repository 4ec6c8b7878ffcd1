/*
 * Inflates the saved-events layout, then attaches a DemoCollectionPagerAdapter to its ViewPager
 * and links the TabLayout to that pager. The view is built in onCreateView, and all wiring happens
 * in onViewCreated, once the pager and tabs exist.
 */
package com.caldaria.calcularfechas.ui.saveevents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.caldaria.calcularfechas.R
import com.google.android.material.tabs.TabLayout

/**
 * Eventos guardados: the two tabs of DemoCollectionPagerAdapter.
 */
class EventosTabs : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_eventos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = view.findViewById<ViewPager>(R.id.pager)
        // The child fragment manager keeps the page fragments nested in this fragment, so they
        // follow its lifecycle rather than the activity's.
        pager.adapter = DemoCollectionPagerAdapter(childFragmentManager)
        // setupWithViewPager builds the tabs from the adapter's pages and their titles, and keeps
        // the selected tab and the shown page in step.
        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
    }
}
