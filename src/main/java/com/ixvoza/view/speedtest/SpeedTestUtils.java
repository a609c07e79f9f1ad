/*
 * Static helpers for the speed test notification hint. parseNotificationConfig chooses the
 * configuration entry for the current network's country code, turns it into NotificationSettings
 * and stores it; getSpeedoHint and isNotificationSuppressed later read that stored object.
 * getLocalizedText picks the text for the device language from a config's JSON. Errors are logged
 * through OptInOutCore rather than thrown.
 */
package com.ixvoza.view.speedtest;

import android.content.Context;

import com.tm.core.OptInOutCore;
import com.tm.quota.CellInfoEncoder;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.util.SpeedTestSettingsStore;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpeedTestUtils {
    /**
     * Returns "" for a null context. On a mobile connection the hint starts as the built-in speedo
     * string; a config text replaces it only when that network's notification is enabled and the
     * text is nonempty. On Wi-Fi without such a text the result stays "". If anything throws, the
     * hint reached so far is returned.
     */
    public static String getSpeedoHint(Context context) {
        String hint = "";

        if (context == null) {
            return hint;
        } else {
            try {
                if (CellInfoEncoder.isMobileConnection()) {

                    hint = context.getString(StringIds.vodafone_speedo_hint);

                }

                NotificationSettings notificationSettings = SpeedTestSettingsStore.getNotificationSettings();
                if (CellInfoEncoder.isMobileConnection()) {

                    String localizedText = getLocalizedText(notificationSettings.getMobileConfig(), context);

                    if (notificationSettings.isMobileEnabled() && localizedText != null && localizedText.length() > 0) {
                        hint = localizedText;
                    }

                } else {

                    String localizedText = getLocalizedText(notificationSettings.getWifiConfig(), context);

                    if (notificationSettings.isWifiEnabled() && localizedText != null && localizedText.length() > 0) {
                        hint = localizedText;
                    }
                }
            } catch (Exception e) {
                OptInOutCore.logError(e);
            }

            return hint;
        }
    }



    /**
     * Example: with device language "de" and {"default":"en","en":"Hi"} there is no "de" key, so
     * "default" names "en" and "Hi" is returned. Null comes back for null or empty input, when
     * neither key resolves, or on a parse error.
     */
    private static String getLocalizedText(String jsonString, Context context) {
        String textToReturn = null;
        try {
            if (jsonString != null && jsonString.length() > 0) {
                String language = "";
                Locale currentLocale = context.getResources().getConfiguration().locale;
                if (currentLocale != null) {
                    language = currentLocale.getLanguage();
                }
                JSONObject texts = new JSONObject(jsonString);
                if (texts.has(language)) {
                    textToReturn = texts.getString(language);
                } else if (texts.has("default")) {
                    String defaultLanguage = texts.getString("default");
                    if (texts.has(defaultLanguage)) {
                        textToReturn = texts.getString(defaultLanguage);
                    }
                }
            }
        } catch (Exception e) {
            OptInOutCore.logError(e);
        }
        return textToReturn;
    }

    /**
     * Scans the "speedtest_data_notif" array: an entry whose "mcc" equals the first value from
     * getMccMnc becomes the special settings, one with mcc 0 the standard settings, and a later
     * match of either kind replaces an earlier one. Special wins over standard; if neither is
     * found the stored settings are left unchanged.
     */
    public static void parseNotificationConfig(JSONObject jsonObject) {
        try {
            NotificationSettings foundStandardSettings = null;
            NotificationSettings foundSpecialSettings = null;

            int[] networkValues = CellInfoEncoder.getMccMnc();
            // the first entry is compared against the "mcc" of each configuration
            int mcc = networkValues[0];

            JSONArray jsonArray = jsonObject.getJSONArray("speedtest_data_notif");
            if (jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    try {
                        JSONObject jObj = null;
                        // A non-object entry fails the cast and is logged, and the loop goes on
                        // with the next entry.
                        if (jsonArray.get(j) != null) {
                            jObj = (JSONObject) jsonArray.get(j);
                        }
                        if (jObj != null && jObj.has("mcc")) {
                            // A non-numeric "mcc" reads as 0, so such an entry is taken as the
                            // standard one.
                            int tempMcc = jObj.optInt("mcc", 0);
                            if (tempMcc == mcc) {
                                foundSpecialSettings = buildNotificationSettings(jObj);
                            } else if (tempMcc == 0) {
                                foundStandardSettings = buildNotificationSettings(jObj);
                            }
                        }
                    } catch (Exception e) {
                        OptInOutCore.logError(e);
                    }
                }
            }
            if (foundSpecialSettings != null) {
                SpeedTestSettingsStore.setNotificationSettings(foundSpecialSettings);
            } else if (foundStandardSettings != null) {
                SpeedTestSettingsStore.setNotificationSettings(foundStandardSettings);
            }

        } catch (Exception exc) {
            OptInOutCore.logError(exc);
        }
    }

    /**
     * True only when the stored settings turn "don't ask again" off; an error while reading them
     * gives false.
     */
    public static boolean isNotificationSuppressed() {
        boolean isSuppressed = false;
        try {
            NotificationSettings notificationSettings = SpeedTestSettingsStore.getNotificationSettings();
            if (!notificationSettings.isDontAskAgainEnabled()) {
                isSuppressed = true;
            }
        } catch (Exception e) {
            OptInOutCore.logError(e);
        }
        return isSuppressed;
    }

    /**
     * This method builds notification settings from json
     */
    private static NotificationSettings buildNotificationSettings(JSONObject jObj) {
        NotificationSettings settings = new NotificationSettings();
        try {
            JSONObject wifiObj = null;
            JSONObject mobileObj = null;

            // "notification_all" sets both flags and both configs; the wifi and mobile blocks
            // below then replace only what they contain. For example, all with enabled 1 and wifi
            // with enabled 0 leaves mobile on and wifi off. Any "enabled" value other than 1 means
            // off.
            if (jObj.has("notification_all")) {
                wifiObj = jObj.getJSONObject("notification_all");
                if (wifiObj.has("enabled")) {
                    settings.setMobileEnabled(wifiObj.optInt("enabled", 0) == 1 ? true : false);
                    settings.setWifiEnabled(wifiObj.optInt("enabled", 0) == 1 ? true : false);
                }
                settings.setMobileConfig(wifiObj.toString());
                settings.setWifiConfig(wifiObj.toString());
            }
            // overrides "all" settings
            if (jObj.has("notification_wifi")) {
                wifiObj = jObj.getJSONObject("notification_wifi");
                if (wifiObj.has("enabled")) {
                    settings.setWifiEnabled(wifiObj.optInt("enabled", 0) == 1 ? true : false);
                }
                settings.setWifiConfig(wifiObj.toString());
            }
            // overrides "all" settings
            if (jObj.has("notification_mobile")) {
                mobileObj = jObj.getJSONObject("notification_mobile");
                if (mobileObj.has("enabled")) {
                    settings.setMobileEnabled(mobileObj.optInt("enabled", 0) == 1 ? true : false);
                }
                settings.setMobileConfig(mobileObj.toString());
            }

            // The flag is read only when the key is present; a non-numeric value counts as 1 and
            // keeps it on.
            if (jObj.has("dont_ask_again_enabled")) {
                settings.setDontAskAgainEnabled(jObj.optInt("dont_ask_again_enabled", 1) == 1 ? true : false);
            }

        } catch (JSONException e) {
            OptInOutCore.logError(e);
        }
        // On a JSON error the settings built so far are returned, with defaults for the rest.
        return settings;
    }

    /**
     * Nothing to reset: the notice switch in CallPreferences belongs to the dialog buttons.
     */
    public static void resetSddsFlag() {
    }

    /**
     * Returns "" for a null context, otherwise the start-service summary string.
     */
    public static String getStartServiceSummary(Context context) {
        if (context == null) {
            return "";
        } else {
            return context.getString(StringIds.vodafone_main_dialog_start_service_summary);
        }
    }
}
