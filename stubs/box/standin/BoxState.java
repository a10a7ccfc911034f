/*
 * Stand-in for the mobile router ("box") that the app manages; it is not the real device.
 * BoxState is the box's memory, shared by both dialects (HuaweiDialect, AlcatelDialect): what the
 * app sets is stored here and every answer is built from it. Values use the app's own codes
 * (model/ classes); each dialect turns them into its wire codes.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory state of the stand-in box. Fields are public so that a test can read and change them;
 * the server reads and writes them while holding this object's lock.
 */
public final class BoxState {

    /** Wrong logins in a row before the login is locked. */
    public static final int MAX_LOGIN_TRIES = 3;
    /** How long a locked login stays locked. */
    public static final long LOGIN_LOCK_MS = 60 * 1000;

    private static final int MAX_LIVE_TOKENS = 32;

    // Admin account and session

    public String adminUser = "admin";
    public String adminPassword = "admin";
    /** Huawei user/state-login password_type: 4 = hashed with the token, anything else = plain Base64. */
    public int passwordType = 4;
    /**
     * Current session id (the value of the SessionID cookie). Another value makes the app's cookie
     * stale, so its next request is answered "session expired" (Huawei 125002).
     */
    public String sessionId = newId();
    public boolean loggedIn;
    /** Another client holds the admin login, so the box refuses the app's. */
    public boolean loggedInElsewhere;
    public int loginFailures;
    public long loginLockedUntil;
    private final Set<String> mTokens = new LinkedHashSet<>();
    /** Calls (Huawei api path, Alcatel goform name) the box fails, as when one of its services is down. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Huawei api paths whose answer breaks off halfway, as when the Wi-Fi link drops. */
    public final Set<String> cutShort = ConcurrentHashMap.newKeySet();
    /**
     * Huawei: the box has webserver/SesTokInfo. Without it (older firmware) that call is not
     * supported, and the box hands out its session cookie with webserver/token.
     */
    public boolean sessionApi = true;

    public final Sim sim = new Sim();
    public final WiFi mainWiFi = new WiFi("StandIn-Box", "standin-main-key", 3, true);
    public final WiFi guestWiFi = new WiFi("StandIn-Guest", "standin-guest-key", 3, false);
    public final Connection connection = new Connection();
    public final Traffic traffic = new Traffic();
    public final DataPlan dataPlan = new DataPlan();
    /** Box UI language, one of the BoxLanguage ids. */
    public String language = "en-us";
    /** Languages the box's web UI offers; it refuses any other. */
    public final List<String> languages = new ArrayList<>(Arrays.asList("en-us", "fr-fr", "es-es"));
    public final List<ApnProfile> apnProfiles = new ArrayList<>();
    public int activeApnProfile = 1;
    public final List<Host> hosts = new ArrayList<>();
    public final MacFilter macFilter = new MacFilter();
    public final List<Sms> messages = new ArrayList<>();
    public int nextSmsId = 1;
    public final Extender extender = new Extender();
    public final Device device = new Device();
    public final SdCard sdCard;

    public BoxState(File sdCardRoot) {
        sdCard = new SdCard(sdCardRoot);
        apnProfiles.add(new ApnProfile(1, "Stand-in internet", "internet", true));
        apnProfiles.add(new ApnProfile(2, "Stand-in custom", "custom.apn", false));
        long now = System.currentTimeMillis();
        hosts.add(new Host(1, "laptop", "02:00:00:00:10:01", "192.168.8.100", false, now - 3600 * 1000));
        hosts.add(new Host(2, "phone", "02:00:00:00:10:02", "192.168.8.101", false, now - 600 * 1000));
        addSms(1, "+33600000001", "Welcome to the stand-in box", now - 2 * 86400 * 1000L, true);
        addSms(1, "+33600000002", "Unread message", now - 3600 * 1000, false);
        addSms(2, "+33600000001", "Sent message", now - 86400 * 1000L, true);
    }

    // region session

    /** Ends the admin login: the next admin request is refused as it would be after a time-out. */
    public synchronized void expireSession() {
        loggedIn = false;
    }

    /** Issues a new verification token. */
    synchronized String newToken() {
        String token = newId();
        mTokens.add(token);
        if (mTokens.size() > MAX_LIVE_TOKENS) {
            Iterator<String> oldest = mTokens.iterator();
            oldest.next();
            oldest.remove();
        }
        return token;
    }

    /** The tokens issued so far time out: a request that carries one is refused (Huawei 125001). */
    public synchronized void expireTokens() {
        mTokens.clear();
    }

    /** Uses up a token; false if it was never issued or is already used. */
    synchronized boolean consumeToken(String token) {
        return token != null && mTokens.remove(token);
    }

    /** Login check shared by both dialects; the password is compared by the caller. */
    synchronized LoginResult login(String user, boolean passwordMatches) {
        long now = System.currentTimeMillis();
        if (loginLockedUntil > now) {
            return LoginResult.LOCKED;
        }
        if (adminUser.equals(user) && passwordMatches) {
            if (loggedInElsewhere) {
                return LoginResult.ALREADY_LOGGED_IN;
            }
            loginFailures = 0;
            loggedIn = true;
            return LoginResult.OK;
        }
        if (++loginFailures >= MAX_LOGIN_TRIES) {
            loginFailures = 0;
            loginLockedUntil = now + LOGIN_LOCK_MS;
            return LoginResult.LOCKED;
        }
        return LoginResult.WRONG_PASSWORD;
    }

    enum LoginResult { OK, WRONG_PASSWORD, LOCKED, ALREADY_LOGGED_IN }

    /** Admin password change; the current password is compared by the caller. */
    synchronized boolean changePassword(boolean currentMatches, String newPassword) {
        if (currentMatches && newPassword != null) {
            adminPassword = newPassword;
        }
        return currentMatches && newPassword != null;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Lower-case hex SHA-256 of the UTF-8 bytes. */
    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Standard Base64 of the UTF-8 bytes, without line breaks. */
    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    // endregion

    // region derived values

    /** Hosts that the MAC filter lets onto the Wi-Fi: a filtered-out host is not connected. */
    public synchronized List<Host> connectedHosts() {
        List<Host> connected = new ArrayList<>();
        for (Host host : hosts) {
            if (!macFilter.keepsOut(host.mac)) {
                connected.add(host);
            }
        }
        return connected;
    }

    /** Clients on the main (guest = false) or guest Wi-Fi. */
    public synchronized int clientCount(boolean guest) {
        int count = 0;
        for (Host host : connectedHosts()) {
            if (host.guest == guest) {
                count++;
            }
        }
        return count;
    }

    /** Cellular link as StateAndConnectivity.NETWORK_STATUS_*: 1 connected, 3 disconnected. */
    public synchronized int connectionStatus() {
        boolean up = connection.dataEnabled && sim.isReady()
                && (!connection.roaming || connection.roamingAutoConnect);
        return up ? 1 : 3;
    }

    /** Messages of one box (1 inbox, 2 outbox, 3 draft, 4 trash), newest first. */
    public synchronized List<Sms> messagesIn(int box) {
        List<Sms> list = new ArrayList<>();
        for (Sms sms : messages) {
            if (sms.box == box) {
                list.add(sms);
            }
        }
        list.sort((a, b) -> Long.compare(b.date, a.date));
        return list;
    }

    public synchronized int unreadCount(int box) {
        int count = 0;
        for (Sms sms : messagesIn(box)) {
            if (!sms.read) {
                count++;
            }
        }
        return count;
    }

    /** Makes the profile with that index the active one; false if there is none. */
    public synchronized boolean activateApnProfile(int index) {
        for (ApnProfile profile : apnProfiles) {
            if (profile.index == index) {
                activeApnProfile = index;
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts the box: the admin login and the session end, the cellular session starts again
     * with empty counters, and an enabled PIN must be entered again.
     */
    public synchronized void reboot() {
        loggedIn = false;
        sessionId = newId();
        sim.pinVerified = false;
        traffic.connectedSince = System.currentTimeMillis();
        traffic.sessionUpload = 0;
        traffic.sessionDownload = 0;
    }

    /** Changes the web UI language; false if the box does not offer it. */
    public synchronized boolean changeLanguage(String id) {
        if (!languages.contains(id)) {
            return false;
        }
        language = id;
        return true;
    }

    public synchronized Sms addSms(int box, String phone, String content, long date, boolean read) {
        Sms sms = new Sms(nextSmsId++, box, phone, content, date, read);
        messages.add(sms);
        return sms;
    }

    // endregion

    // region messages

    /** The message with that id, or null. */
    public synchronized Sms findSms(int id) {
        for (Sms sms : messages) {
            if (sms.id == id) {
                return sms;
            }
        }
        return null;
    }

    /** Marks the messages read; false if one of them is not on the box. */
    synchronized boolean markSmsRead(List<Integer> ids) {
        boolean all = true;
        for (int id : ids) {
            Sms sms = findSms(id);
            if (sms == null) {
                all = false;
            } else {
                sms.read = true;
            }
        }
        return all;
    }

    /** Deletes the messages; false if one of them is not on the box. */
    synchronized boolean deleteSms(List<Integer> ids) {
        boolean all = true;
        for (int id : ids) {
            all &= messages.remove(findSms(id));
        }
        return all;
    }

    /**
     * Sends the text to each phone: one sent message per phone lands in the outbox, and the draft
     * it was written from (draftId; -1 for none) leaves the drafts. Refused (false) without a phone
     * or while the SIM is not ready.
     */
    synchronized boolean sendSms(int draftId, List<String> phones, String content) {
        if (phones.isEmpty() || !sim.isReady()) {
            return false;
        }
        Sms draft = findSms(draftId);
        if (draft != null && draft.box == 3) {
            messages.remove(draft);
        }
        for (String phone : phones) {
            addSms(2, phone, content, System.currentTimeMillis(), true);
        }
        return true;
    }

    /** Saves a draft: the draft draftId gets the phones (";" between them) and text, or a new one is made. */
    synchronized void saveDraft(int draftId, String phones, String content) {
        Sms draft = findSms(draftId);
        if (draft == null || draft.box != 3) {
            addSms(3, phones, content, System.currentTimeMillis(), true);
        } else {
            draft.phone = phones;
            draft.content = content;
            draft.date = System.currentTimeMillis();
        }
    }

    // endregion

    // region state parts

    /** SIM card with its PIN and PUK; wrong codes count the tries down. */
    public static final class Sim {
        public static final int MAX_PIN_TRIES = 3;
        public static final int MAX_PUK_TRIES = 10;

        public boolean present = true;
        public boolean pinEnabled = true;
        /** The PIN has been entered since power-on (only matters when pinEnabled). */
        public boolean pinVerified = true;
        public String pin = "1234";
        public int pinTries = MAX_PIN_TRIES;
        public String puk = "12345678";
        public int pukTries = MAX_PUK_TRIES;

        public boolean isReady() {
            return present && !isLocked() && !isPukRequired() && (!pinEnabled || pinVerified);
        }

        public boolean isPukRequired() {
            return present && pinTries == 0 && pukTries > 0;
        }

        public boolean isLocked() {
            return present && pukTries == 0;
        }

        /** Checks a PIN, counting a wrong one; at no tries left the PUK is required. */
        public boolean checkPin(String code) {
            if (isPukRequired() || isLocked()) {
                return false;
            }
            if (pin.equals(code)) {
                pinTries = MAX_PIN_TRIES;
                pinVerified = true;
                return true;
            }
            pinTries--;
            return false;
        }

        /** Changes an enabled PIN: the current one is checked (a wrong one counts), the new one has 4 to 8 digits. */
        public boolean changePin(String current, String newPin) {
            if (!pinEnabled || newPin == null || !newPin.matches("[0-9]{4,8}") || !checkPin(current)) {
                return false;
            }
            pin = newPin;
            return true;
        }

        /** Turns the PIN request at power-on on or off; the PIN is checked first (a wrong one counts). */
        public boolean switchPin(boolean on, String code) {
            if (!checkPin(code)) {
                return false;
            }
            pinEnabled = on;
            return true;
        }

        /** Checks a PUK, counting a wrong one; a right one sets the new PIN and unlocks the SIM. */
        public boolean unlockPuk(String code, String newPin) {
            if (!isPukRequired()) {
                return false;
            }
            if (puk.equals(code)) {
                pin = newPin;
                pinTries = MAX_PIN_TRIES;
                pukTries = MAX_PUK_TRIES;
                pinVerified = true;
                return true;
            }
            pukTries--;
            return false;
        }
    }

    /** One Wi-Fi network; authMode uses the app's WiFiAuthMode ids (0 none, 1 WEP, 2 WPA, 3 WPA2, 4 WPA/WPA2). */
    public static final class WiFi {
        public String ssid;
        public String key;
        public int authMode;
        public int wepKeyIndex = 1;
        public boolean enabled;

        WiFi(String ssid, String key, int authMode, boolean enabled) {
            this.ssid = ssid;
            this.key = key;
            this.authMode = authMode;
            this.enabled = enabled;
        }

        /**
         * What a router accepts for a network: an SSID of 1 to 32 bytes and, for WPA modes, a
         * passphrase of 8 to 63 printable ASCII characters.
         */
        public static boolean accepts(String ssid, int authMode, String key) {
            return ssid != null && !ssid.isEmpty() && ssid.getBytes(StandardCharsets.UTF_8).length <= 32
                    && authMode >= 0 && (authMode < 2 || key != null && key.matches("[\\x20-\\x7E]{8,63}"));
        }

        void set(String newSsid, int newAuthMode, String newKey, boolean newEnabled) {
            ssid = newSsid;
            authMode = newAuthMode;
            key = newKey;
            enabled = newEnabled;
        }
    }

    /** Cellular side and power. */
    public static final class Connection {
        /** Mobile data switch. */
        public boolean dataEnabled = true;
        /** StateAndConnectivity.NETWORK_TYPE_*: 0 2G, 1 3G, 2 4G. */
        public int networkType = 2;
        public String operatorName = "Stand-in Mobile";
        /** Signal bars, 0 to 4. */
        public int signalBars = 4;
        public boolean roaming;
        public boolean roamingAutoConnect;
        public int batteryPercent = 80;
        public boolean charging;
    }

    /** Data counters, in bytes. */
    public static final class Traffic {
        public long connectedSince = System.currentTimeMillis() - 1800 * 1000;
        public long sessionUpload = 3 * 1024 * 1024;
        public long sessionDownload = 25 * 1024 * 1024;
        public long monthUpload = 120L * 1024 * 1024;
        public long monthDownload = 900L * 1024 * 1024;
        public long roamMonthUpload;
        public long roamMonthDownload;
        /** When the counters were last reset. */
        public long clearTime = System.currentTimeMillis() - 10 * 86400 * 1000L;

        public void reset() {
            sessionUpload = 0;
            sessionDownload = 0;
            monthUpload = 0;
            monthDownload = 0;
            roamMonthUpload = 0;
            roamMonthDownload = 0;
            clearTime = System.currentTimeMillis();
        }
    }

    /** Monthly data plan; unit as DataPlan.DATA_UNIT_* (2 MB, 3 GB). */
    public static final class DataPlan {
        public int startDay = 1;
        public int limit = 10;
        public int unit = 3;
        public int thresholdPercent = 90;

        /** Sets the plan; refused for a day outside 1..31, a threshold outside 0..100 or an unknown unit. */
        public boolean set(int newStartDay, int newLimit, int newUnit, int newThresholdPercent) {
            if (newStartDay < 1 || newStartDay > 31 || newLimit < 0 || newUnit < 0 || newUnit > 3
                    || newThresholdPercent < 0 || newThresholdPercent > 100) {
                return false;
            }
            startDay = newStartDay;
            limit = newLimit;
            unit = newUnit;
            thresholdPercent = newThresholdPercent;
            return true;
        }
    }

    /** APN profile; protocol as ApnProfile.APN_PROTOCOL_* (0 none, 1 PAP, 2 CHAP, 3 auto). */
    public static final class ApnProfile {
        public int index;
        public String name;
        public String apn;
        public String dialNumber = "*99#";
        public String username = "";
        public String password = "";
        public int protocol = 3;
        public boolean readOnly;

        ApnProfile(int index, String name, String apn, boolean readOnly) {
            this.index = index;
            this.name = name;
            this.apn = apn;
            this.readOnly = readOnly;
        }
    }

    /** A device connected to one of the box's Wi-Fi networks. */
    public static final class Host {
        public int id;
        public String name;
        public String mac;
        public String ip;
        public boolean guest;
        public long connectedSince;

        public Host(int id, String name, String mac, String ip, boolean guest, long connectedSince) {
            this.id = id;
            this.name = name;
            this.mac = mac;
            this.ip = ip;
            this.guest = guest;
            this.connectedSince = connectedSince;
        }
    }

    /** MAC filter; mode as MacFilter.FILTER_MODE_* (0 off, 1 black list, 2 white list). */
    public static final class MacFilter {
        public int mode;
        /** Filtered devices: only mac and name are used. */
        public final List<Host> entries = new ArrayList<>();
        /** The filter is managed outside the box's web API, which refuses to change it. */
        public boolean locked;

        /** Whether the filter keeps the device with that MAC off the Wi-Fi. */
        public boolean keepsOut(String mac) {
            boolean listed = false;
            for (Host entry : entries) {
                listed |= entry.mac.equalsIgnoreCase(mac);
            }
            return mode == 1 ? listed : mode == 2 && !listed;
        }

        /**
         * Replaces the mode and the entries. When locked nothing changes, and only a request that
         * would change nothing is accepted.
         */
        public boolean set(int newMode, List<Host> newEntries) {
            if (locked) {
                return newMode == mode && macs(newEntries).equals(macs(entries));
            }
            mode = newMode;
            entries.clear();
            entries.addAll(newEntries);
            return true;
        }

        private static List<String> macs(List<Host> hosts) {
            List<String> macs = new ArrayList<>();
            for (Host host : hosts) {
                macs.add(host.mac.toUpperCase());
            }
            return macs;
        }
    }

    /** One SMS; box 1 inbox, 2 outbox, 3 draft, 4 trash. */
    public static final class Sms {
        public int id;
        public int box;
        public String phone;
        public String content;
        public long date;
        public boolean read;

        Sms(int id, int box, String phone, String content, long date, boolean read) {
            this.id = id;
            this.box = box;
            this.phone = phone;
            this.content = content;
            this.date = date;
            this.read = read;
        }
    }

    /** Wi-Fi extender: the box joins another hotspot; securityMode uses HuaweiMapper's codes (0 none .. 9). */
    public static final class Extender {
        public boolean enabled;
        public final List<Hotspot> hotspots = new ArrayList<>();
        /** SSID of the hotspot the box is joined to, or null. */
        public String connectedSsid;
        /** Passwords saved for hotspots, by SSID. */
        public final Map<String, String> profiles = new HashMap<>();
        /** The box's radio can't scan: it refuses to start a scan. */
        public boolean scanFails;

        Extender() {
            hotspots.add(new Hotspot("Cafe-Hotspot", -55, 3, "cafe-password"));
            hotspots.add(new Hotspot("Open-Hotspot", -80, 0, ""));
        }

        /** Switches repeater mode; switched off, the box leaves its hotspot. */
        public void setEnabled(boolean on) {
            enabled = on;
            if (!on) {
                connectedSsid = null;
            }
        }

        /** Joins a hotspot with its saved password: a wrong one, or repeater mode off, leaves the box unjoined. */
        public void dial(String ssid) {
            Hotspot hotspot = find(ssid);
            boolean accepted = enabled && hotspot != null
                    && (hotspot.securityMode == 0 || hotspot.password.equals(profiles.get(ssid)));
            connectedSsid = accepted ? ssid : null;
        }

        public Hotspot find(String ssid) {
            for (Hotspot hotspot : hotspots) {
                if (hotspot.ssid.equals(ssid)) {
                    return hotspot;
                }
            }
            return null;
        }
    }

    /** A hotspot around the box; signal is the RSSI in dBm. */
    public static final class Hotspot {
        public String ssid;
        public int signal;
        public int securityMode;
        public String password;

        public Hotspot(String ssid, int signal, int securityMode, String password) {
            this.ssid = ssid;
            this.signal = signal;
            this.securityMode = securityMode;
            this.password = password;
        }
    }

    /** General device information. */
    public static final class Device {
        public String name = "Stand-in box";
        public String imei = "350000000000001";
        public String imsi = "001010000000001";
        public String msisdn = "+33600000000";
        public String hardwareVersion = "HW-1.0";
        public String firmwareVersion = "FW-1.0.0";
        public String softwareVersion = "SW-1.0.0";
        public String webUiVersion = "WEB-1.0.0";
        public String macAddress = "02:00:00:00:00:01";
        public String wanIp = "10.64.0.2";
        public String wanIpv6 = "fd00::2";
    }

    /** SD card; its files are the files of a folder of this machine. */
    public static final class SdCard {
        public boolean present = true;
        public boolean shareEnabled = true;
        /** SdCard.SD_SHARE_MODE_*: 0 web, 1 USB. */
        public int shareMode;
        /** 0 whole card, 1 chosen folder. */
        public int shareFileMode;
        /** SdCard.SD_SHARE_RIGHT_*: 0 read-only, 1 read-write. */
        public int shareRights = 1;
        public String sharePath = "/";
        public final File root;
        /** Whether the last upload was refused; an upload is written while its request runs. */
        public boolean uploadFailed;

        SdCard(File root) {
            this.root = root;
        }

        /** Sets the sharing; refused without a card. */
        public boolean share(boolean enabled, int mode, int fileMode, int rights, String path) {
            if (!present) {
                return false;
            }
            shareEnabled = enabled;
            shareMode = mode;
            shareFileMode = fileMode;
            shareRights = rights;
            sharePath = path;
            return true;
        }

        /** Whether the app may see the files: a card shared over the web. */
        public boolean shared() {
            return present && shareEnabled && shareMode == 0;
        }

        /** Whether the app may change the files: shared and read-write. */
        public boolean writable() {
            return shared() && shareRights == 1;
        }

        /**
         * The file or folder at a path of the card ("/", "/Music/", "/Music/a.mp3"), or null when it
         * is missing or lies outside the card.
         */
        public File find(String path) {
            try {
                File file = new File(root, path).getCanonicalFile();
                return file.exists() && file.toPath().startsWith(root.getCanonicalFile().toPath()) ? file : null;
            } catch (IOException e) {
                return null;
            }
        }

        /** Deletes a file, or a folder with all it holds. */
        public static boolean delete(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            return file.delete();
        }

        public long totalBytes() {
            return root.getTotalSpace();
        }

        public long availableBytes() {
            return root.getUsableSpace();
        }
    }

    // endregion
}
