package it.lannorio.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleDetect {

    /**
     * Result of autoDetectLocale. feedResName and rssFeedsPrefName default to the unlocalized
     * names, and langIndex indexes supportedLanguagesValues.
     */
    static public class DetectedLocale {
        public final static int PERFECTMATCH=10; // language-contry found
        public final static int LANGUAGEMATCH=1; // had no country match, look if at least there is our language
        public final static int COUNTRYMATCH=2; // had country
        public final static int NOLOCALIZATION=20; // no localization available
        public String rssFeedsPrefName="RSSFEEDS";
        public String feedResName="feedsInfo";
        public int matchCode=0;
        public int langIndex=0;
        public String foundCountry=null;
    }
    /**
     * Match order: the user-chosen entry, then exact language-country, then country suffix, then
     * language prefix, then entry 0. supportedLanguagesValues and supportedLocalizationsFeeds must
     * be parallel, since one index picks from both.
     */
    static public DetectedLocale autoDetectLocale(Context context,  String userDefinedLocalization) {
        Resources res = context.getResources();
        DetectedLocale detectedLocale = new DetectedLocale();
        String[] supportedLanguages = new String[]{};
        String[] supportedLocalizationsFeeds=new String[]{"feedsInfo_no_loc"};
        int supportedLanguagesIds=0;
        try {
            // if we have no localizations at all
            supportedLanguagesIds = res.getIdentifier("feedsInfo_no_loc", "array", context.getPackageName());
        } catch (Exception e) {

        }
        // Callers get null whenever the feedsInfo_no_loc array resource exists.
        if (supportedLanguagesIds != 0) {
            detectedLocale.matchCode = DetectedLocale.NOLOCALIZATION;
            return null; // no extra work to do 8)
        } else {
            // search further only if we have a list of supported languages
            try {
                supportedLanguagesIds = res.getIdentifier("supportedLanguagesValues", "array", context.getPackageName());

                if (supportedLanguagesIds != 0) {
                    supportedLanguages = res.getStringArray(supportedLanguagesIds);
                    // A single-entry list skips the match-code scan; its feeds are still looked up.
                    if (supportedLanguages.length > 1) {
                        detectedLocale.matchCode = DetectedLocale.LANGUAGEMATCH;
                        for (String s : supportedLanguages) {
                            // A single language-country entry is enough to enable the country
                            // passes below.
                            if (s.contains("-")) {
                                detectedLocale.matchCode = DetectedLocale.COUNTRYMATCH; // countryMatching
                                break;
                            }
                        }
                        supportedLanguages = res.getStringArray(supportedLanguagesIds);
                    }
                    supportedLocalizationsFeeds = res.getStringArray(res.getIdentifier("supportedLocalizationsFeeds", "array", context.getPackageName()));
                }
            } catch (Exception e) {
                // missing resources: treat as not localized
                supportedLanguagesIds = 0;
            }
        }

        if (supportedLanguagesIds == 0) {
            detectedLocale.matchCode = DetectedLocale.NOLOCALIZATION;
            return detectedLocale; // no extra work to do 8)
        }

        // autodetect from the device locale
        String language = Locale.getDefault().getLanguage(); // eg. en
        // Lowercased with Locale.US, so entries must use lowercase countries. For example, a
        // device in en_US looks for "en-us".
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.US); // eg. us
        MyLog.d_always("LocaleDetect","autodetect " + language + "-" + country);

        // The user choice must equal an entry exactly, and it sets no foundCountry.
        if ((userDefinedLocalization != null) && (!userDefinedLocalization.equals(""))) {
            for (int i = 0; i < supportedLanguages.length; i++) {
                if (supportedLanguages[i].equals(userDefinedLocalization)) {
                    detectedLocale.feedResName = supportedLocalizationsFeeds[i];
                    // For example, entry "en-us" gives rssFeedsPrefName "RSSFEEDS-en-us".
                    detectedLocale.rssFeedsPrefName = detectedLocale.rssFeedsPrefName + "-" + supportedLanguages[i];
                    detectedLocale.langIndex = i;
                    return detectedLocale;
                }
            }
        }

        if (detectedLocale.matchCode == DetectedLocale.COUNTRYMATCH) {
            for (int i = 0; i < supportedLanguages.length; i++) {
                if (supportedLanguages[i].equals(language + "-" + country)) {
                    detectedLocale.feedResName = supportedLocalizationsFeeds[i];
                    detectedLocale.rssFeedsPrefName = detectedLocale.rssFeedsPrefName + "-" + supportedLanguages[i];
                    detectedLocale.foundCountry = country;
                    detectedLocale.langIndex = i;
                    return detectedLocale;
                }
            }
            // else, find countries as suffix of the supported Languages, may be messed up a bit
            for (int i = 0; i < supportedLanguages.length; i++) {
                // For example, a de_CH device with only "fr-ch" supported picks "fr-ch" here, and
                // foundCountry becomes "ch".
                if (supportedLanguages[i].endsWith("-" + country)) {
                    detectedLocale.feedResName = supportedLocalizationsFeeds[i];
                    detectedLocale.rssFeedsPrefName = detectedLocale.rssFeedsPrefName + "-" + supportedLanguages[i];
                    detectedLocale.foundCountry = country;
                    detectedLocale.langIndex = i;
                    return detectedLocale;
                }
            }
        }
        // country not found or not available, only languages

        for (int i = 0; i < supportedLanguages.length; i++) {
            // This is a raw prefix test: "en" matches "en" and "en-gb" alike, and the first entry
            // in list order wins.
            if (supportedLanguages[i].startsWith(language)) {
                detectedLocale.feedResName = supportedLocalizationsFeeds[i];
                detectedLocale.rssFeedsPrefName = detectedLocale.rssFeedsPrefName + "-" + supportedLanguages[i];
                String[] countryFound = supportedLanguages[i].split("-");
                // For example, "pt-br" yields foundCountry "br".
                if (countryFound.length > 1) { // assuming that the second is a country
                    detectedLocale.foundCountry = countryFound[1];
                }
                detectedLocale.langIndex = i;
                return detectedLocale;
            }
        }

        // Fall back to the first supported language :
        detectedLocale.feedResName = supportedLocalizationsFeeds[0];
        detectedLocale.rssFeedsPrefName = detectedLocale.rssFeedsPrefName + "-" + supportedLanguages[0];
        detectedLocale.langIndex = 0;
        return detectedLocale;
    }
}
