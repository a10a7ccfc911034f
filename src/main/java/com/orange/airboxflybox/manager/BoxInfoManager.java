/*
 * Listens on the app-wide Otto bus and copies the results of box queries into the shared BoxInfo
 * singleton, so the rest of the app reads one current picture of the box. Otto picks each handler
 * by its event parameter type. Success events store the retrieved object or flag, and most error
 * events pass null to the same setter. The object receives events only after construction, because
 * the constructor registers it, and destroy must be called to stop delivery. The two extender
 * handlers that store data post ExtenderUpdatedEvent afterwards, so listeners run only after
 * BoxInfo holds the new value.
 */
package com.orange.airboxflybox.manager;

import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.UpdateCurrentLanguageSuccessEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportFilesEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportLanguageBoxEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportWifiExtenderEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportWifiGuestEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsFilesEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsLanguageBoxEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsWifiExtenderEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsWifiGuestEvent;
import com.orange.airboxflybox.events.box.datatraffic.GlobalDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.GlobalDataTrafficRetrievedEvent;
import com.orange.airboxflybox.events.box.datatraffic.MonthlyDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.MonthlyDataTrafficRetrievedEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdateErrorEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderRetrievedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderUpdatedEvent;
import com.orange.airboxflybox.events.box.network.GuestWiFiStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.WiFiInfoErrorEvent;
import com.orange.airboxflybox.events.box.network.WifiInfoRetrievedEvent;
import com.orange.airboxflybox.events.box.sdcard.ListOfFilesSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardRetrievedEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardUpdatedEvent;
import com.orange.airboxflybox.events.box.sim.SimErrorEvent;
import com.orange.airboxflybox.events.box.sim.SimRetrievedEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityErrorEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityRetrievedEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.squareup.otto.Subscribe;

/**
 * Holds no state of its own; every handler writes into BoxInfo.getInstance().
 */
public class BoxInfoManager {

    /**
     * Handlers can run as soon as an event is posted after this line. A second instance would also
     * register and write each event into BoxInfo again.
     */
    public BoxInfoManager() {
        BoxApp.getBus().register(this);
    }

    /**
     * Pairs with the constructor. Without this call the bus keeps a reference to the manager and
     * goes on delivering events to it.
     */
    public void destroy() {
        BoxApp.getBus().unregister(this);
    }

    /**
     * Capability events come in supports/doesn't-support pairs that write true or false into one
     * flag, so the latest event of a pair wins.
     */
    @Subscribe
    public void onDeviceSupportsWifiExtenderEvent(DeviceSupportsWifiExtenderEvent event) {
        BoxInfo.getInstance().setWifiExtenderSupported(true);
    }

    @Subscribe
    public void onDeviceDoesntSupportWifiExtenderEvent(DeviceDoesntSupportWifiExtenderEvent event) {
        BoxInfo.getInstance().setWifiExtenderSupported(false);
    }

    @Subscribe
    public void onDeviceSupportsWifiGuestEvent(DeviceSupportsWifiGuestEvent event) {
        BoxInfo.getInstance().setWifiGuestSupported(true);
    }

    @Subscribe
    public void onDeviceDoesntSupportWifiGuestEvent(DeviceDoesntSupportWifiGuestEvent event) {
        BoxInfo.getInstance().setWifiGuestSupported(false);
    }

    @Subscribe
    public void onDeviceSupportsFilesEvent(DeviceSupportsFilesEvent event) {
        BoxInfo.getInstance().setFilesSupported(true);
    }

    @Subscribe
    public void onDeviceDoesntSupportFilesEvent(DeviceDoesntSupportFilesEvent event) {
        BoxInfo.getInstance().setFilesSupported(false);
    }

    /**
     * Only the supported case carries a language. The unsupported case below leaves the stored
     * language as it was.
     */
    @Subscribe
    public void onDeviceSupportsLanguageEvent(DeviceSupportsLanguageBoxEvent event) {
        BoxInfo.getInstance().setCurrentLanguage(event.getLanguage());
        BoxInfo.getInstance().setLanguageBoxSupported(true);
    }

    @Subscribe
    public void onDeviceDoesntSupportLanguageEvent(DeviceDoesntSupportLanguageBoxEvent event) {
        BoxInfo.getInstance().setLanguageBoxSupported(false);
    }

    @Subscribe
    public void onWifiInfoRetrievedEvent(WifiInfoRetrievedEvent e) {
        // Main and guest Wi-Fi arrive in one event and are stored from that same event.
        BoxInfo.getInstance().setMainWiFi(e.getMainWiFi());
        BoxInfo.getInstance().setGuestWiFi(e.getGuestWiFi());
    }

    /**
     * Without the main Wi-Fi the box data are incomplete: setMainWiFi(null) reports it.
     */
    @Subscribe
    public void onWiFiInfoErrorEvent(WiFiInfoErrorEvent e) {
        BoxInfo.getInstance().setMainWiFi(null);
    }

    @Subscribe
    public void onStateAndConnectivityRetrievedEvent(StateAndConnectivityRetrievedEvent e) {
        BoxInfo.getInstance().setStateAndConnectivity(e.getBoxStateAndConnectivity());
    }

    @Subscribe
    public void onBoxStateAndConnectivityErrorEvent(StateAndConnectivityErrorEvent e) {
        // setStateAndConnectivity(null) keeps the last state, or makes an empty one, so the field
        // that onConnectionStateUpdatedEvent dereferences is never null.
        BoxInfo.getInstance().setStateAndConnectivity(null);
    }

    @Subscribe
    public void onExtenderStateUpdatedEvent(ExtenderStateUpdatedEvent e) {
        // Precondition: BoxInfo already holds a network with an extender, since the chain is
        // dereferenced directly. The boolean maps to status 1 when enabled and 2 when disabled.
        BoxInfo.getInstance().getNetwork().getExtender().setStatus(e.isEnabled() ? 1 : 2);
        // Posted after the write, so ExtenderUpdatedEvent subscribers read the new status.
        BoxApp.getBus().post(new ExtenderUpdatedEvent());
    }

    @Subscribe
    public void onExtenderRetrievedEvent(ExtenderRetrievedEvent e) {
        BoxInfo.getInstance().setExtender(e.getExtender());
        BoxApp.getBus().post(new ExtenderUpdatedEvent());
    }

    @Subscribe
    public void onExtenderErrorEvent(ExtenderErrorEvent e) {
        // Unlike the two extender handlers above, the error path stores null and posts no
        // ExtenderUpdatedEvent.
        BoxInfo.getInstance().setExtender(null);
    }

    @Subscribe
    public void onSimRetrievedEvent(SimRetrievedEvent e) {
        BoxInfo.getInstance().setSim(e.getSim());
    }

    @Subscribe
    public void onSimErrorEvent(SimErrorEvent e) {
        BoxInfo.getInstance().setSim(null);
    }

    /**
     * Otto tells these handlers apart by the event parameter type.
     * Global and monthly results both overwrite the same DataTraffic field.
     */
    @Subscribe
    public void onGlobalDataTraffic(GlobalDataTrafficRetrievedEvent e) {
        BoxInfo.getInstance().setDataTraffic(e.getDataTraffic());
    }

    @Subscribe
    public void onGlobalDataTraffic(GlobalDataTrafficErrorEvent e) {
        BoxInfo.getInstance().setDataTraffic(null);
    }

    @Subscribe
    public void onMonthlyDataTraffic(MonthlyDataTrafficRetrievedEvent e) {
        BoxInfo.getInstance().setDataTraffic(e.getDataTraffic());
    }

    @Subscribe
    public void onMonthlyDataTraffic(MonthlyDataTrafficErrorEvent e) {
        // As for the global error, the data traffic counts as retrieved (an empty DataTraffic is
        // made if none was retrieved before), then its four counters are set to -1.
        BoxInfo.getInstance().setDataTraffic(null);
        // -1L is written into each of the four counters rather than keeping values from an earlier
        // success.
        BoxInfo.getInstance().getDataTraffic().setInternationalDownload(-1L);
        BoxInfo.getInstance().getDataTraffic().setInternationalUpload(-1L);
        BoxInfo.getInstance().getDataTraffic().setNationalUpload(-1L);
        BoxInfo.getInstance().getDataTraffic().setNationalDownload(-1L);
    }

    @Subscribe
    public void onSdCardRetrievedEvent(SdCardRetrievedEvent e) {
        BoxInfo.getInstance().setSdCard(e.getSdCard());
    }

    @Subscribe
    public void onSdCardErrorEvent(SdCardErrorEvent e) {
        BoxInfo.getInstance().setSdCard(null);
    }

    @Subscribe
    public void onUpdateSdCardShareSettingsSuccessEvent(SdCardUpdatedEvent e) {
        // A successful share-settings update returns the whole SD card object, which replaces the
        // stored one as a fresh retrieval would.
        BoxInfo.getInstance().setSdCard(e.getSdCard());
    }

    /**
     * Keeps each listed folder in the SD card's cache, which the files screen shows while the
     * folder is loaded again.
     */
    @Subscribe
    public void onListOfFilesSuccessEvent(ListOfFilesSuccessEvent e) {
        BoxInfo.getInstance().getSdCard().setFileList(e.getPath(), e.getFiles());
    }

    /**
     * The empty handler still counts as a subscriber, so Otto delivers the event here instead of
     * wrapping it in a DeadEvent.
     */
    @Subscribe
    public void onConnectionStateUpdateErrorEvent(ConnectionStateUpdateErrorEvent e) {
        // Nothing to store in BoxInfo for this event.
    }

    @Subscribe
    public void onGuestWiFiStateUpdatedEvent(GuestWiFiStateUpdatedEvent e) {
        // Precondition as for the extender: a network and its guest Wi-Fi must already be stored.
        // true maps to GuestWiFi.ENABLED, false to GuestWiFi.DISABLED.
        BoxInfo.getInstance().getNetwork().getGuestWiFi().setStatus(e.isEnabled() ? GuestWiFi.ENABLED : GuestWiFi.DISABLED);
    }

    @Subscribe
    public void onUpdateCurrentLanguageSuccessEvent(UpdateCurrentLanguageSuccessEvent e) {
        // Keeps the stored language in step after a change, writing the same field the language
        // capability event fills.
        BoxInfo.getInstance().setCurrentLanguage(e.getLanguage());
    }

    @Subscribe
    public void onConnectionStateUpdatedEvent(ConnectionStateUpdatedEvent e) {
        // The state is never null: BoxInfo.init and setStateAndConnectivity(null) make an empty
        // one.
        BoxInfo.getInstance().getStateAndConnectivity().setCellularDataEnabled(e.isEnabled());
    }
}
