/*
 * Gathers box state from separate retrieval callbacks into one process-wide instance and posts bus
 * events when groups of it are complete. Each setter stores its data and ORs a bit into a
 * readiness mask: capability setters fill capabilitiesReady, network setters fill
 * networkInfoReady, and whole sections fill boxInfoReady. A full capabilitiesReady posts
 * CapabilitiesReadyEvent and sets the CAPABILITIES bit, networkInfoReady matching
 * networkInfoToRetrieve sets the NETWORK bit, and a full boxInfoReady posts BoxInfoRetrievedEvent.
 * The AlreadySent flags keep each of these from firing twice until init() clears them for a new
 * round.
 */
package com.orange.airboxflybox.model;

import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.BoxInfoRetrieveErrorEvent;
import com.orange.airboxflybox.events.box.BoxInfoRetrievedEvent;
import com.orange.airboxflybox.events.box.capability.CapabilitiesReadyEvent;
import com.orange.airboxflybox.events.box.datatraffic.DataTrafficRefreshedEvent;
import com.orange.airboxflybox.events.box.sim.SimRefreshedEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityRefreshedEvent;
import com.orange.airboxflybox.model.sdcard.SdCard;
import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.orange.airboxflybox.model.wifi.MainWiFi;
import com.orange.airboxflybox.tools.Log;

/**
 * Singleton pattern
 */
public class BoxInfo {


    public static final String TAG = "BoxInfo";

    private StateAndConnectivity stateAndConnectivity;

    private Sim sim;

    private Capabilities capabilities;
    private DataTraffic dataTraffic;
    private Network network;

    private SdCard sdCard;
    private String currentLanguage;

    /**
     * Each flag lets its completion step act only once per round.
     */
    private boolean boxInfoReadyAlreadySent = false;
    private boolean networkReadyAlreadySent = false;
    private boolean capabilitiesReadyAlreadySent = false;
    /**
     * Built from the Box info bit constants below; complete at READY_TO_DISPLAY.
     */
    private int boxInfoReady = 0;
    private int networkInfoReady = 0;
    private int capabilitiesReady = 0;
    /**
     * Target for networkInfoReady: it starts at MAIN_WIFI (1), and the capability setters add
     * GUEST_WIFI (2) and EXTENDER (4), so both supported gives 7.
     */
    private int networkInfoToRetrieve = MAIN_WIFI;
    /**
     * These share one bit space with MAIN_WIFI inside networkInfoReady and networkInfoToRetrieve.
     */
    private static final int GUEST_WIFI = 2;
    private static final int EXTENDER   = 4;

    private BoxInfo() {
        init();
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final BoxInfo instance = new BoxInfo();
    }

    public static BoxInfo getInstance() {
        return SingletonHolder.instance;
    }

    public StateAndConnectivity getStateAndConnectivity() {
        return stateAndConnectivity;
    }

    /**
     * A null argument keeps the current object, or creates a default if there is none, so the
     * field passed on is never null and the STATE_AND_CONNECTIVITY bit plus refresh event still go
     * out.
     */
    public void setStateAndConnectivity(StateAndConnectivity stateAndConnectivity) {

        if (stateAndConnectivity == null) {
            if (this.stateAndConnectivity == null) {
                this.stateAndConnectivity = new StateAndConnectivity();
            }
        } else {
            this.stateAndConnectivity = stateAndConnectivity;
        }
        sendRetrievedInfoEvent(this.stateAndConnectivity, STATE_AND_CONNECTIVITY, new StateAndConnectivityRefreshedEvent());
    }

    /**
     * A null main WiFi posts an error and sets no bit, so the network group does not complete from
     * this call.
     */
    public void setMainWiFi(MainWiFi mainWiFi) {
        if (mainWiFi != null) {
            network.setMainWiFi(mainWiFi);
            sendNetworkWhenReady(MAIN_WIFI);
        } else {
            BoxApp.getBus().post(new BoxInfoRetrieveErrorEvent());
        }
    }

    /**
     * A null guest WiFi counts as done only when the capability says guest WiFi is unsupported;
     * capabilities must therefore be set first.
     */
    public void setGuestWiFi(GuestWiFi guestWiFi) {
        if (guestWiFi != null) {
            network.setGuestWiFi(guestWiFi);
            sendNetworkWhenReady(GUEST_WIFI);
        } else {
            // If guest wifi is supported and we have a null guest wifi info we send an error
            // otherwise (not supported) we send ready info
            if (capabilities.isWifiGuestSupported()) {
                BoxApp.getBus().post(new BoxInfoRetrieveErrorEvent());
            } else {
                sendNetworkWhenReady(GUEST_WIFI);
            }
        }
    }
    public void setExtender(Extender extender) {
        if (extender != null) {
            network.setExtender(extender);
            sendNetworkWhenReady(EXTENDER);
        } else {
            // With a null extender info we send an error if the extender is supported,
            // otherwise we send ready info
            if (capabilities.isWifiExtenderSupported()) {
                BoxApp.getBus().post(new BoxInfoRetrieveErrorEvent());
            } else {
                sendNetworkWhenReady(EXTENDER);
            }
        }
    }

    /**
     * Network is judged complete only when the collected bits equal the target exactly; e.g. with
     * guest supported the target is 3, main WiFi gives 1, then guest WiFi gives 3 and NETWORK is
     * marked once.
     */
    private void sendNetworkWhenReady(int info) {
        networkInfoReady |= info;
        if (networkInfoReady == networkInfoToRetrieve) {
            if (!networkReadyAlreadySent) {
                Log.d(TAG, "All network info retrieved");
                networkReadyAlreadySent = true;
                sendBoxInfoWhenReady(NETWORK);
            }
        }
    }

    /**
     * This widens the network target, so it has to run before the network setters finish; if
     * setMainWiFi ran while the target was still 1, NETWORK would be marked at once.
     */
    public void setWifiExtenderSupported(boolean isWifiExtenderSupported) {
        if (isWifiExtenderSupported) {
            networkInfoToRetrieve |= EXTENDER;
        }
        capabilities.setWifiExtenderSupported(isWifiExtenderSupported);
        sendCapabilitiesWhenReady(CAP_WIFI_EXTENDER);
    }

    public void setWifiGuestSupported(boolean isWifiGuestSupported) {
        if (isWifiGuestSupported) {
            networkInfoToRetrieve |= GUEST_WIFI;
        }
        capabilities.setWifiGuestSupported(isWifiGuestSupported);
        sendCapabilitiesWhenReady(CAP_WIFI_GUEST);
    }

    /**
     * When files are unsupported, setSdCard(null) keeps the current SD card object and marks
     * SD_CARD, so the box info can still complete without an SD card reply.
     */
    public void setFilesSupported(boolean isFilesSupported) {
        if (!isFilesSupported) {
            setSdCard(null);
        }
        capabilities.setFilesSupported(isFilesSupported);
        sendCapabilitiesWhenReady(CAP_FILES);
    }

    public void setLanguageBoxSupported(boolean isLanguageSupported) {
        capabilities.setLanguageBoxSupported(isLanguageSupported);
        sendCapabilitiesWhenReady(CAP_LANGUAGE);
    }

    /**
     * Each setter adds one bit, and after all four capabilitiesReady is 1|2|4|8 = 15.
     */
    private void sendCapabilitiesWhenReady(int capability) {
        capabilitiesReady |= capability;
        Log.d(TAG, "capability=" + capability + "   capabilitiesReady = " + capabilitiesReady);
        // Each of the four capability setters must run once.
        if (capabilitiesReady == CAPABILITIES_READY) {
            if (!capabilitiesReadyAlreadySent) {
                Log.d(TAG, "All capabilities retrieved");
                capabilitiesReadyAlreadySent = true;
                BoxApp.getBus().post(new CapabilitiesReadyEvent());
                sendBoxInfoWhenReady(CAPABILITIES);
            }
        }
    }



    /**
     * The comparison is exact, so each of the six section bits must have been set before
     * BoxInfoRetrievedEvent is posted.
     */
    private void sendBoxInfoWhenReady(int boxInfo) {
        boxInfoReady |= boxInfo;
        Log.d(TAG, "boxInfo=" + boxInfo  + "   boxInfoReady = " + boxInfoReady);
        if (boxInfoReady == READY_TO_DISPLAY) {
            if (!boxInfoReadyAlreadySent) {
                Log.d(TAG, "All box info retrieved");
                BoxApp.getBus().post(new BoxInfoRetrievedEvent());
                boxInfoReadyAlreadySent = true;
            }
        }
    }


    public Network getNetwork() {
        return network;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public Sim getSim() {
        return sim;
    }

    /**
     * With no sim yet, a null argument creates a default Sim whose state is SIM_STATUS_UNKNOWN.
     */
    public void setSim(Sim sim) {

        if (sim == null) {
            if (this.sim == null) {
                this.sim = new Sim();
                this.sim.setSimCardState(Sim.SIM_STATUS_UNKNOWN);
            }
        } else {
            this.sim = sim;
        }
        sendRetrievedInfoEvent(this.sim, SIM, new SimRefreshedEvent());
    }

    public DataTraffic getDataTraffic() {
        return dataTraffic;
    }

    public void setDataTraffic(DataTraffic dataTraffic) {
        if (dataTraffic == null) {
            if (this.dataTraffic == null) {
                this.dataTraffic = new DataTraffic();
            }
        } else {
            this.dataTraffic = dataTraffic;
        }
        sendRetrievedInfoEvent(this.dataTraffic, DATA_TRAFFIC, new DataTrafficRefreshedEvent());
    }

    /**
     * A null info posts BoxInfoRetrieveErrorEvent instead of setting the bit; a null eventObject
     * sets the bit but posts no refresh event, as setSdCard does.
     */
    public void sendRetrievedInfoEvent(Object info, int infoIndicator, Object eventObject) {

        if (info == null) {
            BoxApp.getBus().post(new BoxInfoRetrieveErrorEvent());
        } else {
            sendBoxInfoWhenReady(infoIndicator);
            if (eventObject != null) {
                BoxApp.getBus().post(eventObject);
            }
        }

    }

    public SdCard getSdCard() {
        return sdCard;
    }

    public void setSdCard(SdCard sdCard) {
        if (sdCard == null) {
            if (this.sdCard == null) {
                this.sdCard = new SdCard();
            }
        } else {
            this.sdCard = sdCard;
        }
        sendRetrievedInfoEvent(this.sdCard, SD_CARD, null);
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    /**
     * Resets every mask and flag for a new retrieval round, resets the shared Capabilities
     * singleton and points capabilities at it, and replaces the data sections with empty objects.
     */
    public void init() {
        boxInfoReadyAlreadySent = false;
        networkReadyAlreadySent = false;
        capabilitiesReadyAlreadySent = false;
        boxInfoReady = 0;
        networkInfoReady = 0;
        networkInfoToRetrieve = MAIN_WIFI;
        capabilitiesReady = 0;
        currentLanguage = null;
        Capabilities.getInstance().reset();
        this.capabilities = Capabilities.getInstance();
        this.network = new Network();
        this.sim = new Sim();
        this.stateAndConnectivity = new StateAndConnectivity();
        this.dataTraffic = new DataTraffic();
        this.sdCard = new SdCard();
    }


    public static final int NONE = 0;

    // Box info
    public static final int STATE_AND_CONNECTIVITY = 0x01;
    public static final int CAPABILITIES = 0x02;
    public static final int NETWORK = 0x04;
    public static final int DATA_TRAFFIC = 0x08;
    public static final int SIM = 0x10;
    public static final int SD_CARD = 0x20;
    public static final int IDENTITY = 0x40;
    /**
     * Equals 0x3F = 63, the six section bits; IDENTITY is not part of it.
     */
    public static final int READY_TO_DISPLAY = STATE_AND_CONNECTIVITY | CAPABILITIES | DATA_TRAFFIC | SD_CARD | SIM | NETWORK;

    // Capabilities
    public static final int CAP_WIFI_GUEST = 0x01;
    public static final int CAP_WIFI_EXTENDER = 0x02;
    public static final int CAP_FILES = 0x04;
    public static final int CAP_LANGUAGE = 0x08;
    /**
     * Equals 0x0F = 15, the mask that sendCapabilitiesWhenReady compares against.
     */
    public static final int CAPABILITIES_READY = CAP_WIFI_GUEST | CAP_WIFI_EXTENDER | CAP_FILES | CAP_LANGUAGE;

    // Network
    private static final int MAIN_WIFI = 0x01;

}
