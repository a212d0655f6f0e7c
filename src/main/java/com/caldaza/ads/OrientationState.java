/*
 * Integer codes for screen orientation, compared with DeviceUtils.getScreenOrientation.
 */
package com.caldaza.ads;

public class OrientationState {
    public static final int PORTRAIT = 0x01;
    public static final int LANDSCAPE = 0x02;
}
