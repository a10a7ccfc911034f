/*
 * Stand-in for the mobile router ("box") that the app manages; it is not the real device.
 * AlcatelCodes holds, in one place, the device-side codes and strings of the Alcatel-style JSON
 * dialect, as the app's AlcatelMapper reads and writes them.
 */
package standin;

/**
 * Wire values of the Alcatel-style dialect (AlcatelDialect).
 */
final class AlcatelCodes {

    private AlcatelCodes() {
    }

    // "error" member of every answer
    static final int ERROR_NONE = 0;
    static final int ERROR_FAILED = 1;
    static final int ERROR_NOT_LOGGED_IN = 2;
    static final int ERROR_UNKNOWN_METHOD = 3;

    // setLogin login_result (AlcatelMapper.getLoginError: success must map to 5)
    static final int LOGIN_OK = 0;
    static final int LOGIN_WRONG_PASSWORD = 1;
    static final int LOGIN_OTHER_USER = 2;
    static final int LOGIN_TOO_MANY_TRIES = 3;

    // security_mode / security_mode_2, indexed by the app's WiFiAuthMode id (0 none .. 4 WPA/WPA2)
    static final int[] SECURITY_MODES = {0, 1, 2, 3, 4};
    // JSON key holding the Wi-Fi key for a mode (AlcatelMapper.getKeyIdFromSecurityMode); guest adds "_2"
    static final String KEY_WEP = "wep_key";
    static final String KEY_WPA = "wpa_passphrase";
    static final String GUEST_SUFFIX = "_2";

    // setPassword set_psw_res
    static final int PASSWORD_CHANGED = 0;
    static final int PASSWORD_REFUSED = 1;

    // profile_protocol, indexed by the app's ApnProfile protocol (0 none, 1 PAP, 2 CHAP, 3 auto)
    static final int[] APN_PROTOCOLS = {0, 1, 2, 3};
    // profile_type
    static final int PROFILE_READ_ONLY = 0;
    static final int PROFILE_EDITABLE = 1;

    // ssid_2_state
    static final int GUEST_ON = 1;
    static final int GUEST_OFF = 0;

    // filter_policy, indexed by the app's MacFilter mode (0 off, 1 black list, 2 white list)
    static final int[] FILTER_POLICIES = {0, 2, 1};

    // switchPIN oper_type: "enable" turns the PIN on, "disable" off
    static final String PIN_ENABLE = "enable";

    // dataUnit, indexed by the app's DataPlan unit (0 B, 1 KB, 2 MB, 3 GB; AlcatelMapper.getDataUnit)
    static final int[] DATA_UNITS = {0, 1, 2, 3};

    // sim_state
    static final int SIM_ABSENT = 0;
    static final int SIM_READY = 1;
    static final int SIM_PIN_REQUIRED = 2;
    static final int SIM_PUK_REQUIRED = 3;
    static final int SIM_LOCKED = 4;

    // pin_state
    static final int PIN_DISABLED = 0;
    static final int PIN_REQUIRED = 1;
    static final int PIN_ENABLED_VERIFIED = 2;
    static final int PIN_PUK_REQUIRED = 3;
    static final int PIN_PUK_USED_UP = 4;

    // network_type, indexed by the app's NETWORK_TYPE (0 2G, 1 3G, 2 4G)
    static final int[] NETWORK_TYPES = {2, 3, 5};

    // wan_state, indexed by the app's NETWORK_STATUS (0 unknown, 1 connected, 2 connecting,
    // 3 disconnected, 4 disconnecting)
    static final int[] WAN_STATES = {0, 2, 1, 0, 3};

    // roam: the provider reads 0 or 2 as roaming
    static final int ROAM_HOME = 1;
    static final int ROAM_ROAMING = 0;

    // chg_state (AlcatelMapper.getBatteryStatus)
    static final int CHARGE_NOT_CHARGING = 0;
    static final int CHARGE_CHARGING = 1;
    static final int CHARGE_LOW = 3;

    // SMS box keys (AlcatelMapper.getAlcatelMessageBox), indexed by box 1..4
    static final String[] MESSAGE_BOXES = {null, "inbox", "outbox", "draft", "trash"};

    // sms_tag (AlcatelMapper.getMessageStatus: unread must map to 0)
    static final int SMS_UNREAD = 0;
    static final int SMS_READ = 1;
    static final int SMS_SENT = 2;
    static final int SMS_DRAFT = 3;

    // getSendSMSResult send_state: 1 still sending, 0, 2 or 3 done, anything else failed
    static final int SEND_DONE = 2;
    static final int SEND_FAILED = 4;

    /** SMS per page of getSMSlist. */
    static final int SMS_PAGE_SIZE = 10;

    /** Date format of sms_time and clear_time. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
