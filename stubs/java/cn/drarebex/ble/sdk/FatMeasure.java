package cn.drarebex.ble.sdk;

/**
 * Stand-in for the Drarebex BLE SDK's body-fat scale reading (vendor code not available), as
 * decoded by fat.BleSDK. Weights, fat, hydration, muscle and bone are in tenths (kg or %); kcal
 * is in whole kilocalories.
 */
public class FatMeasure {

    public enum DataTypeEnum {
        DataTypeWeigh(0), DataTypeFat(1), DataTypeHistory(2);

        private final int value;

        DataTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final DataTypeEnum dataType;
    private int weightKg;
    private boolean ifStable;
    private int fat;
    private int hydration;
    private int muscle;
    private int bone;
    private int kcal;
    private int historyWeightKg;

    /**
     * weightKg is the history weight for a history reading; the composition values count only
     * for a final reading.
     */
    public FatMeasure(DataTypeEnum dataType, boolean ifStable, int weightKg, int fat, int hydration,
                      int muscle, int bone, int kcal) {
        this.dataType = dataType;
        if (dataType == DataTypeEnum.DataTypeHistory) {
            historyWeightKg = weightKg;
        } else {
            this.weightKg = weightKg;
        }
        this.ifStable = ifStable;
        this.fat = fat;
        this.hydration = hydration;
        this.muscle = muscle;
        this.bone = bone;
        this.kcal = kcal;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public int getWeightKg() {
        return weightKg;
    }

    public boolean isIfStable() {
        return ifStable;
    }

    public int getFat() {
        return fat;
    }

    public int getHydration() {
        return hydration;
    }

    public int getMuscle() {
        return muscle;
    }

    public int getBone() {
        return bone;
    }

    public int getKcal() {
        return kcal;
    }

    public int getHistoryWeightKg() {
        return historyWeightKg;
    }
}
