package com.orange.airboxflybox.application;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.MainThreadBus;
import com.orange.airboxflybox.manager.BoxInfoManager;
import com.orange.airboxflybox.manager.PrefsManager;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.tools.AzurEngagementTools;
import com.squareup.otto.Bus;

/**
 * <b>BoxApp est la classe principale de l'application.</b><br>
 * Cette classe est unique et est responsable du cycle de vie de l'application.<br>
 * Elle référence les classes qui ont besoin d'être accessibles de n'importe où
 * dans l'application.
 * 
 */
public class BoxApp extends Application implements Application.ActivityLifecycleCallbacks
{

    /** Instance de l'application. */
    private static BoxApp         sInstance;

    /** Compteur des activités en cours. */
    private static int            sRunningActivityNum = 0;

    /** Bus de l'application. */
    private Bus                   mBus;

    /** Réceiver de l'application. */
    private AppReceiver           mAppReceiver;

    /** Gestionnaire des préférences de l'application. */
    private PrefsManager          mPrefsManager;

    /** Gestionnaire des information pour la box. */
    private BoxInfoManager        mBoxInfoManager;

    /** Box. */
    private Box                   mBox;

    /**
     * These static getters dereference sInstance, so they must not be called before onCreate has
     * run in the main process.
     */
    public static PrefsManager getPrefsManager()
    {
        return sInstance.mPrefsManager;
    }

    /**
     * @return l'instance de l'application.
     */
    public static BoxApp getInstance()
    {
        return sInstance;
    }

    private void setInstance(BoxApp sInstance)
    {

        BoxApp.sInstance = sInstance;
    }

    public static AppReceiver getAppReceiver()
    {
        return sInstance.mAppReceiver;
    }

    /**
     * Retourne l'unique instance du gestionnaire d'information.
     * @return Instance du gestionnaire.
     */
    public static BoxInfoManager getBoxInfoManager()
    {
        return sInstance.mBoxInfoManager;
    }

    public static Box getBox()
    {
        return sInstance.mBox;
    }

    /**
     * Retourne l'unique instance du bus de l'application.
     * 
     * @return Instance du bus de l'application.
     */
    public static Bus getBus()
    {
        return sInstance.mBus;
    }

    /**
     * Initialisation des composants principaux de l'application:
     * <ul>
     * <li> bus, receiver, gestionnaire des préférences</li>
     * <li> gestionnaire d'information et modèle de la box.</li>
     * </ul>
     * 
     * @see Application#onCreate()
     */
    @Override
    public void onCreate()
    {
        // In the dedicated Engagement process none of this setup runs, so sInstance, the bus and
        // the managers stay null there.
        if(!EngagementAgentUtils.isInDedicatedEngagementProcess(this)) {
        // Order matters: sInstance and the bus must exist before new Box(), whose constructor
        // registers on BoxApp.getBus() and starts provider detection.
        super.onCreate();

        // on s'enregistre comme l'instance principale de l'application:
        setInstance(this);

        // bus
        mBus = new MainThreadBus();

        // Model Box.
        mBox = new Box();

        // box info
        mBoxInfoManager = new BoxInfoManager();

        // manager préférences
        mPrefsManager = new PrefsManager();

        // Enregistrement du receiver.
        if (mAppReceiver == null)
        {
            // The null check ensures the receiver is registered only once.
            IntentFilter appActivationFilter = new IntentFilter();
            // Enregistrement des intents pour capter les informations relatives
            // au wifi.
            appActivationFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appActivationFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

            // Enregistrement.
            mAppReceiver = new AppReceiver(getApplicationContext());

            registerReceiver(mAppReceiver, appActivationFilter);
        }

        // AzurEngagement
        AzurEngagementTools.startEngagement(this);

        // Registered last, so activity counting only starts once the Box exists.
        registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Incremented on start and decremented in onActivityStopped, its pair: an activity that a
     * dialog or translucent one covered is resumed again without having been stopped. Going up
     * from zero means the app returns to the foreground: the box is reinitialised and, in admin
     * mode, the heart beat restarts.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // no activity was running until now
        if (sRunningActivityNum == 0) {
            // reinit
            reinitBox();
            // start heart beat in admin mode
            if(mBox.getMode() == Box.MODE_ADMIN) {
                mBox.startHeartBeat();
            }
        }
        sRunningActivityNum ++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    /**
     * Resets the cached BoxInfo before the Box checks its provider again.
     */
    public void reinitBox() {
        BoxInfo.getInstance().init();
        mBox.init();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Reaching zero means no activity is visible any more, so the heart beat is stopped while
        // in the background.
        sRunningActivityNum --;
        // go to background
        if(sRunningActivityNum == 0) {
            mBox.stopHeartBeat();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onTerminate()
    {
        // Same process guard as onCreate; outside the main process these callbacks only skip the
        // superclass call.
        if(!EngagementAgentUtils.isInDedicatedEngagementProcess(this)) {
        super.onTerminate();

        }
    }

    @Override
    public void onLowMemory()
    {
        if(!EngagementAgentUtils.isInDedicatedEngagementProcess(this)) {
        super.onLowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if(!EngagementAgentUtils.isInDedicatedEngagementProcess(this)) {
        super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Ferme l'application complétement.
     */
    public void exit()
    {
        // Le receiver.
        if (mAppReceiver != null)
        {
            // Releases the receiver, the info manager and the box before System.exit kills the
            // process.
            unregisterReceiver(mAppReceiver);
        }

        // info box
        if (mBoxInfoManager != null)
        {
            mBoxInfoManager.destroy();
        }

        // model box
        if (mBox != null)
        {
            mBox.destroy();
        }

        // kill
        System.exit(0);
    }

}
