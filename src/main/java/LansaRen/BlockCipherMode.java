package LansaRen;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Encrypts a region of data block by block: process() turns block into its cipher block in place.
 * With chaining, each block is first XORed with the previous cipher block (the IV for the first
 * one); with padding, the region is padded to whole blocks of paddingSize bytes (PKCS#7). Bytes
 * outside the region pass unchanged, and all of them do while the mode is not enabled.
 */
abstract class BlockCipherMode {
    protected byte[] block;
    protected boolean enabled;
    protected boolean padding;
    protected boolean chaining;
    private final byte[] iv;
    private final int inputBlockSize;
    private final int outputBlockSize;
    private final int encryptStart;
    private final int encryptLength;
    private final int paddingSize;

    protected BlockCipherMode(byte[] iv, int inputBlockSize, int outputBlockSize, int encryptStart,
            int encryptLength, int paddingSize) {
        this.iv = iv.clone();
        this.inputBlockSize = inputBlockSize;
        this.outputBlockSize = outputBlockSize;
        this.encryptStart = encryptStart;
        this.encryptLength = encryptLength;
        this.paddingSize = paddingSize;
    }

    /** Transforms block in place. */
    protected abstract void process() throws Exception;

    public byte[] transform(byte[] data) throws Exception {
        if (!enabled) {
            return data.clone();
        }
        int start = Math.min(encryptStart, data.length);
        int end = start + Math.min(encryptLength, data.length - start);
        byte[] region = Arrays.copyOfRange(data, start, end);
        if (padding) {
            int pad = paddingSize - region.length % paddingSize;
            region = Arrays.copyOf(region, region.length + pad);
            Arrays.fill(region, region.length - pad, region.length, (byte) pad);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, start);
        byte[] previous = iv.clone();
        int offset = 0;
        for (; offset + inputBlockSize <= region.length; offset += inputBlockSize) {
            block = Arrays.copyOfRange(region, offset, offset + inputBlockSize);
            if (chaining) {
                for (int i = 0; i < block.length; i++) {
                    block[i] ^= previous[i];
                }
            }
            process();
            previous = block;
            out.write(block, 0, outputBlockSize);
        }
        // Without padding, a last partial block stays as it is.
        out.write(region, offset, region.length - offset);
        out.write(data, end, data.length - end);
        return out.toByteArray();
    }
}
