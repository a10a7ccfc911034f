/*
 * Declares every operation a box provider must offer, covering connection and roaming, SMS
 * messages, data traffic and plan, SD card files, SIM PIN, language, main and guest WiFi, APN
 * profiles, connected clients, hotspot scanning, the WiFi extender, the MAC filter, login and
 * password. Every method returns void, so a caller gets nothing back from the call itself.
 * AbstractBoxProvider implements this interface and provides a trigger helper that posts events on
 * the application bus.
 */
package com.orange.airboxflybox.provider;

import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.model.message.Message;

import java.util.List;

/**
 * Abstract box provider interface. All providers must implement this interface in order to work with box services.
 */
public interface BoxProvider {

    void retrieveStateAndConnectivity();

    void retrieveRoamingAutoConnectMode();

    void updateRoamingAutoConnectEnable(boolean enable);

    void retrieveMessageCount();

    void retrieveMessageList(int page, int boxType);

    void countMessagesPages(int boxType);

    void retrieveMessage(Message message);

    void updateMessagesAsRead(List<Integer> messageIdList);

    /**
     * Takes the same arguments as sendMessage: a message id, the text and the recipients' phone
     * numbers.
     */
    void saveMessage(int messageId, String content, List<String> recipientPhoneNumbers);

    void sendMessage(int messageId, String content, List<String> recipientPhoneNumbers);

    void deleteFiles(String folderPath, List<String> fileNameList);

    void deleteMessages(List<Integer> messageIdList);

    void downloadFile(String filePath, String destinationPath);

    void retrieveDataTraffic();

    void resetDataTraffic();

    void retrieveDataPlan();

    void updateDataPlan(int monthlyBillingDay, long dataLimit, int dataUnit, int dataThreshold);

    void retrieveSdCard();

    void updateSdCard(int shareMode, boolean shareEnabled, int shareFileMode, int shareRights, String sharePath);

    void retrieveListOfFiles(String path);

    void uploadFile(String filePath, String contentType, String destinationPath);

    void createNewDirectory(String currentPath, String directoryName);

    void retrieveSim();

    void unlockPin(String pin);

    void unlockPuk(String puk, String pin);

    void enablePin(String pin);

    void disablePin(String pin);

    /**
     * The current PIN comes first and the replacement second.
     */
    void updatePin(String old, String newOne);

    void refreshBoxData();

    void retrieveGeneralInfo();

    void retrieveCurrentLanguage();

    void updateCurrentLanguage(String language);

    void updateConnectionState(boolean enabled);

    void retrieveWiFi();

    void login(String username, String password);

    void logout();

    void retrieveApnProfileList();

    void setActiveApnProfile(String profileId);

    void retrieveConnectedClients();

    void startHotspotScan();

    void stopHotspotScan();

    void reboot();

    void retrieveExtender();

    void updateWiFiExtenderState(boolean enabled);

    void retrieveExtenderConnectionStatus();

    void updateGuestWiFiKey(int authMode, String key);

    void updateMainWiFiKey(int authMode, String key);

    void updateGuestWiFiSsid(String ssid);

    void updateMainWiFiSsid(String ssid);

    void updateGuestWiFiState(boolean enabled);

    void retrieveMacFilter();

    /**
     * The user name goes with the current and the new password, as a box may hash the current one
     * with it.
     */
    void updatePassword(String userName, String currentPassword, String newPassword);

    /**
     * Constants in an interface are implicitly public, static and final, so every implementer
     * shares these codes: 0 for a disabled filter, 1 for a black list and 2 for a white list. The
     * two policy values match the policy parameter of enableMacFilter.
     */
    static final int MAC_FILTER_DISABLED = 0;
    static final int POLICY_WHITE_LIST = 2;
    static final int POLICY_BLACK_LIST = 1;

    void disableMacFilter();

    void enableMacFilter(int policy, List<Client> clientList);

    void sendHeartBeat();

    void detectCapabilities();

    void detectAclSupport();

    void connectToHotspot(String ssid, int securityMode, String password);

}
