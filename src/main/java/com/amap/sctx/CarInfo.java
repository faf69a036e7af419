/*
 * Holds a car's vehicle type, plate number and power type, all fixed at construction with no
 * checks, so a null plate number is kept as given.
 */
package com.amap.sctx;

/**
 * 车辆信息：车辆类型、车牌号与动力类型
 */
public class CarInfo {
    private final int vehicleType;
    private final String plateNumber;
    private final int powerType;

    public CarInfo(int vehicleType, String plateNumber, int powerType) {
        this.vehicleType = vehicleType;
        this.plateNumber = plateNumber;
        this.powerType = powerType;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public int getPowerType() {
        return powerType;
    }
}
