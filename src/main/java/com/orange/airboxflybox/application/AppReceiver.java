package com.orange.airboxflybox.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.orange.airboxflybox.events.box.network.WifiStateChangedEvent;

/**
 * <b>Réceiver de l'application.</b><br>
 * 
 * Le réceiver de l'application enregistre les modifications d'état du wifi afin
 * d'alimenter l'application globale avec les informations souhaitées.
 *
 */
public class AppReceiver extends BroadcastReceiver
{
    /** Contexte de l'application. */
    private Context mContext;
    
    /** Permet d'obtenir la connectivité. */
    private ConnectivityManager mConnectivityManager;
    
    /** Permet d'accéder au wifi de l'appareil. */
    private WifiManager        mWifiManager;
    
    /** Indique le statut du wifi. */
    private boolean            mOldWifiStatus            = false;

    /** Indique si aucune information n'a été reçue. */
    private boolean            mIgnoreFirstWifiAction      = true;

    /**
     * With this constructor the managers stay null, so isWifiConnected and isWifiEnabled then
     * always return false.
     */
    public AppReceiver()
    {
        super();
    }

    public AppReceiver(Context context)
    {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Retourne indiquant si l'appareil est connecté en wifi ou non.
     * 
     * @return true si connecté, sinon false.
     */
    public boolean isWifiConnected()
    {
        // False when there is no ConnectivityManager or no wifi NetworkInfo.
        boolean result = false;

        if (mConnectivityManager != null)
        {
            NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi != null)
            {
                result = mWifi.isConnected();
            }
        }

        return result;

    }

    /**
     * Retourne indiquant si le wifi de l'appareil est activé ou non.
     * 
     * @return true si activé, sinon false.
     */
    public boolean isWifiEnabled()
    {
        return mWifiManager != null ? mWifiManager.isWifiEnabled() : false;
    }

    /**
     * Enregistre les modifications d'état du wifi, hormis sa première activation.
     * Elle envoie ensuite ces informations au reste de l'application.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
        {
            boolean newWifiStatus = false;
            // forceIgnore stays true unless the broadcast carries usable wifi data: a wifi
            // NetworkInfo, or a DISCONNECTED supplicant state.
            boolean forceIgnore = true;

            // Changement d'état du réseau
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    newWifiStatus = networkInfo.getState() == NetworkInfo.State.CONNECTED ? true : false;
                    forceIgnore = false;
                }
            } 
            else
            {
                // Authentification wifi
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                // Other supplicant states are ignored, so a supplicant broadcast can only ever
                // report a disconnection.
                if (state == SupplicantState.DISCONNECTED)
                {
                    newWifiStatus = false;
                    forceIgnore = false;
                }
            }

            // On ignore l'information lors de l'activation du wifi.
            if (mIgnoreFirstWifiAction)
            {
                // The first relevant broadcast only seeds mOldWifiStatus, so no event is posted
                // for the state the app starts in. One without wifi data (a mobile network, or a
                // supplicant state other than DISCONNECTED) seeds it from the wifi's own state.
                mOldWifiStatus = forceIgnore ? isWifiConnected() : newWifiStatus;
                forceIgnore = true;
                mIgnoreFirstWifiAction = false;
            }

            // Mise à jour du wifi uniquement si l'action a été captée.
            if (mOldWifiStatus != newWifiStatus && !forceIgnore)
            {
                mOldWifiStatus = newWifiStatus;

                // On alimente l'application avec l'information.
                BoxApp.getBus().post(new WifiStateChangedEvent(newWifiStatus));
            }
        }

    }
}
