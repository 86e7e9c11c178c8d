package cn.drarebex.ble.sdk;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the Drarebex BLE SDK's height-scale reading (vendor code not available): the
 * values BleGrowConnectService decodes from a weight frame or a history frame, as raw integers,
 * carried in its broadcast. Only the setters that service calls are written.
 */
public class GrowMeasure implements Serializable {

    public enum UnitTypeEnum {
        kgUnit, lbUnit
    }

    public enum DataTypeEnum {
        DataTypeWeigh, DataTypeHistory
    }

    private DataTypeEnum dataType;
    private UnitTypeEnum unitType;
    private int weightKg;
    private int weightLb;
    private int heightCm;
    private boolean ifStable;
    private boolean symbol;
    private Date historyDate;
    private int historyWeightKg;
    private int historyHeightCm;
    private int historyUserSerimal;
    private int historyDataSerimal;
    private int historyDataAmount;

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public void setUnitType(UnitTypeEnum unitType) {
        this.unitType = unitType;
    }

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
    }

    public void setWeightLb(int weightLb) {
        this.weightLb = weightLb;
    }

    public void setHeightCm(int heightCm) {
        this.heightCm = heightCm;
    }

    public void setIfStable(boolean ifStable) {
        this.ifStable = ifStable;
    }

    public void setSymbol(boolean symbol) {
        this.symbol = symbol;
    }

    public void setHistoryDate(Date historyDate) {
        this.historyDate = historyDate;
    }

    public void setHistoryWeightKg(int historyWeightKg) {
        this.historyWeightKg = historyWeightKg;
    }

    public void setHistoryHeightCm(int historyHeightCm) {
        this.historyHeightCm = historyHeightCm;
    }

    public void setHistoryUserSerimal(int historyUserSerimal) {
        this.historyUserSerimal = historyUserSerimal;
    }

    public void setHistoryDataSerimal(int historyDataSerimal) {
        this.historyDataSerimal = historyDataSerimal;
    }

    public void setHistoryDataAmount(int historyDataAmount) {
        this.historyDataAmount = historyDataAmount;
    }
}
