/*
 * Static helpers: a device id derived once and cached in UnitySp, a country entry built from the
 * app language, an 11-digit mobile number check, crash text kept in ABuff under one key, and a way
 * to apply Unity.local() to a context's resources.
 */
package rugby.flyer.cocole.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.LanguageUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rugby.flyer.cocole.dial_code.CountryCodingV2;
import rugby.flyer.cocole.dial_code.CountryUtils;
import rugby.flyer.cocole.lief.models.UnitySp;
import rugby.flyer.cocole.lief.utils.MD5Util;
import rugby.flyer.cocole.lief.utils.Store;
import rugby.flyer.cocole.lief.utils.buff.ABuff;
import rugby.flyer.cocole.unity.Unity;

public class KKUtil {
    public static final String CrashSave = "WuYiUtil_CrashSave";

    /**
     * Returns the cached id if UnitySp has one. Otherwise it joins ANDROID_ID, unless that is
     * empty or equal to NORMAL_ANDROID_ID, with Build.SERIAL, unless that is empty or "unknown",
     * and hashes the result with MD5. For example, id "abc" with serial "unknown" gives MD5 of
     * "abc". Only when both parts are dropped does it fall back to generateUUID. The result is
     * cached, so later calls skip the device reads.
     */
    public static String getUUID(Context context) {
        String result;
        if (TextUtils.isEmpty(UnitySp.getUuid())) {
            String serialnumber = Build.SERIAL;
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(androidID) && !NORMAL_ANDROID_ID.equals(androidID)) {
                stringBuilder.append(androidID);
            }
            if (!TextUtils.isEmpty(serialnumber)) {
                if (!"unknown".equals(serialnumber)) {
                    stringBuilder.append(serialnumber);
                }
            }
            if (TextUtils.isEmpty(stringBuilder.toString())) {
                result = generateUUID();
            }else {
                result = MD5Util.toMd5(stringBuilder.toString());
            }
            UnitySp.setUuid(result);
        }else{
            result = UnitySp.getUuid();
        }
        return result;
    }

    /**
     * Fallback id kept in Store under UUID_FILE_NAME, a dash and the game id; a game id of 7 gives
     * the key gameUUID.txt-7. The first call stores the MD5 of a random UUID and later calls read
     * it back, so each game id keeps its own value.
     */
    private static String generateUUID() {
        String ret;
        String keyName = UUID_FILE_NAME + "-"+ Unity.getConfigurator().getGameId();
        if (TextUtils.isEmpty(Store.getInstance().getCustomAppProfile(keyName))) {
            final String s = MD5Util.toMd5(UUID.randomUUID().toString());
            Store.getInstance().addCustomAppProfile(keyName, s);
            ret = s;
        } else {
            ret = Store.getInstance().getCustomAppProfile(keyName);
        }
        return ret;
    }

    /**
     * Built from the app's current language locale: the country code found by CountryUtils, the
     * locale's own country code, the country name in US English and in Unity.local(), then two
     * empty strings and null.
     */
    public static CountryCodingV2 createCurrentCountryCode() {
        Locale localLanguage = LanguageUtils.getAppContextLanguage();
        final String countryCodeByLanguage = CountryUtils.getCountryCodeByLanguage(localLanguage);
        final String displayCountry = localLanguage.getDisplayCountry(Unity.local());
        final String enDisplayCountry  = localLanguage.getDisplayCountry(Locale.US);
        return new CountryCodingV2(countryCodeByLanguage, localLanguage.getCountry(), enDisplayCountry, displayCountry, "", "", null);
    }



    /**
     * Matches exactly 11 digits: 1, then a digit from 3 to 9, then nine more digits. For example,
     * 13812345678 matches, 12812345678 fails on its second digit, and a 10-digit number fails at
     * the $ anchor.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";
    public static boolean checkMobile(String mobiles) {
        Pattern pattern = Pattern.compile(CHECK_MOBILE);
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }


    /**
     * saveCrash and getCrashInfo share the single CrashSave key in ABuff.
     */
    public static void saveCrash(String desc){
        ABuff.get().put(CrashSave,desc);
    }

    public static String getCrashInfo(){
        return ABuff.get().getAsString(CrashSave);
    }

    public static final String UUID_FILE_NAME = "gameUUID.txt";
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";
    public static final String CHAR_TYPE = "utf-8";
    /**
     * Sets Unity.local() on the context's current Configuration and reapplies it with the existing
     * display metrics, so later resource lookups through this Resources use that locale.
     */
    public static void unDateLan(Context context){
        Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.setLocale(Unity.local());
        resources.updateConfiguration(configuration,metrics);
    }
}
