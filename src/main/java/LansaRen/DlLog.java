package LansaRen;

/** A download log that SmimeLogAdapter writes its entries to. */
interface DlLog {
    void log(int type, String entry);
}
