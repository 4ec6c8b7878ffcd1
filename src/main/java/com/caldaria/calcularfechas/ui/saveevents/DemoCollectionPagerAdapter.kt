/*
 * Supplies a two-page pager: page 0 is EventosGuardados titled "Cuanto Falta", and any other index
 * gets EventosGuardados_CP titled "Cuando Pasó".
 */
package com.caldaria.calcularfechas.ui.saveevents

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class DemoCollectionPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int = 2

    override fun getItem(i: Int): Fragment = if (i == 0) EventosGuardados() else EventosGuardados_CP()


    override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Cuanto Falta" else "Cuando Pasó"

}
