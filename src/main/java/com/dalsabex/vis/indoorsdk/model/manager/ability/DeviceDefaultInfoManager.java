/*
 * Keeps one shared instance, built eagerly. getDefaultLanguage compares only the language code of
 * the JVM default locale, so zh_CN and zh_TW both give 1 and every other language gives 2.
 */
package com.dalsabex.vis.indoorsdk.model.manager.ability;

import java.util.Locale;

/**
 * default information of the device
 */
public class DeviceDefaultInfoManager {

    private static final DeviceDefaultInfoManager INSTANCE = new DeviceDefaultInfoManager();

    public static DeviceDefaultInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * 1 where the device's default locale is Chinese, else 2
     */
    public int getDefaultLanguage() {
        if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return 1;
        } else {
            return 2;
        }
    }
}
