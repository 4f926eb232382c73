/*
 * Stand-in for the Baidu Location SDK's LocationClientOption (not served by any registry). The
 * LocationClient stand-in ignores every option, so the setters keep nothing.
 */
package com.baidu.location;

/**
 * Every setter ignores its argument, unlike the Baidu SDK's options.
 */
public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setNeedDeviceDirect(boolean needDirect) {
    }

    public void setOpenGps(boolean openGps) {
    }
}
