package com.qualemex.qualemex.coronamap

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

/**
 * Hosts a two-page ViewPager whose tabs mirror the adapter's pages.
 */
class ScreenSlidePagerActivity : FragmentActivity() {
    private lateinit var mPager: ViewPager
    /**
     * Must match the cases in getItem and getPageTitle; any other position falls back to page 0.
     */
    private val NUM_PAGES = 2
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = findViewById(R.id.pager)
        val pagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)
        mPager.setAdapter(pagerAdapter)

        //탭
        tabLayout = findViewById(R.id.tab_layout)
        // Tab count and labels come from the adapter's getCount and getPageTitle.
        tabLayout.setupWithViewPager(mPager)
    }

    override fun onBackPressed() {
        // Back steps one page left and only leaves the activity from page 0.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed()
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1)
        }
    }

    /**
     * A simple pager adapter that represents [NUM_PAGES] fragments, in
     * sequence.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return NUM_PAGES
        }

        override fun getItem(position: Int): Fragment {
            // Position 0 and any unexpected position both give the first page.
            return when (position) {
                0 -> ScreenSlidePageFragment1()
                1 -> ScreenSlidePageFragment2()
                else -> ScreenSlidePageFragment1()
            }
        }

        //탭 이름
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> "코로나맵"
                1 -> "마스크맵"
                else -> "코로나맵"
            }
        }
    }
}
