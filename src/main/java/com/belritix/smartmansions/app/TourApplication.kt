/*
 * Builds the app-wide dependency graph from the generated tour component, handing it this
 * application when the base class requests initialization.
 */
package com.belritix.smartmansions.app

import com.belritix.smartmansions.app.di.DaggerTourApplicationComponent

class TourApplication : SmartMansionApplication() {

    override fun initializeComponent() {
        applicationComponent = DaggerTourApplicationComponent.factory().create(this)
    }

    companion object{
        private val LOG_TAG : String = TourApplication::class.java.simpleName
    }

}
