/*
 * parse marks the block complete at once and returns the index just past dataLength bytes; the
 * header is four bytes.
 */
package LansaRen;

class FixedBlockHandler extends BlockHandler {
	public FixedBlockHandler() {
        headerSize = 4;
    }

	@Override
	protected int parse(byte[] packet, int index) {
        complete = true;
        return index + dataLength;
    }
}
