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

    void retrieveMessageList(int boxType, int page);

    void countMessagesPages(int boxType);

    void retrieveMessage(Message message);

    void updateMessagesAsRead(List<Integer> messageIdList);

    void saveMessage(int messageId, String content, List<String> recipientPhoneNumbers);

    void sendMessage(int messageId, String content, List<String> recipientPhoneNumbers);

    void deleteFiles(String folderPath, List<String> fileNameList);

    void deleteMessages(List<Integer> messageIdList);

    void downloadFile(String fileName, String path);

    void retrieveDataTraffic();

    void resetDataTraffic();

    void retrieveDataPlan();

    void updateDataPlan(int volumeUnit, long volumeLimit, int invoiceDay, int tagetTotalKbyte);

    void retrieveSdCard();

    void updateSdCard(int shareEnabled, boolean sdDlOn, int shareMode, int shareRights, String shareRoot);

    void retrieveListOfFiles(String path);

    void uploadFile(String fileName, String folderPath, String fullLocalPath);

    void createNewDirectory(String newName, String path);

    void retrieveSim();

    void unlockPin(String pin);

    void unlockPuk(String puk, String pin);

    void enablePin(String pin);

    void disablePin(String pin);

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

    void updateGuestWiFiKey(int wepKeyIndex, String key);

    void updateMainWiFiKey(int wepKeyIndex, String key);

    void updateGuestWiFiSsid(String ssid);

    void updateMainWiFiSsid(String ssid);

    void updateGuestWiFiState(boolean enabled);

    void retrieveMacFilter();

    /**
     * Both the new password and its confirmation are passed on, so the comparison between them is
     * left to the implementation.
     */
    void updatePassword(String oldPassword, String newPassword, String confirmPassword);

    /**
     * Fields in an interface are implicitly public, static and final, so these constants are
     * shared by every provider and all its callers.
     */
    static final int MAC_FILTER_DISABLED = 0;
    /**
     * These are the policy values for enableMacFilter. The value 0 stands for the disabled state,
     * which is set through disableMacFilter rather than passed as a policy.
     */
    static final int POLICY_WHITE_LIST = 1;
    static final int POLICY_BLACK_LIST = 2;

    void disableMacFilter();

    /**
     * policy is expected to be POLICY_WHITE_LIST or POLICY_BLACK_LIST. Under the first, clientList
     * holds the allowed clients; under the second, the blocked ones.
     */
    void enableMacFilter(int policy, List<Client> clientList);

    void sendHeartBeat();

    void detectCapabilities();

    void detectAclSupport();

    void connectToHotspot(String ssid, int securityMode, String password);

}
