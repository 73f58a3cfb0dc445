package LansaRen;

/** A trace log that SmimeLogAdapter writes its entries to. */
interface TraceLog {
    void log(int type, String entry);
}
