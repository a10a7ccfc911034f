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
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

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
    static final String ERROR_ALREADY_LOGGED_IN = "108003";
    static final String ERROR_WRONG_PASSWORD = "108006";
    static final String ERROR_TOO_MANY_TRIES = "108007";
    static final String ERROR_TOKEN = "125001";
    static final String ERROR_SESSION = "125002";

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
        if (!path.startsWith("/api/")) {
            StandInBox.sendNotFound(exchange);
            return;
        }
        String api = path.substring("/api/".length());
        boolean isPost = "POST".equals(exchange.getRequestMethod());
        String body = isPost ? StandInBox.readBody(exchange) : null;
        String answer;
        synchronized (mState) {
            if (isPost) {
                // Every POST answer carries the next token, whatever the outcome.
                exchange.getResponseHeaders().set(TOKEN_HEADER, mState.newToken());
            }
            try {
                if (mState.failing.contains(api)) {
                    throw new BoxError(ERROR_UNKNOWN);
                }
                checkSession(api, exchange);
                String content = isPost
                        ? post(api, parse(body), exchange.getRequestHeaders().getFirst(TOKEN_HEADER))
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
                if (s.sessionId == null) {
                    s.sessionId = BoxState.newId();
                }
                return el("SesInfo", SESSION_COOKIE + "=" + s.sessionId) + el("TokInfo", s.newToken());
            case "webserver/token":
                return el("token", s.newToken());
            case "user/state-login":
                return el("password_type", s.passwordType);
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
                return el("CurrentConnectTime", (System.currentTimeMillis() - s.traffic.connectedSince) / 1000)
                        + el("CurrentUpload", s.traffic.sessionUpload)
                        + el("CurrentDownload", s.traffic.sessionDownload);
            case "monitoring/month_statistics":
                return el("CurrentMonthDownload", s.traffic.monthDownload)
                        + el("CurrentMonthUpload", s.traffic.monthUpload)
                        + el("RoamMonthDownload", s.traffic.roamMonthDownload)
                        + el("RoamMonthUpload", s.traffic.roamMonthUpload);
            case "wlan/multi-basic-settings":
                return "<Ssids>" + ssid(0, s.mainWiFi, false) + ssid(1, s.guestWiFi, true) + "</Ssids>";
            case "wlan/multi-switch-settings":
                return el("multissidstatus", s.guestWiFi.enabled ? 1 : 0);
            case "wlan/handover-setting":
                return el("Handover", s.extender.enabled ? 2 : 0);
            case "wlan/station-information":
                return stationInformation();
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
            case "sms/sms-count":
                return el("LocalUnread", s.unreadCount(1)) + el("SimUnread", 0)
                        + el("LocalInbox", s.messagesIn(1).size()) + el("SimInbox", 0)
                        + el("LocalOutbox", s.messagesIn(2).size()) + el("SimOutbox", 0)
                        + el("LocalDraft", s.messagesIn(3).size()) + el("SimDraft", 0)
                        + el("LocalDeleted", s.messagesIn(4).size());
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
                .append(el("WifiAuthmode", authModeName(wifi.authMode)))
                .append(el("WifiBasicencryptionmodes", wifi.authMode == 1 ? "WEP" : "None"))
                .append(el("WifiWpaencryptionmodes", wifi.authMode == 2 ? "TKIP" : wifi.authMode == 4 ? "MIX" : "AES"))
                .append(el("WifiWepKeyIndex", wifi.wepKeyIndex));
        for (int i = 1; i <= 4; i++) {
            xml.append(el("WifiWepKey" + i, wifi.authMode == 1 && i == wifi.wepKeyIndex ? wifi.key : ""));
        }
        boolean wpa = wifi.authMode >= 2;
        xml.append(el("WifiWpapsk", wpa ? wifi.key : ""))
                .append(el("MixWifiWpapsk", wpa ? wifi.key : ""))
                .append(el("WifiAssociatedStationNum", mState.clientCount(guest)))
                .append(el("WifiMacFilterStatus", macFilterStatus()));
        List<BoxState.Host> entries = mState.macFilter.entries;
        for (int i = 0; i < 10; i++) {
            xml.append(el("WifiMacFilterMac" + i, i < entries.size() ? entries.get(i).mac : ""))
                    .append(el("wifihostname" + i, i < entries.size() ? entries.get(i).name : ""));
        }
        return xml.append("</Ssid>").toString();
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

    private String hostList() {
        long now = System.currentTimeMillis();
        StringBuilder xml = new StringBuilder("<Hosts>");
        for (BoxState.Host host : mState.hosts) {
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
        switch (api) {
            case "user/session":
                return OK;
            default:
                throw new BoxError(ERROR_NOT_SUPPORTED);
        }
    }

    /** Password check of user/login, as HuaweiProvider encodes it for the box's password_type. */
    private String login(Element request, String token) throws BoxError {
        String user = text(request, "Username");
        String password = text(request, "Password");
        String expected = mState.passwordType == 4
                ? BoxState.base64(BoxState.sha256Hex(mState.adminUser
                        + BoxState.base64(BoxState.sha256Hex(mState.adminPassword)) + token))
                : BoxState.base64(mState.adminPassword);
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

    /** Text of the first child element with that name, or null. */
    static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child == null ? null : child.getTextContent();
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
