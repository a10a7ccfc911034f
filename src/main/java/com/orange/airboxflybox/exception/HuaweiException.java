/*
 * Turns a six-digit error code string from a Huawei router reply into an exception whose message
 * comes from a fixed lookup table. The constructor resolves the text through
 * getMessageFromErrorCode before the object exists. It keeps the raw code for getCode and writes
 * three debug lines through the app's Log helper. The table is static and filled once when the
 * class is initialized. A code missing from it still builds an exception, with the message
 * "Unknown error". The sentinel ERROR_RESULT_IS_HTML lets callers raise the same type when the
 * reply was an HTML page rather than a coded result.
 */
package com.orange.airboxflybox.exception;

import com.orange.airboxflybox.tools.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Checked exception, so each method that raises it must declare or catch it. The code travels as a
 * String, not a number.
 */
public class HuaweiException extends Exception {
    /**
     * Kept as a string so its leading zeros survive. It is also a key of the table, so an
     * exception built with it has the message "result is a html page".
     */
    public static final String ERROR_RESULT_IS_HTML = "000000";
    /**
     * Filled by double-brace initialization: an anonymous HashMap subclass whose instance block
     * runs the puts below once, when the class is initialized. Keys are compared as exact strings,
     * so " 108002" or "108002\n" would miss and fall back to "Unknown error". Each key appears
     * once here; a repeated put would replace the earlier message without any warning.
     */
    private static final Map<String, String> ERRORS = new HashMap<String, String>() {{
        put(ERROR_RESULT_IS_HTML,
                "result is a html page");
        put("100001",
                "The error type is unknown");
        put("100002",
                "The request is not supported");
        put("100003",
                "There are no relevant rights");
        put("100004",
                "The system is busy");
        put("100005",
                "The request format is incorrect");
        put("100006",
                "The parameter is incorrect");
        put("100007",
                "The configuration file is not correctly saved");
        put("100008",
                "The node on which the configuration file is read is incorrect");
        // Entries come in blocks that share their first three digits. The messages of the 101
        // block, for example, all concern the SIM card and its PIN.
        put("101001",
                "1. No SIM card is inserted. 2. An invalid SIM card is inserted");
        put("101002",
                "The PIN of the SIM card is locked");
        put("101003",
                "The PUK of the SIM card is locked");
        put("101004",
                "The SIM card is invalid");
        put("101005",
                "Enabling the PIN failed");
        put("101006",
                "Disabling the PIN failed");
        put("101007",
                "Unlocking the PIN failed");
        put("101008",
                "Disabling automatic PIN verification failed");
        put("101009",
                "Enabling automatic PIN verification failed");
        put("102001",
                "Obtaining the network type failed");
        put("102002",
                "Obtaining the service status failed");
        put("102003",
                "Obtaining the roaming status failed");
        put("102004",
                "Obtaining the connection status failed");
        put("103001",
                "Running the AT command failed. The device may be invalid");
        put("103002",
                "Verifying the PIN failed");
        put("103003",
                "Changing the PIN failed");
        put("103004",
                "Verifying the PUK failed");
        put("103005",
                "Obtaining the AutoRun version number failed");
        put("103006",
                "Obtaining the API version number failed");
        put("103007",
                "The product information cannot be obtained");
        put("103008",
                "The SIM card is busy. Check whether the SIM card is inserted properly");
        put("103009",
                "The SIM lock password is incorrect. Reenter the password");
        put("103010",
                "Remote operations are not supported");
        put("103011",
                "The PUK is locked permanently");
        put("103012",
                "Obtaining PC client information failed");
        put("103013",
                "Setting the log information level failed");
        put("103014",
                "Obtaining the log information level failed");
        put("103015",
                "Compressing the log file failed");
        put("103016",
                "Decoding the restoration file failed");
        put("103017",
                "Matching the restoration file version failed");
        put("103018",
                "Restoring files failed");
        put("103101",
                "Setting time related items failed");
        put("103102",
                "Setting the PC client failed");
        put("104001",
                "This error code is not in use");
        put("106001",
                "This error code is not in use");
        put("107720",
                "Obtaining configuration file settings failed");
        put("107721",
                "Configuring configuration file settings failed");
        put("107722",
                "Resolving dial-up management failed");
        put("107723",
                "Adding profiles failed");
        put("107724",
                "Modifying profiles failed");
        put("107725",
                "Deleting profiles failed");
        put("107726",
                "Setting the default profile failed");
        put("107727",
                "Obtaining the profile list failed");
        put("107728",
                "Obtaining the auto APN match failed");
        put("107729",
                "Setting the auto APN match failed");
        put("108001",
                "The user name does not exist");
        put("108002",
                "The password is incorrect");
        put("108003",
                "A user has already logged in. (Logging in on multiple clients is not allowed");
        put("108004",
                "Changing the password failed");
        put("108005",
                "The number of login times has reached the upper limit. (Logging in on multiple clients is allowed");
        put("108006",
                "The user name or password is incorrect");
        put("108007",
                "The number of incorrect inputs of a user name or password has reached the upper limit");
        put("108008",
                "Guest Login not allowed");
        put("109001",
                "Obtaining the language failed");
        put("109002",
                "Setting the language failed");
        put("110001",
                "Online update The server is unreachable");
        put("110002",
                "The online update has been started");
        put("110003",
                "Obtaining card information failed");
        put("110004",
                "Obtaining local component information failed");
        put("110005",
                "The file does not exist on the server");
        put("110006",
                "Reconnection to the server is required");
        put("110007",
                "The download is canceled by the user");
        put("110008",
                "The local FileList file is the same as that on the server and the file on the server is returned when the ParseFileList field is being used");
        put("110009",
                "Connection failed");
        put("110021",
                "Obtaining the URL list is not supported by the current configuration");
        put("110022",
                "Online card updates are not enabled");
        put("110023",
                "The current URL list is invalid");
        put("110024",
                "The power supply voltage of the card is too low. (Online update is not allowed");
        put("111001",
                "A USSD error occurred. This error code is not in use");
        put("111019",
                "USSD is not returned from the network side");
        put("111020",
                "A USSD timeout occurred on the network");
        // The 111 block is not in numeric order. A HashMap keeps no insertion order, so where an
        // entry sits in this list has no effect on lookups.
        put("111012",
                "The value returned by the function is incorrect");
        put("111013",
                "A USSD session is in progress and no USSD command can be sent");
        put("111014",
                "The USSD content exceeds the maximum length allowed");
        put("111016",
                "The USSD command is blank");
        put("111017",
                "A coding error occurred");
        put("111018",
                "Delivering AT commands failed");
        put("111021",
                "Converting XML special characters failed");
        put("111022",
                "The network does not support USSD");
        put("112001",
                "Setting the network mode or band during the dial-up connection failed");
        put("112002",
                "Setting the network search mode during the dial-up connection failed");
        put("112003",
                "Setting the network mode and band failed");
        put("112004",
                "Setting the network search mode failed");
        put("112005",
                "Registering with the network failed");
        put("112006",
                "The network access sequence does not match");
        put("112007",
                "The currently set network mode is not supported");
        put("112008",
                "The SIM card is not prepared");
        put("112009",
                "Memory allocation failed");
        put("113017",
                "The field is left blank or the data is invalid");
        put("113018",
                "Timeout occurred");
        put("113020",
                "Querying the SMS index list failed");
        put("113031",
                "Setting the SMS center number failed");
        put("113036",
                "Deleting text messages failed");
        put("113047",
                "Saving configuration files failed");
        put("113053",
                "The local memory is insufficient");
        put("113054",
                "The phone number is too long");
        put("114001",
                "The file already exists");
        put("114002",
                "The folder already exists");
        put("114003",
                "The current operation cannot be executed because another user is operating the SD card");
        put("114004",
                "The folder or file does not exist");
        put("114005",
                "The file name or file name extension is too long");
        put("114006",
                "No right to execute the operation. Refreshing the page is required");
        put("114007",
                "A file is being uploaded");
        // The 113, 115 and 116 blocks reuse the same messages, so getMessage alone cannot tell
        // these codes apart; getCode can.
        put("115001",
                "The field is left blank or the data is invalid");
        put("115002",
                "Timeout occurred");
        put("115003",
                "Invoking the system function failed");
        put("115004",
                "Writing file failed");
        put("115005",
                "Reading file failed");
        put("115199",
                "The local PB is full");
        put("116001",
                "The field is left blank or the data is invalid");
        put("116002",
                "Timeout occurred");
        put("116003",
                "Invoking the system function failed");
        put("116004",
                "Writing file failed");
        put("116005",
                "Reading file failed");
        put("117001",
                "The password is incorrect when a station connects to an APWhen a station connects to an AP but an incorrect password is entered, a message is displayed indicating that the user must enter a password again. This error code is returned in the RESTful message of the api/wlan/station-information command");
        put("117002",
                "The password for WEP connection is incorrect; the password index is incorrect; or DHCP timeout occurredWhen a station connects to an AP but an incorrect password is entered, a message is displayed indicating thatthe user must enter a password again. This error code is returned in the RESTful message of the api/wlan/station-information command");
        put("117003",
                "PBC connection failed");
        put("118001",
                "Obtaining the IP address of the current login user failed");
        put("118002",
                "Obtaining the MAC address of the current login user failed");
        put("118003",
                "Setting the MAC address failed");
        put("118004",
                "Obtaining WAN information failed");
        put("118005",
                "A coding error occurred");
        put("118006",
                "Updating profiles failed");
        put("119001",
                "The CWMP is busy");
        put("120001",
                "The voice service is busy");
        put("125001",
                "The token check failed or expired");
    }};

    /**
     * The raw code exactly as passed in. It is kept even when the table has no entry for it, so
     * callers can still branch on codes the table does not know.
     */
    private String mCode;

    /**
     * The message has to come from a static helper because super must be the first statement,
     * before any field can be set. Every construction logs, whether or not the exception is later
     * thrown. With a null code the message is "Unknown error" and the log shows "null".
     */
    public HuaweiException(String code) {
        super(getMessageFromErrorCode(code));
        this.mCode = code;
        // The code is logged before the message, so a reader of the log sees which key produced
        // the text.
        log("Error with the Huawei request:");
        log("  - error code: " + code);
        log("  - message: " + this.getMessage());
    }

    private static String getMessageFromErrorCode(String code) {
        // Makes two lookups, containsKey then get. For example "108002" gives "The password is
        // incorrect" and "999999" gives "Unknown error". A null code is accepted by HashMap and is
        // simply not found.
        return ERRORS.containsKey(code) ? ERRORS.get(code) : "Unknown error";
    }

    /**
     * Returns the same string the constructor received, with no normalizing.
     */
    public String getCode() {
        return mCode;
    }

    /**
     * All three log lines share the fixed tag "HuaweiException", so they can be filtered together.
     */
    private static void log(String message) {
        Log.d("HuaweiException", message);
    }
}
