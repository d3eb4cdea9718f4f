/*
 * Supplies a ViewPager with one ImageSlideItemFragment per SliderImage, in list order, so the page
 * count always equals the size of images.
 */
package com.evvirio.aungmyin.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.evvirio.aungmyin.ui.fragments.ImageSlideItemFragment
import com.evvirio.aungmyin.viewobjects.SliderImage

class SlidingImageAdapter(
    fm: FragmentManager
    , var images: List<SliderImage>
) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Each call builds the fragment through newInstance with the image at that index.
        return ImageSlideItemFragment().newInstance(images[position])
    }

    override fun getCount(): Int {
        return images.size
    }
}
