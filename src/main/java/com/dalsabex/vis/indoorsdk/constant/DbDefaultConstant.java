package com.dalsabex.vis.indoorsdk.constant;

/**
 * default values of the device settings
 */
public class DbDefaultConstant {
    /**
     * default device mode
     */
    public static final int DEFAULT_VALUE_MODE = 0;
}
