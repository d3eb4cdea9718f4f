package com.evvirio.aungmyin.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.viewobjects.SliderImage

private const val ARG_SLIDER_IMAGE = "slider_image"

/**
 * One page of the image slider; it shows the slide's image over the whole page.
 */
class ImageSlideItemFragment : Fragment() {

    /**
     * Called on a throwaway instance (ImageSlideItemFragment().newInstance(img)); returns a new
     * fragment holding the slide in its arguments, so it survives recreation.
     */
    fun newInstance(sliderImage: SliderImage): Fragment =
        ImageSlideItemFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_SLIDER_IMAGE, sliderImage) }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val imageView = ImageView(requireContext())
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val sliderImage = arguments?.getSerializable(ARG_SLIDER_IMAGE) as SliderImage?
        GlideApp.with(this)
            .load(sliderImage?.image)
            .centerCrop()
            .into(imageView)
        return imageView
    }
}
