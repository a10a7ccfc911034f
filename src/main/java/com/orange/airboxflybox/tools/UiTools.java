package com.orange.airboxflybox.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.ui.LoginActivity;
import com.orange.airboxflybox.ui.drawable.BadgeDrawable;

/**
 * Static helpers for the keyboard, badges, colors, phone numbers and size formatting; the class
 * cannot be instantiated.
 */
public class UiTools {

    // coercive
    private UiTools() {
        // do nothing
    }

    /**
     * This method can be used to show a soft keyboard
     *
     * @param context Context to retrieve the input method manager from
     */
    public static void showSoftKeyboard(Context context) {
        // Show soft keyboard if a View can accept input
        final InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // toggleSoftInput flips the current state; a keyboard that is already up for the user
            // or for this method is not one shown implicitly, so it stays up.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * This method can be used to hide a soft keyboard
     *
     * @param activity the activity for which we wish to hide the soft keyboard.
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Sets the window's soft input mode instead of going through the input method manager, so
        // it governs the whole window rather than one view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * This method can be used to show a soft keyboard
     *
     * @param view the view asking for the keyboard to be shown
     */
    public static void showSoftKeyboard(View view) {
        if (view != null) {
            // Show soft keyboard if a View can accept input
            final InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // The view should be focused and able to take input for the keyboard to appear.
                inputMethodManager.showSoftInput(view, 0);
            }
        }
    }

    /**
     * This method can be used to hide a soft keyboard
     *
     * @param view the view asking for the keyboard to be hidden
     */
    public static void hideSoftKeyboard(View view) {
        // Hide soft keyboard from the view's window
        final InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // view must be non-null; the keyboard is hidden for the window the view is attached
            // to.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Update a color {@link LayerDrawable} with a {@link BadgeDrawable} with a count of unread items
     *
     * @param context   the context used to query resources
     * @param layerDrawable the layerDrawable to update
     * @param count     the number of item to represent into the badge
     */
    public static void setBadgeCount(Context context, LayerDrawable layerDrawable, int count) {
        // get child drawable
        Drawable childDrawable = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badgeDrawable;

        // Reuses the badge already in the layer so its state carries over. Otherwise a new badge
        // replaces whatever sits at that layer id.
        if (childDrawable != null && childDrawable instanceof BadgeDrawable) {
            badgeDrawable = (BadgeDrawable) childDrawable;
        } else {
            badgeDrawable = new BadgeDrawable(context);
        }

        badgeDrawable.setCount(count);

        // mutate to prevent sharing state and assign it back to the {@link LayerDrawable}
        layerDrawable.mutate();
        layerDrawable.setDrawableByLayerId(R.id.ic_badge, badgeDrawable);
    }

    /**
     * Update the state of a {@link EditText} to hide or show the content behind a dotted line emulating a
     * password behavior
     *
     * @param editText     the edit text to update
     * @param isShown      true shows the content in clear (the dialogs' "show" check box is
     *                     checked), false masks it
     */
    public static void maskEditTextContent(final EditText editText, boolean isShown) {
        editText.setTransformationMethod(!isShown ? PasswordTransformationMethod.getInstance() : null);
    }

    /**
     * Converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp       A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param resource the resources used
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int dpToPx(float dp, Resources resource) {
        // The result is truncated, not rounded: 10dp at density 1.5 gives 15px, and 1dp at 1.75
        // gives 1px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
    }

    /**
     * Get a lighter shade of the specified color
     *
     * @param color the seed color to brighten
     * @return a lighter shade of that color
     */
    public static int getLightColor(int color) {

        // The input's own alpha is discarded and replaced by 128, about half opacity; e.g.
        // 0xFF3366CC becomes 0x803366CC.
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = (color >> 0) & 0xFF;

        int alpha = 128;

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * format the phone number to e164 style. If the phone number doesn't start with ''+'' or ''00", we will add it according the country.
     *
     * @param phoneNum a non null phone number that could be formatted with spaces, or not or even put in international style
     * @param context  the context used to query resources
     * @return the phone number formatted in E164 style, or null if phone number was null or could not be parsed
     */
    public static String formatPhoneToE164(String phoneNum, Context context) {

        // Only plain spaces are stripped; other separators are left to the parser.
        String e164PhoneNum = null;

        // check parameter
        if (phoneNum != null) {

            // remove all the whites
            e164PhoneNum = phoneNum.replace(" ", "");

            // retrieve the user country
            final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This is the network country, not the SIM country. It is upper-cased to match the
            // region code that parse expects.
            String countryCode = telMgr.getNetworkCountryIso().toUpperCase();

            // sometimes the countryCode is empty...
            if (!TextUtils.isEmpty(countryCode)) {

                final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                try {
                    // The region only applies to national numbers, e.g. "0612345678" with FR gives
                    // "+33612345678". Numbers already in international form keep their own
                    // country.
                    Phonenumber.PhoneNumber parsedPhoneNum = phoneUtil.parse(e164PhoneNum, countryCode);
                    e164PhoneNum = phoneUtil.format(parsedPhoneNum, PhoneNumberUtil.PhoneNumberFormat.E164);
                } catch (NumberParseException e) {
                    e164PhoneNum = null;
                    e.printStackTrace();
                }
            }

        }
        // Returns null for null input or a parse failure. With an empty country code, the
        // space-stripped input comes back unparsed.
        return e164PhoneNum;
    }

    /**
     * Format a data unit
     * from Byte to Gigabyte
     *
     * @param valueInByte value to format
     * @return a pair <String, String> where first string is the value and second string the unit
     */
    public static Pair<String, String> formatDataUnit(final double valueInByte) {

        // verify that the value is available
        if (valueInByte >= 0) {
            // Divides by 1024 until the value is at most 1024 or gigabytes are reached. So 1536
            // gives "1.5" KB, exactly 1024 stays "1024.0" bytes, and larger values stay in
            // gigabytes, e.g. 2 TiB gives "2048.0".
            double value = valueInByte;
            final int increment = 1024;
            // String.format uses the default locale, so the decimal separator may be a comma.
            int units = R.string.unit_byte;

            // apply increment
            while ((value > increment) && (units != R.string.unit_gigabyte)) {
                value = value / increment;

                // and increase the unit
                switch (units) {
                    // Switches on resource ids; the default branch is only reached from megabytes.
                    case R.string.unit_byte: {
                        units = R.string.unit_kilobyte;
                        break;
                    }
                    case R.string.unit_kilobyte: {
                        units = R.string.unit_megabyte;
                        break;
                    }
                    default: {
                        units = R.string.unit_gigabyte;
                    }
                }
            }

            // and put one number behind the .
            return new Pair<>(String.format("%.1f", value), BoxApp.getInstance().getResources().getString(units));
        } else {
            // Negative input gives an empty number and the not-available label.
            return new Pair<>("", BoxApp.getInstance().getResources().getString(R.string.not_available_value));
        }
    }

    /**
     * display the applying settings dialog
     */
    public static void displayApplyingSettings(int activityToStartAfter) {
        // request a re-init of the login layer
        BoxApp.getBox().setMode(Box.MODE_GUEST);
        // And retry to login after a few times to let the box close the connection with the clients
        BoxApp.getBus().post(new StartLoginEvent(activityToStartAfter, LoginActivity.STATE_APPLYING_SETTINGS));
    }
}
