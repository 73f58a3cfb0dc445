package LansaRen;

/**
 * A range of legal sizes in bits: from minSize to maxSize in steps of skipSize (0 when the range
 * holds minSize alone).
 */
class KeySizes {
    final int minSize;
    final int maxSize;
    final int skipSize;

    KeySizes(int minSize, int maxSize, int skipSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.skipSize = skipSize;
    }

    boolean contains(int bits) {
        if (bits < minSize || bits > maxSize) {
            return false;
        }
        return skipSize == 0 ? bits == minSize : (bits - minSize) % skipSize == 0;
    }
}
