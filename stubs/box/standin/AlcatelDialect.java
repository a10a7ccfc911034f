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
            case "getWlanClientInfo": {
                JsonArray data = new JsonArray();
                for (BoxState.Host host : s.hosts) {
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
            default:
                throw new BoxError(AlcatelCodes.ERROR_UNKNOWN_METHOD);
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
            BoxState.Sms sms = messages.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("sms_id", sms.id);
            item.addProperty("sms_number", sms.phone);
            item.addProperty("sms_content", sms.content);
            item.addProperty("sms_time", date(sms.date));
            item.addProperty("sms_tag", smsTag(sms));
            data.add(item);
        }
        JsonObject json = new JsonObject();
        json.add("data", data);
        json.addProperty("sms_count", messages.size());
        return json;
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
