/*
 * Gives a ViewPager one center-cropped ImageView per drawable id, created when a page is needed
 * and removed when it is dropped; each view serves as its own page key.
 */
package com.priretra.smartmansions.registration.firebase

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of full-size background images of the registration screen.
 */
class BackgroundImagePagerAdapter(private val context: Context, private val images: IntArray) : PagerAdapter() {

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(images[position])
        container.addView(imageView)
        // Returning the view itself as the key is what lets isViewFromObject match by identity.
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
