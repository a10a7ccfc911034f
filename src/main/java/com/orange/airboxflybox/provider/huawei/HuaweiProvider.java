package com.orange.airboxflybox.provider.huawei;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.AdminSessionExpiredEvent;
import com.orange.airboxflybox.events.auth.LoginErrorEvent;
import com.orange.airboxflybox.events.auth.LoginSuccessEvent;
import com.orange.airboxflybox.events.auth.LogoutErrorEvent;
import com.orange.airboxflybox.events.auth.LogoutSuccessEvent;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.CurrentLanguageErrorEvent;
import com.orange.airboxflybox.events.box.CurrentLanguageSuccessEvent;
import com.orange.airboxflybox.events.box.GeneralInfoErrorEvent;
import com.orange.airboxflybox.events.box.GeneralInfoSuccessEvent;
import com.orange.airboxflybox.events.box.RebootErrorEvent;
import com.orange.airboxflybox.events.box.RebootSuccessEvent;
import com.orange.airboxflybox.events.box.UpdateCurrentLanguageErrorEvent;
import com.orange.airboxflybox.events.box.UpdateCurrentLanguageSuccessEvent;
import com.orange.airboxflybox.events.box.UpdatePasswordErrorEvent;
import com.orange.airboxflybox.events.box.UpdatePasswordSuccessEvent;
import com.orange.airboxflybox.events.box.apn.ApnProfileListErrorEvent;
import com.orange.airboxflybox.events.box.apn.ApnProfileListRetrievedEvent;
import com.orange.airboxflybox.events.box.apn.SetActiveApnProfileErrorEvent;
import com.orange.airboxflybox.events.box.apn.SetActiveApnProfileSuccessEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportAclEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportFilesEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportLanguageBoxEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportWifiExtenderEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportWifiGuestEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsAclEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsFilesEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsLanguageBoxEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsWifiExtenderEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsWifiGuestEvent;
import com.orange.airboxflybox.events.box.datatraffic.DataPlanErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.DataPlanSuccessEvent;
import com.orange.airboxflybox.events.box.datatraffic.GlobalDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.GlobalDataTrafficRetrievedEvent;
import com.orange.airboxflybox.events.box.datatraffic.MonthlyDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.MonthlyDataTrafficRetrievedEvent;
import com.orange.airboxflybox.events.box.datatraffic.ResetDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.ResetDataTrafficSuccessEvent;
import com.orange.airboxflybox.events.box.datatraffic.UpdateDataPlanErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.UpdateDataPlanSuccessEvent;
import com.orange.airboxflybox.events.box.message.DeleteMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.DeleteMessagesSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessageCountErrorEvent;
import com.orange.airboxflybox.events.box.message.MessageCountSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessageListErrorEvent;
import com.orange.airboxflybox.events.box.message.MessageListSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessageSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessagesPagesCountErrorEvent;
import com.orange.airboxflybox.events.box.message.MessagesPagesCountSuccessEvent;
import com.orange.airboxflybox.events.box.message.SaveMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.SaveMessagesSuccessEvent;
import com.orange.airboxflybox.events.box.message.SendMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.SendMessagesSuccessEvent;
import com.orange.airboxflybox.events.box.message.UpdateMessagesAsReadErrorEvent;
import com.orange.airboxflybox.events.box.message.UpdateMessagesAsReadSuccessEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdateErrorEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionEvent;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionStatusErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionStatusRetrievedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderRetrievedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderStateUpdateErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.GuestWiFiStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.ResultHotspotScanErrorEvent;
import com.orange.airboxflybox.events.box.network.ResultHotspotScanSuccessEvent;
import com.orange.airboxflybox.events.box.network.StartHotspotScanErrorEvent;
import com.orange.airboxflybox.events.box.network.StartHotspotScanSuccessEvent;
import com.orange.airboxflybox.events.box.network.StopHotspotScanErrorEvent;
import com.orange.airboxflybox.events.box.network.StopHotspotScanSuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiKeyErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiKeySuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiSsidErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiSsidSuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiStateErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiKeyErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiKeySuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiSsidErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiSsidSuccessEvent;
import com.orange.airboxflybox.events.box.network.WiFiInfoErrorEvent;
import com.orange.airboxflybox.events.box.network.WifiInfoRetrievedEvent;
import com.orange.airboxflybox.events.box.roaming.RoamingAutoConnectModeErrorEvent;
import com.orange.airboxflybox.events.box.roaming.RoamingAutoConnectModeRetrievedEvent;
import com.orange.airboxflybox.events.box.roaming.UpdateRoamingAutoConnectErrorEvent;
import com.orange.airboxflybox.events.box.roaming.UpdateRoamingAutoConnectSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.CreateDirectoryErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.CreateDirectorySuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.DeleteFilesErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.DeleteFilesSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.DownloadFileErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.DownloadFileProgressSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.DownloadFileSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.ListOfFilesErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.ListOfFilesSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardRetrievedEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardUpdateErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardUpdatedEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileProgressErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileProgressSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileSuccessEvent;
import com.orange.airboxflybox.events.box.sim.DisablePinErrorEvent;
import com.orange.airboxflybox.events.box.sim.DisablePinSuccessEvent;
import com.orange.airboxflybox.events.box.sim.EnablePinErrorEvent;
import com.orange.airboxflybox.events.box.sim.EnablePinSuccessEvent;
import com.orange.airboxflybox.events.box.sim.SimErrorEvent;
import com.orange.airboxflybox.events.box.sim.SimRetrievedEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPinErrorEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPinSuccessEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPukErrorEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPukSuccessEvent;
import com.orange.airboxflybox.events.box.sim.UpdatePinErrorEvent;
import com.orange.airboxflybox.events.box.sim.UpdatePinSuccessEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityErrorEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityRetrievedEvent;
import com.orange.airboxflybox.events.box.user.ConnectedClientRetrievedEvent;
import com.orange.airboxflybox.events.box.user.ConnectedClientsErrorEvent;
import com.orange.airboxflybox.events.box.user.DisableMacFilterErrorEvent;
import com.orange.airboxflybox.events.box.user.DisableMacFilterSuccessEvent;
import com.orange.airboxflybox.events.box.user.EnableMacFilterErrorEvent;
import com.orange.airboxflybox.events.box.user.EnableMacFilterSuccessEvent;
import com.orange.airboxflybox.events.box.user.MacFilterErrorEvent;
import com.orange.airboxflybox.events.box.user.MacFilterSuccessEvent;
import com.orange.airboxflybox.events.provider.BoxProviderFoundEvent;
import com.orange.airboxflybox.events.provider.NoHuaweiFoundEvent;
import com.orange.airboxflybox.exception.HuaweiException;
import com.orange.airboxflybox.exception.WrongPinCodeException;
import com.orange.airboxflybox.exception.WrongPukCodeException;
import com.orange.airboxflybox.model.ApnInfo;
import com.orange.airboxflybox.model.ApnProfile;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.model.DataPlan;
import com.orange.airboxflybox.model.DataTraffic;
import com.orange.airboxflybox.model.Extender;
import com.orange.airboxflybox.model.GeneralInfo;
import com.orange.airboxflybox.model.MacFilter;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.model.StateAndConnectivity;
import com.orange.airboxflybox.model.message.Message;
import com.orange.airboxflybox.model.message.MessageBox;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.orange.airboxflybox.model.sdcard.File;
import com.orange.airboxflybox.model.sdcard.SdCard;
import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.orange.airboxflybox.model.wifi.MainWiFi;
import com.orange.airboxflybox.model.wifi.WiFiAuthMode;
import com.orange.airboxflybox.provider.AbstractBoxProvider;
import com.orange.airboxflybox.tools.DateTools;
import com.orange.airboxflybox.tools.DeviceTools;
import com.orange.airboxflybox.tools.EncodingAndHashingTools;
import com.orange.airboxflybox.tools.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Depends on the superclass for mGatewayIpAddress, mIon, REQUEST_TIMEOUT, trigger and the MAC
 * filter policy constants, none of which are declared here. Multi-step reads hand one model object
 * from callback to callback and publish it at the last step. Most settings writes fetch the
 * current XML tree, edit a few values in place and post the whole tree back.
 */
public class HuaweiProvider extends AbstractBoxProvider {

    private static final String TAG = "HuaweiProvider";

    /**
     * The session id is sent as the whole value of this header, with no name=value wrapping added
     * here.
     */
    private static final String COOKIE_HEADER = "Cookie";
    /**
     * Used both to send the current token on outgoing requests and to read the next token from the
     * headers of POST and upload replies.
     */
    private static final String TOKEN_HEADER = "__RequestVerificationToken";
    /**
     * Shared by retrieveMessageList, as the ReadCount of one page, and by countMessagesPages, as
     * the page size. The two must stay equal or page counts and page contents disagree.
     */
    private static final int SMS_PER_PAGE = 50;

    /**
     * Queue of verification tokens, and the next one to use is always at index 0. GETs read it
     * without removing it, while POSTs, downloads and uploads remove it. POST and upload replies
     * append the token from their header, or replace the whole list when the header holds several
     * values. Session and token refreshes reset the list to one entry, and logout empties it.
     */
    private List<String> mTokenList = new ArrayList<>();
    /**
     * Session value from the SesTokInfo reply. While it is null, no Cookie header is sent at all.
     * It is reset by a failed session fetch and by logout.
     */
    private String mCookieSessionId;

    /**
     * Requests that got a token or session error, in arrival order. Whichever refresh finishes
     * next drains this queue through sendPendingRequests, including requests that were queued by
     * other calls.
     */
    private List<PendingRequest> mPendingRequests = new ArrayList<>();

    /**
     * Becomes true the first time a data switch reply carries dataswitchsetting, and nothing here
     * sets it back to false. updateConnectionState reads it to choose which field name to write,
     * so a write done before any read uses the older dataswitch field.
     */
    private boolean mDialectUseDataSwitchSetting = false;

    // region BoxProvider initialization

    public HuaweiProvider() {
        super("huawei");
    }

    // endregion

    // region Provider check

    @Override
    protected String buildUrl(String api) {
        return "http://" + mGatewayIpAddress + "/api/" + api;
    }

    @Override
    public void check() {
        // Entry point of detection. Its outcome is posted directly on the application bus as a
        // found or not-found event, not through trigger.
        checkHuawei();
    }

    /**
     * The api-version reply content is never read. Any successful answer from that endpoint is
     * enough to move on to fetching a session and token.
     */
    private void checkHuawei() {
        // Calling an API to detect the box.
        // If it fails, no huawei found. Otherwise retrieve a session id and a token
        get("device/api-version", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement result) {
                // Huawei found
                retrieveTokenAndSession(false);
            }

            @Override
            public void onError(Exception exception) {
                // Any failure of the probe ends detection, whether it is a timeout, a non-XML page
                // or a box error code.
                BoxApp.getBus().post(new NoHuaweiFoundEvent());
            }
        });
    }

    /**
     * The retrySendingRequest flag decides what happens after the fetch. When true, as in
     * askNewCookieTokenAndRetry, the outcome replays the parked requests. When false, as during
     * detection, the outcome concludes detection with a found or not-found event.
     */
    private void retrieveTokenAndSession(final boolean retrySendingRequest) {
        get("webserver/SesTokInfo", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // A null reply leaves the old session and tokens in place. It posts no event and
                // does not drain the pending queue.
                if (response != null) {
                    // Extract cookie and token
                    mIon.getCookieMiddleware().getCookieStore().removeAll();
                    // Ion's own stored cookies were just dropped. From here on, the session
                    // reaches the box only through the Cookie header that getCookieHeader builds
                    // from this field.
                    mCookieSessionId = response.getString("SesInfo");
                    mTokenList.clear();
                    // The list shrinks to exactly this token, so the next GET or POST uses it
                    // first. Any tokens gathered from earlier replies are discarded.
                    mTokenList.add(response.getString("TokInfo"));

                    // Send pending requests
                    if (retrySendingRequest) {
                        sendPendingRequests();
                    }
                    // Or notify that the Box Provider is found
                    else {
                        BoxApp.getBus().post(new BoxProviderFoundEvent(HuaweiProvider.this));
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                // Remove/reset session id & token
                mCookieSessionId = null;
                // Both values are cleared before any fallback runs. Requests sent from now on
                // carry neither a cookie nor a token until a later fetch or a POST reply refills
                // them.
                mTokenList.clear();

                // Handle device errors 100002 and 100001
                if (exception instanceof HuaweiException) {
                    HuaweiException huaweiException = (HuaweiException) exception;
                    // With these two codes the session endpoint is skipped and only a plain token
                    // is requested. The same retry flag is passed on, so detection or replay still
                    // completes on that path.
                    if ("100002".equals(huaweiException.getCode()) || "100001".equals(huaweiException.getCode())) {
                        // Retrieve simple token
                        retrieveToken(retrySendingRequest);
                        return;
                    }
                }

                // Could not retrieve a session id
                if ( retrySendingRequest) {
                    // Pending requests will fail
                    sendPendingRequests();
                } else {
                    // Reached only during detection, when the session fetch failed with a code
                    // other than the two above.
                    BoxApp.getBus().post(new NoHuaweiFoundEvent());
                }
            }
        });
    }

    /**
     * Fetches a token without touching the session cookie. It is reached from askNewTokenAndRetry
     * with retry set to true, and from the session fallback with whichever flag that fetch was
     * given.
     */
    private void retrieveToken(final boolean retrySendingRequest) {
        get("webserver/token", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Extract token
                    mTokenList.clear();
                    // The list is replaced by this single token. mCookieSessionId keeps whatever
                    // value it had.
                    mTokenList.add(response.getString("token"));

                    // Send pending requests
                    if (retrySendingRequest) {
                        sendPendingRequests();
                    }
                    // Or notify that the Box Provider is found
                    else {
                        BoxApp.getBus().post(new BoxProviderFoundEvent(HuaweiProvider.this));
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                // No new token: the pending requests go again with the tokens at hand
                if (retrySendingRequest) {
                    // The parked requests are replayed with the token list as it now stands, which
                    // may be empty or stale. Detection is not concluded on this branch.
                    sendPendingRequests();
                    return;
                }
                // Simple token not available => start app without it
                if (exception instanceof HuaweiException) {
                    HuaweiException huaweiException = (HuaweiException) exception;
                    if ("100002".equals(huaweiException.getCode()) || "100001".equals(huaweiException.getCode())) {
                        // The box is still accepted with these codes. When reached from the
                        // session fallback, the token list was cleared there, so requests go
                        // without a token header until some POST reply supplies one.
                        BoxApp.getBus().post(new BoxProviderFoundEvent(HuaweiProvider.this));
                        return;
                    }
                }
                // Any other failure, including network errors, makes detection fail.
                BoxApp.getBus().post(new NoHuaweiFoundEvent());
            }
        });
    }

    // endregion

    // region Box API

    // region a) STATE AND CONNECTIVITY

    @Override
    public void retrieveExtenderConnectionStatus() {
        get("monitoring/status", new XmlCallback() {
            // Reads the same monitoring/status endpoint as retrieveStateAndConnectivity. It maps
            // WifiConnectionStatus through the same network-status mapper that is used there for
            // ConnectionStatus.
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    trigger(new ExtenderConnectionStatusRetrievedEvent(HuaweiMapper.getNetworkStatus(response.getInt("WifiConnectionStatus"))));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ExtenderConnectionStatusErrorEvent());
            }
        });
    }

    /**
     * Starts a three-request chain: monitoring/status, then net/current-plmn, then
     * dialup/mobile-dataswitch. One StateAndConnectivity object travels through the chain. A
     * failure in either of the first two steps does not stop it. Only the last step publishes a
     * result, either the filled object or the error event.
     */
    @Override
    public void retrieveStateAndConnectivity() {
        get("monitoring/status", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Roaming is true only when RoamingStatus equals 1, and any other value reads
                    // as not roaming. The battery and connection codes are converted through the
                    // mapper.
                    final StateAndConnectivity stateAndConnectivity = new StateAndConnectivity(
                            response.getInt("SignalIcon"),
                            HuaweiMapper.getBatteryStatus(response.getInt("BatteryStatus")),
                            response.getInt("BatteryPercent"),
                            response.getInt("RoamingStatus") == 1,
                            HuaweiMapper.getNetworkStatus(response.getInt("ConnectionStatus")));

                    retrieveRegisteredNetwork(stateAndConnectivity);
                }
            }

            @Override
            public void onError(Exception exception) {
                // After a failed status read, an empty object keeps the chain going. The operator
                // name and data switch can then still reach the listeners.
                final StateAndConnectivity stateAndConnectivity = new StateAndConnectivity();

                retrieveRegisteredNetwork(stateAndConnectivity);
            }
        });
    }

    /**
     * Adds the registered network's full name and radio type to the shared object, then hands it
     * on to the data switch step. A null reply ends the chain without any event.
     */
    private void retrieveRegisteredNetwork(final StateAndConnectivity stateAndConnectivity) {
        get("net/current-plmn", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    stateAndConnectivity.setNetworkFullName(response.getString("FullName"));
                    stateAndConnectivity.setNetworkRat(HuaweiMapper.getNetworkType(response.getInt("Rat")));
                    retrieveDataSwitch(stateAndConnectivity);
                }
            }

            @Override
            public void onError(Exception exception) {
                retrieveDataSwitch(stateAndConnectivity);
            }
        });
    }

    /**
     * Final step of the state chain. It is also the only place where the data switch field-name
     * dialect is learned.
     */
    private void retrieveDataSwitch(final StateAndConnectivity stateAndConnectivity) {
        get("dialup/mobile-dataswitch", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Passing -1 as the fallback tells the two dialects apart. For example,
                    // dataswitchsetting=1 gives enabled and sets the flag, dataswitchsetting=0
                    // gives disabled and also sets the flag, and a missing field falls back to
                    // reading dataswitch.
                    int dataswitchsetting = response.getInt("dataswitchsetting", -1);
                    if (dataswitchsetting != -1) {
                        mDialectUseDataSwitchSetting = true;
                        stateAndConnectivity.setCellularDataEnabled(dataswitchsetting == 1);
                    } else {
                        stateAndConnectivity.setCellularDataEnabled(response.getInt("dataswitch") == 1);
                    }

                    // This event, or the error event below, is the only event the whole chain
                    // produces. The earlier steps only fill fields.
                    trigger(new StateAndConnectivityRetrievedEvent(stateAndConnectivity));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new StateAndConnectivityErrorEvent());
            }
        });
    }


    // endregion

    // region b) DATA TRAFFIC

    @Override
    public void retrieveDataTraffic() {
        // Created outside the callbacks so that the session step and retrieveMonthTraffic fill the
        // same object. Listeners of both events therefore see the same instance.
        final DataTraffic dataTraffic = new DataTraffic();

        get("monitoring/traffic-statistics", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Retrieve connect start
                    long connectStartMillis = System.currentTimeMillis() - 1000 * response.getLong("CurrentConnectTime");
                    dataTraffic.setSessionStart(new Date(connectStartMillis));
                    // Retrieve session data
                    long sessionTraffic = response.getLong("CurrentUpload") + response.getLong("CurrentDownload");
                    dataTraffic.setSessionTraffic(sessionTraffic);

                    // Continue to retrieve the monthly traffic
                    retrieveMonthTraffic(dataTraffic);

                    // Fires right after the monthly request is started, so it does not wait for
                    // the monthly figures. Those figures are written into the same object later
                    // and announced by their own event.
                    trigger(new GlobalDataTrafficRetrievedEvent(dataTraffic));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new GlobalDataTrafficErrorEvent());
            }
        });
    }

    /**
     * Fills the national and international monthly figures into the object shared with
     * retrieveDataTraffic. It publishes its own success or error event independently of the global
     * one.
     */
    private void retrieveMonthTraffic(final DataTraffic dataTraffic) {
        get("monitoring/month_statistics", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Retrieve national data
                    dataTraffic.setNationalDownload(response.getLong("CurrentMonthDownload"));
                    dataTraffic.setNationalUpload(response.getLong("CurrentMonthUpload"));

                    // Retrieve international data (2 dialects: "roam_month_x" or "RoamMonthx" which can be missing)
                    long internationalDownload = response.getLong("roam_month_download", -1L);
                    // A value of -1 means the snake_case field is absent, so the CamelCase field
                    // is tried with 0 as its fallback. If neither field exists, the international
                    // figures are 0.
                    if (internationalDownload == -1L) {
                        internationalDownload = response.getLong("RoamMonthDownload", 0L);
                    }
                    long internationalUpload = response.getLong("roam_month_upload", -1L);
                    if (internationalUpload == -1L) {
                        internationalUpload = response.getLong("RoamMonthUpload", 0L);
                    }
                    dataTraffic.setInternationalDownload(internationalDownload);
                    dataTraffic.setInternationalUpload(internationalUpload);

                    trigger(new MonthlyDataTrafficRetrievedEvent(dataTraffic));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new MonthlyDataTrafficErrorEvent());
            }
        });
    }


    // endregion

    // region c) DATA PLAN

    @Override
    public void retrieveDataPlan() {
        get("monitoring/start_date", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // DataLimit is expected to be a number followed by a two-character unit. For
                // example, "500MB" gives index 3, unit "MB" and limit 500. A value shorter than
                // two characters, or a non-numeric prefix, makes substring or parseInt throw.
                if (response != null) {
                    DataPlan dataPlan = new DataPlan();

                    String dataLimitString = response.getString("DataLimit");
                    int dataUnitIndex = dataLimitString.length() - 2;
                    String dataUnit = dataLimitString.substring(dataUnitIndex);
                    dataLimitString = dataLimitString.substring(0, dataUnitIndex);

                    // The unit text is turned into the app's unit code by the mapper.
                    // updateDataPlan goes the other way when writing the field back.
                    dataPlan.setDataUnit(HuaweiMapper.getDataUnit(dataUnit));
                    dataPlan.setDataLimit(Integer.parseInt(dataLimitString));
                    dataPlan.setMonthlyBillingDay(response.getInt("StartDay"));
                    dataPlan.setThresholdPercentage(response.getInt("MonthThreshold"));

                    trigger(new DataPlanSuccessEvent(dataPlan));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new DataPlanErrorEvent());
            }
        });
    }


    // endregion

    // region d) SIM

    @Override
    public void retrieveSim() {
        get("pin/status", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Card state and PIN state go through the mapper. The two remaining-attempt
                    // counters are copied as the box reports them.
                    Sim simInfo = new Sim();
                    simInfo.setSimCardState(HuaweiMapper.getSimCardState(response.getInt("SimState")));
                    simInfo.setPinCodeState(HuaweiMapper.getPinCodeState(response.getInt("PinOptState")));
                    simInfo.setRemainingPinCodeAttemptCount(response.getInt("SimPinTimes"));
                    simInfo.setRemainingPukCodeAttemptCount(response.getInt("SimPukTimes"));

                    trigger(new SimRetrievedEvent(simInfo));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new SimErrorEvent());
            }
        });
    }


    // endregion

    // region e1) ROAMING AUTO CONNECT

    @Override
    public void retrieveRoamingAutoConnectMode() {
        get("dialup/connection", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Only the value 1 counts as enabled, and any other value reads as disabled.
                    boolean roamingAutoConnectedModeEnabled = response.getInt("RoamAutoConnectEnable") == 1;
                    trigger(new RoamingAutoConnectModeRetrievedEvent(roamingAutoConnectedModeEnabled));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new RoamingAutoConnectModeErrorEvent());
            }
        });
    }

    // endregion

    // region e2) UPDATE ROAMING AUTO CONNECT

    @Override
    public void updateRoamingAutoConnectEnable(final boolean enable) {
        XmlRequest request = new XmlRequest();
        // The boolean is sent as 1 or 0, which matches how retrieveRoamingAutoConnectMode reads
        // the same field back.
        request.add("RoamAutoConnectEnable", enable? 1 : 0);
        post("dialup/connection", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    trigger(new UpdateRoamingAutoConnectSuccessEvent());
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateRoamingAutoConnectErrorEvent());
            }
        });
    }

    // endregion

    // region e3) RETRIEVE APN PROFILE LIST

    @Override
    public void retrieveApnProfileList() {
        get("dialup/profiles", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    ApnInfo apnInfo;
                    // The active profile index is stored as text so that it can be compared with
                    // each profile's Index, which is also read as a string.
                    int currentProfileIndex = response.getInt("CurrentProfile");
                    apnInfo = new ApnInfo();
                    apnInfo.setActiveProfile(String.valueOf(currentProfileIndex));

                    // A missing Profile list yields an ApnInfo with only the active profile id
                    // set. The event is still triggered in that case.
                    List<XmlElement> profileList = response.getElement("Profiles").getList("Profile");
                    if (profileList != null) {
                        for (XmlElement profileEntry : profileList) {
                            ApnProfile apnProfile = new ApnProfile();
                            apnProfile.setId(profileEntry.getString("Index"));
                            apnProfile.setName(profileEntry.getString("Name"));
                            apnProfile.setApnName(profileEntry.getString("ApnName"));
                            apnProfile.setDialupNumber(profileEntry.getString("DialupNum"));
                            apnProfile.setUsername(profileEntry.getString("Username"));
                            apnProfile.setPassword(profileEntry.getString("Password"));
                            apnProfile.setProtocol(HuaweiMapper.getApnProtocol(profileEntry.getInt("AuthMode")));
                            // Any non-zero ReadOnly value marks the profile as read-only.
                            apnProfile.setReadOnly(profileEntry.getInt("ReadOnly") != 0);

                            apnInfo.addApnProfile(apnProfile);
                        }
                    }


                    trigger(new ApnProfileListRetrievedEvent(apnInfo));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ApnProfileListErrorEvent());
            }
        });
    }

    // endregion

    // region e4) SET ACTIVE APN PROFILE

    @Override
    public void setActiveApnProfile(final String apnProfileId) {
        XmlRequest request = new XmlRequest();
        // Only SetDefault changes between calls. Delete and Modify are always sent as "0".
        request.add("Delete", "0");
        request.add("SetDefault", apnProfileId);
        request.add("Modify", "0");

        post("dialup/profiles", request, new XmlCallback() {
                    @Override
                    public void onSuccess(XmlElement response) {
                        if (response != null) {
                            // Success is judged by searching the reply's text form for "OK". A
                            // parsed reply without it still produces the error event.
                            if (response.toString().contains("OK")) {
                                trigger(new SetActiveApnProfileSuccessEvent());
                            } else {
                                trigger(new SetActiveApnProfileErrorEvent());
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        trigger(new SetActiveApnProfileErrorEvent());
                    }
                }

        );
    }

    // endregion

    // region f) WiFi

    private static String getKey(XmlElement xmlElement) {
        // Returns null for any mode it does not handle, for example AUTO with an encryption mode
        // other than WEP. It expects WifiAuthmode to be present, since its contains check runs on
        // that value.
        String key = null;
        String authMode = xmlElement.getString("WifiAuthmode");

        if ("AUTO".equals(authMode)) {
            // WEP
            if ("WEP".equals(xmlElement.getString("WifiBasicencryptionmodes"))) {
                // The active WEP key field is chosen by index. For example, WifiWepKeyIndex "2"
                // reads the field WifiWepKey2.
                String activeWepKeyName = "WifiWepKey" + xmlElement.getString("WifiWepKeyIndex");
                key = xmlElement.getString(activeWepKeyName);
            }
        } else if (authMode.contains("WPA")) {
            // TKIP WPA
            if ("MIX".equals(xmlElement.getString("WifiWpaencryptionmodes"))) {
                // Mixed-mode boxes keep the passphrase in a separate field. If that field is
                // absent, the null result falls through to the plain WPA field below.
                key = xmlElement.getString("MixWifiWpapsk");
            }
            // Best case, if the key wasn't found in the previous TKIP case
            if (key == null)
                key = xmlElement.getString("WifiWpapsk");
        }

        return key;
    }

    /**
     * Maps the raw mode text to a WiFiAuthMode constant. For example, "WPA2-PSK" gives WPA2, and
     * AUTO with "None" gives NONE. Any other text containing "WPA" that matches none of the three
     * exact strings stays UNKNOWN. getMainWifiFromXml and getGuestWifiFromXml use this mapping.
     */
    private static int getAuthMode(XmlElement xmlElement) {
        int authMode = WiFiAuthMode.UNKNOWN;


        String xmlAuthMode = xmlElement.getString("WifiAuthmode");

        if ("AUTO".equals(xmlAuthMode)) {
            if ("WEP".equals(xmlElement.getString("WifiBasicencryptionmodes"))) {
                authMode = WiFiAuthMode.WEP;
            } else if ("None".equals(xmlElement.getString("WifiBasicencryptionmodes"))) {
                authMode = WiFiAuthMode.NONE;
            }
        } else if (xmlAuthMode.contains("WPA")) {
            // TKIP WPA
            if ("WPA-PSK".equals(xmlAuthMode)) {
                authMode = WiFiAuthMode.WPA;
            }

            // AES/CCMP WPA2
            if ("WPA2-PSK".equals(xmlAuthMode)) {
                authMode = WiFiAuthMode.WPA2;
            }

            // WPA/WPA2
            if ("WPA/WPA2-PSK".equals(xmlAuthMode)) {
                authMode = WiFiAuthMode.WPA_WPA2;
            }
        }
        return authMode;
    }

    /**
     * Maps the same fields as getAuthMode through a switch. Unlike getAuthMode, it matches "NONE"
     * in upper case and also maps "OPEN" to NONE.
     */
    private static int getWiFiAuthMode(XmlElement xmlElement) {
        int authMode;

        switch (xmlElement.getString("WifiAuthmode")) {
            case "AUTO":
                switch (xmlElement.getString("WifiBasicencryptionmodes")) {
                    case "NONE":
                        authMode = WiFiAuthMode.NONE;
                        break;
                    case "WEP":
                        authMode = WiFiAuthMode.WEP;
                        break;
                    default:
                        authMode = WiFiAuthMode.UNKNOWN;
                        break;
                }
                break;
            case "WPA-PSK":
                authMode = WiFiAuthMode.WPA;
                break;
            case "WPA2-PSK":
                authMode = WiFiAuthMode.WPA2;
                break;
            case "WPA/WPA2-PSK":
                authMode = WiFiAuthMode.WPA_WPA2;
                break;
            case "OPEN":
                authMode = WiFiAuthMode.NONE;
                break;
            default:
                authMode = WiFiAuthMode.UNKNOWN;
                break;
        }

        return authMode;
    }

    /**
     * Branches on how many Ssid entries the multi-network settings return. Zero entries falls back
     * to the older basic and security endpoints, one entry means main network only, and two or
     * more means main plus guest. An error reply also falls back to the basic endpoints.
     */
    @Override
    public void retrieveWiFi() {
        get("wlan/multi-basic-settings", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    List<XmlElement> ssids = response.getElement("Ssids").getList("Ssid");
                    MainWiFi mainWiFi = new MainWiFi();
                    GuestWiFi guestWiFi;
                    XmlElement mainWifiXml;

                    // Without any Ssid entry, the fallback path fills and publishes the main
                    // network by itself.
                    if (ssids.size() <= 0) {
                        Log.d(TAG, "Post Guest Wifi unsupported");
                        trigger(new DeviceDoesntSupportWifiGuestEvent());
                        retrieveBasicWiFi(mainWiFi);
                    } else if (ssids.size() == 1) {
                        Log.d(TAG, "Post Guest Wifi unsupported");
                        trigger(new DeviceDoesntSupportWifiGuestEvent());
                        mainWifiXml = ssids.get(0);

                        // Missing SSID: also retrieve the basic settings
                        String ssidBox = mainWifiXml.getString("WifiSsid");
                        // The basic-settings path gets the empty MainWiFi created above, not the
                        // one built just below. When it succeeds, it publishes its own
                        // WifiInfoRetrievedEvent besides the one triggered here.
                        if (ssidBox == null || ssidBox.isEmpty()) {
                            retrieveBasicWiFi(mainWiFi);
                        }

                        // Create mainWifi object
                        mainWiFi = getMainWifiFromXml(mainWifiXml);
                        trigger(new WifiInfoRetrievedEvent(mainWiFi));

                    } else { // we have 2 ssids
                        XmlElement guestWifiXml;
                        mainWifiXml = ssids.get(0);
                        guestWifiXml = ssids.get(1);

                        // WifiEnable of the second entry is only a first view of the guest state.
                        // retrieveGuestNetworkState combines it with the global multi-network
                        // switch before anything is published.
                        int statusGuest = guestWifiXml.getInt("WifiEnable");
                        Log.d(TAG, "Post Guest Wifi supported");
                        trigger(new DeviceSupportsWifiGuestEvent());

                        mainWiFi = getMainWifiFromXml(mainWifiXml);
                        guestWiFi = getGuestWifiFromXml(guestWifiXml);
                        guestWiFi.setStatus(statusGuest == 1 ? GuestWiFi.ENABLED : GuestWiFi.DISABLED);
                        retrieveGuestNetworkState(mainWiFi, guestWiFi);
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                // Any failure of the multi-network request retries through the single-network
                // endpoints with an empty MainWiFi.
                retrieveBasicWiFi(new MainWiFi());
            }
        });
    }

    /**
     * The WEP key index is read only when the mapped mode is WEP. The key itself comes from
     * getKey, so it may be null for modes getKey does not cover.
     */
    private MainWiFi getMainWifiFromXml(XmlElement mainWifiXml) {
        MainWiFi mainWiFi;
        int authMode;
        mainWiFi = new MainWiFi();
        mainWiFi.setSsid(mainWifiXml.getString("WifiSsid"));
        authMode = getAuthMode(mainWifiXml);
        mainWiFi.setAuthMode(authMode);
        if (authMode == WiFiAuthMode.WEP) {
            mainWiFi.setWepKeyIndex(mainWifiXml.getInt("WifiWepKeyIndex"));
        }
        mainWiFi.setKey(getKey(mainWifiXml));
        mainWiFi.setClientCount(mainWifiXml.getInt("WifiAssociatedStationNum"));
        return mainWiFi;
    }

    /**
     * Mirrors getMainWifiFromXml field by field, but builds a GuestWiFi. Its enabled status is set
     * by the caller.
     */
    private GuestWiFi getGuestWifiFromXml(XmlElement guestWifiXml) {
        GuestWiFi guestWiFi;
        int authMode;
        guestWiFi = new GuestWiFi();
        guestWiFi.setSsid(guestWifiXml.getString("WifiSsid"));
        authMode = getAuthMode(guestWifiXml);
        guestWiFi.setAuthMode(authMode);
        if (authMode == WiFiAuthMode.WEP) {
            guestWiFi.setWepKeyIndex(guestWifiXml.getInt("WifiWepKeyIndex"));
        }
        guestWiFi.setKey(getKey(guestWifiXml));
        guestWiFi.setClientCount(guestWifiXml.getInt("WifiAssociatedStationNum"));
        return guestWiFi;
    }

    /**
     * Always announces that the guest network is unsupported before fetching anything. It then
     * chains basic-settings for the SSID and security-settings for the key, and the final step
     * publishes the result.
     */
    private void retrieveBasicWiFi(final MainWiFi mainWiFi) {
        trigger(new DeviceDoesntSupportWifiGuestEvent());
        get("wlan/basic-settings", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    mainWiFi.setSsid(response.getString("WifiSsid"));

                    retrieveSecuritySettings(mainWiFi);
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new WiFiInfoErrorEvent());
            }
        });
    }

    private void retrieveSecuritySettings(final MainWiFi mainWiFi) {
        get("wlan/security-settings", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // The key is extracted with the same rules as for the multi-network entries.
                    mainWiFi.setKey(getKey(response));

                    trigger(new WifiInfoRetrievedEvent(mainWiFi));
                }
            }

            @Override
            public void onError(Exception exception) {
                if (exception instanceof HuaweiException) {
                    // Error 100003 => display the "not available" value as key
                    if ("100003".equals(((HuaweiException) exception).getCode())) {
                        // With error 100003 the network is still reported. Its key is the
                        // localised not-available text from the app resources rather than an error
                        // event.
                        final String naValue = BoxApp.getInstance().getApplicationContext().getString(R.string.not_available_value);
                        mainWiFi.setKey(naValue);
                        trigger(new WifiInfoRetrievedEvent(mainWiFi));
                    } else {
                        trigger(new WiFiInfoErrorEvent());
                    }
                } else {
                    trigger(new WiFiInfoErrorEvent());
                }
            }
        });
    }


    /**
     * Publishes main and guest together in one event. The guest network counts as enabled only
     * when both the global switch and its own WifiEnable flag are on.
     */
    private void retrieveGuestNetworkState(final MainWiFi mainWiFi, final GuestWiFi guestWiFi) {
        get("wlan/multi-switch-settings", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    int multiSsidStatus = response.getInt("multissidstatus");

                    // For example, a switch of 1 with WifiEnable 1 gives ENABLED, while a switch
                    // of 1 with WifiEnable 0, or a switch of 0, gives DISABLED.
                    if ((multiSsidStatus == 1) && guestWiFi.isEnabled()) {
                        guestWiFi.setStatus(GuestWiFi.ENABLED);
                    } else {
                        guestWiFi.setStatus(GuestWiFi.DISABLED);
                    }

                    trigger(new WifiInfoRetrievedEvent(mainWiFi, guestWiFi));
                }
            }

            @Override
            public void onError(Exception exception) {
                // The status change only affects this local object. Listeners receive the error
                // event without either network.
                guestWiFi.setStatus(GuestWiFi.NOT_SUPPORTED);
                trigger(new WiFiInfoErrorEvent());
            }
        });
    }

    // endregion

    // region g) EXTENDER

    @Override
    public void retrieveExtender() {
        get("wlan/station-information", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // Signal strength, network name and mapped security mode come from the station
                // information. The enabled state is added by the handover request that follows.
                Extender extender = new Extender();
                extender.setSignalStrength(response.getInt("SignalStrength"));
                extender.setSsid(response.getString("NetworkName"));

                extender.setSecurityMode(HuaweiMapper.getHotspotSecurityMode(response.getString("CurrentSecMode")));

                retrieveWifiExtenderState(extender);
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ExtenderErrorEvent());
            }
        });
    }

    private void retrieveWifiExtenderState(final Extender extender) {
        get("wlan/handover-setting", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Handover 1 or 2 gives extender status 1, and any other value gives 2. For
                    // example, 0 gives 2. updateWiFiExtenderState writes 2 for on and 0 for off.
                    int handover = response.getInt("Handover");

                    // Handover 1 or 2 => extender enabled
                    boolean extenderEnabled = handover == 1 || handover == 2;

                    extender.setStatus(extenderEnabled ? 1 : 2);

                    trigger(new ExtenderRetrievedEvent(extender));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ExtenderErrorEvent());
            }
        });
    }

    // endregion

    // region h) SD CARD

    @Override
    public void retrieveSdCard() {
        get("sdcard/sdcard", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // The useful fields sit one level down, inside a nested "sdcard" element of
                    // the reply.
                    XmlElement xmlElement = response.getElement("sdcard");
                    SdCard sdCard = new SdCard(
                            xmlElement.getInt("SDCardStatus") == 1,
                            xmlElement.getInt("SDCardShareStatus") == 1,
                            HuaweiMapper.getShareMode(xmlElement.getInt("SDShareMode")),
                            HuaweiMapper.getShareFileMode(xmlElement.getInt("SDShareFileMode")),
                            HuaweiMapper.getShareRights(xmlElement.getInt("SDAccessType")),
                            xmlElement.getString("SDSharePath"));

                    // File support is announced as soon as the share settings are readable, before
                    // the capacity is known.
                    trigger(new DeviceSupportsFilesEvent());
                    retrieveSdCardCapacity(sdCard);
                }
            }

            @Override
            public void onError(Exception exception) {
                // A failed share settings read reports both the card error and the lack of file
                // support, so capability detection learns about it.
                trigger(new SdCardErrorEvent());
                trigger(new DeviceDoesntSupportFilesEvent());
            }
        });
    }

    /**
     * Both outcomes end in SdCardRetrievedEvent. A readable capacity marks the card as inserted,
     * and a failed capacity request marks it as not inserted. The capacity step does not produce
     * an error event.
     */
    private void retrieveSdCardCapacity(final SdCard sdCard) {
        get("sdcard/sdcapacity", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    XmlElement xmlElement = response.getElement("sdcapacity");
                    sdCard.setTotalCapacity(xmlElement.getLong("TotalSize"));
                    sdCard.setRemainingCapacity(xmlElement.getLong("AvailableSize"));

                    sdCard.setSdCardInserted(true);
                    trigger(new SdCardRetrievedEvent(sdCard));
                }
            }

            @Override
            public void onError(Exception exception) {
                sdCard.setSdCardInserted(false);
                trigger(new SdCardRetrievedEvent(sdCard));
            }
        });
    }

    // endregion

    // region i) MAC FILTER

    @Override
    public void retrieveMacFilter() {
        get("wlan/multi-macfilter-settings", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    MacFilter macFilter = new MacFilter();
                    // Only the first Ssid element is read, so the filter shown is the one of the
                    // main network.
                    final XmlElement mainSsid = response.getElement("Ssids").getElement("Ssid"); // 1st == 0
                    final int MAX_CLIENTS = 10;

                    macFilter.setFilterMode(HuaweiMapper.getMacFilterMode(mainSsid.getInt("WifiMacFilterStatus")));
                    List<Client> targets = macFilter.getTargets();
                    // The box exposes ten numbered slots, WifiMacFilterMac0 to WifiMacFilterMac9.
                    // Empty slots are skipped. For example, only slots 0 and 3 filled gives two
                    // targets in that order.
                    for (int i = 0; i < MAX_CLIENTS; i++) {
                        final String macAdress = mainSsid.getString("WifiMacFilterMac" + i);
                        if (macAdress != null) {
                            Client client = new Client();
                            // Filter entries get type 2 and a host name from the matching
                            // wifihostname slot. retrieveConnectedClients uses type 1 for its
                            // entries.
                            client.setType(2);
                            client.setName(mainSsid.getString("wifihostname" + i));
                            client.setMacAddress(macAdress);

                            targets.add(client);
                        }
                    }

                    trigger(new MacFilterSuccessEvent(macFilter));
                }
            }

            // Boxes without the dedicated filter endpoint are read through the multi-network basic
            // settings. The same ten-slot parsing is applied there.
            @Override
            public void onError(Exception exception) {

                get("wlan/multi-basic-settings", new XmlCallback() {
                    @Override
                    public void onSuccess(XmlElement response) {
                        if (response != null) {
                            MacFilter macFilter = new MacFilter();
                            final XmlElement mainSsid = response.getElement("Ssids").getElement("Ssid"); // 1st == 0
                            final int MAX_CLIENTS = 10;

                            macFilter.setFilterMode(HuaweiMapper.getMacFilterMode(mainSsid.getInt("WifiMacFilterStatus")));
                            List<Client> targets = macFilter.getTargets();
                            for (int i = 0; i < MAX_CLIENTS; i++) {
                                final String macAdress = mainSsid.getString("WifiMacFilterMac" + i);
                                if (macAdress != null) {
                                    Client client = new Client();
                                    client.setType(2);
                                    client.setName(mainSsid.getString("wifihostname" + i));
                                    client.setMacAddress(macAdress);

                                    targets.add(client);
                                }
                            }

                            trigger(new MacFilterSuccessEvent(macFilter));
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        trigger(new MacFilterErrorEvent());
                    }
                });
            }
        });
    }

    // endregion

    // region j) CONNECTED CLIENTS

    @Override
    public void retrieveConnectedClients() {
        get("wlan/host-list", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // Builds one Client of type 1 per Host entry, in reply order.
                    List<Client> connectedClientList = new ArrayList<>();
                    List<XmlElement> hostList = response.getElement("Hosts").getList("Host");

                    for (XmlElement hostEntry : hostList) {
                        Client client = new Client();
                        client.setType(1);
                        client.setId(hostEntry.getInt("ID"));
                        client.setName(hostEntry.getString("HostName"));
                        client.setMacAddress(hostEntry.getString("MacAddress"));
                        client.setIpAddress(hostEntry.getString("IpAddress"));
                        // Associated time is given in seconds
                        final int associatedTime = hostEntry.getInt("AssociatedTime", -1);
                        // The associated time is only set when it is positive. For example, 45
                        // seconds becomes 45,000 ms. A missing field, read as -1, or a value of 0
                        // leaves the client's default.
                        if (associatedTime > 0) {
                            client.setAssociatedTime(1000L * associatedTime);
                        }
                        client.setAssociatedSsid(hostEntry.getString("AssociatedSsid"));

                        connectedClientList.add(client);
                    }

                    trigger(new ConnectedClientRetrievedEvent(connectedClientList));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ConnectedClientsErrorEvent());
            }
        });
    }

    // endregion

    // region k) MESSAGE COUNT

    @Override
    public void retrieveMessageCount() {
        get("sms/sms-count", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement result) {
                if (result != null) {
                    MessageInfo messageInfo = new MessageInfo();

                    // Unread is a Sum of all unreads in the different "boxes"
                    messageInfo.getInbox().setNbUnreadMessages(result.getInt("LocalUnread") + result.getInt("SimUnread"));

                    // Number of messages is LocalXXX + SimXXX
                    // Inbox
                    messageInfo.getInbox().setNbMessages(result.getInt("LocalInbox") + result.getInt("SimInbox"));

                    // Outbox
                    messageInfo.getOutbox().setNbMessages(result.getInt("LocalOutbox") + result.getInt("SimOutbox"));

                    // Draft
                    messageInfo.getDraft().setNbMessages(result.getInt("LocalDraft") + result.getInt("SimDraft"));

                    // Trash (no sim card)
                    messageInfo.getTrash().setNbMessages(result.getInt("LocalDeleted"));

                    trigger(new MessageCountSuccessEvent(messageInfo));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new MessageCountErrorEvent());
            }
        });
    }

    // endregion

    // region l) GENERAL INFO

    @Override
    public void retrieveGeneralInfo() {
        get("device/information", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    GeneralInfo generalInfo = new GeneralInfo();
                    generalInfo.setName(response.getString("DeviceName"));
                    generalInfo.setImei(response.getString("Imei"));
                    generalInfo.setImsi(response.getString("Imsi"));
                    // The firmware version is taken from the HardwareVersion field, and the
                    // software and web UI versions from their own fields.
                    generalInfo.setFirmwareVersion(response.getString("HardwareVersion"));
                    generalInfo.setSoftwareVersion(response.getString("SoftwareVersion"));
                    generalInfo.setWebUiVersion(response.getString("WebUIVersion"));
                    generalInfo.setPhoneNumber(response.getString("Msisdn"));
                    generalInfo.setMacAddress(response.getString("MacAddress1"));

                    // The general info event is not sent here but after the station information
                    // step. The return only leaves the callback early.
                    retrieveIpAddressForGeneralInfo(generalInfo);
                    return;
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new GeneralInfoErrorEvent());
            }
        });
    }

    /**
     * Adds the IPv4 and IPv6 addresses. Both outcomes publish GeneralInfoSuccessEvent, but a null
     * reply publishes nothing.
     */
    private void retrieveIpAddressForGeneralInfo(final GeneralInfo generalInfo) {
        get("wlan/station-information", new XmlCallback() {
                    @Override
                    public void onSuccess(XmlElement response) {
                        if (response != null) {
                            generalInfo.setIpAddress(response.getString("IpAddress"));
                            generalInfo.setIpV6Address(response.getString("Ipv6Address"));

                            trigger(new GeneralInfoSuccessEvent(generalInfo));
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // IP address error should not result in "general info" error
                        trigger(new GeneralInfoSuccessEvent(generalInfo));
                    }
                }
        );
    }

    // endregion

    // region m) LOGIN

    @Override
    public void login(final String username, final String rawPassword) {
        get("user/state-login", new XmlCallback() {
            // Runs in two phases. The login state request first reveals which password encoding
            // the box expects, and only then is the login posted.
            @Override
            public void onSuccess(XmlElement response) {
                try {
                    if (response != null) {
                        final int passwordType = response.getInt("password_type");
                        // password_type 4 selects the salted SHA-256 scheme. Any other type sends
                        // the raw password in Base64.
                        final String password = (passwordType == 4) ? complexEncodedPassword(username, rawPassword) : EncodingAndHashingTools.encodeBase64(rawPassword);
                        login(username, password, passwordType);
                    }
                } catch (Exception e) {
                    // An exception thrown while hashing or encoding becomes a plain
                    // LoginErrorEvent without a cause.
                    trigger(new LoginErrorEvent());
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new LoginErrorEvent());
            }
        });
    }

    /**
     * Computes Base64(SHA-256(username + Base64(SHA-256(raw)) + token)). The token is only read
     * here. It is the same one the following POST removes and sends in its header, provided no
     * other POST consumes it in between. With an empty token list, an empty string is used.
     */
    private String complexEncodedPassword(String username, String rawPassword) throws Exception {
        String shaPassword = EncodingAndHashingTools.hashSha256(rawPassword);
        String base64Password = EncodingAndHashingTools.encodeBase64(shaPassword);

        String shaPasswordWithToken = EncodingAndHashingTools.hashSha256(username + base64Password + (mTokenList.isEmpty() ? "" : mTokenList.get(0)));
        return EncodingAndHashingTools.encodeBase64(shaPasswordWithToken);
    }

    /**
     * The password_type received from the state request is echoed back, so the box knows which
     * encoding the Password field uses.
     */
    private void login(String username, String password, int passwordType) {
        XmlRequest request = new XmlRequest();
        request.add("Username", username);
        request.add("Password", password);
        request.add("password_type", passwordType);

        post("user/login", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new LoginSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                if (exception instanceof HuaweiException) {
                    // The mapper turns the box's error code into a login error cause for the UI.
                    int cause = HuaweiMapper.getLoginError(((HuaweiException) exception).getCode());
                    trigger(new LoginErrorEvent(cause));
                } else {
                    // We cannot detect the reason for the error, fall back to an "unkown" cause
                    trigger(new LoginErrorEvent());
                }
            }
        });
    }

    // endregion

    // region m) LOGOUT

    @Override
    public void logout() {
        XmlRequest request = new XmlRequest();
        request.add("Logout", "1");

        post("user/logout", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // Dropping the session and tokens locally means later requests go out without any
                // cookie or token header until a new session is fetched.
                mCookieSessionId = null;
                mTokenList.clear();
                trigger(new LogoutSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new LogoutErrorEvent());
            }
        });
    }

    // endregion

    // region m) UPDATE PASSWORD

    @Override
    public void updatePassword(final String username, final String rawCurrentPassword, final String rawNewPassword) {
        get("user/password", new XmlCallback() {
            // The encryption_enable value decides how the current password is encoded: 0 gives
            // plain Base64, 1 gives the salted hash used at login, and any other value stops with
            // an error. The new password is always plain Base64.
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    try {
                        int passwordEncryption = response.getInt("encryption_enable");

                        String currentPassword;
                        if (passwordEncryption == 0) {
                            // No hashing
                            currentPassword = EncodingAndHashingTools.encodeBase64(rawCurrentPassword);
                        } else if (passwordEncryption == 1) {
                            currentPassword = complexEncodedPassword(username, rawCurrentPassword);
                        } else {
                            trigger(new UpdatePasswordErrorEvent());
                            return;
                        }

                        String newPassword = EncodingAndHashingTools.encodeBase64(rawNewPassword);

                        updatePassword(username, currentPassword, newPassword, passwordEncryption);
                    } catch (Exception e) {
                        trigger(new UpdatePasswordErrorEvent());
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                // If the settings request fails, the change is still attempted with both passwords
                // in plain Base64 and encryption_enable set to 0.
                try {
                    String currentPassword = EncodingAndHashingTools.encodeBase64(rawCurrentPassword);
                    String newPassword = EncodingAndHashingTools.encodeBase64(rawNewPassword);

                    updatePassword(username, currentPassword, newPassword, 0);
                } catch (Exception e) {
                    trigger(new UpdatePasswordErrorEvent());
                }
            }
        });
    }

    /**
     * Sends the already encoded passwords and tells the box which encoding the current password
     * uses.
     */
    private void updatePassword(String username, String currentPassword, String newPassword, int passwordEncryption) {
        XmlRequest request = new XmlRequest();
        request.add("Username", username);
        request.add("CurrentPassword", currentPassword);
        request.add("NewPassword", newPassword);
        request.add("encryption_enable", passwordEncryption);

        post("user/password", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new UpdatePasswordSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdatePasswordErrorEvent());
            }
        });
    }

    // endregion

    // region n1) RETRIEVE COUNT SMS PAGES

    @Override
    public void countMessagesPages(final int box) {
        get("sms/sms-count", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // Reads the same counters as retrieveMessageCount, but only for the requested box.
                // Trash has no SIM counterpart.
                if (response != null) {
                    int smsCount;
                    switch (box) {
                        case MessageInfo.MESSAGE_BOX_TYPE_INBOX:
                            smsCount = response.getInt("LocalInbox") + response.getInt("SimInbox");
                            break;
                        case MessageInfo.MESSAGE_BOX_TYPE_OUTBOX:
                            smsCount = response.getInt("LocalOutbox") + response.getInt("SimOutbox");
                            break;
                        case MessageInfo.MESSAGE_BOX_TYPE_DRAFT:
                            smsCount = response.getInt("LocalDraft") + response.getInt("SimDraft");
                            break;
                        case MessageInfo.MESSAGE_BOX_TYPE_TRASH:
                            smsCount = response.getInt("LocalDeleted");
                            break;
                        default:
                            // An unknown box value throws inside the reply callback, and no event
                            // is produced.
                            throw new IllegalArgumentException("No matching message box " + box);
                    }

                    // The cast to double keeps the fraction. For example, 120 messages gives 2.4,
                    // rounded up to 3 pages. With integer division this would be 2, and the last
                    // 20 messages would be unreachable. 100 gives 2 and 0 gives 0.
                    double page = (double) smsCount / SMS_PER_PAGE;
                    int pages = (int) Math.ceil(page);
                    trigger(new MessagesPagesCountSuccessEvent(pages));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new MessagesPagesCountErrorEvent());
            }
        });
    }

    // endregion

    // region n2) RETRIEVE MESSAGE LIST

    @Override
    public void retrieveMessageList(final int sourceIndex, final int box) {
        XmlRequest request = new XmlRequest();
        // The app's page index starts at 0 and the box's at 1, so sourceIndex 0 asks for page 1.
        request.add("PageIndex", sourceIndex + 1);
        // Fixed at SMS_PER_PAGE so the pages line up with the count from countMessagesPages.
        request.add("ReadCount", SMS_PER_PAGE);
        request.add("BoxType", HuaweiMapper.getHuaweiBoxType(box));
        request.add("SortType", 0);
        request.add("Ascending", 0);
        request.add("UnreadPreferred", 0);

        post("sms/sms-list", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // getMessageBox returns a new, empty box on every call, so each page is
                    // delivered on its own object.
                    MessageBox messageBox = getMessageBox(box);
                    messageBox.clearMessageList();
                    List<Message> messageList = new ArrayList<>();

                    List<XmlElement> messageEntryList = response.getElement("Messages").getList("Message");
                    int unreadMessageCount = 0;
                    // With no Message list, the empty box is still sent. Its counters stay at
                    // whatever the new MessageBox starts with.
                    if (messageEntryList != null) {
                        for (XmlElement messageEntry : messageEntryList) {
                            Message message = new Message();
                            message.setId(messageEntry.getInt("Index"));
                            message.setPhone(messageEntry.getString("Phone"));
                            message.setContent(messageEntry.getString("Content"));
                            message.setStatus(HuaweiMapper.getMessageStatus(messageEntry.getInt("Smstat")));
                            message.setDate(DateTools.parse(messageEntry.getString("Date")));
                            message.setSaveType(HuaweiMapper.getMessageSaveType(messageEntry.getInt("SaveType")));
                            message.setPriority(HuaweiMapper.getMessagePriority(messageEntry.getInt("Priority")));
                            message.setMessageType(HuaweiMapper.getMessageType(messageEntry.getInt("SmsType")));

                            // Counts the messages on this page whose mapped status is 0.
                            if (message.getStatus() == 0)
                                ++unreadMessageCount;

                            messageList.add(message);
                        }

                        messageBox.setMessageList(messageList);
                        messageBox.setNbUnreadMessages(unreadMessageCount);
                        // The message count is that of this page only. For example, with 120
                        // messages in the box, page index 2 reports 20.
                        messageBox.setNbMessages(messageEntryList.size());
                    }

                    trigger(new MessageListSuccessEvent(messageBox));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new MessageListErrorEvent());
            }
        });
    }

    /**
     * Accepts the same four box constants as countMessagesPages and throws
     * IllegalArgumentException for anything else.
     */
    private MessageBox getMessageBox(int box) {
        MessageBox messageBox;

        switch (box) {
            case MessageInfo.MESSAGE_BOX_TYPE_INBOX:
                messageBox = new MessageBox(MessageInfo.MESSAGE_BOX_TYPE_INBOX);
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_OUTBOX:
                messageBox = new MessageBox(MessageInfo.MESSAGE_BOX_TYPE_OUTBOX);
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_DRAFT:
                messageBox = new MessageBox(MessageInfo.MESSAGE_BOX_TYPE_DRAFT);
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_TRASH:
                messageBox = new MessageBox(MessageInfo.MESSAGE_BOX_TYPE_TRASH);
                break;
            default:
                throw new IllegalArgumentException("No matching message box " + box);
        }

        return messageBox;
    }

    // endregion

    // region n3) RETRIEVE MESSAGE

    @Override
    public void retrieveMessage(Message message) {
        // No request is sent. The message the caller already holds is passed straight back as the
        // success event.
        trigger(new MessageSuccessEvent(message));
    }

    // endregion

    // region n4) MARK MESSAGE AS READ (+ BULK)

    private static XmlRequest buildIndexListRequest(List<Integer> messageIdList) {
        // One Index element is added per id, in list order. An empty list produces a request with
        // no Index element at all.
        XmlRequest request = new XmlRequest();
        for (int messageId : messageIdList) {
            request.add("Index", messageId);
        }
        return request;
    }

    @Override
    public void updateMessagesAsRead(List<Integer> messageIdList) {
        XmlRequest xmlRequest = buildIndexListRequest(messageIdList);

        // The same id-list request shape is shared with deleteMessages.
        post("sms/set-read", xmlRequest, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new UpdateMessagesAsReadSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateMessagesAsReadErrorEvent());
            }
        });
    }

    // endregion

    // region n5) DELETE MESSAGE (BULK)

    @Override
    public void deleteMessages(List<Integer> messageIdList) {
        XmlRequest xmlRequest = buildIndexListRequest(messageIdList);

        // Reuses the shape built for updateMessagesAsRead, only the endpoint differs.
        post("sms/delete-sms", xmlRequest, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new DeleteMessagesSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new DeleteMessagesErrorEvent());
            }
        });
    }

    // endregion

    // region n6) SEND MESSAGE

    @Override
    public void sendMessage(final int messageId, final String messageContent, final List<String> phoneList) {
        XmlRequest request = new XmlRequest();
        request.add("Index", messageId);
        // Phones is a container that gets one Phone child per recipient, in list order.
        final XmlElement phones = request.add("Phones");

        for (String phone : phoneList) {
            phones.add("Phone", phone);
        }

        request.add("Sca", "");
        request.add("Content", messageContent);
        // Length is the Java string length, in UTF-16 units, of the content.
        request.add("Length", messageContent.length());
        request.add("Reserved", 1);
        request.add("Date", DateTools.now());
        request.add("SendType", 0);

        // A successful POST only means the box accepted the message. The send result comes later
        // from polling in checkSendStatus.
        post("sms/send-sms", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // Check the SMS send status
                checkSendStatus();
            }

            @Override
            public void onError(Exception exception) {
                trigger(new SendMessagesErrorEvent());
            }
        });
    }

    // endregion

    // region n7) SAVE MESSAGE

    @Override
    public void saveMessage(final int messageId, final String messageContent, final List<String> phoneList) {
        // Builds the same request as sendMessage without SendType. The save is acknowledged
        // directly, with no status polling.
        XmlRequest request = new XmlRequest();
        request.add("Index", messageId);
        final XmlElement phones = request.add("Phones");

        for (String phone : phoneList) {
            phones.add("Phone", phone);
        }

        request.add("Sca", "");
        request.add("Content", messageContent);
        request.add("Length", messageContent.length());
        request.add("Reserved", 1);
        request.add("Date", DateTools.now());

        post("sms/save-sms", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new SaveMessagesSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new SaveMessagesErrorEvent());
            }
        });
    }

    // endregion

    private void checkSendStatus() {
        // Polling starts at attempt 1, which allows up to ten status requests.
        checkSendStatus(1);
    }

    private void checkSendStatus(final int attemptCount) {
        // The eleventh call gives up without a request. With the 1 second delay below, a send
        // stays pending for about ten seconds at most.
        if (attemptCount > 10) {
            trigger(new SendMessagesErrorEvent());
        } else {
            get("sms/send-status", new XmlCallback() {
                @Override
                public void onSuccess(XmlElement response) {
                    if (response != null) {
                        String currentPhone = response.getString("Phone");
                        // A phone number means a message is still being sent
                        if (currentPhone == null) {
                            trigger(new SendMessagesSuccessEvent());
                        } else {
                            // Check again in 1 second
                            final Handler handler = new Handler();
                            // new Handler() binds to the Looper of the thread that runs this
                            // callback. The next attempt therefore runs on that thread, and the
                            // thread must have a Looper.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkSendStatus(attemptCount + 1);
                                }
                            }, 1000);
                        }
                    }
                }

                @Override
                public void onError(Exception exception) {
                    trigger(new SendMessagesErrorEvent());
                }
            });
        }
    }

    // region n8) UPDATE DATA PLAN

    @Override
    public void updateDataPlan(final int monthlyBillingDay, final long dataLimit, final int dataUnit, final int dataThreshold) {
        XmlRequest request = new XmlRequest();
        request.add("StartDay", monthlyBillingDay);
        // DataLimit is built from dataLimit and the mapper's value for dataUnit. retrieveDataPlan
        // reads the same field back as a number followed by a two-character unit.
        request.add("DataLimit", dataLimit + HuaweiMapper.getHuaweiDataUnit(dataUnit));
        request.add("MonthThreshold", dataThreshold);
        request.add("SetMonthData", 1);

        post("monitoring/start_date", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new UpdateDataPlanSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateDataPlanErrorEvent());
            }
        });
    }

    // endregion

    // region o) UPDATE SD CARD

    @Override
    public void updateSdCard(final int shareMode, final boolean sdCardShareEnabled, final int shareFileMode, final int shareRights, final String sharePath) {
        XmlRequest request = new XmlRequest();
        request.add("SDShareMode", HuaweiMapper.getHuaweiShareMode(shareMode));
        request.add("SDCardShareStatus", sdCardShareEnabled ? 1 : 0);
        request.add("SDShareFileMode", HuaweiMapper.getHuaweiShareFileMode(shareFileMode));
        request.add("SDAccessType", HuaweiMapper.getHuaweiShareRights(shareRights));
        request.add("SDSharePath", sharePath);

        post("sdcard/sdcard", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // The success event carries the settings that were requested, rebuilt locally and
                // marked as inserted, not values read back from the box.
                SdCard sdcard = new SdCard(true, sdCardShareEnabled, shareMode, shareFileMode, shareRights, sharePath);
                trigger(new SdCardUpdatedEvent(sdcard));
            }

            @Override
            public void onError(Exception exception) {
                trigger(new SdCardUpdateErrorEvent());
            }
        });
    }

    // endregion

    // region o2) UPDATE CONNECTION STATE

    @Override
    public void updateConnectionState(final boolean newConnectionState) {
        XmlRequest request = new XmlRequest();
        // The field name follows the dialect learned in retrieveDataSwitch. Before any state read,
        // the older dataswitch field is written.
        if (mDialectUseDataSwitchSetting) {
            request.add("dataswitchsetting", newConnectionState ? 1 : 0);
        } else {
            request.add("dataswitch", newConnectionState ? 1 : 0);
        }

        post("dialup/mobile-dataswitch", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new ConnectionStateUpdatedEvent(newConnectionState));
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ConnectionStateUpdateErrorEvent(newConnectionState));
            }
        });
    }

    // endregion

    // region p) ENABLE PIN

    @Override
    public void enablePin(final String pinCode) {
        XmlRequest request = new XmlRequest();
        // All PIN operations post to pin/operate and differ only by OperateType and the fields
        // sent: 1 here, 2 to disable, 0 to unlock, 3 to change and 4 for PUK.
        request.add("OperateType", 1);
        request.add("CurrentPin", pinCode);

        post("pin/operate", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new EnablePinSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new EnablePinErrorEvent());
            }
        });
    }

    // endregion

    // region o) DISABLE PIN

    @Override
    public void disablePin(final String pinCode) {
        XmlRequest request = new XmlRequest();
        request.add("OperateType", 2);
        request.add("CurrentPin", pinCode);

        post("pin/operate", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new DisablePinSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new DisablePinErrorEvent());
            }
        });
    }

    // endregion

    // region p) UNLOCK PIN CODE

    @Override
    public void unlockPin(String pin) {
        XmlRequest request = new XmlRequest();
        request.add("OperateType", 0);
        request.add("CurrentPin", pin);

        post("pin/operate", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement result) {
                trigger(new UnlockPinSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                // Only code 103002 is wrapped in WrongPinCodeException, with the original
                // exception as its argument. Every other failure is passed on unchanged.
                if (exception instanceof HuaweiException && "103002".equals(((HuaweiException) exception).getCode())) {
                    exception = new WrongPinCodeException(exception);
                }
                trigger(new UnlockPinErrorEvent(exception));
            }
        });
    }

    // endregion

    // region q) UNLOCK PUK CODE

    @Override
    public void unlockPuk(String puk, String newPin) {
        XmlRequest request = new XmlRequest();
        request.add("OperateType", 4);
        // Both CurrentPin and NewPin carry the new PIN, alongside the PUK.
        request.add("CurrentPin", newPin);
        request.add("NewPin", newPin);
        request.add("PukCode", puk);

        post("pin/operate", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement result) {
                trigger(new UnlockPukSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                // Only code 103004 is wrapped in WrongPukCodeException, and every other failure
                // keeps its original exception.
                if (exception instanceof HuaweiException && "103004".equals(((HuaweiException) exception).getCode())) {
                    exception = new WrongPukCodeException(exception);
                }
                trigger(new UnlockPukErrorEvent(exception));
            }
        });
    }

    // endregion

    // region r) UPDATE (NEW & CHANGE) PIN CODE

    @Override
    public void updatePin(final String oldPin, final String newPin) {
        XmlRequest request = new XmlRequest();
        request.add("OperateType", 3);
        request.add("CurrentPin", oldPin);
        request.add("NewPin", newPin);

        post("pin/operate", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement result) {
                trigger(new UpdatePinSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdatePinErrorEvent());
            }
        });
    }

    // endregion

    // region s1) START HOTSPOT SCAN

    @Override
    public void startHotspotScan() {
        XmlRequest request = new XmlRequest();
        // Writing 0 to Wifiscan starts a scan, and stopHotspotScan writes 1.
        request.add("Wifiscan", 0);

        post("wlan/wifiscan", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new StartHotspotScanSuccessEvent());

                // Polling runs in a loop. checkWiFiScan reads the scan state, checkWiFiScanResult
                // fetches results, and a state of 1 schedules the next check 250 ms later. A state
                // of 0 stops after one last result fetch.
                checkWiFiScan();
            }

            @Override
            public void onError(Exception exception) {
                trigger(new StartHotspotScanErrorEvent());
            }
        });
    }

    private void checkWiFiScan() {
        get("wlan/wifiscan", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    // State 0 means the box has finished scanning, so results are fetched once and
                    // polling stops. State 1 fetches results and keeps polling. Any other state
                    // ends with a scan error.
                    switch (response.getInt("Wifiscan")) {
                        case 0:
                            checkWiFiScanResult(true);
                            break;
                        case 1:
                            checkWiFiScanResult(false);
                            break;
                        default:
                            trigger(new ResultHotspotScanErrorEvent());
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ResultHotspotScanErrorEvent());
            }
        });
    }

    private void checkWiFiScanResult(final boolean scanDone) {
        get("wlan/wifiscanresult", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    List<Extender> hotspots = new ArrayList<>();
                    List<XmlElement> extendersXmlElement;

                    try {
                        // When the SsidLists lookup throws IllegalArgumentException, it is treated
                        // as an empty result, so listeners get an empty hotspot list instead of an
                        // error.
                        extendersXmlElement = response.getElement("SsidLists").getList("SsidList");
                    } catch (IllegalArgumentException e) {
                        extendersXmlElement = new ArrayList<>();
                    }

                    if (extendersXmlElement != null) {
                        for (XmlElement extenderEntry : extendersXmlElement) {
                            final Extender extender = new Extender();
                            extender.setSsid(extenderEntry.getString("WifiSsid"));
                            extender.setSignalStrength(extenderEntry.getInt("WifiSignal"));
                            extender.setSecurityMode(HuaweiMapper.getHotspotSecurityMode(extenderEntry.getString("WifiSecMode")));

                            hotspots.add(extender);
                        }

                        // A result event is sent on every poll, not only when the scan ends, so
                        // listeners receive one list per round.
                        trigger(new ResultHotspotScanSuccessEvent(hotspots));
                    }

                    // The next poll is scheduled only after a result fetch succeeds. A failed
                    // fetch ends polling with the error event.
                    if (!scanDone) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkWiFiScan();
                            }
                        }, 250);
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ResultHotspotScanErrorEvent());
            }
        });
    }

    // endregion

    // region s2) STOP HOTSPOT SCAN

    @Override
    public void stopHotspotScan() {
        XmlRequest request = new XmlRequest();
        request.add("Wifiscan", 1);

        post("wlan/wifiscan", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new StopHotspotScanSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new StopHotspotScanErrorEvent());
            }
        });
    }

    // endregion

    // region t0) RETRIEVE CURRENT LANGUAGE BOX

    @Override
    public void retrieveCurrentLanguage() {
        get("language/current-language", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new CurrentLanguageSuccessEvent(response.getString("CurrentLanguage")));
            }

            @Override
            public void onError(Exception exception) {
                trigger(new CurrentLanguageErrorEvent());
            }
        });
    }

    // endregion

    // region t) UPDATE CURRENT LANGUAGE BOX

    @Override
    public void updateCurrentLanguage(final String newLanguage) {
        XmlRequest request = new XmlRequest();
        request.add("CurrentLanguage", newLanguage);

        post("language/current-language", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new UpdateCurrentLanguageSuccessEvent(newLanguage));
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateCurrentLanguageErrorEvent());
            }
        });
    }

    // endregion

    // region v) CONNECT TO HOTSPOT

    @Override
    public void connectToHotspot(final String ssid, final int securityMode, final String password) {
        // The security mode is converted once, and the same string is used for both the profile
        // and the dial request.
        final String newSecurityMode = HuaweiMapper.getHuaweiHotspotSecurityMode(securityMode);

        XmlRequest request = new XmlRequest();
        request.add("WifiSsid", ssid);
        // WifiAuthMode is sent empty. Only WifiSecMode carries the security setting for the new
        // profile.
        request.add("WifiAuthMode", "");
        request.add("WifiSecMode", newSecurityMode);
        request.add("WifiAuthSecret", password);

        post("wlan/wifiaddprofile", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // Profile added, connect the device to the selected hotspot
                dialHotspot(ssid, newSecurityMode);
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ExtenderConnectionErrorEvent());
            }
        });
    }

    /**
     * Second step of connectToHotspot. It asks the box to dial the profile that was just added,
     * identified by SSID and security mode.
     */
    private void dialHotspot(final String ssid, final String securityMode) {
        XmlRequest request = new XmlRequest();
        request.add("DialAction", 1);
        request.add("WifiSsid", ssid);
        request.add("WifiSecMode", securityMode);

        post("wlan/wifidial", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new ExtenderConnectionEvent(ssid));
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ExtenderConnectionErrorEvent());
            }
        });
    }

    // endregion

    // region w) UPDATE WIFI EXTENDER STATE

    @Override
    public void updateWiFiExtenderState(final boolean status) {
        XmlRequest request = new XmlRequest();
        // On is written as 2 and off as 0. retrieveWifiExtenderState treats both 1 and 2 as
        // enabled.
        request.add("Handover", status ? 2 : 0);

        post("wlan/handover-setting", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new ExtenderStateUpdatedEvent(status));
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ExtenderStateUpdateErrorEvent(status));
            }
        });
    }

    // endregion


    private void setWifiEnableTrueOnBox() {
        get("wlan/multi-basic-settings", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {

                // Works as a read-modify-write. Both WifiEnable values are set to "1" in the
                // fetched tree, and the whole Ssids block is posted back, so every other field
                // keeps its current value. It needs at least two Ssid entries in the reply.
                final XmlElement mainSsid = response.getElement("Ssids").getList("Ssid").get(0);
                XmlElement mainSsidEnabled = mainSsid.getElement("WifiEnable");
                mainSsidEnabled.setValue("1");

                final XmlElement guestSsid = response.getElement("Ssids").getList("Ssid").get(1);
                XmlElement guestSsidEnabled = guestSsid.getElement("WifiEnable");
                guestSsidEnabled.setValue("1");

                XmlRequest request = new XmlRequest();

                request.add(response.getElement("Ssids"));
                // WifiRestart 1 is sent with the block, as in the SSID and key updates below.
                request.add("WifiRestart", 1);

                post("wlan/multi-basic-settings", request, new XmlCallback() {
                    @Override
                    public void onSuccess(XmlElement response) {
                        trigger(new GuestWiFiStateUpdatedEvent(true));
                    }

                    @Override
                    public void onError(Exception exception) {
                        trigger(new UpdateGuestWiFiStateErrorEvent());
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateGuestWiFiStateErrorEvent());
            }
        });
    }

    // region x) UPDATE GUEST WIFI STATE

    @Override
    public void updateGuestWiFiState(final boolean status) {
        XmlRequest request = new XmlRequest();
        // Only the global multi-network switch is written here.
        request.add("multissidstatus", status ? 1 : 0);

        post("wlan/multi-switch-settings", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                // Turning the guest network on takes a second step that also sets WifiEnable on
                // both networks. The success event then comes from that step. Turning it off is
                // reported as soon as the switch is written.
                if (status) {
                    setWifiEnableTrueOnBox();
                } else {
                    trigger(new GuestWiFiStateUpdatedEvent(status));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateGuestWiFiStateErrorEvent());
            }
        });
    }

    // endregion

    // region y) DISABLE MAC FILTER

    @Override
    public void disableMacFilter() {
        XmlRequest request = new XmlRequest();
        // Writes the disabled status to both network indexes, 0 and 1, and sends no MAC slots.
        final XmlElement ssids = request.add("Ssids");

        final int SSID_COUNT = 2;
        for (int i = 0; i < SSID_COUNT; i++) {
            final XmlElement ssid = ssids.add("Ssid");
            ssid.add("Index", i); // index goes from 0 - 1
            ssid.add("WifiMacFilterStatus", HuaweiMapper.HUAWEI_FILTER_MODE_DISABLED);
        }

        post("wlan/multi-macfilter-settings", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new DisableMacFilterSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new DisableMacFilterErrorEvent());
            }
        });
    }

    // endregion

    // region z) ENABLE MAC FILTER

    @Override
    public void enableMacFilter(final int filterMode, final List<Client> targets) {
        // The copy lets the device insertion below leave the caller's list untouched.
        final ArrayList<Client> targetsCopy = new ArrayList<>(targets);

        // Disabled mode: disable the mac filter using disableMacFilter
        if (filterMode == MAC_FILTER_DISABLED) {
            // The disabled mode is handed to disableMacFilter, so listeners receive the disable
            // events rather than the enable ones.
            disableMacFilter();
        } else if (filterMode == POLICY_BLACK_LIST || filterMode == POLICY_WHITE_LIST) {
            // Check the current device is included.
            if (filterMode == POLICY_WHITE_LIST) {
                boolean deviceDetected = false;
                // With a white list, the MAC of the device running the app is looked up
                // case-insensitively among the targets, so that the list always contains this
                // device.
                final String deviceMacAddress = DeviceTools.getDeviceMacAddress();
                for (Client client : targetsCopy) {
                    if (deviceMacAddress.equalsIgnoreCase(client.getMacAddress())) {
                        deviceDetected = true;
                        break;
                    }
                }

                // If not detected, insert the client at the first index
                if (!deviceDetected) {
                    // Include device
                    final Client device = new Client();
                    device.setMacAddress(deviceMacAddress);
                    device.setName(Build.MODEL);
                    // The device goes in at index 0 so it survives the ten-entry cut below. For
                    // example, ten targets plus the device makes eleven, and the last caller entry
                    // is dropped.
                    targetsCopy.add(0, device);
                }
            }

            // POST request (the simple way)
            XmlRequest request = new XmlRequest();
            final XmlElement ssids = request.add("Ssids");
            final int SSID_COUNT = 2; // Force update both wifi and guest wifi

            for (int i = 0; i < SSID_COUNT; i++) {
                final XmlElement ssid = ssids.add("Ssid");
                ssid.add("Index", i); // index goes from 0 - 1
                // Both networks get the same filter mode and the same target list.
                ssid.add("WifiMacFilterStatus", filterMode == POLICY_WHITE_LIST ? HuaweiMapper.HUAWEI_FILTER_MODE_WHITE_LIST : HuaweiMapper.HUAWEI_FILTER_MODE_BLACK_LIST);

                int clientIndex;
                // Caps the entries sent at ten. For example, twelve targets sends slots 0 to 9,
                // while three targets sends only slots 0 to 2, with no empty slots after them.
                final int MAX_CLIENTS = Math.min(targetsCopy.size(), 10); //limit number of client allowed
                for (clientIndex = 0; clientIndex < MAX_CLIENTS; clientIndex++) {
                    final Client client = targetsCopy.get(clientIndex);

                    ssid.add("WifiMacFilterMac" + clientIndex, client.getMacAddress());
                    ssid.add("wifihostname" + clientIndex, client.getName() != null ? client.getName() : "");

                }
            }

            post("wlan/multi-macfilter-settings", request, new XmlCallback() {
                @Override
                public void onSuccess(XmlElement response) {
                    trigger(new EnableMacFilterSuccessEvent());
                }

                // The fallback fetches the multi-network basic settings, edits the filter fields
                // of the first two Ssid entries in place, and posts the whole block back.
                @Override
                public void onError(Exception exception) {

                    // Fall back to updating the mac filter through the basic settings

                    // a) Retrieve XMLElement
                    get("wlan/multi-basic-settings", new XmlCallback() {
                        @Override
                        public void onSuccess(XmlElement response) {
                            if (response != null) {

                                XmlRequest request = new XmlRequest();
                                request.add(response.getElement("Ssids"));

                                final int SSID_COUNT = 2; // Force update both wifi and guest wifi

                                for (int i = 0; i < SSID_COUNT; i++) {
                                    final XmlElement ssid = response.getElement("Ssids").getList("Ssid").get(i);

                                    // b) Modify XMLElement
                                    if (targetsCopy.isEmpty()) {
                                        // An empty target list writes the disabled status even
                                        // when a white or black list was requested.
                                        ssid.getElement("WifiMacFilterStatus").setValue(String.valueOf(HuaweiMapper.HUAWEI_FILTER_MODE_DISABLED));
                                    } else {
                                        ssid.getElement("WifiMacFilterStatus").setValue(String.valueOf(filterMode == POLICY_WHITE_LIST ? HuaweiMapper.HUAWEI_FILTER_MODE_WHITE_LIST : HuaweiMapper.HUAWEI_FILTER_MODE_BLACK_LIST));
                                    }

                                    // Unlike the first attempt, all ten slots are written. Slots
                                    // past the end of the list are set to an empty string, which
                                    // clears their old entries.
                                    final int MAX_CLIENTS = 10; // Always 10 client MAC

                                    for (int clientIndex = 0; clientIndex < MAX_CLIENTS; clientIndex++) {
                                        String mac = "";
                                        if (clientIndex < targetsCopy.size()) {
                                            Client client = targetsCopy.get(clientIndex);

                                            mac = client.getMacAddress();
                                        }

                                        // b) New mac address
                                        ssid.getElement("WifiMacFilterMac" + clientIndex).setValue(mac);
                                        // Host names are blanked in every slot, whatever name the
                                        // client has.
                                        ssid.getElement("wifihostname" + clientIndex).setValue(""); // IGNORE hostname
                                    }

                                }

                                // c) POST XMLElement
                                request.add("WifiRestart", 0);

                                // This write is sent with WifiRestart 0, while the SSID and key
                                // updates send 1.
                                post("wlan/multi-basic-settings", request, new XmlCallback() {
                                    @Override
                                    public void onSuccess(XmlElement response) {
                                        trigger(new EnableMacFilterSuccessEvent());
                                    }

                                    @Override
                                    public void onError(Exception exception) {
                                        trigger(new EnableMacFilterErrorEvent());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception exception) {
                            trigger(new EnableMacFilterErrorEvent());
                        }
                    });
                }
            });
        } else {
            // An unknown filter mode throws straight back to the caller. No request is sent and no
            // event fires.
            throw new IllegalArgumentException("Cannot enable mac filter with unknown filter mode");
        }
    }

// endregion

    // region Box SD Card

    // region aa1) CREATE NEW DIRECTORY

    @Override
    public void createNewDirectory(final String currentPath, final String newDirectoryName) {
        XmlRequest request = new XmlRequest();
        // The new folder's name goes in FileName, with CurrentPath as its parent.
        request.add("CurrentPath", currentPath);
        request.add("FileName", newDirectoryName);

        post("sdcard/createdir", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new CreateDirectorySuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new CreateDirectoryErrorEvent());
            }
        });
    }

    // endregion

    // region aa2) UPLOAD FILE

    @Override
    public void uploadFile(final String localFilePath, final String contentType, final String remoteFolderPath) {
        get("sdcard/uploadflag", new XmlCallback() {
                    @Override
                    public void onSuccess(XmlElement response) {
                        if (response != null) {
                            int uploadFlag = response.getInt("Uploadflag"); // 0 = no upload in progress
                            // The upload starts only when the flag reads 0. Any other value ends
                            // at once with UploadFileErrorEvent.
                            if (uploadFlag == 0) {
                                checkFileExist(localFilePath, contentType, remoteFolderPath);
                            } else {
                                trigger(new UploadFileErrorEvent());
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        trigger(new UploadFileErrorEvent());
                    }
                }

        );
    }

    /**
     * Sends the target folder and the local file's bare name.
     */
    private void checkFileExist(final String filePath, final String contentType, final String destinationPath) {
        final java.io.File uploadFile = new java.io.File(filePath);

        XmlRequest request = new XmlRequest();
        request.add("CurrentPath", destinationPath);
        request.add("FileName", uploadFile.getName());

        post("sdcard/Check_file_exist", request, new XmlCallback() {
                    @Override
                    public void onSuccess(XmlElement response) {
                        // The reply content is not examined. Any successful answer moves on to the
                        // upload.
                        uploadFile(uploadFile, contentType, destinationPath);
                    }

                    @Override
                    public void onError(Exception exception) {
                        trigger(new UploadFileErrorEvent());
                    }
                }
        );
    }

    private void uploadFile(java.io.File uploadFile, String contentType, String destinationPath) {
        // A token is consumed as for a POST, but it travels as the multipart field csrf_token with
        // the prefix "csrf:" instead of as a header. With an empty list, the field is just
        // "csrf:".
        final String token = mTokenList.isEmpty() ? "" : mTokenList.remove(0);

        // Only the cookie header is attached. The token goes in the multipart body instead.
        mIon.build(BoxApp.getInstance())
                .load(buildUrl("sdcard/fileupload"))
                .addHeaders(getCookieHeader())
                .setTimeout(REQUEST_TIMEOUT)
                .setMultipartParameter("csrf_token", "csrf:" + token)
                .setMultipartParameter("cur_path", "<" + destinationPath + ">")
                .setMultipartFile("uploadfile", contentType, uploadFile)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // A reply of any status counts as a started upload. Its header token is
                        // kept, and progress polling takes over from here.
                        if (result == null) {
                            trigger(new UploadFileErrorEvent());
                        } else {
                            // Save in the headers the next valid token
                            String token = result.getHeaders().getHeaders().get(TOKEN_HEADER);
                            if (token != null) {
                                mTokenList.add(token);
                            }

                            retrieveUploadProgress();
                        }
                    }
                });
    }

    /**
     * Polls the upload state every 250 ms. State 2 reports UploadProgress and polls again. State 0
     * reports 100 and then success after 250 ms. Any other state gives the error event.
     */
    private void retrieveUploadProgress() {
        get("sdcard/sdfilestate", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    XmlElement sdStatusElement = response.getElement("sduploadstatus");
                    if (sdStatusElement.getInt("State") == 2) {
                        trigger(new UploadFileProgressSuccessEvent(sdStatusElement.getInt("UploadProgress")));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retrieveUploadProgress();
                            }
                        }, 250);
                    } else if (sdStatusElement.getInt("State") == 0) {
                        trigger(new UploadFileProgressSuccessEvent(100));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                trigger(new UploadFileSuccessEvent());
                            }
                        }, 250);
                    } else {
                        trigger(new UploadFileErrorEvent());
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                // A failed status request reports a progress error and then, after 250 ms, the
                // upload success event.
                trigger(new UploadFileProgressErrorEvent());

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trigger(new UploadFileSuccessEvent());
                    }
                }, 250);
            }
        });
    }

    // endregion

    // region aa3) DOWNLOAD FILE

    @Override
    public void downloadFile(final String remoteFilePath, final String localFilePath) {
        final String downloadUrl = "http://" + mGatewayIpAddress + "/sdcard/" + remoteFilePath;
        // Headers are built in POST mode, so this download consumes the head token.
        mIon.build(BoxApp.getInstance())
                .load(downloadUrl)
                .addHeaders(getCookieAndTokenHeaders(false))
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // The progress is computed in double and truncated to a whole percent. For
                        // example, 512 of 2048 bytes gives 25.
                        final int percentage = (int) (downloaded / (double) total * 100D);
                        trigger(new DownloadFileProgressSuccessEvent(percentage));
                    }
                })
                .write(new java.io.File(localFilePath))
                .setCallback(new FutureCallback<java.io.File>() {
                    @Override
                    public void onCompleted(Exception e, java.io.File result) {
                        // The target File is passed to both events, including on failure.
                        if (e == null) {
                            trigger(new DownloadFileSuccessEvent(result));
                        } else {
                            trigger(new DownloadFileErrorEvent(result));
                        }
                    }
                });
    }

    // endregion

    // region aa4) DELETE FILES

    @Override
    public void deleteFiles(final String path, List<String> fileNameList) {
        XmlRequest request = new XmlRequest();
        request.add("CurrentPath", path);
        // File names are joined with colons into one field. For example, ["a.txt", "b.jpg"]
        // becomes "a.txt:b.jpg".
        request.add("DeleteFileList", TextUtils.join(":", fileNameList));

        post("sdcard/deletefile", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new DeleteFilesSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new DeleteFilesErrorEvent());
            }
        });
    }

    // endregion

    // region aa5) LIST OF FILES

    @Override
    public void retrieveListOfFiles(final String path) {
        XmlRequest request = new XmlRequest();
        request.add("CurrentPath", path);

        post("sdcard/sdfile", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    List<File> fileList = new ArrayList<>();
                    List<XmlElement> fileEntryList = response.getElement("FileList").getList("File");
                    File file;
                    String encodedName;

                    if (fileEntryList != null) {
                        for (XmlElement fileEntry : fileEntryList) {
                            encodedName = fileEntry.getString("Name");
                            file = new File();
                            file.setType(HuaweiMapper.getFileType(fileEntry.getInt("Type")));
                            try {
                                // Names arrive URL-encoded and are decoded as UTF-8 for display.
                                // If decoding throws, the encoded name is kept.
                                file.setName(URLDecoder.decode(encodedName, "UTF-8"));
                            } catch (Exception e) {
                                file.setName(encodedName);
                            }
                            file.setSize(fileEntry.getLong("Size"));
                            // The path is built from the encoded name, and type 0 entries get a
                            // trailing slash. For example, path "/docs/" with name "My%20File" of
                            // type 0 gives "/docs/My%20File/", displayed as "My File".
                            file.setPath(path + encodedName + (file.getType() == 0 ? "/" : ""));
                            file.setParentPath(path);
                            fileList.add(file);
                        }

                        // Sort the files alphabetically and by type
                        Collections.sort(fileList, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                // Entries of the same type compare by decoded name. Otherwise a
                                // left-hand type 0 gives -1, so folders such as type 0 sort before
                                // type 1 entries. A left-hand type 1 gives 1, and any other
                                // left-hand type gives 0.
                                int result = 1;
                                int lhsType = lhs.getType();
                                int rhsType = rhs.getType();

                                // Both are folders/files => Sort alphabetically
                                if (lhsType == rhsType) {
                                    result = lhs.getName().compareTo(rhs.getName());
                                } else if (lhsType == 0) result = -1;
                                else if (lhsType != 1) result = 0;

                                return result;
                            }
                        });
                    }


                    // A missing File list still sends the success event, with an empty list.
                    trigger(new ListOfFilesSuccessEvent(path, fileList));
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ListOfFilesErrorEvent());
            }
        });
    }

    // endregion

    @Override
    public void resetDataTraffic() {
        XmlRequest request = new XmlRequest();
        // A single ClearTraffic flag asks the box to reset its traffic counters.
        request.add("ClearTraffic", 1);

        post("monitoring/clear-traffic", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new ResetDataTrafficSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new ResetDataTrafficErrorEvent());
            }
        });
    }

    @Override
    public void reboot() {
        XmlRequest request = new XmlRequest();
        // A single Control value of 1 is posted to device/control.
        request.add("Control", 1);

        post("device/control", request, new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                trigger(new RebootSuccessEvent());
            }

            @Override
            public void onError(Exception exception) {
                trigger(new RebootErrorEvent());
            }

        });
    }

    /**
     * Fetches the current multi-network tree so that updateWiFiSsid can edit only the SSID of
     * index 0. A null reply ends without any event.
     */
    @Override
    public void updateMainWiFiSsid(final String newSsid) {
        get("wlan/multi-basic-settings", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    updateWiFiSsid(newSsid, response, 0);
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateMainWiFiSsidErrorEvent());
            }
        });
    }

    /**
     * Index 0 targets the main network. The whole edit is done in updateWiFiKey.
     */
    @Override
    public void updateMainWiFiKey(final int securityMode, final String newKey) {
        get("wlan/multi-basic-settings", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    updateWiFiKey(securityMode, newKey, response, 0);
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateMainWiFiKeyErrorEvent());
            }
        });
    }

    /**
     * Index 1 targets the guest network, so the fetched tree must hold a second Ssid entry.
     */
    @Override
    public void updateGuestWiFiSsid(final String newSsid) {
        get("wlan/multi-basic-settings", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    updateWiFiSsid(newSsid, response, 1);
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateGuestWiFiSsidErrorEvent());
            }
        });
    }

    /**
     * Same path as updateMainWiFiKey, applied to Ssid index 1.
     */
    @Override
    public void updateGuestWiFiKey(final int securityMode, final String newKey) {
        get("wlan/multi-basic-settings", new XmlCallback() {

            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    updateWiFiKey(securityMode, newKey, response, 1);
                }
            }

            @Override
            public void onError(Exception exception) {
                trigger(new UpdateGuestWiFiKeyErrorEvent());
            }
        });
    }

    /**
     * The outcome is ignored and no event fires. Like any POST, it still consumes a token and may
     * add a new one from the reply header.
     */
    @Override
    public void sendHeartBeat() {
        XmlRequest request = new XmlRequest();
        request.add("keep", 1);

        post("user/session", request,
                new XmlCallback() {
                    @Override
                    public void onSuccess(XmlElement response) {

                    }

                    @Override
                    public void onError(Exception exception) {

                    }
                }

        );
    }

    // endregion

    // region CHECK CAPABILITIES

    @Override
    public void detectAclSupport() {
        get("wlan/multi-macfilter-settings", new XmlCallback() {
            // Looks only at the first Ssid entry. Any filter status other than disabled counts as
            // enabled.
            @Override
            public void onSuccess(XmlElement response) {
                if (response != null) {
                    boolean enabled = false;
                    XmlElement aclElement = response.getElement("Ssids").getElement("Ssid");
                    if (aclElement.getInt("WifiMacFilterStatus") == HuaweiMapper.HUAWEI_FILTER_MODE_DISABLED) {
                        Log.d(TAG, "Post ACL disabled");
                    } else {
                        Log.d(TAG, "Post ACL enabled");
                        enabled = true;
                    }
                    trigger(new DeviceSupportsAclEvent(3, enabled)); // ACL always reported in mode 3
                }
            }

            // A box without the dedicated filter endpoint gets a second try through the
            // multi-network basic settings. Only when both requests fail is the filter reported as
            // unsupported.
            @Override
            public void onError(Exception exception) {
                // Second try
                get("wlan/multi-basic-settings", new XmlCallback() {
                    @Override
                    public void onSuccess(XmlElement response) {
                        if (response != null) {
                            boolean enabled = false;
                            XmlElement aclElement = response.getElement("Ssids").getElement("Ssid");
                            if (aclElement.getInt("WifiMacFilterStatus") == HuaweiMapper.HUAWEI_FILTER_MODE_DISABLED) {
                                Log.d(TAG, "Post ACL disabled");
                            } else {
                                Log.d(TAG, "Post ACL enabled");
                                enabled = true;
                            }
                            trigger(new DeviceSupportsAclEvent(3, enabled)); // ACL always reported in mode 3
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        Log.d(TAG, "Post ACL unsupported");
                        trigger(new DeviceDoesntSupportAclEvent());
                    }
                });
            }
        });
    }

    /**
     * Support is decided only by whether the handover request succeeds. The reply content is not
     * read.
     */
    private void detectWifiExtenderSupport() {
        get("wlan/handover-setting", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement response) {
                Log.d(TAG, "Post Extender supported");
                trigger(new DeviceSupportsWifiExtenderEvent());
            }

            @Override
            public void onError(Exception exception) {
                Log.d(TAG, "Post Extender not supported");
                trigger(new DeviceDoesntSupportWifiExtenderEvent());
            }
        });
    }

    /**
     * A readable language reply announces support together with the current language. A failed
     * request announces no support.
     */
    private void detectLanguageBoxSupport() {
        get("language/current-language", new XmlCallback() {
            @Override
            public void onSuccess(XmlElement result) {
                if (result != null) {
                    Log.d(TAG, "Post BoxLanguage supported");
                    trigger(new DeviceSupportsLanguageBoxEvent(result.getString("CurrentLanguage")));
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Post BoxLanguage unsupported");
                trigger(new DeviceDoesntSupportLanguageBoxEvent());
            }
        });
    }

    @Override
    public void refreshBoxData() {
        // The three requests start independently, and their events can arrive in any order.
        retrieveStateAndConnectivity();
        retrieveSim();
        retrieveDataTraffic();
    }

    @Override
    public void detectCapabilities() {
        // retrieveSdCard and retrieveWiFi also act as capability probes, since they emit the file
        // and guest network support events.
        detectLanguageBoxSupport();
        detectWifiExtenderSupport();
        retrieveSdCard();
        retrieveWiFi();
    }

    // endregion


    // region Box Internal: WiFi update

    private void updateWiFiSsid(final String newSsid, XmlElement response, final int ssidIndex) {
        // Edits WifiSsid of the chosen entry inside the fetched tree and posts the whole Ssids
        // block back, so every other field keeps its current value. Index 0 picks the main network
        // and any other index the guest network for the events.
        if (response != null) {
            final XmlElement ssid = response.getElement("Ssids").getList("Ssid").get(ssidIndex);
            XmlElement ssidElement = ssid.getElement("WifiSsid");
            ssidElement.setValue(newSsid);

            XmlRequest request = new XmlRequest();
            request.add(response.getElement("Ssids"));
            request.add("WifiRestart", 1);

            post("wlan/multi-basic-settings", request, new XmlCallback() {
                @Override
                public void onSuccess(XmlElement response) {
                    if (ssidIndex == 0) {
                        trigger(new UpdateMainWiFiSsidSuccessEvent(newSsid));
                    } else {
                        trigger(new UpdateGuestWiFiSsidSuccessEvent(newSsid));
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (ssidIndex == 0) {
                        trigger(new UpdateMainWiFiSsidErrorEvent());
                    } else {
                        trigger(new UpdateGuestWiFiSsidErrorEvent());
                    }
                }
            });
        }
    }

    /**
     * Sets the security mode through the same mapper used for hotspots. The new key is always
     * written into WifiWpapsk, whatever mode is chosen.
     */
    private void updateWiFiKey(final int securityMode, final String newKey, XmlElement response, final int ssidIndex) {
        if (response != null) {
            final XmlElement ssid = response.getElement("Ssids").getList("Ssid").get(ssidIndex);
            XmlElement wifiAuthMode = ssid.getElement("WifiAuthmode");
            wifiAuthMode.setValue(HuaweiMapper.getHuaweiHotspotSecurityMode(securityMode));

            XmlElement xmlKey = ssid.getElement("WifiWpapsk");
            xmlKey.setValue(newKey);

            XmlRequest request = new XmlRequest();
            request.add(response.getElement("Ssids"));
            request.add("WifiRestart", 1);

            post("wlan/multi-basic-settings", request, new XmlCallback() {
                @Override
                public void onSuccess(XmlElement response) {
                    if (ssidIndex == 0) {
                        trigger(new UpdateMainWiFiKeySuccessEvent());
                    } else {
                        trigger(new UpdateGuestWiFiKeySuccessEvent());
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (ssidIndex == 0) {
                        trigger(new UpdateMainWiFiKeyErrorEvent());
                    } else {
                        trigger(new UpdateGuestWiFiKeyErrorEvent());
                    }
                }
            });
        }
    }

    // endregion

    // region Box Internal API

    private void get(String api, final XmlCallback callback) {
        final String url = buildUrl(api);

        // Every request and reply is passed to HuaweiDebugger for logging.
        HuaweiDebugger.logSendingRequest(HuaweiDebugger.TYPE_GET, url);

        // GET headers are built in peek mode, so the head token stays available for the next
        // request.
        mIon.build(BoxApp.getInstance())
                .load(url)
                .addHeaders(getCookieAndTokenHeaders(true))
                .setTimeout(REQUEST_TIMEOUT)
                .asString(Charsets.UTF_8)
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (null != result) {
                            String response = result.getResult();
                            if (null != response) {
                                HuaweiDebugger.logResponseToRequest(HuaweiDebugger.TYPE_GET, url, response);
                                // An HTML page instead of XML is reported as an error with code
                                // "000000".
                                if (response.contains("DOCTYPE") || response.startsWith("<HTML>")) {
                                    callback.onError(new HuaweiException("000000"));
                                } else if (response.contains("<code>125002</code>") || response.contains("<code>125003</code>")) {
                                    // Codes 125002 and 125003 park the request and refresh both
                                    // session and token. Code 125001 refreshes only the token. The
                                    // callback is not called now, only when the parked request is
                                    // replayed.
                                    askNewCookieTokenAndRetry(api, null, callback);
                                } else if (response.contains("<code>125001</code>")) {
                                    askNewTokenAndRetry(api, null, callback);
                                } else {
                                    callback.onCompleted(e, response);
                                }
                            } else {
                                // an answer cut short has no body: reported as an error
                                callback.onCompleted(e, null);
                            }
                        } else {
                            HuaweiDebugger.logResponseToRequest(HuaweiDebugger.TYPE_GET, url, "<failure>response is null</failure>");
                            // With no response object at all, the callback gets a null body along
                            // with any exception Ion reported.
                            callback.onCompleted(e, null);
                        }
                    }
                });
    }

    private void post(String api, XmlRequest xmlRequest, final XmlCallback callback) {
        final String url = buildUrl(api);

        HuaweiDebugger.logSendingRequest(HuaweiDebugger.TYPE_POST, url, xmlRequest);

        mIon.build(BoxApp.getInstance())
                .load(url)
                .addHeaders(getCookieAndTokenHeaders(false))
                .setTimeout(REQUEST_TIMEOUT)
                .setStringBody(xmlRequest.toString())
                .asString(Charsets.UTF_8)
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (null != result) {
                            String response = result.getResult();
                            if (null != response) {
                                HuaweiDebugger.logResponseToRequest(HuaweiDebugger.TYPE_POST, url, response);
                                // Save in the headers the next valid token
                                String token = result.getHeaders().getHeaders().get(TOKEN_HEADER);

                                if (null != token) {
                                    // Some requests return a list of hash separated by #'s
                                    if (token.contains("#")) {
                                        mTokenList.clear();
                                        Collections.addAll(mTokenList, token.split("#"));
                                    } else {
                                        mTokenList.add(token);
                                    }

                                }

                                // Check errors
                                if (response.contains("<code>125002</code>") || response.contains("<code>125003</code>")) {
                                    askNewCookieTokenAndRetry(api, xmlRequest, callback);
                                } else if (response.contains("<code>125001</code>")) {
                                    askNewTokenAndRetry(api, xmlRequest, callback);
                                } else if (response.contains("<code>100003</code>")) {
                                    if (BoxApp.getBox().getMode() == Box.MODE_ADMIN) {
                                        BoxApp.getBox().setMode(Box.MODE_GUEST);
                                        BoxApp.getBus().post(new AdminSessionExpiredEvent());
                                    } else {
                                        BoxApp.getBus().post(new StartLoginEvent());
                                    }
                                } else {
                                    callback.onCompleted(e, response);
                                }
                            } else {
                                // an answer cut short has no body: reported as an error
                                callback.onCompleted(e, null);
                            }
                        } else {
                            if (null != e) {
                                HuaweiDebugger.logResponseToRequest(HuaweiDebugger.TYPE_POST, url, "<failure>" + e.getMessage() + "</failure>");
                                callback.onCompleted(e, null);
                            } else {
                                HuaweiDebugger.logResponseToRequest(HuaweiDebugger.TYPE_POST, url, "<failure>response is null</failure>");
                            }
                        }
                    }
                });
    }

    /**
     * Parks the request first, so the token refresh replays it along with any other parked
     * requests.
     */
    private void askNewTokenAndRetry(String api, XmlRequest xmlRequest, XmlCallback callback) {
        mPendingRequests.add(new PendingRequest(api, xmlRequest, callback));
        retrieveToken(true);
    }

    /**
     * Like askNewTokenAndRetry, but it also replaces the session cookie before replaying.
     */
    private void askNewCookieTokenAndRetry(String api, XmlRequest xmlRequest, XmlCallback callback) {
        mPendingRequests.add(new PendingRequest(api, xmlRequest, callback));
        retrieveTokenAndSession(true);
    }

    /**
     * This is the only synchronized method, guarding the read-or-remove of the head token. For
     * example, with [A, B], a GET sends A and keeps [A, B], while a POST sends A and leaves [B].
     * An empty list sends only the cookie.
     */
    private synchronized Map<String, List<String>> getCookieAndTokenHeaders(boolean isGetRequest) {
        // Grab the latest token.
        final Map<String, List<String>> headers = getCookieHeader();
        if (!mTokenList.isEmpty()) {
            // Get request does not destroy the valid token
            final String token = isGetRequest ? mTokenList.get(0) : mTokenList.remove(0);
            headers.put(TOKEN_HEADER, Collections.singletonList(token));
            Log.d(TAG, TOKEN_HEADER + " header added");
        }
        return headers;
    }

    private Map<String, List<String>> getCookieHeader() {
        // A new map is built on each call, so adding the token header never touches shared state.
        final Map<String, List<String>> headers = new HashMap<>();
        if (mCookieSessionId != null) {
            headers.put(COOKIE_HEADER, Collections.singletonList(mCookieSessionId));
            Log.d(TAG, COOKIE_HEADER + " header added");
        }
        return headers;

    }

    /**
     * Drains the queue in arrival order, and headers are built at send time. A replayed POST
     * therefore consumes whatever token is at the head now. A request that fails again with a
     * token error joins the queue anew.
     */
    private void sendPendingRequests() {
        while (mPendingRequests.size() > 0) {
            PendingRequest pendingRequest = mPendingRequests.remove(0);
            // A null request body marks a parked GET, and anything else is replayed as a POST.
            if (pendingRequest.request == null) {
                get(pendingRequest.getApi(), pendingRequest.getCallback());
            } else {
                post(pendingRequest.getApi(), pendingRequest.getRequest(), pendingRequest.getCallback());
            }
        }
    }

    // endregion

    private static class PendingRequest {
        /**
         * Endpoint path relative to the /api/ root.
         */
        private String api;

        /**
         * Body to resend, or null when the parked request was a GET.
         */
        private XmlRequest request;

        /**
         * The original caller's callback, so the replay result reaches the same code that made the
         * request.
         */
        private XmlCallback callback;

        public PendingRequest(String api, XmlRequest request, XmlCallback callback) {
            this.api = api;
            this.request = request;
            this.callback = callback;
        }

        public String getApi() {
            return api;
        }

        public XmlRequest getRequest() {
            return request;
        }

        public XmlCallback getCallback() {
            return callback;
        }


    }
}
