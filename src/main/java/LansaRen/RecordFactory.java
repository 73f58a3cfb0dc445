package LansaRen;

/**
 * Makes the records results are collected in.
 */
public class RecordFactory {
    public static DataRecord newRecord() {
        return new DataRecord();
    }
}
