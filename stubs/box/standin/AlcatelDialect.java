/*
 * Stand-in for the mobile router ("box") that the app manages; it is not the real device.
 * AlcatelDialect serves the JSON protocol that the app's AlcatelProvider speaks: GET and
 * form-encoded POST under /goform/<name>, each answer a JSON object with an integer "error",
 * built from BoxState. Wire codes come from AlcatelCodes.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Alcatel-style dialect. Any path outside /goform/, /api/device/api-version included, gets an
 * HTML page, so that the app's Huawei detection fails and it tries this dialect. Calls that
 * change the box (all but the get* reads, setLogin and setLogout) call requireLogin first.
 */
final class AlcatelDialect implements HttpHandler {

    private final BoxState mState;

    /** The last sendSMS was taken but not sent. */
    private boolean mLastSendFailed;

    AlcatelDialect(BoxState state) {
        mState = state;
    }

    /** A refused request, answered with its "error" code. */
    static final class BoxError extends Exception {
        final int mCode;

        BoxError(int code) {
            super(String.valueOf(code));
            mCode = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/goform/")) {
            StandInBox.sendNotFound(exchange);
            return;
        }
        String name = path.substring("/goform/".length());
        boolean isPost = "POST".equals(exchange.getRequestMethod());
        Map<String, String> form = parseForm(isPost ? StandInBox.readBody(exchange) : "");
        JsonObject answer;
        synchronized (mState) {
            try {
                if (mState.failing.contains(name)) {
                    throw new BoxError(AlcatelCodes.ERROR_FAILED);
                }
                answer = call(name, form);
                answer.addProperty("error", AlcatelCodes.ERROR_NONE);
            } catch (BoxError e) {
                answer = new JsonObject();
                answer.addProperty("error", e.mCode);
            }
        }
        StandInBox.send(exchange, 200, "application/json", answer.toString());
    }

    private JsonObject call(String name, Map<String, String> form) throws BoxError {
        BoxState s = mState;
        JsonObject json = new JsonObject();
        switch (name) {
            case "getLoginState":
                return json;
            case "setLogin":
                return login(form.get("username"), form.get("password"));
            case "setLogout":
                s.loggedIn = false;
                return json;
            case "getCurrentLanguage":
                json.addProperty("language", s.language);
                return json;
            case "getWlanInfo":
                return wlanInfo();
            case "getImgInfo":
                json.addProperty("bat_level", s.connection.batteryPercent / 25);
                json.addProperty("signal", s.connection.signalBars);
                json.addProperty("chg_state", s.connection.charging ? AlcatelCodes.CHARGE_CHARGING
                        : s.connection.batteryPercent <= 10 ? AlcatelCodes.CHARGE_LOW : AlcatelCodes.CHARGE_NOT_CHARGING);
                return json;
            case "getWanInfo":
                json.addProperty("network_name", s.connection.operatorName);
                json.addProperty("network_type", AlcatelCodes.NETWORK_TYPES[s.connection.networkType]);
                json.addProperty("wan_state", AlcatelCodes.WAN_STATES[s.connectionStatus()]);
                json.addProperty("roam", s.connection.roaming ? AlcatelCodes.ROAM_ROAMING : AlcatelCodes.ROAM_HOME);
                return json;
            case "getWanConnectMode":
                json.addProperty("roam_auto_conn", s.connection.roamingAutoConnect ? 1 : 0);
                return json;
            case "getSimcardInfo":
                return simcardInfo();
            case "getUseHistory":
                json.addProperty("clear_time", date(s.traffic.clearTime));
                json.addProperty("total_usage", s.traffic.monthDownload + s.traffic.monthUpload
                        + s.traffic.roamMonthDownload + s.traffic.roamMonthUpload);
                json.addProperty("monthly_home_download", s.traffic.monthDownload);
                json.addProperty("monthly_home_upload", s.traffic.monthUpload);
                json.addProperty("monthly_roam_download", s.traffic.roamMonthDownload);
                json.addProperty("monthly_roam_upload", s.traffic.roamMonthUpload);
                return json;
            case "getSMSPageInfo": {
                int count = s.messagesIn(messageBox(form.get("key"))).size();
                json.addProperty("total_page_count", (count + AlcatelCodes.SMS_PAGE_SIZE - 1) / AlcatelCodes.SMS_PAGE_SIZE);
                json.addProperty("curr_sms_count", count);
                return json;
            }
            case "getSMSlist":
                return smsList(messageBox(form.get("key")), form.get("pageNum"));
            case "getMACFilterInfo": {
                json.addProperty("filter_policy", AlcatelCodes.FILTER_POLICIES[s.macFilter.mode]);
                JsonArray data = new JsonArray();
                for (BoxState.Host entry : s.macFilter.entries) {
                    JsonObject item = new JsonObject();
                    item.addProperty("mac_addr", entry.mac);
                    data.add(item);
                }
                json.add("data", data);
                return json;
            }
            case "getSingleSMS": {
                // Reading a message marks it read.
                BoxState.Sms sms = s.findSms(smsId(form));
                if (sms == null) {
                    throw new BoxError(AlcatelCodes.ERROR_FAILED);
                }
                sms.read = true;
                return sms(sms);
            }
            case "deleteSMS":
                requireLogin();
                if (!s.deleteSms(List.of(smsId(form)))) {
                    throw new BoxError(AlcatelCodes.ERROR_FAILED);
                }
                return json;
            case "sendSMS":
                requireLogin();
                // With no signal the box takes the message, but the network does not send it.
                mLastSendFailed = s.connection.signalBars == 0;
                if (!mLastSendFailed && !s.sendSms(smsId(form), List.of(form.get("sms_number")), form.get("sms_content"))) {
                    throw new BoxError(AlcatelCodes.ERROR_FAILED);
                }
                return json;
            case "getSendSMSResult":
                // A send completes within sendSMS, so the last one is done or failed.
                json.addProperty("send_state", mLastSendFailed ? AlcatelCodes.SEND_FAILED : AlcatelCodes.SEND_DONE);
                return json;
            case "saveSMS":
                requireLogin();
                s.saveDraft(smsId(form), form.get("sms_number"), form.get("sms_content"));
                return json;
            case "getWlanClientInfo": {
                JsonArray data = new JsonArray();
                for (BoxState.Host host : s.connectedHosts()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("mac_addr", host.mac);
                    item.addProperty("ip_addr", host.ip);
                    item.addProperty("host_name", host.name);
                    data.add(item);
                }
                json.add("data", data);
                return json;
            }
            case "heartBeat":
                requireLogin();
                return json;
            case "setWlanInfo":
                requireLogin();
                return setWlanInfo(form);
            case "getCurrentProfile":
                json.addProperty("profile_id", s.activeApnProfile);
                return json;
            case "getProfileList":
                return profileList();
            case "setProfileDefault":
                requireLogin();
                return refuseUnless(s.activateApnProfile(number(form.get("profile_id"))));
            case "setPassword":
                requireLogin();
                json.addProperty("set_psw_res", s.changePassword(s.adminPassword.equals(form.get("oldPassword")),
                        form.get("newPassword")) ? AlcatelCodes.PASSWORD_CHANGED : AlcatelCodes.PASSWORD_REFUSED);
                return json;
            case "changePIN":
                requireLogin();
                return refuseUnless(s.sim.changePin(form.get("oldpin"), form.get("newpin")));
            case "unlockPIN":
                requireLogin();
                return refuseUnless(s.sim.checkPin(form.get("pin")));
            case "unlockPUK":
                requireLogin();
                return refuseUnless(s.sim.unlockPuk(form.get("puk"), form.get("newpin")));
            case "setWanConnect":
                requireLogin();
                s.connection.dataEnabled = true;
                return json;
            case "setWanDisconnect":
                requireLogin();
                s.connection.dataEnabled = false;
                return json;
            case "setWanConnectMode":
                requireLogin();
                s.connection.roamingAutoConnect = "1".equals(form.get("roam_auto_conn"));
                return json;
            case "setUseHistoryClear":
                requireLogin();
                s.traffic.reset();
                return json;
            case "setLanguage":
                requireLogin();
                return refuseUnless(s.changeLanguage(form.get("language")));
            case "setReboot":
                requireLogin();
                s.reboot();
                return json;
            case "switchPIN":
                requireLogin();
                return refuseUnless(s.sim.switchPin(AlcatelCodes.PIN_ENABLE.equals(form.get("oper_type")), form.get("pin")));
            case "getDataPlan":
                json.addProperty("startDate", s.dataPlan.startDay);
                json.addProperty("monthlyData", s.dataPlan.limit);
                json.addProperty("dataUnit", AlcatelCodes.DATA_UNITS[s.dataPlan.unit]);
                json.addProperty("threshold", s.dataPlan.thresholdPercent);
                return json;
            case "setDataPlan":
                requireLogin();
                return refuseUnless(s.dataPlan.set(number(form.get("startDate")), number(form.get("monthlyData")),
                        indexOf(AlcatelCodes.DATA_UNITS, number(form.get("dataUnit"))), number(form.get("threshold"))));
            case "setMACFilterInfo":
                requireLogin();
                return setMacFilterInfo(form);
            case "getSysteminfo":
                json.addProperty("firmware_ver", s.device.firmwareVersion);
                json.addProperty("soft_ver", s.device.softwareVersion);
                json.addProperty("webui_ver", s.device.webUiVersion);
                json.addProperty("dev_imei", s.device.imei);
                json.addProperty("dev_mac", s.device.macAddress);
                return json;
            case "getRouterInfo":
                json.addProperty("a5_ip_addr", s.device.wanIp);
                return json;
            default:
                throw new BoxError(AlcatelCodes.ERROR_UNKNOWN_METHOD);
        }
    }

    private static JsonObject refuseUnless(boolean done) throws BoxError {
        if (!done) {
            throw new BoxError(AlcatelCodes.ERROR_FAILED);
        }
        return new JsonObject();
    }

    /** Index of a wire code in a table indexed by the app's value; -1 if it is not there. */
    private static int indexOf(int[] codes, int code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return i;
            }
        }
        return -1;
    }

    /** filter_policy with the filtered MACs adress1..adressN (N = mac_address_num). */
    private JsonObject setMacFilterInfo(Map<String, String> form) throws BoxError {
        int mode = indexOf(AlcatelCodes.FILTER_POLICIES, number(form.get("filter_policy")));
        List<BoxState.Host> entries = new ArrayList<>();
        for (int i = 1; i <= number(form.get("mac_address_num")); i++) {
            String mac = form.get("adress" + i);
            if (mac == null) {
                throw new BoxError(AlcatelCodes.ERROR_FAILED);
            }
            entries.add(new BoxState.Host(0, "", mac, "", false, 0));
        }
        return refuseUnless(mode >= 0 && mState.macFilter.set(mode, entries));
    }

    private static int number(String value) throws BoxError {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new BoxError(AlcatelCodes.ERROR_FAILED);
        }
    }

    private void requireLogin() throws BoxError {
        if (!mState.loggedIn) {
            throw new BoxError(AlcatelCodes.ERROR_NOT_LOGGED_IN);
        }
    }

    /** setLogin: the password arrives as typed; login_result tells the outcome. */
    private JsonObject login(String user, String password) {
        int result;
        switch (mState.login(user, mState.adminPassword.equals(password))) {
            case OK:
                result = AlcatelCodes.LOGIN_OK;
                break;
            case LOCKED:
                result = AlcatelCodes.LOGIN_TOO_MANY_TRIES;
                break;
            case ALREADY_LOGGED_IN:
                result = AlcatelCodes.LOGIN_OTHER_USER;
                break;
            default:
                result = AlcatelCodes.LOGIN_WRONG_PASSWORD;
                break;
        }
        JsonObject json = new JsonObject();
        json.addProperty("login_result", result);
        return json;
    }

    /** Flat object: the app echoes every member back as a string in setWlanInfo. */
    private JsonObject wlanInfo() {
        JsonObject json = new JsonObject();
        addWiFi(json, mState.mainWiFi, "", mState.clientCount(false));
        addWiFi(json, mState.guestWiFi, AlcatelCodes.GUEST_SUFFIX, mState.clientCount(true));
        json.addProperty("ssid_2_state", mState.guestWiFi.enabled ? AlcatelCodes.GUEST_ON : AlcatelCodes.GUEST_OFF);
        return json;
    }

    private static void addWiFi(JsonObject json, BoxState.WiFi wifi, String suffix, int clients) {
        json.addProperty("ssid" + suffix, wifi.ssid);
        json.addProperty("security_mode" + suffix, AlcatelCodes.SECURITY_MODES[wifi.authMode]);
        json.addProperty(AlcatelCodes.KEY_WEP + suffix, wifi.authMode == 1 ? wifi.key : "");
        json.addProperty(AlcatelCodes.KEY_WPA + suffix, wifi.authMode >= 2 ? wifi.key : "");
        json.addProperty("curr_num" + suffix, clients);
    }

    /** The whole getWlanInfo comes back with the changes; both networks must be acceptable. */
    private JsonObject setWlanInfo(Map<String, String> form) throws BoxError {
        BoxState.WiFi[] networks = {mState.mainWiFi, mState.guestWiFi};
        String[] suffixes = {"", AlcatelCodes.GUEST_SUFFIX};
        // First both networks are checked, then both are applied.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < networks.length; i++) {
                String ssid = form.get("ssid" + suffixes[i]);
                int authMode = authModeOf(form.get("security_mode" + suffixes[i]));
                String key = form.get((authMode == 1 ? AlcatelCodes.KEY_WEP : AlcatelCodes.KEY_WPA) + suffixes[i]);
                boolean enabled = i == 0 || String.valueOf(AlcatelCodes.GUEST_ON).equals(form.get("ssid_2_state"));
                if (pass == 0 && !BoxState.WiFi.accepts(ssid, authMode, key)) {
                    throw new BoxError(AlcatelCodes.ERROR_FAILED);
                } else if (pass == 1) {
                    networks[i].set(ssid, authMode, authMode == 0 ? "" : key, enabled);
                }
            }
        }
        return new JsonObject();
    }

    /** security_mode to the app's WiFiAuthMode id; -1 if unknown. */
    private static int authModeOf(String securityMode) {
        for (int mode = 0; mode < AlcatelCodes.SECURITY_MODES.length; mode++) {
            if (String.valueOf(AlcatelCodes.SECURITY_MODES[mode]).equals(securityMode)) {
                return mode;
            }
        }
        return -1;
    }

    private JsonObject profileList() {
        JsonArray data = new JsonArray();
        for (BoxState.ApnProfile profile : mState.apnProfiles) {
            JsonObject item = new JsonObject();
            item.addProperty("profile_id", profile.index);
            item.addProperty("profile_name", profile.name);
            item.addProperty("profile_apn", profile.apn);
            item.addProperty("profile_number", profile.dialNumber);
            item.addProperty("profile_username", profile.username);
            item.addProperty("profile_password", profile.password);
            item.addProperty("profile_protocol", AlcatelCodes.APN_PROTOCOLS[profile.protocol]);
            item.addProperty("profile_type", profile.readOnly ? AlcatelCodes.PROFILE_READ_ONLY : AlcatelCodes.PROFILE_EDITABLE);
            item.addProperty("profile_defualt", profile.index == mState.activeApnProfile ? 1 : 0);
            data.add(item);
        }
        JsonObject json = new JsonObject();
        json.add("data", data);
        return json;
    }

    private JsonObject simcardInfo() {
        BoxState.Sim sim = mState.sim;
        int simState;
        int pinState;
        if (!sim.present) {
            simState = AlcatelCodes.SIM_ABSENT;
            pinState = AlcatelCodes.PIN_DISABLED;
        } else if (sim.isLocked()) {
            simState = AlcatelCodes.SIM_LOCKED;
            pinState = AlcatelCodes.PIN_PUK_USED_UP;
        } else if (sim.isPukRequired()) {
            simState = AlcatelCodes.SIM_PUK_REQUIRED;
            pinState = AlcatelCodes.PIN_PUK_REQUIRED;
        } else if (sim.pinEnabled && !sim.pinVerified) {
            simState = AlcatelCodes.SIM_PIN_REQUIRED;
            pinState = AlcatelCodes.PIN_REQUIRED;
        } else {
            simState = AlcatelCodes.SIM_READY;
            pinState = sim.pinEnabled ? AlcatelCodes.PIN_ENABLED_VERIFIED : AlcatelCodes.PIN_DISABLED;
        }
        JsonObject json = new JsonObject();
        json.addProperty("sim_state", simState);
        json.addProperty("pin_state", pinState);
        // PIN tries, or PUK tries once the PUK is needed
        json.addProperty("pin_puk_times", sim.isPukRequired() || sim.isLocked() ? sim.pukTries : sim.pinTries);
        return json;
    }

    private JsonObject smsList(int box, String pageNum) throws BoxError {
        int page;
        try {
            page = Integer.parseInt(pageNum);
        } catch (NumberFormatException e) {
            throw new BoxError(AlcatelCodes.ERROR_FAILED);
        }
        List<BoxState.Sms> messages = mState.messagesIn(box);
        JsonArray data = new JsonArray();
        int from = (page - 1) * AlcatelCodes.SMS_PAGE_SIZE;
        for (int i = Math.max(from, 0); i < messages.size() && i < from + AlcatelCodes.SMS_PAGE_SIZE; i++) {
            data.add(sms(messages.get(i)));
        }
        JsonObject json = new JsonObject();
        json.add("data", data);
        json.addProperty("sms_count", messages.size());
        return json;
    }

    private static JsonObject sms(BoxState.Sms sms) {
        JsonObject item = new JsonObject();
        item.addProperty("sms_id", sms.id);
        item.addProperty("sms_number", sms.phone);
        item.addProperty("sms_content", sms.content);
        item.addProperty("sms_time", date(sms.date));
        item.addProperty("sms_tag", smsTag(sms));
        return item;
    }

    /** sms_id as a number; anything else (the app sends "NaN" for a new message) is -1. */
    private static int smsId(Map<String, String> form) {
        try {
            return Integer.parseInt(form.get("sms_id"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int smsTag(BoxState.Sms sms) {
        switch (sms.box) {
            case 2:
                return AlcatelCodes.SMS_SENT;
            case 3:
                return AlcatelCodes.SMS_DRAFT;
            default:
                return sms.read ? AlcatelCodes.SMS_READ : AlcatelCodes.SMS_UNREAD;
        }
    }

    /** Box number (1..4) of a message box key. */
    private static int messageBox(String key) throws BoxError {
        for (int box = 1; box < AlcatelCodes.MESSAGE_BOXES.length; box++) {
            if (AlcatelCodes.MESSAGE_BOXES[box].equals(key)) {
                return box;
            }
        }
        throw new BoxError(AlcatelCodes.ERROR_FAILED);
    }

    private static String date(long millis) {
        return new SimpleDateFormat(AlcatelCodes.DATE_FORMAT, Locale.ENGLISH).format(new Date(millis));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }
}
