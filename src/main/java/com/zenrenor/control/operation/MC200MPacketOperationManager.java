/*
 * Maps a battery voltage in millivolts to one of five stage codes, using the thresholds and codes
 * in PacketOperationConfig. The branches are checked from the highest threshold down, and the
 * first one whose lower bound is met decides the stage.
 */
package com.zenrenor.control.operation;

public class MC200MPacketOperationManager {
    // get mc200m battery stage from battery voltage (mV)
    public static final int getMC200MBatteryStage(int battery) {
        int batteryState = 0;

        // Each threshold is an inclusive lower bound. For example, 2650 mV fails the 2750 and 2700
        // tests but meets 2610, giving HALF (3). Any value under 2570, including zero or a
        // negative input, falls through to EMPTY (5).
        if (battery >= PacketOperationConfig.MC200M_BATTERY_MV_LEVEL_4) {
            batteryState = PacketOperationConfig.MC200M_BATTERY_STATE_FULL;
        }
        else if ((battery < PacketOperationConfig.MC200M_BATTERY_MV_LEVEL_4)
                && (battery >= PacketOperationConfig.MC200M_BATTERY_MV_LEVEL_3)) {
            batteryState = PacketOperationConfig.MC200M_BATTERY_STATE_CHARGED;
        }
        else if ((battery < PacketOperationConfig.MC200M_BATTERY_MV_LEVEL_3)
                && (battery >= PacketOperationConfig.MC200M_BATTERY_MV_LEVEL_2)) {
            batteryState = PacketOperationConfig.MC200M_BATTERY_STATE_HALF;
        }
        else if ((battery < PacketOperationConfig.MC200M_BATTERY_MV_LEVEL_2)
                && (battery >= PacketOperationConfig.MC200M_BATTERY_MV_LEVEL_1)) {
            batteryState = PacketOperationConfig.MC200M_BATTERY_STATE_LOW;
        } else {
            batteryState = PacketOperationConfig.MC200M_BATTERY_STATE_EMPTY;
        }

        return batteryState;
    }
}
