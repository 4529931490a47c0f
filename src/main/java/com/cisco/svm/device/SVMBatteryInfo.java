/*
 * Level and scale start at -1 to mark that no broadcast has been seen; the other figures start at
 * zero.
 */
package com.cisco.svm.device;

/**
 * The battery state last broadcast by the system, as the SDK's stats report it.
 */
public class SVMBatteryInfo {
    public int chargedLevel = -1;
    public int chargedLevelScale = -1;
    public float voltage;
    public float tempCelsius;
    public float tempFahrenheit;
    public float percentCharged;
    public boolean isCharging;
}
