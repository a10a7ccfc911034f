/*
 * Holds the configuration of an about menu as one shared static instance: the menu pages read from
 * the menu XML resource, the display mode, theme, listener, a preferences file, and a custom
 * application name and version. Pages come from each page tag's name and url attributes, and a
 * name written as R.string.something is resolved to that string resource. Callers obtain the
 * object through newInstance or getInstance, then read labels and URLs by index; out-of-range
 * indexes fall back to the first page. Building a new instance reparses the XML, so items added
 * later with addMenuItem and any custom settings are lost when the instance is replaced.
 */
package com.orange.d4m.edo.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ESSAboutMenu {
    private final static Logger logger = Logger.getLogger(ESSAboutMenu.class.getName());
    private static ESSAboutMenu instance = null;
    private DisplayModeValue mode;
    private SharedPreferences menuPrefs;
    private List<MenuItem> menuItemsList;
    private ESSContainerFragment.ContainerFragmentListener listener = null;
    private int themeId = -1;
    private String customAppName = "application name";
    private String customAppVersion = "";

    public enum DisplayModeValue {
        PORTRAIT(0), LANDSCAPE(1), SWITCH_SMARTPHONE(2), SWITCH_TABLET(3);

        private final int value;

        DisplayModeValue(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants by their numeric value; for example, fromId(2) returns
         * SWITCH_SMARTPHONE, and any id outside 0 to 3 throws IllegalArgumentException.
         */
        static DisplayModeValue fromId(int id) {
            for (DisplayModeValue f : values()) {
                if (f.value == id) {
                    return f;
                }
            }
            throw new IllegalArgumentException();
        }

        public int getValue() {
            return this.value;
        }
    }

    class MenuItem {
        private final String label;
        private final String pageUrl;

        MenuItem(String label, String pageUrl) {
            this.label = label;
            this.pageUrl = pageUrl;
        }

        public String getLabel() {
            return label;
        }

        public String getPageUrl() {
            return pageUrl;
        }
    }

    /**
     * A null display mode defaults to PORTRAIT. With a null context the item list is never built,
     * and the preferences lookup throws NullPointerException, which is only logged, so menuPrefs
     * also stays null.
     */
    private ESSAboutMenu(Context context, ESSContainerFragment.ContainerFragmentListener listener, int theme, DisplayModeValue displayModeVal) {
        logger.log(Level.CONFIG, "" + theme);
        this.themeId = theme;
        this.listener = listener;
        if (displayModeVal == null) {
            this.mode = DisplayModeValue.PORTRAIT;
        } else {
            this.mode = displayModeVal;
        }
        this.initItemsList(context);

        try {
            menuPrefs = context.getSharedPreferences("AboutPrefsFile",
                    Context.MODE_PRIVATE);
            // Sets first_launch to true each time an instance is constructed; apply writes the
            // change asynchronously.
            menuPrefs.edit().putBoolean("first_launch", true).apply();
        } catch (NullPointerException e) {
            logger.log(Level.WARNING, e.getMessage());
        }
    }

    private void initItemsList(Context context) {
        if (context != null) {
            // A fresh list replaces any earlier one, so calling this again discards items added
            // through addMenuItem.
            menuItemsList = new ArrayList<MenuItem>();
            XmlResourceParser xrp = context.getResources().getXml(R.xml.menu);
            try {
                // Advancing once moves past the start-of-document event, so the loop begins at the
                // first tag.
                xrp.next();
                int eventType = xrp.getEventType();// first xml tag
                // browsing for 'page' tags
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && xrp.getName().equals("page")) {
                        String pageName = xrp.getAttributeValue(null, "name");
                        String pageURL = xrp.getAttributeValue(null, "url");
                        // A name such as R.string.about_title is stripped to about_title and
                        // looked up as a string resource of this package, while a plain name is
                        // used as written. Each page tag needs a name attribute, because a null
                        // name throws at startsWith.
                        if (pageName.startsWith("R.string.")) {
                            String t = pageName.replace("R.string.", "");
                            int id = context.getResources().getIdentifier(t, "string", context.getPackageName());
                            menuItemsList.add(new MenuItem(context.getString(id), pageURL));
                        } else {
                            menuItemsList.add(new MenuItem(pageName, pageURL));
                        }
                    }
                    eventType = xrp.next();
                }
            } catch (XmlPullParserException e) {
                logger.log(Level.WARNING, e.getMessage());
            } catch (IOException e) {
                logger.log(Level.WARNING, e.getMessage());
            } finally {
                xrp.close();
            }
        }
    }

    /**
     * Rebuilds the item list from the XML resource and drops items added since; the shared
     * instance itself and its other settings are kept.
     */
    public void deleteInstance(Context context) {
        this.initItemsList(context);
    }

    /**
     * Does nothing when the list was never built because the context was null at construction.
     * Otherwise the item is appended after the XML pages, using the same R.string. resolution.
     */
    public void addMenuItem(Context context, String pageName, String pageURL) {
        if (menuItemsList != null) {
            if (pageName.startsWith("R.string.")) {
                String t = pageName.replace("R.string.", "");
                int id = context.getResources().getIdentifier(t, "string", context.getPackageName());
                menuItemsList.add(new MenuItem(context.getString(id), pageURL));
            } else {
                menuItemsList.add(new MenuItem(pageName, pageURL));
            }
        }
    }

    public int getMenuCount() {
        return this.menuItemsList.size();
    }

    /**
     * Always builds and stores a new shared instance, discarding the previous one along with its
     * added items.
     */
    protected static ESSAboutMenu newInstance(Context context, ESSContainerFragment.ContainerFragmentListener listener, int theme, DisplayModeValue displayModeVal) {
        instance = new ESSAboutMenu(context, listener, theme, displayModeVal);
        return instance;
    }

    /**
     * Created lazily with the light about theme, no listener and portrait mode; once an instance
     * exists, the context argument is unused.
     */
    public static ESSAboutMenu getInstance(Context context) {
        if (instance == null) {
            instance = new ESSAboutMenu(context, null, R.style.AboutTheme_Light, null);
        }
        return instance;
    }

    protected static ESSAboutMenu getInstance(Context context, int theme) {
        if (instance == null) {
            instance = new ESSAboutMenu(context, null, theme, null);
        } else {
            // A different theme rebuilds the instance, which drops the listener, added items, and
            // custom name and version, and resets the display mode to PORTRAIT.
            if (instance.getTheme() != theme) {
                instance = new ESSAboutMenu(context, null, theme, null);
            }
        }
        return instance;
    }

    protected DisplayModeValue getDisplayMode() {
        return this.mode;
    }

    protected void setDisplayMode(DisplayModeValue val) {
        this.mode = val;
    }

    protected int getTheme() {
        return this.themeId;
    }

    protected void setTheme(int resourceId) {
        this.themeId = resourceId;
    }

    protected ESSContainerFragment.ContainerFragmentListener getListener() {
        return listener;
    }

    protected void setListener(ESSContainerFragment.ContainerFragmentListener fragListener) {
        this.listener = fragListener;
    }

    protected SharedPreferences getPreferences() {
        return this.menuPrefs;
    }

    /**
     * Returns a new list on each call, in menu order, so changing it does not change the menu.
     */
    protected List<String> getMenuLabelsList() {
        ArrayList<String> menuLabelsList = new ArrayList<String>();
        for (MenuItem aMenuItemsList : this.menuItemsList) {
            menuLabelsList.add(aMenuItemsList.label);
        }
        return menuLabelsList;
    }

    protected String getMenuItemPageLabel(int menuIndex) {
        String result;
        // An index outside the list, such as 5 in a three-item menu, falls back to the default
        // page, which is item 0.
        if ((menuIndex >= 0) && (menuIndex < this.menuItemsList.size())) {
            result = this.menuItemsList.get(menuIndex).label;
        } else {
            result = getMenuDefaultPageLabel();
        }
        return result;
    }

    protected String getMenuItemPageUrl(int menuIndex) {
        String result;
        if ((menuIndex >= 0) && (menuIndex < this.menuItemsList.size())) {
            result = this.menuItemsList.get(menuIndex).pageUrl;
        } else {
            result = getMenuDefaultPageUrl();
        }
        return result;
    }

    protected int getMenuDefaultPageIndex() {
        return 0;
    }

    /**
     * The range check runs before delegating, so the call back into getMenuItemPageLabel always
     * takes its in-range branch and cannot recurse again; an empty menu yields an empty label.
     */
    private String getMenuDefaultPageLabel() {
        String result = "";
        if ((getMenuDefaultPageIndex() >= 0) && (getMenuDefaultPageIndex() < this.menuItemsList.size())) {
            result = this.getMenuItemPageLabel(getMenuDefaultPageIndex());
        }
        return result;
    }

    /**
     * Uses the same guard as the label version, which prevents mutual recursion with
     * getMenuItemPageUrl when the menu is empty.
     */
    private String getMenuDefaultPageUrl() {
        String result = "";
        if ((getMenuDefaultPageIndex() >= 0) && (getMenuDefaultPageIndex() < this.menuItemsList.size())) {
            result = this.getMenuItemPageUrl(getMenuDefaultPageIndex());
        }
        return result;
    }

    /**
     * Define the application name. Use this method if you want to replace the default application name
     *
     * @param appName the application name to be used
     */
    public void setAppName(String appName) {
        this.customAppName = appName;
    }

    /**
     * Get the application name.
     *
     * @return the application name as a String
     */
    public String getAppName() {
        return this.customAppName;
    }

    /**
     * Define the application version. Use this method if you want to replace the default application version ("")
     *
     * @param appVersion the application version to be used
     */
    public void setAppVersion(String appVersion) {
        this.customAppVersion = appVersion;
    }

    /**
     * Get the application version.
     *
     * @return the application version as a String
     */
    public String getAppVersion() {
        return this.customAppVersion;
    }
}
