/*
 * Wires this application to the generated Tulum component and the billing SDK, setting the SDK
 * context and starting its POA process when the app is created.
 */
package com.belritix.smartmansions.app

import com.belritix.smartmansions.app.atg.di.DaggerTulumApplicationComponent
import com.appcoins.migrator.InitialSetup
import com.appcoins.sdk.billing.helpers.WalletUtils

/**
 * Smart Mansion Application.
 */
class TulumSmartMansionApplication : SmartMansionApplication() {


    /**
     * Initializes application dependency injection component.
     */
    override fun initializeComponent() {
        // Assigns the shared graph from a component created with this application instance.
        applicationComponent = DaggerTulumApplicationComponent.factory().create(this)
    }


    /*
     * Starts the POA process.
     */
    fun launchPOA(){

        InitialSetup.startPOA(this, getApplicationContext())
    }

    /**
     * Sets context in SDK [WalletUtils]
     */
    fun setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext())
    }

    /**
     * The SDK context is set before POA starts, and both run before the base onCreate.
     */
    override fun onCreate() {
        setApplicationContextSDK()
        launchPOA()
        super.onCreate()
    }


    companion object{
        private val LOG_TAG : String = TulumSmartMansionApplication::class.java.simpleName
    }
}
