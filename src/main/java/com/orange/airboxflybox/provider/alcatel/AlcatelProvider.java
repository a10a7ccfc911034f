/*
 * Adapts one family of mobile routers' web interface to the app's box-provider contract. Each
 * public operation sends one or more HTTP requests to named endpoints under the gateway's /goform/
 * path and turns the JSON reply into model objects and success or error events. Every request goes
 * through the private get or post helpers, which pass the exchange to AlcatelDebugger and then
 * hand the outcome to a JsonCallback. Results reach callers through events rather than return
 * values. Multi-step operations chain requests inside callbacks: they read current settings before
 * writing them back, or they walk a queue of ids or phone numbers one request at a time while
 * collecting successes and failures. File sharing, SD card and WiFi extender operations answer at
 * once with unsupported or error events and make no request.
 */
package com.orange.airboxflybox.provider.alcatel;

import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.auth.LoginErrorEvent;
import com.orange.airboxflybox.events.auth.LoginSuccessEvent;
import com.orange.airboxflybox.events.auth.LogoutErrorEvent;
import com.orange.airboxflybox.events.auth.LogoutSuccessEvent;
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
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportFilesEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportLanguageBoxEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportWifiExtenderEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsAclEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsLanguageBoxEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsWifiGuestEvent;
import com.orange.airboxflybox.events.box.datatraffic.DataPlanErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.DataPlanSuccessEvent;
import com.orange.airboxflybox.events.box.datatraffic.MonthlyDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.MonthlyDataTrafficRetrievedEvent;
import com.orange.airboxflybox.events.box.datatraffic.ResetDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.ResetDataTrafficSuccessEvent;
import com.orange.airboxflybox.events.box.datatraffic.UpdateDataPlanErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.UpdateDataPlanSuccessEvent;
import com.orange.airboxflybox.events.box.message.DeleteMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.DeleteMessagesPartialSuccessEvent;
import com.orange.airboxflybox.events.box.message.DeleteMessagesSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessageCountErrorEvent;
import com.orange.airboxflybox.events.box.message.MessageCountSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessageErrorEvent;
import com.orange.airboxflybox.events.box.message.MessageListErrorEvent;
import com.orange.airboxflybox.events.box.message.MessageListSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessageSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessagesPagesCountErrorEvent;
import com.orange.airboxflybox.events.box.message.MessagesPagesCountSuccessEvent;
import com.orange.airboxflybox.events.box.message.SaveMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.SaveMessagesSuccessEvent;
import com.orange.airboxflybox.events.box.message.SendMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.SendMessagesPartialSuccessEvent;
import com.orange.airboxflybox.events.box.message.SendMessagesSuccessEvent;
import com.orange.airboxflybox.events.box.message.UpdateMessagesAsReadErrorEvent;
import com.orange.airboxflybox.events.box.message.UpdateMessagesAsReadPartialSuccessEvent;
import com.orange.airboxflybox.events.box.message.UpdateMessagesAsReadSuccessEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdateErrorEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.GuestWiFiStateUpdatedEvent;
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
import com.orange.airboxflybox.events.box.sdcard.SdCardErrorEvent;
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
import com.orange.airboxflybox.events.provider.NoAlcatelFoundEvent;
import com.orange.airboxflybox.exception.AlcatelException;
import com.orange.airboxflybox.model.ApnInfo;
import com.orange.airboxflybox.model.ApnProfile;
import com.orange.airboxflybox.model.Capabilities;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.model.DataPlan;
import com.orange.airboxflybox.model.DataTraffic;
import com.orange.airboxflybox.model.GeneralInfo;
import com.orange.airboxflybox.model.MacFilter;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.model.StateAndConnectivity;
import com.orange.airboxflybox.model.message.Message;
import com.orange.airboxflybox.model.message.MessageBox;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.orange.airboxflybox.model.wifi.MainWiFi;
import com.orange.airboxflybox.provider.AbstractBoxProvider;
import com.orange.airboxflybox.tools.DateTools;
import com.orange.airboxflybox.tools.DeviceTools;
import com.orange.airboxflybox.tools.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlcatelProvider extends AbstractBoxProvider {

    /**
     * Tag attached to every debug line this class writes through Log.d, including the
     * capability-detection messages and the date-parse failure in retrieveDataTraffic.
     */
    private static final String TAG = "AlcatelProvider";

    /**
     * Takes no arguments because the endpoint base comes from mGatewayIpAddress, read in buildUrl
     * at request time, not from construction.
     */
    public AlcatelProvider() {
        super("alcatel");
    }

    /**
     * Shared answer for every file, directory and SD-card operation, and for file-sharing
     * detection. It emits two events back to back, one saying files are unsupported and one
     * SD-card error, and sends nothing to the device.
     */
    private static void noSdCard() {
        trigger(new DeviceDoesntSupportFilesEvent());
        trigger(new SdCardErrorEvent());
    }

    /**
     * Shared answer for every extender, hotspot scan and hotspot connection operation. It emits
     * the unsupported event immediately, with no request.
     */
    private static void noWiFiExtender() {
        trigger(new DeviceDoesntSupportWifiExtenderEvent());
    }

    @Override
    protected String buildUrl(final String api) {

        return "http://" + mGatewayIpAddress + "/goform/" + api;

    }

    @Override
    public void check() {
        checkAlcatel();
    }

    /**
     * Probes the gateway with getLoginState. Any non-null JSON reply is taken as proof that this
     * device type is present, and this provider is announced on the application bus. A failed
     * request posts NoAlcatelFoundEvent instead. Both events go straight to BoxApp.getBus() rather
     * than through trigger, and a successful reply with a null body posts neither.
     */
    private void checkAlcatel() {
        get("getLoginState", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    BoxApp.getBus().post(new BoxProviderFoundEvent(AlcatelProvider.this));
                }
            }

            @Override
            public void onError(final Exception e) {
                BoxApp.getBus().post(new NoAlcatelFoundEvent());
            }
        });
    }

    @Override
    public void retrieveRoamingAutoConnectMode() {
        get("getWanConnectMode", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    // Only the value 1 means enabled; 0 or any other code gives false.
                    boolean roamAutoConnect = json.getInt("roam_auto_conn") == 1 ? true : false;
                    trigger(new RoamingAutoConnectModeRetrievedEvent(roamAutoConnect));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new RoamingAutoConnectModeErrorEvent());
            }
        });
    }

    /**
     * The flag is sent as 1 or 0 together with two fixed companion fields, wan_conn_mode 1 and
     * wan_ip_mode 0, which are the same on every call whatever the box currently holds. The
     * reply's error field must be 0 for success; any other value, or a failed request, gives
     * UpdateRoamingAutoConnectErrorEvent.
     */
    @Override
    public void updateRoamingAutoConnectEnable(final boolean enable) {
        final Params params = new Params();
        params.add("roam_auto_conn", enable ? 1 : 0);
        params.add("wan_conn_mode", 1);
        params.add("wan_ip_mode", 0);
        post("setWanConnectMode", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    if (json.getInt("error") == 0) {
                        trigger(new UpdateRoamingAutoConnectSuccessEvent());
                    } else {
                        trigger(new UpdateRoamingAutoConnectErrorEvent());
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UpdateRoamingAutoConnectErrorEvent());
            }
        });
    }

    /**
     * Two chained requests: the current profile id is read first, and only after that succeeds is
     * the full profile list fetched. This way ApnInfo already knows its active profile before any
     * profile is added. Failure of either request yields ApnProfileListErrorEvent and no partial
     * list is reported.
     */
    @Override
    public void retrieveApnProfileList() {
        get("getCurrentProfile", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    final String currentProfile = json.getString("profile_id");
                    final ApnInfo apnInfo = new ApnInfo();
                    apnInfo.setActiveProfile(currentProfile);
                    get("getProfileList", new JsonCallback() {
                        @Override
                        public void onSuccess(final Json json) {
                            if (json != null) {
                                final Json data = json.getArray("data");
                                final int size = data.size();
                                for (int idx = 0; idx < size; idx++) {
                                    final Json jsonProfile = data.getObject(idx);
                                    final ApnProfile apnProfile = new ApnProfile();
                                    apnProfile.setId(jsonProfile.getString("profile_id"));
                                    apnProfile.setName(jsonProfile.getString("profile_name"));
                                    apnProfile.setApnName(jsonProfile.getString("profile_apn"));
                                    apnProfile.setDialupNumber(jsonProfile.getString("profile_number"));
                                    apnProfile.setUsername(jsonProfile.getString("profile_username"));
                                    apnProfile.setPassword(jsonProfile.getString("profile_password"));
                                    // The device sends the protocol as an integer code, which
                                    // AlcatelMapper turns into the model's protocol value.
                                    apnProfile.setProtocol(AlcatelMapper.getApnProtocol(jsonProfile.getInt("profile_protocol")));
                                    // A profile_type of 0 marks the profile read-only; every other
                                    // type is editable.
                                    apnProfile.setReadOnly(jsonProfile.getInt("profile_type") == 0);
                                    apnInfo.addApnProfile(apnProfile);
                                }
                                trigger(new ApnProfileListRetrievedEvent(apnInfo));
                            }
                        }

                        @Override
                        public void onError(final Exception e) {
                            trigger(new ApnProfileListErrorEvent());
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new ApnProfileListErrorEvent());
            }
        });
    }

    /**
     * Makes the given profile the device default through setProfileDefault. Success requires the
     * reply's error field to be 0; any other value or a failed request reports
     * SetActiveApnProfileErrorEvent.
     */
    @Override
    public void setActiveApnProfile(final String profileId) {
        final Params params = new Params();
        params.add("profile_id", profileId);
        post("setProfileDefault", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    if (json.getInt("error") == 0) {
                        trigger(new SetActiveApnProfileSuccessEvent());
                    } else {
                        trigger(new SetActiveApnProfileErrorEvent());
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new SetActiveApnProfileErrorEvent());
            }
        });
    }

    @Override
    public void retrieveGeneralInfo() {
        retrieveSystemInfo();
    }

    /**
     * First of two chained requests that build GeneralInfo. Version strings, IMEI and MAC come
     * from getSysteminfo, and the object is then handed to retrieveRouterInfo, which adds the IP
     * address and emits the event. Only a failure here produces GeneralInfoErrorEvent.
     */
    private void retrieveSystemInfo() {
        get("getSysteminfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    final GeneralInfo generalInfo = new GeneralInfo();
                    generalInfo.setFirmwareVersion(json.getString("firmware_ver"));
                    generalInfo.setSoftwareVersion(json.getString("soft_ver"));
                    generalInfo.setWebUiVersion(json.getString("webui_ver"));
                    generalInfo.setImei(json.getString("dev_imei"));
                    generalInfo.setMacAddress(json.getString("dev_mac"));
                    retrieveRouterInfo(generalInfo);
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new GeneralInfoErrorEvent());
            }
        });
    }

    /**
     * Completes GeneralInfo with the router's IP address from the a5_ip_addr field.
     */
    private void retrieveRouterInfo(final GeneralInfo generalInfo) {
        get("getRouterInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    generalInfo.setIpAddress(json.getString("a5_ip_addr"));
                    trigger(new GeneralInfoSuccessEvent(generalInfo));
                }
            }

            @Override
            public void onError(final Exception e) {
                // A failed router lookup still reports success with the fields already read from
                // getSysteminfo and no IP address, so the caller gets partial info instead of an
                // error.
                trigger(new GeneralInfoSuccessEvent(generalInfo));
            }
        });
    }

    /**
     * First of two chained requests. Signal, charge state and battery level come from getImgInfo
     * and are then passed to retrieveWanInfo. A failure here does not end the chain: an empty
     * StateAndConnectivity continues, so the final event depends only on whether getWanInfo
     * succeeds.
     */
    @Override
    public void retrieveStateAndConnectivity() {
        get("getImgInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    // The raw level is multiplied by 25, so 3 becomes 75 and 4 becomes 100. The
                    // value -1 is left unscaled, and because it is below 100 the cap leaves it as
                    // -1.
                    int batteryLevel = json.getInt("bat_level");
                    if (batteryLevel != -1) {
                        batteryLevel *= 25;
                    }
                    // cap battery level at 100%
                    if (batteryLevel > 100) {
                        batteryLevel = 100;
                    }
                    // Signal strength is passed on as received, while the charge-state code goes
                    // through AlcatelMapper.
                    final StateAndConnectivity stateAndConnectivity = new StateAndConnectivity(json.getInt("signal"), AlcatelMapper.getBatteryStatus(json.getInt("chg_state")), batteryLevel);
                    retrieveWanInfo(stateAndConnectivity);
                }
            }

            @Override
            public void onError(final Exception e) {
                retrieveWanInfo(new StateAndConnectivity());
            }
        });
    }

    /**
     * Adds network name, radio type, cellular status and roaming to the object from the previous
     * step, then emits the combined result. A failure here reports StateAndConnectivityErrorEvent
     * even when getImgInfo succeeded.
     */
    private void retrieveWanInfo(final StateAndConnectivity stateAndConnectivity) {
        get("getWanInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    stateAndConnectivity.setNetworkFullName(json.getString("network_name"));
                    stateAndConnectivity.setNetworkRat(AlcatelMapper.getNetworkType(json.getInt("network_type")));
                    int cellularNetworkStatus = AlcatelMapper.getCellularNetworkStatus(json.getInt("wan_state"));
                    stateAndConnectivity.setCellularNetworkStatus(cellularNetworkStatus);
                    // Cellular data counts as enabled only while the mapped status is connected or
                    // connecting; any other status, such as disconnected, gives false.
                    stateAndConnectivity.setCellularDataEnabled(cellularNetworkStatus == StateAndConnectivity.NETWORK_STATUS_CONNECTED || cellularNetworkStatus == StateAndConnectivity.NETWORK_STATUS_CONNECTING);
                    // Roam codes 0 and 2 both mean roaming; 1 and every other code mean not
                    // roaming. The field is read twice, once per comparison.
                    stateAndConnectivity.setRoaming(json.getInt("roam") == 0 || json.getInt("roam") == 2);
                    trigger(new StateAndConnectivityRetrievedEvent(stateAndConnectivity));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new StateAndConnectivityErrorEvent());
            }
        });
    }

    /**
     * Maps the app's box type to the device's key and reports total_page_count for that box.
     */
    @Override
    public void countMessagesPages(final int box) {
        final Params params = new Params();
        String keyBox = AlcatelMapper.getAlcatelMessageBox(box);
        params.add("key", keyBox);
        post("getSMSPageInfo", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    int pagesCount = json.getInt("total_page_count");
                    trigger(new MessagesPagesCountSuccessEvent(pagesCount));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new MessagesPagesCountErrorEvent());
            }
        });
    }

    @Override
    public void retrieveMessageList(final int page, final int box) {
        final Params params = new Params();
        String keyBox = AlcatelMapper.getAlcatelMessageBox(box);
        params.add("key", keyBox);
        // Pages are zero-based in the app and one-based on the device, so app page 0 is requested
        // as pageNum 1.
        params.add("pageNum", page + 1);
        post("getSMSlist", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    // getMessageBox throws IllegalArgumentException for any box other than inbox,
                    // outbox, draft or trash. That exception is raised inside this callback, after
                    // the request has completed.
                    final MessageBox messageBox = getMessageBox(box);
                    // The box is emptied and refilled, not merged, so it ends up holding exactly
                    // the messages of the requested page.
                    messageBox.clearMessageList();
                    final List<Message> messages = new ArrayList<Message>();
                    int countUnreadMessage = 0;
                    final Json data = json.getArray("data");
                    final int size = data.size();
                    for (int idx = 0; idx < size; idx++) {
                        final Json jsonMessage = data.getObject(idx);
                        final Message message = new Message();
                        message.setPhone(jsonMessage.getString("sms_number"));
                        message.setContent(jsonMessage.getString("sms_content"));
                        message.setDate(DateTools.parse(jsonMessage.getString("sms_time")));
                        final int messageStatus = AlcatelMapper.getMessageStatus(jsonMessage.getInt("sms_tag"));
                        // A message counts as unread when its mapped status is 0. The unread count
                        // covers only this page, while nbMessages below is the device total: a
                        // page with 2 unread messages and sms_count 35 stores 35 messages and 2
                        // unread.
                        if (messageStatus == 0) {
                            countUnreadMessage++;
                        }
                        message.setStatus(messageStatus);
                        // Neither the message type nor the save type is read from the list reply;
                        // -1 is stored for both.
                        message.setMessageType(-1);
                        message.setSaveType(-1);
                        message.setId(jsonMessage.getInt("sms_id"));
                        messages.add(message);
                    }
                    messageBox.setMessageList(messages);
                    messageBox.setNbMessages(json.getInt("sms_count"));
                    messageBox.setNbUnreadMessages(countUnreadMessage);
                    trigger(new MessageListSuccessEvent(messageBox));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new MessageListErrorEvent());
            }
        });
    }

    /**
     * Picks the box matching the app's box constant from a newly constructed MessageInfo. Any
     * value outside the four known types throws IllegalArgumentException with the value in its
     * text.
     */
    private MessageBox getMessageBox(final int box) {
        final MessageInfo messageInfo = new MessageInfo();
        final MessageBox messageBox;
        switch (box) {
            case MessageInfo.MESSAGE_BOX_TYPE_INBOX:
                messageBox = messageInfo.getInbox();
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_OUTBOX:
                messageBox = messageInfo.getOutbox();
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_DRAFT:
                messageBox = messageInfo.getDraft();
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_TRASH:
                messageBox = messageInfo.getTrash();
                break;
            default:
                throw new IllegalArgumentException("Unknow message box type " + box);
        }
        return messageBox;
    }

    /**
     * Fetches one message by id and writes the reply into the matching Message found in the boxes,
     * or into a new one if none matches, then reports that object. The lookup uses the id captured
     * before the request, and the id is afterwards set again from the reply's sms_id. A null
     * message is rejected with MessageErrorEvent and no request is made.
     */
    @Override
    public void retrieveMessage(final Message message) {
        if (message != null) {
            final int messageId = message.getId();
            final Params params = new Params();
            params.add("sms_id", messageId);
            post("getSingleSMS", params, new JsonCallback() {
                @Override
                public void onSuccess(final Json json) {
                    final Message message = findMessageFromId(messageId);
                    message.setPhone(json.getString("sms_number"));
                    message.setContent(json.getString("sms_content"));
                    message.setDate(DateTools.parse(json.getString("sms_time")));
                    final int messageStatus = AlcatelMapper.getMessageStatus(json.getInt("sms_tag"));
                    message.setStatus(messageStatus);
                    message.setMessageType(-1);
                    message.setSaveType(-1);
                    message.setId(json.getInt("sms_id"));
                    trigger(new MessageSuccessEvent(message));
                }

                @Override
                public void onError(final Exception e) {
                    trigger(new MessageErrorEvent());
                }
            });
        } else {
            trigger(new MessageErrorEvent());
        }
    }

    /**
     * Searches inbox, outbox, draft and trash in that order and returns the first message with the
     * id. If the same id exists in several boxes, the earliest box in that order wins. When
     * nothing matches, a new empty Message is returned, so this never returns null.
     */
    private Message findMessageFromId(final int messageId) {
        final MessageInfo messageInfo = new MessageInfo();
        Message message = findMessageFromId(messageId, messageInfo.getInbox());
        if (message == null) {
            message = findMessageFromId(messageId, messageInfo.getOutbox());
            if (message == null) {
                message = findMessageFromId(messageId, messageInfo.getDraft());
                if (message == null) {
                    message = findMessageFromId(messageId, messageInfo.getTrash());
                    if (message == null) {
                        message = new Message();
                    }
                }
            }
        }
        return message;
    }

    /**
     * Linear scan that stops at the first message with the id and returns null when the box has
     * none.
     */
    private Message findMessageFromId(final int messageId, final MessageBox messageBox) {
        Message result = null;
        final List<Message> messages = messageBox.getMessageList();
        for (final Message message : messages) {
            if (message.getId() == messageId) {
                result = message;
                break;
            }
        }
        return result;
    }

    /**
     * Builds DataPlan from getDataPlan. Only the unit code goes through AlcatelMapper; billing
     * day, monthly limit and threshold percentage are stored as the integers received.
     */
    @Override
    public void retrieveDataPlan() {
        get("getDataPlan", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    final DataPlan dataPlan = new DataPlan();
                    dataPlan.setDataUnit(AlcatelMapper.getDataUnit(json.getInt("dataUnit")));
                    dataPlan.setMonthlyBillingDay(json.getInt("startDate"));
                    dataPlan.setDataLimit(json.getInt("monthlyData"));
                    dataPlan.setThresholdPercentage(json.getInt("threshold"));
                    trigger(new DataPlanSuccessEvent(dataPlan));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new DataPlanErrorEvent());
            }
        });
    }

    /**
     * Reports the device language string exactly as received.
     */
    @Override
    public void retrieveCurrentLanguage() {
        get("getCurrentLanguage", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    trigger(new CurrentLanguageSuccessEvent(json.getString("language")));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new CurrentLanguageErrorEvent());
            }
        });
    }

    @Override
    public void retrieveSdCard() {
        noSdCard();
    }

    /**
     * Reads the filter policy and its address list. Each address becomes a Client of type 2 with a
     * null name, because the reply carries only the MAC. The list returned by getTargets is
     * cleared before it is filled, so it holds only the addresses from this reply.
     */
    @Override
    public void retrieveMacFilter() {
        get("getMACFilterInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    MacFilter macFilter = new MacFilter();
                    macFilter.setFilterMode(AlcatelMapper.getMacFilterMode(json.getInt("filter_policy")));
                    final List<Client> clients = macFilter.getTargets();
                    clients.clear();
                    final Json data = json.getArray("data");
                    final int size = data.size();
                    for (int i = 0; i < size; i++) {
                        final Json item = data.getObject(i);
                        Client client = new Client();
                        client.setType(2);
                        client.setName(null);
                        client.setMacAddress(item.getString("mac_addr"));
                        clients.add(client);
                    }
                    trigger(new MacFilterSuccessEvent(macFilter));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new MacFilterErrorEvent());
            }
        });
    }

    /**
     * Lists the clients currently attached to WiFi, each as a Client of type 1 with MAC, IP and
     * host name, in the order the device returns them.
     */
    @Override
    public void retrieveConnectedClients() {
        get("getWlanClientInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    final List<Client> clients = new ArrayList<Client>();
                    final Json data = json.getArray("data");
                    final int size = data.size();
                    for (int i = 0; i < size; i++) {
                        final Json item = data.getObject(i);
                        Client client = new Client();
                        client.setType(1);
                        client.setMacAddress(item.getString("mac_addr"));
                        client.setIpAddress(item.getString("ip_addr"));
                        client.setName(item.getString("host_name"));
                        clients.add(client);
                    }
                    trigger(new ConnectedClientRetrievedEvent(clients));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new ConnectedClientsErrorEvent());
            }
        });
    }

    /**
     * Starts the counting chain at the inbox with one fresh MessageInfo, which every later step
     * fills in.
     */
    @Override
    public void retrieveMessageCount() {
        final MessageInfo messageInfo = new MessageInfo();
        _retrieveMessageCount(messageInfo, MessageInfo.MESSAGE_BOX_TYPE_INBOX);
    }

    /**
     * Walks a fixed chain of boxes. Inbox, outbox and draft each get a getSMSPageInfo request that
     * stores curr_sms_count, and each success starts the next box. After draft, the box value -1
     * switches to counting unread inbox messages by reading every inbox page. Any failed request
     * reports MessageCountErrorEvent and stops the chain.
     */
    private void _retrieveMessageCount(final MessageInfo messageInfo, final int box) {
        if (box == -1) {
            final Params params = new Params();
            String keyBox = AlcatelMapper.getAlcatelMessageBox(MessageInfo.MESSAGE_BOX_TYPE_INBOX);
            params.add("key", keyBox);
            post("getSMSPageInfo", params, new JsonCallback() {
                @Override
                public void onSuccess(final Json json) {
                    // The inbox page count decides how many list requests follow.
                    int totalPageCount = json.getInt("total_page_count");
                    // With zero pages the success event fires at once and the loop below runs no
                    // iterations.
                    if (totalPageCount == 0) {
                        // an empty inbox has no page to count unread messages in
                        trigger(new MessageCountSuccessEvent(messageInfo));
                    }
                    // One-element arrays let the anonymous page callbacks change these counters,
                    // because captured locals must be effectively final.
                    final int[] countUnreadMessage = new int[] {0};
                    final int[] pagesLeft = new int[] {totalPageCount};
                    // All page requests are sent together instead of one after another, so replies
                    // may complete in any order. With total_page_count 3, pages 1, 2 and 3 are
                    // requested, pagesLeft goes 3, 2, 1, 0, and the event fires on the third
                    // reply.
                    for (int i = 0; i < totalPageCount; i++) {
                        Params params = new Params();
                        String keyBox = AlcatelMapper.getAlcatelMessageBox(MessageInfo.MESSAGE_BOX_TYPE_INBOX);
                        params.add("key", keyBox);
                        params.add("pageNum", i + 1);
                        post("getSMSlist", params, new JsonCallback() {
                            @Override
                            public void onSuccess(final Json json) {
                                final Json data = json.getArray("data");
                                final int size = data.size();
                                for (int idx = 0; idx < size; idx++) {
                                    final Json jsonMessage = data.getObject(idx);
                                    final int messageStatus = AlcatelMapper.getMessageStatus(jsonMessage.getInt("sms_tag"));
                                    if (messageStatus == 0) {
                                        countUnreadMessage[0]++;
                                    }
                                }
                                // The running total is stored after every page, so MessageInfo
                                // holds a partial unread count until the last page arrives.
                                messageInfo.getInbox().setNbUnreadMessages(countUnreadMessage[0]);
                                // the count is posted once every page is read
                                if (--pagesLeft[0] == 0) {
                                    trigger(new MessageCountSuccessEvent(messageInfo));
                                }
                            }

                            @Override
                            public void onError(final Exception e) {
                                // A failed page reports an error, and because pagesLeft is not
                                // decremented, the success event is not reached afterwards.
                                trigger(new MessageCountErrorEvent());
                            }
                        });
                    }
                }

                @Override
                public void onError(final Exception e) {
                    trigger(new MessageCountErrorEvent());
                }
            });
        } else {
            final Params params = new Params();
            String keyBox = AlcatelMapper.getAlcatelMessageBox(box);
            params.add("key", keyBox);
            post("getSMSPageInfo", params, new JsonCallback() {
                @Override
                public void onSuccess(final Json json) {
                    if (json != null) {
                        // curr_sms_count is stored as the message count of the box just queried;
                        // the local name aside, it is a message count, not a page size.
                        final int pagesize = json.getInt("curr_sms_count");
                        switch (box) {
                            case MessageInfo.MESSAGE_BOX_TYPE_INBOX:
                                messageInfo.getInbox().setNbMessages(pagesize);
                                _retrieveMessageCount(messageInfo, MessageInfo.MESSAGE_BOX_TYPE_OUTBOX);
                                return;
                            case MessageInfo.MESSAGE_BOX_TYPE_OUTBOX:
                                messageInfo.getOutbox().setNbMessages(pagesize);
                                _retrieveMessageCount(messageInfo, MessageInfo.MESSAGE_BOX_TYPE_DRAFT);
                                return;
                            case MessageInfo.MESSAGE_BOX_TYPE_DRAFT:
                                messageInfo.getDraft().setNbMessages(pagesize);
                                _retrieveMessageCount(messageInfo, -1);
                                return;
                            // Only the three boxes in the chain are handled; any other box value
                            // stores nothing and ends the chain without an event.
                            default:
                        }
                    }
                }

                @Override
                public void onError(final Exception e) {
                    trigger(new MessageCountErrorEvent());
                }
            });
        }
    }

    /**
     * Builds DataTraffic from getUseHistory. The last clear time becomes the session start, total
     * usage becomes the session traffic, and the monthly home and roaming counters become national
     * and international download and upload. All counters are read as longs.
     */
    @Override
    public void retrieveDataTraffic() {
        get("getUseHistory", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    DataTraffic dataTraffic = new DataTraffic();
                    try {
                        final String clearTime = json.getString("clear_time");
                        // The clear time must match "yyyy-MM-dd HH:mm:ss". The English locale
                        // keeps parsing independent of the phone's language setting.
                        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        final Date date = df.parse(clearTime);
                        dataTraffic.setSessionStart(date);
                    } catch (Exception e) {
                        // A clear time that is absent or unparseable is only logged; sessionStart
                        // stays unset and the traffic counters are still reported.
                        Log.d(TAG, e.getMessage());
                    }
                    dataTraffic.setSessionTraffic(json.getLong("total_usage"));
                    dataTraffic.setNationalDownload(json.getLong("monthly_home_download"));
                    dataTraffic.setNationalUpload(json.getLong("monthly_home_upload"));
                    dataTraffic.setInternationalDownload(json.getLong("monthly_roam_download"));
                    dataTraffic.setInternationalUpload(json.getLong("monthly_roam_upload"));

                    trigger(new MonthlyDataTrafficRetrievedEvent(dataTraffic));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new MonthlyDataTrafficErrorEvent());
            }
        });
    }

    /**
     * Main and guest networks come from one getWlanInfo reply, and the guest fields use the same
     * names with the suffix _2.
     */
    @Override
    public void retrieveWiFi() {
        get("getWlanInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    MainWiFi mainWiFi = new MainWiFi();
                    mainWiFi.setSsid(json.getString("ssid"));
                    // The name of the key field depends on the security mode: AlcatelMapper turns
                    // the mode into a field name, and the key is read from that field.
                    mainWiFi.setKey(json.getString(AlcatelMapper.getKeyIdFromSecurityMode(json.getInt("security_mode"))));
                    mainWiFi.setAuthMode(AlcatelMapper.getWiFiSecurity(json.getInt("security_mode")));
                    mainWiFi.setClientCount(json.getInt("curr_num"));
                    GuestWiFi guestWiFi = new GuestWiFi();
                    guestWiFi.setSsid(json.getString("ssid_2"));
                    // For the guest network the mapped field name gets "_2" appended, so a mode
                    // mapped to field K reads the main key from K and the guest key from K_2.
                    guestWiFi.setKey(json.getString(AlcatelMapper.getKeyIdFromSecurityMode(json.getInt("security_mode_2")) + "_2"));
                    guestWiFi.setAuthMode(AlcatelMapper.getWiFiSecurity(json.getInt("security_mode_2")));
                    // The guest network's on/off state is mapped from ssid_2_state, while the main
                    // network has no such field here.
                    guestWiFi.setStatus(AlcatelMapper.getGuestWiFiStatus(json.getInt("ssid_2_state")));
                    guestWiFi.setClientCount(json.getInt("curr_num_2"));

                    trigger(new WifiInfoRetrievedEvent(mainWiFi, guestWiFi));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new WiFiInfoErrorEvent());
            }
        });
    }

    @Override
    public void retrieveExtender() {
        noWiFiExtender();
    }

    @Override
    public void retrieveExtenderConnectionStatus() {
        noWiFiExtender();
    }

    @Override
    public void startHotspotScan() {
        noWiFiExtender();
    }

    @Override
    public void stopHotspotScan() {
        noWiFiExtender();
    }

    @Override
    public void retrieveListOfFiles(final String path) {
        noSdCard();
    }

    /**
     * Reads SIM state, PIN state and the shared remaining-attempts counter from getSimcardInfo.
     */
    @Override
    public void retrieveSim() {
        get("getSimcardInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    Sim sim = new Sim();
                    sim.setSimCardState(AlcatelMapper.getSimState(json.getInt("sim_state")));
                    sim.setPinCodeState(AlcatelMapper.getPinState(json.getInt("pin_state")));
                    int pinPukTimes = json.getInt("pin_puk_times");
                    // pin_puk_times counts PIN tries normally and PUK tries once the SIM needs its
                    // PUK. With PUK required and 10 received, the PIN count is 0 and the PUK count
                    // 10; otherwise 3 received gives 3 PIN tries and a PUK count of -1.
                    if (sim.getSimCardState() != Sim.SIM_STATUS_PUK_REQUIRED) {
                        sim.setRemainingPinCodeAttemptCount(pinPukTimes);
                        sim.setRemainingPukCodeAttemptCount(-1);
                    } else {
                        sim.setRemainingPinCodeAttemptCount(0);
                        sim.setRemainingPukCodeAttemptCount(pinPukTimes);
                    }

                    trigger(new SimRetrievedEvent(sim));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new SimErrorEvent());
            }
        });
    }

    /**
     * Posts credentials to setLogin. Both the success path and an AlcatelException on the error
     * path go through checkLoginResponse, because a refused login can arrive as an exception that
     * still carries the device's JSON reply. Any other exception reports a LoginErrorEvent without
     * a code.
     */
    @Override
    public void login(final String userName, final String password) {
        final Params params = new Params();
        params.add("username", userName);
        params.add("password", password);
        post("setLogin", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                checkLoginResponse(json.getJsonObject());
            }

            @Override
            public void onError(final Exception e) {
                if (e instanceof AlcatelException) {
                    final JsonObject response = ((AlcatelException) e).getJsonObject();
                    checkLoginResponse(response);
                } else {
                    trigger(new LoginErrorEvent());
                }
            }
        });
    }

    /**
     * A login_result that maps to LOGIN_ERROR_SUCCESS reports LoginSuccessEvent; any other mapped
     * code is passed inside LoginErrorEvent. A null response, or one without login_result, reports
     * LoginErrorEvent with no code.
     */
    private void checkLoginResponse(final JsonObject response) {
        if (response != null) {
            if (response.has("login_result")) {
                int loginError = AlcatelMapper.getLoginError(response.get("login_result").getAsInt());
                if (loginError == LoginErrorEvent.LOGIN_ERROR_SUCCESS) {
                    trigger(new LoginSuccessEvent());
                } else {
                    trigger(new LoginErrorEvent(loginError));
                }
            } else {
                trigger(new LoginErrorEvent());
            }
        } else {
            trigger(new LoginErrorEvent());
        }
    }

    /**
     * Any completed setLogout request counts as success; the reply body is not read.
     */
    @Override
    public void logout() {
        get("setLogout", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new LogoutSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new LogoutErrorEvent());
            }
        });
    }

    /**
     * The change succeeds only when the reply's set_psw_res is 0; any other value or a failed
     * request reports UpdatePasswordErrorEvent.
     */
    @Override
    public void updatePassword(final String userName, final String currentPassword, final String newPassword) {
        final Params params = new Params();
        params.add("oldPassword", currentPassword);
        params.add("newPassword", newPassword);
        post("setPassword", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    if (json.getInt("set_psw_res") == 0) {
                        trigger(new UpdatePasswordSuccessEvent());
                    } else {
                        trigger(new UpdatePasswordErrorEvent());
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UpdatePasswordErrorEvent());
            }
        });
    }

    @Override
    public void updateMessagesAsRead(final List<Integer> messageIds) {
        // The id list is copied so that the remove calls in the worker leave the caller's list
        // intact.
        updateMessagesAsRead(new ArrayList<Integer>(messageIds), new ArrayList<Integer>(), new ArrayList<Integer>());
    }

    /**
     * Handles ids one at a time, starting the next request from the previous one's callback, so at
     * most one request is in flight. When the queue is empty, no errors gives success (this
     * includes an empty input), errors with no successes gives error, and a mix gives partial
     * success. For ids 4, 7 and 9 where only 7 fails, success holds 4 and 9, error holds 7, and
     * the partial event fires.
     */
    private void updateMessagesAsRead(final List<Integer> messageIds, final List<Integer> success, final List<Integer> error) {
        if (messageIds.isEmpty()) {
            if (error.isEmpty()) {
                trigger(new UpdateMessagesAsReadSuccessEvent());
            } else {
                if (success.isEmpty()) {
                    trigger(new UpdateMessagesAsReadErrorEvent());
                } else {
                    trigger(new UpdateMessagesAsReadPartialSuccessEvent());
                }
            }
        } else {
            final Integer messageId = messageIds.remove(0);
            final Params params = new Params();
            params.add("sms_id", messageId.toString());
            // Each id is requested through getSingleSMS, and any completed request counts as
            // success without the reply being inspected.
            post("getSingleSMS", params, new JsonCallback() {
                @Override
                public void onSuccess(final Json json) {
                    success.add(messageId);
                    updateMessagesAsRead(messageIds, success, error);
                }

                @Override
                public void onError(final Exception e) {
                    error.add(messageId);
                    updateMessagesAsRead(messageIds, success, error);
                }
            });
        }
    }

    @Override
    public void deleteMessages(final List<Integer> messageIds) {
        // The id list is copied so that the worker's remove calls leave the caller's list intact.
        deleteMessages(new ArrayList<Integer>(messageIds), new ArrayList<Integer>(), new ArrayList<Integer>());
    }

    /**
     * Same one-at-a-time queue and final success, error or partial rule as updateMessagesAsRead,
     * using deleteSMS for each id.
     */
    private void deleteMessages(final List<Integer> messageIds, final List<Integer> success, final List<Integer> error) {
        if (messageIds.isEmpty()) {
            if (error.isEmpty()) {
                trigger(new DeleteMessagesSuccessEvent());
            } else {
                if (success.isEmpty()) {
                    trigger(new DeleteMessagesErrorEvent());
                } else {
                    trigger(new DeleteMessagesPartialSuccessEvent());
                }
            }
        } else {
            final Integer messageId = messageIds.remove(0);
            final Params params = new Params();
            params.add("sms_id", messageId.toString());
            post("deleteSMS", params, new JsonCallback() {
                @Override
                public void onSuccess(final Json json) {
                    success.add(messageId);
                    deleteMessages(messageIds, success, error);
                }

                @Override
                public void onError(final Exception e) {
                    error.add(messageId);
                    deleteMessages(messageIds, success, error);
                }
            });
        }
    }

    @Override
    public void sendMessage(final int id, final String body, final List<String> phones) {
        // Hands a copy of the phone list to sendMessages, which sends to each number separately
        // with the same body.
        sendMessages(body, new ArrayList<String>(phones), new ArrayList<String>(), new ArrayList<String>());
    }

    /**
     * Saves a draft addressed only to the first number, or to an empty string when the list is
     * empty. The given id is sent as sms_id, and action_type is the device's key for the draft
     * box. Any completed request counts as success.
     */
    @Override
    public void saveMessage(final int id, final String body, final List<String> phones) {
        final Params params = new Params();
        params.add("action_type", AlcatelMapper.getAlcatelMessageBox(MessageInfo.MESSAGE_BOX_TYPE_DRAFT));
        params.add("sms_id", id);
        String number = phones.size() > 0 ? phones.get(0) : "";
        params.add("sms_number", number);
        params.add("sms_content", body);
        post("saveSMS", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new SaveMessagesSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new SaveMessagesErrorEvent());
            }
        });
    }

    /**
     * Sends to one phone at a time: it posts sendSMS, then polls getSendSMSResult until that
     * phone's outcome is known before the next phone starts. When the queue empties, no errors
     * gives success, only errors gives error, and a mix gives partial success. A failed sendSMS
     * post records that phone as an error and moves on.
     */
    private void sendMessages(final String body, final ArrayList<String> phones, final ArrayList<String> success, final ArrayList<String> error) {
        if (phones.isEmpty()) {
            if (error.isEmpty()) {
                trigger(new SendMessagesSuccessEvent());
            } else {
                if (success.isEmpty()) {
                    trigger(new SendMessagesErrorEvent());
                } else {
                    trigger(new SendMessagesPartialSuccessEvent());
                }
            }
        } else {
            final String phone = phones.remove(0);
            final Params params = new Params();
            // A new message is marked with action_type "new" and the literal sms_id "NaN", and is
            // stamped with the current time from DateTools.now.
            params.add("action_type", "new");
            params.add("sms_id", "NaN");
            params.add("sms_number", phone);
            params.add("sms_content", body);
            final String date = DateTools.now();
            params.add("sms_time", date);
            post("sendSMS", params, new JsonCallback() {
                @Override
                public void onSuccess(final Json json) {
                    // A successful post only means the device accepted the request; the phone's
                    // result is decided by polling.
                    checkSendStatus(body, phones, success, error, phone);
                }

                @Override
                public void onError(final Exception e) {
                    error.add(phone);
                    sendMessages(body, phones, success, error);
                }
            });
        }
    }

    private void checkSendStatus(final String body, final ArrayList<String> phones, final ArrayList<String> success, final ArrayList<String> error, final String phone) {
        // Polling starts at attempt 1.
        checkSendStatus(body, phones, success, error, phone, 1);
    }

    /**
     * The attempts counter limits polling: the 11th call reports SendMessagesErrorEvent for the
     * whole batch without another request, and the remaining phones are not sent. With one-second
     * delays, that allows 10 polls over about nine seconds.
     */
    private void checkSendStatus(final String body, final ArrayList<String> phones, final ArrayList<String> success, final ArrayList<String> error, final String phone, final int attempts) {
        if (attempts > 10) {
            trigger(new SendMessagesErrorEvent());
        } else {
            get("getSendSMSResult", new JsonCallback() {
                @Override
                public void onSuccess(final Json json) {
                    if (json != null) {
                        int sendState = json.getInt("send_state");
                        switch (sendState) {
                            // States 0, 2 and 3 count the phone as a success; 1 means the send is
                            // still pending; any other state records the phone as an error and the
                            // next phone is started.
                            case 0:
                            case 2:
                            case 3:
                                success.add(phone);
                                sendMessages(body, phones, success, error);
                                break;
                            case 1:
                                // still sending: poll again in a second
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkSendStatus(body, phones, success, error, phone, attempts + 1);
                                    }
                                }, 1000);
                                break;
                            default:
                                error.add(phone);
                                sendMessages(body, phones, success, error);
                        }
                    }
                }

                @Override
                public void onError(final Exception e) {
                    // A failed poll request ends the whole batch with SendMessagesErrorEvent, and
                    // the remaining phones are not sent.
                    trigger(new SendMessagesErrorEvent());
                }
            });
        }
    }

    /**
     * Sends the four plan values exactly as given; any completed request counts as success and the
     * reply is not inspected.
     */
    @Override
    public void updateDataPlan(final int startDay, final long dataLimit, final int dataUnit, final int thresholdValue) {
        final Params params = new Params();
        params.add("startDate", startDay);
        params.add("monthlyData", dataLimit);
        params.add("dataUnit", dataUnit);
        params.add("threshold", thresholdValue);
        post("setDataPlan", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new UpdateDataPlanSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UpdateDataPlanErrorEvent());
            }
        });
    }

    @Override
    public void updateSdCard(final int shareMode, final boolean shareEnabled, final int shareFileMode, final int shareRights, final String path) {
        noSdCard();
    }

    @Override
    public void updateConnectionState(final boolean enable) {

        // Connecting needs the id of the default APN profile, so it takes a two-step path;
        // disconnecting is a single request.
        if (enable) {
            enableMobileNetwork();
        } else {
            disableMobileNetwork();
        }
    }

    /**
     * Fetches the profile list and connects using the first profile whose profile_defualt field is
     * 1. If no profile has that flag, ConnectionStateUpdateErrorEvent is reported with true,
     * marking a failed attempt to enable.
     */
    private void enableMobileNetwork() {
        get("getProfileList", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    final Json data = json.getArray("data");
                    final int size = data.size();
                    for (int idx = 0; idx < size; idx++) {
                        final Json item = data.getObject(idx);
                        if (item.getInt("profile_defualt") == 1) {
                            enableMobileNetwork(item.getInt("profile_id"));
                            return;
                        }
                    }
                    trigger(new ConnectionStateUpdateErrorEvent(true));
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new ConnectionStateUpdateErrorEvent(true));
            }
        });
    }

    /**
     * Asks the device to connect with the given profile id; any completed request reports the
     * connection as enabled.
     */
    private void enableMobileNetwork(final int profileId) {
        final Params params = new Params();
        params.add("profile_id", profileId);
        post("setWanConnect", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new ConnectionStateUpdatedEvent(true));
            }

            @Override
            public void onError(final Exception e) {
                trigger(new ConnectionStateUpdateErrorEvent(true));
            }
        });
    }

    /**
     * Disconnects with a post carrying no parameters; any completed request reports the connection
     * as disabled.
     */
    private void disableMobileNetwork() {
        final Params params = new Params();
        post("setWanDisconnect", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new ConnectionStateUpdatedEvent(false));
            }

            @Override
            public void onError(final Exception e) {
                trigger(new ConnectionStateUpdateErrorEvent(false));
            }
        });
    }

    @Override
    public void enablePin(final String pinCode) {
        updatePinStatus(true, pinCode);
    }

    @Override
    public void disablePin(final String pinCode) {
        updatePinStatus(false, pinCode);
    }

    /**
     * Enabling and disabling share one switchPIN request that differs only in oper_type. The flag
     * also chooses which success or error event fires, so callers get the event family matching
     * their request.
     */
    private void updatePinStatus(final boolean enabled, final String pinCode) {
        final Params params = new Params();
        params.add("pin", pinCode);
        params.add("oper_type", enabled ? "enable" : "disable");
        post("switchPIN", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (enabled) {
                    trigger(new EnablePinSuccessEvent());
                } else {
                    trigger(new DisablePinSuccessEvent());
                }
            }

            @Override
            public void onError(final Exception e) {
                if (enabled) {
                    trigger(new EnablePinErrorEvent());
                } else {
                    trigger(new DisablePinErrorEvent());
                }
            }
        });
    }

    /**
     * The failure exception travels inside UnlockPinErrorEvent so listeners can inspect what the
     * device returned.
     */
    @Override
    public void unlockPin(final String code) {
        final Params params = new Params();
        params.add("pin", code);
        post("unlockPIN", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new UnlockPinSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UnlockPinErrorEvent(e));
            }
        });
    }

    /**
     * Sends the PUK with the new PIN in one unlockPUK request, and passes any failure exception
     * inside the error event.
     */
    @Override
    public void unlockPuk(final String code, final String newPin) {
        final Params params = new Params();
        params.add("puk", code);
        params.add("newpin", newPin);
        post("unlockPUK", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new UnlockPukSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UnlockPukErrorEvent(e));
            }
        });
    }

    /**
     * Sends the old and new PIN to changePIN; any completed request counts as success.
     */
    @Override
    public void updatePin(final String oldPin, final String newPin) {
        final Params params = new Params();
        params.add("oldpin", oldPin);
        params.add("newpin", newPin);
        post("changePIN", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new UpdatePinSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UpdatePinErrorEvent());
            }
        });
    }

    @Override
    public void updateCurrentLanguage(final String language) {
        final Params params = new Params();
        params.add("language", language);
        post("setLanguage", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                // The event carries the requested language, not a value read back from the device.
                trigger(new UpdateCurrentLanguageSuccessEvent(language));
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UpdateCurrentLanguageErrorEvent());
            }
        });
    }

    @Override
    public void connectToHotspot(final String ssid, final int authMode, final String key) {
        noWiFiExtender();
    }

    /**
     * Read-modify-write: the current WiFi settings are fetched first, and the new guest state (1
     * to enable, 0 to disable) is added to them before everything is written back.
     */
    @Override
    public void updateGuestWiFiState(final boolean enable) {
        final int status = enable ? 1 : 0;
        get("getWlanInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    Params params = new Params();
                    // Every field of the current settings is copied as a string, so the write
                    // carries all existing WiFi settings together with the changed one.
                    for (final Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        params.add(entry.getKey(), entry.getValue().getAsString());
                    }
                    params.add("ssid_2_state", status);
                    updateGuestWiFiState(params, enable);
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UpdateGuestWiFiStateErrorEvent());
            }
        });
    }

    /**
     * Posts the full settings; on success the event carries the requested state, not one read back
     * from the device.
     */
    private void updateGuestWiFiState(final Params params, final boolean enable) {
        post("setWlanInfo", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new GuestWiFiStateUpdatedEvent(enable));
            }

            @Override
            public void onError(final Exception e) {
                trigger(new UpdateGuestWiFiStateErrorEvent());
            }
        });
    }

    @Override
    public void updateWiFiExtenderState(final boolean enable) {
        noWiFiExtender();
    }

    /**
     * Turns filtering off by sending the disabled policy with an address count of 0.
     */
    @Override
    public void disableMacFilter() {
        final Params params = new Params();
        params.add("filter_policy", AlcatelMapper.ALCATEL_FILTER_POLICY_DISABLED);
        params.add("mac_address_num", 0);
        post("setMACFilterInfo", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new DisableMacFilterSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new DisableMacFilterErrorEvent());
            }
        });
    }

    @Override
    public void enableMacFilter(final int mode, final List<Client> clients) {
        // A disabled mode is delegated to disableMacFilter, the white-list mode continues below,
        // and any other mode throws IllegalArgumentException before any request is made.
        if (mode == MAC_FILTER_DISABLED) {
            disableMacFilter();
            return;
        } else if (mode == POLICY_WHITE_LIST) {
            // white list is the only supported mode
        } else {
            throw new IllegalArgumentException("Alcatel provider only supports white list");
        }

        final Params params = new Params();
        params.add("filter_policy", AlcatelMapper.ALCATEL_FILTER_POLICY_WHITE_LIST);

        final List<String> macs = new ArrayList<String>();

        for (final Client client : clients) {
            macs.add(client.getMacAddress());
        }

        // add current device mac as the first address if it's not already there
        String screenDeviceMac = DeviceTools.getDeviceMacAddress();
        // The phone's own MAC is put first when it is not already listed, so the device running
        // the app stays on the white list; if it is already listed, it keeps its position.
        if (!macs.contains(screenDeviceMac)) {
            macs.add(0, screenDeviceMac);
        }

        // At most 10 addresses are sent, under the keys adress1 to adress10. With 12 client MACs
        // that do not include the phone, the list holds 13 entries: adress1 is the phone, adress2
        // to adress10 are the first nine clients, the last three are dropped, and mac_address_num
        // is 10.
        int maxsize = Math.min(macs.size(), 10);
        for (int idx = 0; idx < maxsize; idx++) {
            params.add("adress" + (idx + 1), macs.get(idx));
        }
        params.add("mac_address_num", maxsize);
        post("setMACFilterInfo", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new EnableMacFilterSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new EnableMacFilterErrorEvent());
            }
        });
    }

    @Override
    public void createNewDirectory(final String currentPath, final String directoryName) {
        noSdCard();
    }

    @Override
    public void uploadFile(final String filePath, final String contentType, final String destinationPath) {
        noSdCard();
    }

    @Override
    public void downloadFile(final String filePath, final String destinationPath) {
        noSdCard();
    }

    @Override
    public void deleteFiles(final String path, final List<String> filesToDelete) {
        noSdCard();
    }

    /**
     * Clears the usage history, sending the current time as the new clear_time.
     * retrieveDataTraffic later reads that time back as the session start.
     */
    @Override
    public void resetDataTraffic() {
        final Params params = new Params();
        String dateTime = DateTools.now();
        params.add("clear_time", dateTime);
        post("setUseHistoryClear", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new ResetDataTrafficSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new ResetDataTrafficErrorEvent());
            }
        });
    }

    /**
     * Reboots the device with a GET request; any completed request counts as success.
     */
    @Override
    public void reboot() {
        get("setReboot", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                trigger(new RebootSuccessEvent());
            }

            @Override
            public void onError(final Exception e) {
                trigger(new RebootErrorEvent());
            }
        });
    }

    /**
     * The main and guest SSID and key updates share two helpers, and a boolean flag selects the
     * field names and events.
     */
    @Override
    public void updateMainWiFiSsid(final String ssid) {
        updateWiFiSsid(ssid, true);
    }

    @Override
    public void updateMainWiFiKey(final int authMode, final String key) {
        updateWiFiKey(authMode, key, true);
    }

    @Override
    public void updateGuestWiFiSsid(final String ssid) {
        updateWiFiSsid(ssid, false);
    }

    @Override
    public void updateGuestWiFiKey(final int authMode, final String key) {
        updateWiFiKey(authMode, key, false);
    }

    /**
     * Keep-alive request whose outcome is ignored: both callbacks are empty.
     */
    @Override
    public void sendHeartBeat() {
        get("heartBeat", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
            }

            @Override
            public void onError(final Exception e) {
            }
        });
    }

    /**
     * Read-modify-write: the current WiFi settings are copied as strings, then the new name is
     * added as "ssid" for the main network or "ssid_2" for the guest network before all settings
     * are posted back.
     */
    private void updateWiFiSsid(final String ssid, final boolean main) {
        get("getWlanInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    Params params = new Params();
                    for (final Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        params.add(entry.getKey(), entry.getValue().getAsString());
                    }
                    params.add(main ? "ssid" : "ssid_2", ssid);
                    updateWiFiSsid(ssid, params, main);
                }
            }

            @Override
            public void onError(final Exception e) {
                if (main) {
                    trigger(new UpdateMainWiFiSsidErrorEvent());
                } else {
                    trigger(new UpdateGuestWiFiSsidErrorEvent());
                }
            }
        });
    }

    /**
     * Posts the full settings and reports success or error for the main or guest network. The
     * success event carries the requested SSID.
     */
    private void updateWiFiSsid(final String ssid, final Params params, final boolean main) {
        post("setWlanInfo", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (main) {
                    trigger(new UpdateMainWiFiSsidSuccessEvent(ssid));
                } else {
                    trigger(new UpdateGuestWiFiSsidSuccessEvent(ssid));
                }
            }

            @Override
            public void onError(final Exception e) {
                if (main) {
                    trigger(new UpdateMainWiFiSsidErrorEvent());
                } else {
                    trigger(new UpdateGuestWiFiSsidErrorEvent());
                }
            }
        });
    }

    /**
     * Read-modify-write like updateWiFiSsid: the new key goes into wpa_passphrase, and the mapped
     * security mode into security_mode, or into their _2 forms for the guest network.
     */
    private void updateWiFiKey(final int authMode, final String key, final boolean main) {
        get("getWlanInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    Params params = new Params();
                    for (final Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        params.add(entry.getKey(), entry.getValue().getAsString());
                    }
                    params.add(main ? "wpa_passphrase" : "wpa_passphrase_2", key);
                    params.add(main ? "security_mode" : "security_mode_2", AlcatelMapper.getAlcatelWiFiSecurity(authMode));
                    updateWiFiKey(params, main);
                }
            }

            @Override
            public void onError(final Exception e) {
                if (main) {
                    trigger(new UpdateMainWiFiKeyErrorEvent());
                } else {
                    trigger(new UpdateGuestWiFiKeyErrorEvent());
                }
            }
        });
    }

    /**
     * Posts the full settings and reports the key update for the main or guest network; any
     * completed request counts as success.
     */
    private void updateWiFiKey(final Params params, final boolean main) {
        post("setWlanInfo", params, new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (main) {
                    trigger(new UpdateMainWiFiKeySuccessEvent());
                } else {
                    trigger(new UpdateGuestWiFiKeySuccessEvent());
                }
            }

            @Override
            public void onError(final Exception e) {
                if (main) {
                    trigger(new UpdateMainWiFiKeyErrorEvent());
                } else {
                    trigger(new UpdateGuestWiFiKeyErrorEvent());
                }
            }
        });
    }

    /**
     * Any reply from getMACFilterInfo is taken to mean white-list filtering is supported, and it
     * is reported as enabled unless the policy equals the disabled value. A failed request reports
     * no ACL capability.
     */
    @Override
    public void detectAclSupport() {
        get("getMACFilterInfo", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    boolean isEnable = false;
                    int status = json.getInt("filter_policy");
                    if (status == AlcatelMapper.ALCATEL_FILTER_POLICY_DISABLED) {
                        Log.d(TAG, "Post ACL disabled");
                    } else {
                        isEnable = true;
                        Log.d(TAG, "Post ACL enabled");
                    }
                    trigger(new DeviceSupportsAclEvent(Capabilities.WHITE, isEnable));
                }
            }

            @Override
            public void onError(final Exception e) {
                Log.d(TAG, "Post ACL unsupported");
                trigger(new DeviceSupportsAclEvent(Capabilities.NONE, false));
            }
        });
    }

    /**
     * File sharing is reported as unsupported without a request.
     */
    private void detectFileSupport() {
        Log.d(TAG, "Post File Sharing unsupported");
        noSdCard();
    }

    /**
     * Guest WiFi is reported as supported without a request.
     */
    private void detectWifiGuestSupport() {
        Log.d(TAG, "Post Guest Wifi supported");
        trigger(new DeviceSupportsWifiGuestEvent());
    }

    /**
     * The WiFi extender is reported as unsupported without a request.
     */
    private void detectWifiExtenderSupport() {
        Log.d(TAG, "Post Wifi Extender unsupported");
        trigger(new DeviceDoesntSupportWifiExtenderEvent());
    }

    /**
     * Language support is probed with getCurrentLanguage. A reply reports support together with
     * the current language; a failed request reports no support.
     */
    private void detectLanguageBoxSupport() {
        get("getCurrentLanguage", new JsonCallback() {
            @Override
            public void onSuccess(final Json json) {
                if (json != null) {
                    trigger(new DeviceSupportsLanguageBoxEvent(json.getString("language")));
                    Log.d(TAG, "Post LanguageBox supported");
                }
            }

            @Override
            public void onError(final Exception e) {
                trigger(new DeviceDoesntSupportLanguageBoxEvent());
                Log.d(TAG, "Post LanguageBox unsupported");
            }
        });
    }

    /**
     * Starts three independent requests without waiting for any of them, so their events arrive in
     * whatever order the replies complete.
     */
    @Override
    public void refreshBoxData() {
        retrieveStateAndConnectivity();
        retrieveSim();
        retrieveDataTraffic();
    }

    /**
     * Only the language probe needs a request; the other three report at once.
     */
    @Override
    public void detectCapabilities() {
        detectLanguageBoxSupport();
        detectWifiExtenderSupport();
        detectWifiGuestSupport();
        detectFileSupport();
    }

    /**
     * Sends a GET to the built URL with the inherited REQUEST_TIMEOUT and expects a JSON object.
     * On completion, AlcatelDebugger receives the URL and the result, which may be null after a
     * failure, before the callback receives both the exception and the result.
     */
    private void get(final String api, final JsonCallback callback) {

        final String url = buildUrl(api);

        mIon.build(BoxApp.getInstance()).load(url).setTimeout(REQUEST_TIMEOUT).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(final Exception e, final JsonObject result) {
                AlcatelDebugger.get(url, result);
                callback.onCompleted(e, result);
            }
        });

    }

    /**
     * Like get, but the Params values are sent as body parameters of a POST, and the debugger also
     * receives the form that was sent.
     */
    private void post(final String api, final Params form, final JsonCallback callback) {

        final String url = buildUrl(api);

        mIon.build(BoxApp.getInstance()).load(url).setTimeout(REQUEST_TIMEOUT).setBodyParameters(form.getParams()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(final Exception e, final JsonObject result) {
                AlcatelDebugger.post(url, form, result);
                callback.onCompleted(e, result);
            }
        });

    }

}
