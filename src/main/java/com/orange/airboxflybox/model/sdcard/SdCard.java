package com.orange.airboxflybox.model.sdcard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With the no-argument constructor, the defaults are: not inserted, all modes and rights unknown,
 * an empty share path, capacities 0 and enabled false.
 */
public class SdCard {
    /** the sharing mode is unknown */
    public static final int SD_SHARE_MODE_UNKNOWN = -1;
    /** Sharing mode via web */
    public static final int SD_SHARE_MODE_WEB = 0;
    /** Sharing mode via usb */
    public static final int SD_SHARE_MODE_USB = 1;

    /** the access rights for sharing are unknown */
    public static final int SD_SHARE_RIGHT_UNKNOWN = -1;
    /** Read-only access rights */
    public static final int SD_SHARE_RIGHT_READ_ONLY = 0;
    /** Read and write access rights */
    public static final int SD_SHARE_RIGHT_READ_WRITE = 1;

    /** the file share mode is unknown */
    public static final int SD_SHARE_FILE_MODE_UNKNOWN = -1;
    /** file share mode definition text: Only certain folders defined */
    public static final int SD_SHARE_FILE_MODE_USR_DEFINED_DIRECTORY = 1;
    /** file share mode definition text: The whole SD card */
    public static final int SD_SHARE_FILE_MODE_ENTIRE_DIRECTORY = 0;

    /** whether an SD card was inserted */
    private boolean sdCardInserted = false;
    /** remaining memory on the card */
    private long remainingCapacity;
    /** total memory on the card */
    private long totalCapacity;
    /** the lists of files, keyed by folder path */
    private Map<String, List<File>> fileList = new HashMap<String, List<File>>();
    /** sharing mode: web / usb */
    private int shareMode = SD_SHARE_MODE_UNKNOWN;
    /** shared path */
    private String sharePath = "";
    /** determines whether only certain folders or the whole SD card can be accessed */
    private int shareFileMode = SD_SHARE_FILE_MODE_UNKNOWN;
    /** whether sharing is enabled */
    private boolean shareEnable = false;
    /** rights for sharing the SD card */
    private int shareRights = SD_SHARE_RIGHT_UNKNOWN;

    /** creates a complete model-object for SD files */
    public SdCard(boolean isInserted, boolean enable, int shareMode, int shareFileMode, int shareRights, String sharePath) {
        // Both capacities are left at 0 here and are set only through their own setters.
        this.shareMode = shareMode;
        this.sharePath = sharePath;
        this.shareFileMode = shareFileMode;
        this.shareEnable = enable;
        this.shareRights = shareRights;
        this.sdCardInserted = isInserted;
        // This holds because field initializers run before the constructor body. The enabled =
        // false declaration further down therefore cannot override it, even though it appears
        // later in the source.
        this.enabled = true;
    }

    /**
     * Constructor
     */
    public SdCard() {
    }

    /**
     * This is only true after the full constructor has run. The no-argument constructor leaves it
     * false and there is no setter.
     */
    private boolean enabled = false;

    public int getShareMode() {
        return shareMode;
    }

    /** sets the sharing mode: web / usb */
    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    public boolean isShareEnable() {
        return shareEnable;
    }

    /** enables / disables sharing */
    public void setShareEnable(boolean shareEnable) {
        this.shareEnable = shareEnable;
    }

    public int getShareFileMode() {
        return shareFileMode;
    }

    /** Sets whether only certain folders or the whole SD card can be accessed */
    public void setShareFileMode(int shareFileMode) {
        this.shareFileMode = shareFileMode;
    }

    public String getSharePath() {
        return sharePath;
    }

    /** sets the shared path */
    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }

    public int getShareRights() {
        return shareRights;
    }

    /** sets the access rights for sharing */
    public void setShareRights(int shareRights) {
        this.shareRights = shareRights;
    }

    public boolean isSdCardInserted() {
        return sdCardInserted;
    }

    /** sets whether an SD card was inserted */
    public void setSdCardInserted(boolean isInserted) {
        sdCardInserted = isInserted;
    }

    public long getTotalCapacity() {
        return totalCapacity;
    }

    /** sets the capacity of the SD card */
    public void setTotalCapacity(long totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public long getRemainingCapacity() {
        return remainingCapacity;
    }

    /** sets the remaining capacity of the SD card */
    public void setRemainingCapacity(long remainingCapacity) {
        this.remainingCapacity = remainingCapacity;
    }

    /** gets the list of files of the given folder path */
    public List<File> getFileList(String path) {
        // Returns null when no list is stored under this exact path, because the key is compared
        // as a plain string.
        return fileList.get(path);
    }

    /** keeps the list of files of the given folder path */
    public void setFileList(String path, List<File> files) {
        fileList.put(path, files);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
