package com.orange.airboxflybox.box;

import android.os.Handler;
import android.os.Looper;

import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.BoxInfoRetrieveErrorEvent;
import com.orange.airboxflybox.events.box.BoxInfoRetrievedEvent;
import com.orange.airboxflybox.events.box.BoxNotReadyEvent;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.box.capability.CapabilitiesReadyEvent;
import com.orange.airboxflybox.events.provider.BoxProviderFoundEvent;
import com.orange.airboxflybox.events.provider.NoAlcatelFoundEvent;
import com.orange.airboxflybox.events.provider.NoBoxProviderFoundEvent;
import com.orange.airboxflybox.events.provider.NoHuaweiFoundEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.model.message.Message;
import com.orange.airboxflybox.provider.AbstractBoxProvider;
import com.orange.airboxflybox.provider.BoxProvider;
import com.orange.airboxflybox.provider.alcatel.AlcatelProvider;
import com.orange.airboxflybox.provider.huawei.HuaweiProvider;
import com.orange.airboxflybox.tools.WiFiTools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Facade over the detected real provider. Every BoxProvider call is queued until a provider is
 * found, then forwarded by name through BoxProviderMethods. Detection tries HuaweiProvider first,
 * then AlcatelProvider, and is driven by bus events.
 */
public class Box implements BoxProvider {
    private static final String TAG = "Box";

    public static final int MODE_UNDEFINED = -1;
    public static final int MODE_GUEST = 0;
    public static final int MODE_ADMIN = 1;

    /**
     * Heart beat initial delay and period: 20 * 1000 = 20000 ms.
     */
    private static final long HEARTBEAT_TIMER_DELAY = 20 * 1000;

    /** BoxProvider réel. */
    private AbstractBoxProvider mRealProvider;

    /**
     * Indique si le boxProvider est en cours de vérification.
     */
    private boolean mInitializing;

    /**
     * Indique si le boxProvider est prêt à l'emploi.
     */
    private boolean mReady;

    /** Liste des invocations en attente d'exécution. */
    private List<PendingInvocation> mPendingInvocations = new ArrayList<PendingInvocation>();

    /** timer de heart beat. */
    private Timer mHeartBeatTimer;

    /** SSID de la box. */
    private String mSsid;

    /** Mode */
    private int mMode = MODE_UNDEFINED;

    /** Indicateur pour savoir si on réessaie de charger les données de la box pour la première fois */
    private boolean hasRetryGetBoxData = false;

    /** Set by destroy, which takes the Box off the bus; init puts it back. */
    private boolean mDestroyed;

    /**
     * Registers on the bus before init(), so the found and not-found events posted during
     * detection reach this instance.
     */
    public Box() {
        BoxApp.getBus().register(this);
        init();
    }

    public void init() {
        // After destroy (the phone left the Wi-Fi), the Box listens again, and a check that was
        // running then has lost its answer.
        if (mDestroyed) {
            mDestroyed = false;
            mInitializing = false;
            BoxApp.getBus().register(this);
        }
        // mInitializing prevents overlapping detections; calls made while a check is running do
        // nothing. With no provider yet, detection starts from HuaweiProvider; otherwise the known
        // provider is checked again.
        if (!mInitializing) {
            mInitializing = true;
            if(mRealProvider == null) {
                new HuaweiProvider().check();
            } else {
                mRealProvider.check();
            }
        }
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Each call goes through invokeWhenReady, so before readiness these are queued and detection
     * is started.
     */
    public void refreshData() {
        // refresh box content in the background
        retrieveStateAndConnectivity();
        retrieveDataTraffic();
        retrieveMessageCount();
        retrieveConnectedClients();
        retrieveExtender();
        retrieveRoamingAutoConnectMode();
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        // Admin mode starts the heart beat before the mode is stored; switching to another mode
        // does not stop it here.
        if(mode == MODE_ADMIN) {
            startHeartBeat();
        }
        mMode = mode;
    }


    /**
     * Before readiness, the call is stored by method name and replayed in order once box info is
     * retrieved. A provider lost on a later check or at destroy clears mReady, so calls wait again
     * for the next provider found.
     */
    private void invokeWhenReady(String method, Object... args) {
        if (mReady) {
            BoxProviderMethods.invoke(mRealProvider, method, args);
        } else {
            mPendingInvocations.add(new PendingInvocation(method, args));
            // relance l'initialisation du boxProvider
            init();
        }
    }

    /**
     * Replays queued calls first in, first out, one per recursion level, so stack depth grows with
     * the queue length.
     */
    private void unstackPendingInvocations() {
        if (mPendingInvocations.size() > 0) {
            PendingInvocation pendingInvocation = mPendingInvocations.remove(0);
            BoxProviderMethods.invoke(mRealProvider, pendingInvocation.getMethod(), pendingInvocation.getArgs());
            unstackPendingInvocations();
        }
    }


    @Subscribe
    public void noHuaweiFound(NoHuaweiFoundEvent event) {
        // With no provider known, AlcatelProvider is tried next. A known HuaweiProvider that fails
        // the check is destroyed and AlcatelProvider is tried instead. Any other known provider
        // ends detection with NoBoxProviderFoundEvent.
        if(mRealProvider == null) {
            new AlcatelProvider().check();
        } else if(mRealProvider instanceof HuaweiProvider){
            mRealProvider.destroy();
            mRealProvider = null;
            mReady = false;
            new AlcatelProvider().check();
        } else {
            mInitializing = false;
            BoxApp.getBus().post(new NoBoxProviderFoundEvent());
        }
    }

    @Subscribe
    public void noAlcatelFound(NoAlcatelFoundEvent event) {
        // With no provider known, both checks have failed and detection ends here. A known
        // provider is destroyed and detection restarts from HuaweiProvider.
        if(mRealProvider == null) {
            mInitializing = false;
            BoxApp.getBus().post(new NoBoxProviderFoundEvent());
        } else {
            mRealProvider.destroy();
            mRealProvider = null;
            mReady = false;
            new HuaweiProvider().check();
        }
    }

    @Subscribe
    public void onBoxProviderFoundEvent(BoxProviderFoundEvent event) {
        // Keeps the provider, marks the box ready and starts capability detection. Pending calls
        // are replayed only later, in onBoxInfoRetrievedEvent.
        mRealProvider = (AbstractBoxProvider) event.getBoxProvider();
        mInitializing = false;
        mReady = true;
        // detect box capabilities
        retrieveBoxData();
    }

    private void retrieveBoxData() {
        // Called directly on the provider, bypassing the pending queue.
        mRealProvider.detectCapabilities();
    }

    @Subscribe
    public void onCapabalitiesReadyEvent(CapabilitiesReadyEvent e) {
        // start retrieve box general data in the background
        mRealProvider.retrieveSdCard();
        // Only the extender retrieval depends on the detected capabilities; the others always run.
        mRealProvider.retrieveWiFi();
        mRealProvider.retrieveStateAndConnectivity();
        mRealProvider.retrieveSim();
        mRealProvider.retrieveDataTraffic();
        // wifi extender
        if(BoxInfo.getInstance().getCapabilities().isWifiExtenderSupported()) {
            mRealProvider.retrieveExtender();
        }
    }

    @Subscribe
    public void onBoxInfoRetrievedEvent(BoxInfoRetrievedEvent e) {
        // remet à false la variable pour indiquer qu'on a bien chargé les données pour ce boxProvider
        hasRetryGetBoxData = false;

        // process pending invocations
        unstackPendingInvocations();
        // memorize current ssid
        String ssid = WiFiTools.getCurrentSsid();
        // Keeps the last non-null SSID; a null read leaves the previous value in place.
        if(ssid != null && !ssid.equals(mSsid)) {
            mSsid = ssid;
        }
        // forward event
        BoxApp.getBus().post(new BoxReadyEvent());
    }

    @Subscribe
    public void onBoxInfoRetrieveError(BoxInfoRetrieveErrorEvent e) {
        // Si les données n'ont pas déjà été rechargées pour ce boxProvider alors on réessaie
        if(!hasRetryGetBoxData) {
            // Allows one retry of capability detection per successful load; a second failure in a
            // row posts BoxNotReadyEvent.
            hasRetryGetBoxData = true;
            retrieveBoxData();
        }
        // Sinon on renvoie l'erreur
        else {
            BoxApp.getBus().post(new BoxNotReadyEvent());
        }
    }

    public void startHeartBeat() {
        // Cancels any earlier timer first, so at most one heart beat timer runs. The first beat
        // comes after 20 s, then one every 20 s; the Timer's thread hands each beat to the main
        // thread, which owns the pending list, the ready flag and the provider.
        stopHeartBeat();
        mHeartBeatTimer = new Timer();
        mHeartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendHeartBeat();
                    }
                });
            }
        }, HEARTBEAT_TIMER_DELAY, HEARTBEAT_TIMER_DELAY);
    }

    public void stopHeartBeat() {
        if(mHeartBeatTimer != null) {
            // A cancelled Timer cannot be rescheduled, which is why startHeartBeat always creates
            // a new one. The field still holds the cancelled timer.
            mHeartBeatTimer.cancel();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveGeneralInfo()
     */
    @Override
    public void retrieveGeneralInfo() {
        // Each name string must match a BoxProvider method name exactly; an unknown name is
        // silently dropped by BoxProviderMethods.
        invokeWhenReady("retrieveGeneralInfo");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#countMessagesPages(int)
     */
    @Override
    public void countMessagesPages(int boxType) {
        // Arguments are boxed into an Object array and passed by reflection in declared order.
        invokeWhenReady("countMessagesPages", boxType);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#detectCapabilities()
    */
    @Override
    public void detectCapabilities() {
        invokeWhenReady("detectCapabilities");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveStateAndConnectivity()
     */
    @Override
    public void retrieveStateAndConnectivity() {
        invokeWhenReady("retrieveStateAndConnectivity");
    }

    @Override
    public void retrieveRoamingAutoConnectMode() {
        invokeWhenReady("retrieveRoamingAutoConnectMode");
    }


    @Override
    public void updateRoamingAutoConnectEnable(boolean enable) {
        invokeWhenReady("updateRoamingAutoConnectEnable", enable);
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveApnProfileList()
     */
    @Override
    public void retrieveApnProfileList() {
        invokeWhenReady("retrieveApnProfileList");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#setActiveApnProfile(java.lang.String)
     */
    @Override
    public void setActiveApnProfile(String id) {
        invokeWhenReady("setActiveApnProfile", id);
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveMessageList(int, int)
     */
    @Override
    public void retrieveMessageList(int index, int boxType) {
        invokeWhenReady("retrieveMessageList", index, boxType);
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveMessage(com.orange.airboxflybox.model.message.Message)
     */
    @Override
    public void retrieveMessage(Message message) {
        invokeWhenReady("retrieveMessage", message);
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveDataPlan()
     */
    @Override
    public void retrieveDataPlan() {
        invokeWhenReady("retrieveDataPlan");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveCurrentLanguage()
     */
    @Override
    public void retrieveCurrentLanguage() {
        invokeWhenReady("retrieveCurrentLanguage");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveSdCard()
     */
    @Override
    public void retrieveSdCard() {
        invokeWhenReady("retrieveSdCard");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveMacFilter()
     */
    @Override
    public void retrieveMacFilter() {
        invokeWhenReady("retrieveMacFilter");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveConnectedClients()
     */
    @Override
    public void retrieveConnectedClients() {
        invokeWhenReady("retrieveConnectedClients");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveMessageCount()
     */
    @Override
    public void retrieveMessageCount() {
        invokeWhenReady("retrieveMessageCount");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#retrieveDataTraffic()
     */
    @Override
    public void retrieveDataTraffic() {
        invokeWhenReady("retrieveDataTraffic");
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#retrieveWiFi()
    */
    @Override
    public void retrieveWiFi() {
        invokeWhenReady("retrieveWiFi");
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#retrieveExtender()
    */
    @Override
    public void retrieveExtender() {
        invokeWhenReady("retrieveExtender");
    }


    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#retrieveExtenderConnectionStatus()
    */
    @Override
    public void retrieveExtenderConnectionStatus() {
        invokeWhenReady("retrieveExtenderConnectionStatus");
    }


    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#startHotspotScan()
     */
    @Override
    public void startHotspotScan() {
        invokeWhenReady("startHotspotScan");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#stopHotspotScan()
     */
    @Override
    public void stopHotspotScan() {
        invokeWhenReady("stopHotspotScan");
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#retrieveListOfFiles(java.lang.String)
    */
    @Override
    public void retrieveListOfFiles(String path) {
        invokeWhenReady("retrieveListOfFiles", path);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#retrieveSim()
    */
    @Override
    public void retrieveSim() {
        invokeWhenReady("retrieveSim");
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#login(java.lang.String, java.lang.String)
    */
    @Override
    public void login(String userName, String password) {
        // The credentials stay in the pending queue until the provider is ready.
        invokeWhenReady("login", userName, password);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#logout()
    */
    @Override
    public void logout() {
        invokeWhenReady("logout");
    }

    /*
     * (non-Javadoc)
     * @see com.orange.airboxflybox.provider.BoxProvider#updatePassword(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void updatePassword(String userName, String currentPassword, String newPassword) {
        invokeWhenReady("updatePassword", userName, currentPassword, newPassword);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#updateMessagesAsRead(java.util.List)
    */
    @Override
    public void updateMessagesAsRead(List<Integer> smsIndex) {
        invokeWhenReady("updateMessagesAsRead", smsIndex);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#deleteMessages(java.util.List)
    */
    @Override
    public void deleteMessages(List<Integer> smsIndex) {
        invokeWhenReady("deleteMessages", smsIndex);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#sendMessage(int, java.lang.String, java.util.List)
    */
    @Override
    public void sendMessage(int index, String content, List<String> recipients) {
        invokeWhenReady("sendMessage", index, content, recipients);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#saveMessage(int, java.lang.String, java.util.List)
    */
    @Override
    public void saveMessage(int index, String content, List<String> recipients) {
        invokeWhenReady("saveMessage", index, content, recipients);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#updateDataPlan(int, long, int, int)
    */
    @Override
    public void updateDataPlan(int startDate, long counterMax, int unit, int warningThreshold) {
        invokeWhenReady("updateDataPlan", startDate, counterMax, unit, warningThreshold);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#updateSdCard(int, boolean, int, int, java.lang.String)
    */
    @Override
    public void updateSdCard(int shareMode, boolean shareEnabled, int shareFileMode, int shareRights, String path) {
        invokeWhenReady("updateSdCard", shareMode, shareEnabled, shareFileMode, shareRights, path);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#updateConnectionState(boolean)
    */
    @Override
    public void updateConnectionState(boolean connectionState) {
        invokeWhenReady("updateConnectionState", connectionState);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#enablePin(java.lang.String)
    */
    @Override
    public void enablePin(String pin) {
        invokeWhenReady("enablePin", pin);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#disablePin(java.lang.String)
    */
    @Override
    public void disablePin(String pin) {
        invokeWhenReady("disablePin", pin);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#unlockPin(java.lang.String)
    */
    @Override
    public void unlockPin(String pin) {
        invokeWhenReady("unlockPin", pin);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#unlockPuk(java.lang.String, java.lang.String)
    */
    @Override
    public void unlockPuk(String puk, String newPin) {
        invokeWhenReady("unlockPuk", puk, newPin);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#updatePin(java.lang.String, java.lang.String)
    */
    @Override
    public void updatePin(String oldPin, String newPin) {
        invokeWhenReady("updatePin", oldPin, newPin);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#updateCurrentLanguage(java.lang.String)
    */
    @Override
    public void updateCurrentLanguage(String language) {
        invokeWhenReady("updateCurrentLanguage", language);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#connectToHotspot(java.lang.String, int, java.lang.String)
    */
    @Override
    public void connectToHotspot(String essid, int securityMode, String key) {
        invokeWhenReady("connectToHotspot", essid, securityMode, key);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#updateGuestWiFiState(boolean)
    */
    @Override
    public void updateGuestWiFiState(boolean enable) {
        invokeWhenReady("updateGuestWiFiState", enable);
    }


    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#updateWiFiExtenderState(boolean)
    */
    @Override
    public void updateWiFiExtenderState(boolean enable) {
        invokeWhenReady("updateWiFiExtenderState", enable);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#disableMacFilter()
    */
    @Override
    public void disableMacFilter() {
        invokeWhenReady("disableMacFilter");
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#enableMacFilter(int, java.util.List)
    */
    @Override
    public void enableMacFilter(int accessMode, List<Client> clients) {
        invokeWhenReady("enableMacFilter", accessMode, clients);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#createNewDirectory(java.lang.String, java.lang.String)
    */
    @Override
    public void createNewDirectory(String currentPath, String directoryName) {
        invokeWhenReady("createNewDirectory", currentPath, directoryName);
    }

    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#uploadFile(java.lang.String, java.lang.String, java.lang.String)
    */
    @Override
    public void uploadFile(String filePath, String contentType, String destinationPath) {
        invokeWhenReady("uploadFile", filePath, contentType, destinationPath);
    }
    /*
    * (non-Javadoc)
    * @see com.orange.airboxflybox.provider.BoxProvider#downloadFile(java.lang.String, java.lang.String)
    */
    @Override
    public void downloadFile(String filePath, String destinationPath) {
        invokeWhenReady("downloadFile", filePath, destinationPath);
    }


    @Override
    public void deleteFiles(String currentPath, List<String> list) {
        invokeWhenReady("deleteFiles", currentPath, list);
    }

    @Override
    public void resetDataTraffic() {
        invokeWhenReady("resetDataTraffic");
    }

    @Override
    public void reboot() {
        invokeWhenReady("reboot");
    }

    @Override
    public void updateMainWiFiSsid(String wiFiSsid) {
        invokeWhenReady("updateMainWiFiSsid", wiFiSsid);
    }

    @Override
    public void updateMainWiFiKey(int wiFiMode, String wiFiKey) {
        invokeWhenReady("updateMainWiFiKey", wiFiMode, wiFiKey);
    }

    @Override
    public void updateGuestWiFiSsid(String wiFiSsid) {
        invokeWhenReady("updateGuestWiFiSsid", wiFiSsid);
    }

    @Override
    public void updateGuestWiFiKey(int wiFiMode, String wiFiKey) {
        invokeWhenReady("updateGuestWiFiKey", wiFiMode, wiFiKey);
    }

    @Override
    public void sendHeartBeat() {
        // Called from the heart beat timer. If the box is not ready, this queues a heart beat and
        // restarts detection.
        invokeWhenReady("sendHeartBeat");
    }

    @Override
    public void detectAclSupport() {
        invokeWhenReady("detectAclSupport");
    }

    @Override
    public void refreshBoxData() {
        invokeWhenReady("refreshBoxData");
    }



    /**
     * Destruction de la Box.
     */
    public void destroy()
    {
        // listener
        BoxApp.getBus().unregister(this);
        mDestroyed = true;

        // cancel heart beat
        stopHeartBeat();

        // clear pending invocations
        mPendingInvocations.clear();

        // destroy real BoxProvider
        if(mRealProvider != null) {
            // The provider is released last, after the bus listener, the heart beat and the queue,
            // so no queued call can reach it.
            mRealProvider.destroy();
            mRealProvider = null;
            mReady = false;
        }
    }
}
