/*
 * Application subclass that owns one SmartMansion and a lazily made AudioManager. onCreate runs
 * the subclass's initializeComponent, builds the feature configuration from resources, then hands
 * itself to SmartMansion.onCreate, which starts background loading, and logs the elapsed time.
 * Most getters delegate to that SmartMansion.
 */
package com.belritix.smartmansions.app;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.belritix.smartmansions.app.di.ApplicationComponent;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.instrumentation.InstrumentationManager;
import com.belritix.smartmansions.musicplayer.AudioManager;

import java.util.Date;

/**
 * Application class, used to perform API initialization.
 */
public abstract class SmartMansionApplication extends MultiDexApplication {

    public static final String TAG_APP = SmartMansionApplication.class.getSimpleName();
    private SmartMansion mAppData;
    private AudioManager mAudioManager;
    private Date currentDate;
    public ApplicationComponent applicationComponent;
    private FeatureConfiguration mFeatureConfiguration;


    /**
     * Subclasses build the dependency component here; it runs first in onCreate.
     */
    protected abstract void initializeComponent();

    /**
     * Created on first use; after releaseAudioManager destroys it, the next call makes a new one.
     */
    public AudioManager getAudioManager(){
        if(mAudioManager==null) {
            mAudioManager = new AudioManager();
        }
        return mAudioManager;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public TUser getCurrentUser(){
        return getSmartMansionApp().getUser();
    }

    public FeatureConfiguration getFeatureConfiguration() {
        return mFeatureConfiguration;
    }

    /**
     * Reads mAppData directly, so it relies on onCreate having created it; it is null until
     * InitTask sets up instrumentation.
     */
    public InstrumentationManager getInstrumentation() {
        return mAppData.getInstrumentationManager();
    }

    public SmartMansion getSmartMansionApp() {
        if (mAppData == null)
            mAppData = new SmartMansion();
        return mAppData;
    }

    /**
     * True once SmartMansion's InitTask has finished.
     */
    public boolean isSplashTimeout() {
        return mAppData.isAppInitialized();
    }

    public void releaseAudioManager(){
        if(mAudioManager!=null) {
            mAudioManager.onDestroy();
            mAudioManager=null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG_APP,"onCreate called for app");
        long startTime = System.currentTimeMillis();
        initializeComponent();
        mFeatureConfiguration = new FeatureConfigurationImpl(getResources());
        getSmartMansionApp().onCreate(this);
        long appDelay = (System.currentTimeMillis() - startTime);
        Log.d("Timer Logs","Total Time taken for Application onCreate execution :"+appDelay + "mili-seconds");

    }

    public void setCurrentDate(Date date) {
        this.currentDate= date;
    }

    /**
     * Replaces the user, then re-reads each ride's database on the calling thread.
     */
    public void setCurrentUser(TUser currentTUser){
        SmartMansionApplication.this.getSmartMansionApp().setUser(currentTUser);
        SmartMansionApplication.this.getSmartMansionApp().updateUserData();
    }

}
