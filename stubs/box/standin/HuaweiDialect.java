/*
 * Stand-in for the mobile router ("box") that the app manages; it is not the real device.
 * HuaweiDialect serves the XML protocol that the app's HuaweiProvider speaks: GET and POST under
 * /api/..., a session cookie and a verification token renewed on every POST. Every answer is an
 * XML document built from BoxState.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Huawei-style dialect: XML documents, &lt;response&gt; on success and &lt;error&gt;&lt;code&gt; on failure.
 */
final class HuaweiDialect implements HttpHandler {

    static final String TOKEN_HEADER = "__RequestVerificationToken";
    static final String SESSION_COOKIE = "SessionID";

    // Error codes the provider acts on
    static final String ERROR_UNKNOWN = "100001";
    static final String ERROR_NOT_SUPPORTED = "100002";
    static final String ERROR_NO_RIGHTS = "100003";
    static final String ERROR_FORMAT = "100005";
    static final String ERROR_WRONG_PIN = "103002";
    static final String ERROR_WRONG_PUK = "103004";
    static final String ERROR_PARAMETER = "100006";
    static final String ERROR_ALREADY_LOGGED_IN = "108003";
    static final String ERROR_WRONG_PASSWORD = "108006";
    static final String ERROR_TOO_MANY_TRIES = "108007";
    static final String ERROR_SIM_NOT_READY = "112008";
    static final String ERROR_SMS_INVALID = "113017";
    static final String ERROR_SMS_DELETE = "113036";
    static final String ERROR_TOKEN = "125001";
    static final String ERROR_SESSION = "125002";
    /** A setting the box will not write. */
    static final String ERROR_REFUSED = "100009";

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String OK = "OK";

    private final BoxState mState;

    HuaweiDialect(BoxState state) {
        mState = state;
    }

    /** A refused request, answered as &lt;error&gt;&lt;code&gt;. */
    static final class BoxError extends Exception {
        final String mCode;

        BoxError(String code) {
            super(code);
            mCode = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/sdcard/")) {
            download(exchange, path.substring("/sdcard/".length()));
            return;
        }
        if (!path.startsWith("/api/")) {
            StandInBox.sendNotFound(exchange);
            return;
        }
        String api = path.substring("/api/".length());
        if (mState.cutShort.contains(api)) {
            // the answer's start arrives, then the connection ends
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(XML_HEAD.getBytes(StandardCharsets.UTF_8));
            exchange.close();
            return;
        }
        boolean isPost = "POST".equals(exchange.getRequestMethod());
        byte[] body = isPost ? StandInBox.readBytes(exchange) : null;
        String answer;
        synchronized (mState) {
            if (isPost) {
                // Every POST answer carries the next token, whatever the outcome.
                exchange.getResponseHeaders().set(TOKEN_HEADER, mState.newToken());
            }
            if ("webserver/token".equals(api) && !mState.sessionApi) {
                exchange.getResponseHeaders().set("Set-Cookie", SESSION_COOKIE + "=" + mState.sessionId + "; path=/");
            }
            try {
                if (mState.failing.contains(api)) {
                    throw new BoxError(ERROR_UNKNOWN);
                }
                checkSession(api, exchange);
                String content = "sdcard/fileupload".equals(api)
                        ? upload(body, exchange.getRequestHeaders().getFirst("Content-Type"))
                        : isPost ? post(api, parse(new String(body, StandardCharsets.UTF_8)),
                                exchange.getRequestHeaders().getFirst(TOKEN_HEADER))
                        : get(api);
                answer = XML_HEAD + "<response>" + content + "</response>";
            } catch (BoxError e) {
                answer = XML_HEAD + "<error><code>" + e.mCode + "</code><message></message></error>";
            }
        }
        StandInBox.send(exchange, 200, "text/xml", answer);
    }

    /** All but the detection and session calls need the current session cookie. */
    private void checkSession(String api, HttpExchange exchange) throws BoxError {
        if ("device/api-version".equals(api) || api.startsWith("webserver/")) {
            return;
        }
        if (mState.sessionId == null || !mState.sessionId.equals(sessionCookie(exchange))) {
            throw new BoxError(ERROR_SESSION);
        }
    }

    private static String sessionCookie(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    // region GET

    private String get(String api) throws BoxError {
        BoxState s = mState;
        switch (api) {
            case "device/api-version":
                return el("ApiVersion", "1");
            case "webserver/SesTokInfo":
                if (!s.sessionApi) {
                    throw new BoxError(ERROR_NOT_SUPPORTED);
                }
                if (s.sessionId == null) {
                    s.sessionId = BoxState.newId();
                }
                return el("SesInfo", SESSION_COOKIE + "=" + s.sessionId) + el("TokInfo", s.newToken());
            case "webserver/token":
                return el("token", s.newToken());
            case "user/state-login":
                return el("password_type", s.passwordType);
            case "user/password":
                return el("encryption_enable", s.passwordType == 4 ? 1 : 0);
            case "device/information":
                return el("DeviceName", s.device.name) + el("Imei", s.device.imei) + el("Imsi", s.device.imsi)
                        + el("Msisdn", s.device.msisdn) + el("HardwareVersion", s.device.hardwareVersion)
                        + el("SoftwareVersion", s.device.softwareVersion)
                        + el("WebUIVersion", s.device.webUiVersion) + el("MacAddress1", s.device.macAddress);
            case "dialup/profiles":
                return apnProfiles();
            case "language/current-language":
                return el("CurrentLanguage", s.language);
            case "monitoring/status":
                return el("ConnectionStatus", networkStatusCode(s.connectionStatus()))
                        + el("WifiConnectionStatus", networkStatusCode(s.extender.connectedSsid != null ? 1 : 3))
                        + el("SignalIcon", s.connection.signalBars)
                        + el("RoamingStatus", s.connection.roaming ? 1 : 0)
                        + el("BatteryStatus", batteryStatus())
                        + el("BatteryPercent", s.connection.batteryPercent);
            case "net/current-plmn":
                return el("FullName", s.connection.operatorName) + el("Rat", rat(s.connection.networkType));
            case "dialup/mobile-dataswitch":
                return el("dataswitch", s.connection.dataEnabled ? 1 : 0);
            case "dialup/connection":
                return el("RoamAutoConnectEnable", s.connection.roamingAutoConnect ? 1 : 0);
            case "pin/status":
                return simStatus();
            case "monitoring/traffic-statistics":
                // Only the current session's connect time and byte counts are answered in this
                // stub; a real box's traffic statistics also carry totals and the current upload
                // and download rates, which are left out here.
                return el("CurrentConnectTime", (System.currentTimeMillis() - s.traffic.connectedSince) / 1000)
                        + el("CurrentUpload", s.traffic.sessionUpload)
                        + el("CurrentDownload", s.traffic.sessionDownload);
            case "monitoring/start_date":
                return el("StartDay", s.dataPlan.startDay)
                        + el("DataLimit", s.dataPlan.limit + DATA_UNITS[s.dataPlan.unit])
                        + el("MonthThreshold", s.dataPlan.thresholdPercent);
            case "monitoring/month_statistics":
                return el("CurrentMonthDownload", s.traffic.monthDownload)
                        + el("CurrentMonthUpload", s.traffic.monthUpload)
                        + el("RoamMonthDownload", s.traffic.roamMonthDownload)
                        + el("RoamMonthUpload", s.traffic.roamMonthUpload);
            // the same Ssid entries serve both: the app reads the filter fields of the first
            case "wlan/multi-macfilter-settings":
            case "wlan/multi-basic-settings":
                return "<Ssids>" + ssid(0, s.mainWiFi, false) + ssid(1, s.guestWiFi, true) + "</Ssids>";
            case "wlan/multi-switch-settings":
                return el("multissidstatus", s.guestWiFi.enabled ? 1 : 0);
            // the single-network calls, on the main Wi-Fi
            case "wlan/basic-settings":
                return el("WifiSsid", s.mainWiFi.ssid) + el("WifiEnable", s.mainWiFi.enabled ? 1 : 0);
            case "wlan/security-settings":
                return security(s.mainWiFi);
            case "wlan/handover-setting":
                return el("Handover", s.extender.enabled ? 2 : 0);
            case "wlan/station-information":
                return stationInformation();
            case "wlan/wifiscan":
                // 0 done: the stand-in has no radio, so a started scan ends at once.
                return el("Wifiscan", 0);
            case "wlan/wifiscanresult":
                return hotspots();
            case "wlan/host-list":
                return hostList();
            case "sdcard/sdcard":
                return "<sdcard>" + el("SDCardStatus", s.sdCard.present ? 1 : 0)
                        + el("SDCardShareStatus", s.sdCard.shareEnabled ? 1 : 0)
                        + el("SDShareMode", s.sdCard.shareMode)
                        + el("SDShareFileMode", s.sdCard.shareFileMode)
                        + el("SDAccessType", s.sdCard.shareRights)
                        + el("SDSharePath", s.sdCard.sharePath) + "</sdcard>";
            case "sdcard/sdcapacity":
                if (!s.sdCard.present) {
                    throw new BoxError(ERROR_NOT_SUPPORTED);
                }
                return "<sdcapacity>" + el("TotalSize", s.sdCard.totalBytes())
                        + el("AvailableSize", s.sdCard.availableBytes()) + "</sdcapacity>";
            case "sdcard/uploadflag":
                // Uploads are written while their request runs, so none is ever under way here.
                return el("Uploadflag", 0);
            case "sdcard/sdfilestate":
                return "<sduploadstatus>" + el("State", s.sdCard.uploadFailed ? 1 : 0)
                        + el("UploadProgress", s.sdCard.uploadFailed ? 0 : 100) + "</sduploadstatus>";
            case "sms/sms-count":
                // Every SIM count is fixed at 0 in this stub, which keeps messages only in local
                // storage; a real box also counts the messages stored on the SIM.
                return el("LocalUnread", s.unreadCount(1)) + el("SimUnread", 0)
                        + el("LocalInbox", s.messagesIn(1).size()) + el("SimInbox", 0)
                        + el("LocalOutbox", s.messagesIn(2).size()) + el("SimOutbox", 0)
                        + el("LocalDraft", s.messagesIn(3).size()) + el("SimDraft", 0)
                        + el("LocalDeleted", s.messagesIn(4).size());
            case "sms/send-status":
                // A send completes within sms/send-sms, so no phone is ever still being sent.
                return el("Phone", "");
            default:
                throw new BoxError(ERROR_NOT_SUPPORTED);
        }
    }

    private String simStatus() {
        BoxState.Sim sim = mState.sim;
        int simState;
        if (!sim.present || sim.isLocked()) {
            simState = 255;
        } else if (sim.isPukRequired()) {
            simState = 261;
        } else if (sim.pinEnabled && !sim.pinVerified) {
            simState = 260;
        } else {
            simState = 257;
        }
        int pinOptState = !sim.pinEnabled ? 258 : sim.pinVerified ? 259 : 256;
        return el("SimState", simState) + el("PinOptState", pinOptState)
                + el("SimPinTimes", sim.pinTries) + el("SimPukTimes", sim.pukTries);
    }

    /** One Ssid entry of wlan/multi-basic-settings; the filter fields come from the MAC filter. */
    private String ssid(int index, BoxState.WiFi wifi, boolean guest) {
        StringBuilder xml = new StringBuilder("<Ssid>");
        xml.append(el("Index", index)).append(el("WifiEnable", wifi.enabled ? 1 : 0))
                .append(el("WifiSsid", wifi.ssid))
                .append(security(wifi))
                .append(el("WifiAssociatedStationNum", mState.clientCount(guest)))
                .append(el("WifiMacFilterStatus", macFilterStatus()));
        List<BoxState.Host> entries = mState.macFilter.entries;
        for (int i = 0; i < 10; i++) {
            xml.append(el("WifiMacFilterMac" + i, i < entries.size() ? entries.get(i).mac : ""))
                    .append(el("wifihostname" + i, i < entries.size() ? entries.get(i).name : ""));
        }
        return xml.append("</Ssid>").toString();
    }

    /** The security mode and keys of a network, as wlan/security-settings and each Ssid entry give them. */
    private static String security(BoxState.WiFi wifi) {
        StringBuilder xml = new StringBuilder();
        xml.append(el("WifiAuthmode", authModeName(wifi.authMode)))
                .append(el("WifiBasicencryptionmodes", wifi.authMode == 1 ? "WEP" : "None"))
                .append(el("WifiWpaencryptionmodes", wifi.authMode == 2 ? "TKIP" : wifi.authMode == 4 ? "MIX" : "AES"))
                .append(el("WifiWepKeyIndex", wifi.wepKeyIndex));
        for (int i = 1; i <= 4; i++) {
            xml.append(el("WifiWepKey" + i, wifi.authMode == 1 && i == wifi.wepKeyIndex ? wifi.key : ""));
        }
        boolean wpa = wifi.authMode >= 2;
        return xml.append(el("WifiWpapsk", wpa ? wifi.key : ""))
                .append(el("MixWifiWpapsk", wpa ? wifi.key : "")).toString();
    }

    private String apnProfiles() {
        StringBuilder xml = new StringBuilder(el("CurrentProfile", mState.activeApnProfile)).append("<Profiles>");
        for (BoxState.ApnProfile profile : mState.apnProfiles) {
            xml.append("<Profile>").append(el("Index", profile.index)).append(el("Name", profile.name))
                    .append(el("ApnName", profile.apn)).append(el("DialupNum", profile.dialNumber))
                    .append(el("Username", profile.username)).append(el("Password", profile.password))
                    .append(el("AuthMode", APN_AUTH_MODES[profile.protocol]))
                    .append(el("ReadOnly", profile.readOnly ? 1 : 0)).append("</Profile>");
        }
        return xml.append("</Profiles>").toString();
    }

    private String stationInformation() {
        BoxState.Extender extender = mState.extender;
        BoxState.Hotspot hotspot = extender.connectedSsid == null ? null : extender.find(extender.connectedSsid);
        return el("NetworkName", hotspot == null ? "" : hotspot.ssid)
                // the joined hotspot's signal as a percentage: -100 dBm and below 0, -50 dBm and above 100
                + el("SignalStrength", hotspot == null ? 0 : Math.max(0, Math.min(100, (hotspot.signal + 100) * 2)))
                + el("CurrentSecMode", securityModeName(hotspot == null ? 0 : hotspot.securityMode))
                + el("IpAddress", mState.device.wanIp)
                + el("Ipv6Address", mState.device.wanIpv6);
    }

    private String hotspots() {
        StringBuilder xml = new StringBuilder("<SsidLists>");
        for (BoxState.Hotspot hotspot : mState.extender.hotspots) {
            xml.append("<SsidList>").append(el("WifiSsid", hotspot.ssid)).append(el("WifiSignal", hotspot.signal))
                    .append(el("WifiSecMode", securityModeName(hotspot.securityMode))).append("</SsidList>");
        }
        return xml.append("</SsidLists>").toString();
    }

    private String hostList() {
        long now = System.currentTimeMillis();
        StringBuilder xml = new StringBuilder("<Hosts>");
        for (BoxState.Host host : mState.connectedHosts()) {
            xml.append("<Host>").append(el("ID", host.id)).append(el("HostName", host.name))
                    .append(el("MacAddress", host.mac)).append(el("IpAddress", host.ip))
                    .append(el("AssociatedTime", (now - host.connectedSince) / 1000))
                    .append(el("AssociatedSsid", host.guest ? mState.guestWiFi.ssid : mState.mainWiFi.ssid))
                    .append("</Host>");
        }
        return xml.append("</Hosts>").toString();
    }

    // endregion

    // region POST

    private String post(String api, Element request, String token) throws BoxError {
        // The header token must be one the box issued and not used yet.
        if (!mState.consumeToken(token)) {
            throw new BoxError(ERROR_TOKEN);
        }
        if ("user/login".equals(api)) {
            return login(request, token);
        }
        if ("user/logout".equals(api)) {
            mState.loggedIn = false;
            return OK;
        }
        // Any other POST changes the box or reads private data, so it needs the admin login.
        if (!mState.loggedIn) {
            throw new BoxError(ERROR_NO_RIGHTS);
        }
        BoxState s = mState;
        BoxState.SdCard sdCard = mState.sdCard;
        switch (api) {
            case "user/session":
                return OK;
            case "dialup/mobile-dataswitch":
                String dataSwitch = text(request, "dataswitch");
                mState.connection.dataEnabled = "1".equals(dataSwitch != null ? dataSwitch : text(request, "dataswitchsetting"));
                return OK;
            case "wlan/handover-setting": {
                // Repeater mode is not switched on while the guest Wi-Fi is on.
                boolean repeater = !"0".equals(text(request, "Handover"));
                refuseUnless(!repeater || !s.guestWiFi.enabled, ERROR_REFUSED);
                mState.extender.setEnabled(repeater);
                return OK;
            }
            case "dialup/connection":
                s.connection.roamingAutoConnect = "1".equals(text(request, "RoamAutoConnectEnable"));
                return OK;
            case "monitoring/start_date":
                return setDataPlan(request);
            case "device/control":
                // 1 restarts the box
                if (number(request, "Control") != 1) {
                    throw new BoxError(ERROR_PARAMETER);
                }
                s.reboot();
                return OK;
            case "monitoring/clear-traffic":
                s.traffic.reset();
                return OK;
            case "wlan/multi-switch-settings":
                s.guestWiFi.enabled = "1".equals(text(request, "multissidstatus"));
                return OK;
            case "wlan/wifiscan":
                // 0 starts a scan, 1 stops it.
                if ("0".equals(text(request, "Wifiscan")) && mState.extender.scanFails) {
                    throw new BoxError(ERROR_NOT_SUPPORTED);
                }
                return OK;
            case "wlan/wifiaddprofile":
                mState.extender.profiles.put(text(request, "WifiSsid"), text(request, "WifiAuthSecret"));
                return OK;
            case "wlan/wifidial":
                mState.extender.dial(text(request, "WifiSsid"));
                return OK;
            case "wlan/multi-macfilter-settings":
                return setMacFilter((Element) request.getElementsByTagName("Ssid").item(0));
            case "user/password":
                return changePassword(request, token);
            case "wlan/multi-basic-settings":
                return changeWiFi(request);
            case "dialup/profiles":
                return refuseUnless(s.activateApnProfile(number(request, "SetDefault")), ERROR_FORMAT);
            case "pin/operate":
                return pinOperate(request);
            case "sdcard/sdcard":
                return refuseUnless(s.sdCard.share("1".equals(text(request, "SDCardShareStatus")),
                        number(request, "SDShareMode"), number(request, "SDShareFileMode"),
                        number(request, "SDAccessType"), text(request, "SDSharePath")), ERROR_NOT_SUPPORTED);
            case "language/current-language":
                return refuseUnless(s.changeLanguage(text(request, "CurrentLanguage")), ERROR_NOT_SUPPORTED);
            case "sdcard/sdfile":
                return fileList(folder(text(request, "CurrentPath"), false));
            case "sdcard/createdir": {
                File folder = folder(text(request, "CurrentPath"), true);
                if (!isName(text(request, "FileName")) || !new File(folder, text(request, "FileName")).mkdir()) {
                    throw new BoxError(ERROR_PARAMETER);
                }
                return OK;
            }
            case "sdcard/deletefile": {
                File folder = folder(text(request, "CurrentPath"), true);
                List<File> files = new ArrayList<>();
                for (String name : text(request, "DeleteFileList").split(":")) {
                    File file = new File(folder, name);
                    if (!isName(name) || !file.exists()) {
                        throw new BoxError(ERROR_PARAMETER);
                    }
                    files.add(file);
                }
                for (File file : files) {
                    BoxState.SdCard.delete(file);
                }
                return OK;
            }
            case "sdcard/Check_file_exist":
                return el("FileExist", new File(folder(text(request, "CurrentPath"), false),
                        text(request, "FileName")).exists() ? 1 : 0);
            case "sms/sms-list":
                return smsList(request);
            case "sms/set-read":
                if (!mState.markSmsRead(indexes(request))) {
                    throw new BoxError(ERROR_SMS_INVALID);
                }
                return OK;
            case "sms/delete-sms":
                if (!mState.deleteSms(indexes(request))) {
                    throw new BoxError(ERROR_SMS_DELETE);
                }
                return OK;
            case "sms/send-sms":
                if (!mState.sendSms(number(request, "Index"), phones(request), text(request, "Content"))) {
                    throw new BoxError(ERROR_SIM_NOT_READY);
                }
                return OK;
            case "sms/save-sms":
                mState.saveDraft(number(request, "Index"), String.join(";", phones(request)), text(request, "Content"));
                return OK;
            default:
                throw new BoxError(ERROR_NOT_SUPPORTED);
        }
    }

    /** OperateType 0 enters the PIN, 1 and 2 turn it on and off, 3 changes it, 4 enters the PUK with a new PIN. */
    private String pinOperate(Element request) throws BoxError {
        BoxState.Sim sim = mState.sim;
        switch (String.valueOf(text(request, "OperateType"))) {
            case "0":
                return refuseUnless(sim.checkPin(text(request, "CurrentPin")), ERROR_WRONG_PIN);
            case "1":
            case "2":
                return refuseUnless(sim.switchPin("1".equals(text(request, "OperateType")),
                        text(request, "CurrentPin")), ERROR_WRONG_PIN);
            case "3":
                return refuseUnless(sim.changePin(text(request, "CurrentPin"), text(request, "NewPin")), ERROR_WRONG_PIN);
            case "4":
                return refuseUnless(sim.unlockPuk(text(request, "PukCode"), text(request, "NewPin")), ERROR_WRONG_PUK);
            default:
                throw new BoxError(ERROR_NOT_SUPPORTED);
        }
    }

    private static String refuseUnless(boolean done, String code) throws BoxError {
        if (!done) {
            throw new BoxError(code);
        }
        return OK;
    }

    /** DataLimit is the limit followed by its unit, "MB" or "GB". */
    private String setDataPlan(Element request) throws BoxError {
        Matcher limit = Pattern.compile("([0-9]+)(MB|GB)").matcher(String.valueOf(text(request, "DataLimit")));
        if (!limit.matches()) {
            throw new BoxError(ERROR_FORMAT);
        }
        return refuseUnless(mState.dataPlan.set(number(request, "StartDay"), number(limit.group(1)),
                Arrays.asList(DATA_UNITS).indexOf(limit.group(2)), number(request, "MonthThreshold")), ERROR_PARAMETER);
    }

    /** The password as HuaweiProvider encodes it for the box's password_type, with this POST's token. */
    private String encodedPassword(String user, String password, String token) {
        return mState.passwordType == 4
                ? BoxState.base64(BoxState.sha256Hex(user + BoxState.base64(BoxState.sha256Hex(password)) + token))
                : BoxState.base64(password);
    }

    private String changePassword(Element request, String token) throws BoxError {
        String current = encodedPassword(mState.adminUser, mState.adminPassword, token);
        boolean currentMatches = mState.adminUser.equals(text(request, "Username"))
                && current.equals(text(request, "CurrentPassword"));
        String newPassword;
        try {
            newPassword = new String(Base64.getDecoder().decode(String.valueOf(text(request, "NewPassword"))),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new BoxError(ERROR_FORMAT);
        }
        return refuseUnless(mState.changePassword(currentMatches, newPassword), ERROR_WRONG_PASSWORD);
    }

    /** The whole Ssids list comes back with the changes; all entries must be acceptable. */
    private String changeWiFi(Element request) throws BoxError {
        BoxState.WiFi[] networks = {mState.mainWiFi, mState.guestWiFi};
        List<Element> ssids = children(child(request, "Ssids"), "Ssid");
        // First every entry is checked, then the MAC filter they carry and all entries are applied.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1 && !ssids.isEmpty()) {
                setMacFilter(ssids.get(0));
            }
            for (int i = 0; i < ssids.size() && i < networks.length; i++) {
                Element ssid = ssids.get(i);
                int authMode = authModeOf(text(ssid, "WifiAuthmode"), text(ssid, "WifiBasicencryptionmodes"));
                String key = authMode == 1 ? text(ssid, "WifiWepKey" + text(ssid, "WifiWepKeyIndex"))
                        : authMode >= 2 ? text(ssid, "WifiWpapsk") : "";
                if (pass == 0 && !BoxState.WiFi.accepts(text(ssid, "WifiSsid"), authMode, key)) {
                    throw new BoxError(ERROR_FORMAT);
                } else if (pass == 1) {
                    networks[i].set(text(ssid, "WifiSsid"), authMode, key, "1".equals(text(ssid, "WifiEnable")));
                }
            }
        }
        return OK;
    }

    /** Password check of user/login, as HuaweiProvider encodes it for the box's password_type. */
    private String login(Element request, String token) throws BoxError {
        String user = text(request, "Username");
        String password = text(request, "Password");
        String expected = encodedPassword(mState.adminUser, mState.adminPassword, token);
        switch (mState.login(user, expected.equals(password))) {
            case OK:
                return OK;
            case LOCKED:
                throw new BoxError(ERROR_TOO_MANY_TRIES);
            case ALREADY_LOGGED_IN:
                throw new BoxError(ERROR_ALREADY_LOGGED_IN);
            default:
                throw new BoxError(ERROR_WRONG_PASSWORD);
        }
    }

    /** The filter of the first Ssid entry applies to the box's whole Wi-Fi. */
    private String setMacFilter(Element ssid) throws BoxError {
        int mode;
        try {
            // WifiMacFilterStatus 0 off, 1 white list, 2 black list, as MacFilter modes; a missing
            // or other status is malformed
            mode = new int[] {0, 2, 1}[Integer.parseInt(text(ssid, "WifiMacFilterStatus"))];
        } catch (RuntimeException e) {
            throw new BoxError(ERROR_FORMAT);
        }
        List<BoxState.Host> entries = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String mac = text(ssid, "WifiMacFilterMac" + i);
            if (mac != null && !mac.isEmpty()) {
                entries.add(new BoxState.Host(0, text(ssid, "wifihostname" + i), mac, "", false, 0));
            }
        }
        if (!mState.macFilter.set(mode, entries)) {
            throw new BoxError(ERROR_REFUSED);
        }
        return OK;
    }

    // endregion

    // region SD card

    /**
     * The card folder at a path the app sends. Its names are the encoded ones of the listing, so
     * it is decoded first.
     */
    private File folder(String path, boolean toChange) throws BoxError {
        BoxState.SdCard sdCard = mState.sdCard;
        File folder = path == null ? null : sdCard.find(URLDecoder.decode(path, StandardCharsets.UTF_8));
        if (folder == null || !folder.isDirectory() || !(toChange ? sdCard.writable() : sdCard.shared())) {
            throw new BoxError(ERROR_PARAMETER);
        }
        return folder;
    }

    /** A single name: no folder separator, and not "", "." or "..". */
    private static boolean isName(String name) {
        return name != null && !name.contains("/") && !name.isEmpty() && !".".equals(name) && !"..".equals(name);
    }

    /** FileList of a folder: names URL-encoded, Type 0 folder or 1 file, Size in bytes. */
    private static String fileList(File folder) {
        StringBuilder xml = new StringBuilder("<FileList>");
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            xml.append("<File>")
                    .append(el("Name", URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20")))
                    .append(el("Type", file.isDirectory() ? 0 : 1))
                    .append(el("Size", file.isDirectory() ? 0 : file.length()))
                    .append("</File>");
        }
        return xml.append("</FileList>").toString();
    }

    /**
     * sdcard/fileupload: a multipart form with the fields csrf_token ("csrf:" + token) and cur_path
     * ("&lt;" + folder + "&gt;") and the file part uploadfile. Its outcome is read from sdfilestate.
     */
    private String upload(byte[] body, String contentType) throws BoxError {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] content = null;
        // ISO-8859-1 keeps every byte as one char, so the file part is cut out unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String value = part.substring(headerEnd + 4, part.length() - 2);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (file.find()) {
                fileName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String csrf = fields.getOrDefault("csrf_token", "");
        String path = fields.getOrDefault("cur_path", "");
        mState.sdCard.uploadFailed = true;
        if (!mState.consumeToken(csrf.substring(csrf.indexOf(':') + 1))) {
            throw new BoxError(ERROR_TOKEN);
        }
        if (!mState.loggedIn) {
            throw new BoxError(ERROR_NO_RIGHTS);
        }
        File folder = folder(path.replaceAll("^<|>$", ""), true);
        if (!isName(fileName) || content == null) {
            throw new BoxError(ERROR_PARAMETER);
        }
        try {
            Files.write(new File(folder, fileName).toPath(), content);
        } catch (IOException e) {
            throw new BoxError(ERROR_PARAMETER);
        }
        mState.sdCard.uploadFailed = false;
        return OK;
    }

    /** GET /sdcard/{path}: a file of the shared card, for the session's holder. */
    private void download(HttpExchange exchange, String path) throws IOException {
        File file;
        synchronized (mState) {
            file = mState.sessionId != null && mState.sessionId.equals(sessionCookie(exchange))
                    && mState.sdCard.shared() ? mState.sdCard.find(path) : null;
        }
        if (file == null || !file.isFile()) {
            StandInBox.sendNotFound(exchange);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** One page of a message box, newest first; Smstat 0 is unread. */
    private String smsList(Element request) throws BoxError {
        int count = number(request, "ReadCount");
        int from = (number(request, "PageIndex") - 1) * count;
        List<BoxState.Sms> messages = mState.messagesIn(number(request, "BoxType"));
        StringBuilder xml = new StringBuilder(el("Count", messages.size())).append("<Messages>");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (int i = Math.max(from, 0); i < messages.size() && i < from + count; i++) {
            BoxState.Sms sms = messages.get(i);
            xml.append("<Message>").append(el("Smstat", sms.read ? 1 : 0)).append(el("Index", sms.id))
                    .append(el("Phone", sms.phone)).append(el("Content", sms.content))
                    .append(el("Date", format.format(new Date(sms.date))))
                    .append(el("SaveType", 0)).append(el("Priority", 0)).append(el("SmsType", 1))
                    .append("</Message>");
        }
        return xml.append("</Messages>").toString();
    }

    /** The Index children of a request, as message ids. */
    private static List<Integer> indexes(Element request) throws BoxError {
        List<Integer> ids = new ArrayList<>();
        for (String index : texts(request, "Index")) {
            ids.add(number(index));
        }
        return ids;
    }

    /** The phones of a request's Phones element. */
    private static List<String> phones(Element request) {
        Element phones = child(request, "Phones");
        return phones == null ? new ArrayList<>() : texts(phones, "Phone");
    }

    // endregion

    // region codes

    /** StateAndConnectivity.NETWORK_STATUS_* to the box's 900 codes. */
    private static int networkStatusCode(int status) {
        switch (status) {
            case 1:
                return 901;
            case 2:
                return 900;
            case 4:
                return 903;
            default:
                return 902;
        }
    }

    private int batteryStatus() {
        BoxState.Connection connection = mState.connection;
        return connection.charging ? 1 : connection.batteryPercent <= 10 ? 2 : 0;
    }

    /** NETWORK_TYPE 0 2G, 1 3G, 2 4G to the box's Rat. */
    private static int rat(int networkType) {
        switch (networkType) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 7;
            default:
                return -1;
        }
    }

    private static String authModeName(int authMode) {
        switch (authMode) {
            case 2:
                return "WPA-PSK";
            case 3:
                return "WPA2-PSK";
            case 4:
                return "WPA/WPA2-PSK";
            default:
                return "AUTO";
        }
    }

    /** WifiAuthmode (with WifiBasicencryptionmodes for AUTO) to the app's WiFiAuthMode id; -1 if unknown. */
    private static int authModeOf(String authMode, String basicEncryption) {
        if ("AUTO".equals(authMode)) {
            return "WEP".equals(basicEncryption) ? 1 : 0;
        }
        for (int mode = 2; mode <= 4; mode++) {
            if (authModeName(mode).equals(authMode)) {
                return mode;
            }
        }
        return -1;
    }

    /** Huawei AuthMode of an APN profile, indexed by the app's protocol (0 none, 1 PAP, 2 CHAP, 3 auto). */
    private static final int[] APN_AUTH_MODES = {3, 1, 2, 0};

    /** DataLimit unit, indexed by the app's DataPlan unit (2 MB, 3 GB); the box has no other. */
    private static final String[] DATA_UNITS = {"", "", "MB", "GB"};

    private int macFilterStatus() {
        switch (mState.macFilter.mode) {
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    private static final String[] SECURITY_MODES = {"NONE", "WEP", "WPA-PSK", "WPA2-PSK", "WPA/WPA2-PSK",
            "WPA-EAP", "WPA2-EAP", "WPA/WPA2-EAP", "WPA-Entreprise", "WPA2-Entreprise"};

    /** HuaweiMapper security code (0..9) to its name. */
    static String securityModeName(int mode) {
        return mode >= 0 && mode < SECURITY_MODES.length ? SECURITY_MODES[mode] : "NONE";
    }

    // endregion

    // region XML

    /**
     * One element. The app decodes text twice (XML, then HTML), so &amp;, &lt; and &gt; are
     * escaped twice.
     */
    static String el(String name, Object value) {
        String text = value == null ? "" : escape(escape(String.valueOf(value)));
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element parse(String body) throws BoxError {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new BoxError(ERROR_FORMAT);
        }
    }

    /** The number in the first child element with that name; a missing or malformed one is a format error. */
    static int number(Element parent, String name) throws BoxError {
        return number(text(parent, name));
    }

    private static int number(String text) throws BoxError {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw new BoxError(ERROR_FORMAT);
        }
    }

    /** Texts of the child elements with that name. */
    private static List<String> texts(Element parent, String name) {
        List<String> texts = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                texts.add(node.getTextContent());
            }
        }
        return texts;
    }

    /** Text of the first child element with that name, or null. */
    static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child == null ? null : child.getTextContent();
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                list.add((Element) node);
            }
        }
        return list;
    }

    static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    // endregion
}
