package LansaRen;

/**
 * Reads blocks that start with a headerSize-byte big-endian data length; parse consumes the data
 * and sets complete when the block is done.
 */
abstract class BlockHandler {
    protected int headerSize;
    protected int dataLength;
    protected boolean complete;

    /** Reads the block at index and returns the index just past what was consumed. */
    public int handle(byte[] packet, int index) {
        dataLength = 0;
        for (int i = 0; i < headerSize; i++) {
            dataLength = (dataLength << 8) | (packet[index + i] & 0xFF);
        }
        complete = false;
        index += headerSize;
        do {
            index = parse(packet, index);
        } while (!complete && index < packet.length);
        return index;
    }

    protected abstract int parse(byte[] packet, int index);
}
