/*
 * Round-trip tests for the block cipher classes. Each encrypts a known 16-byte text, decrypts it
 * again and checks output lengths that follow from 8-byte blocks and padding. It also checks which
 * key sizes, IV sizes and algorithm numbers must throw CipherException.
 */
package LansaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CipherTest {
    private static final byte[] TEXT = "sixteen byte msg".getBytes(StandardCharsets.US_ASCII);

    @Test
    void blockCipherSpecRoundTripsAndRefusesIllegalKeys() throws Exception {
        BlockCipherSpec spec = new BlockCipherSpec();
        byte[] key = spec.getKey();
        byte[] iv = spec.getIv();
        // With legacyKeySizes on, a fresh spec makes an 8-byte key and an 8-byte IV.
        assertEquals(8, key.length);
        assertEquals(8, iv.length);
        byte[] encrypted = spec.createEncryptor(key, iv).process(TEXT, 0, TEXT.length, true);
        assertFalse(Arrays.equals(TEXT, encrypted));
        assertArrayEquals(TEXT, spec.createDecryptor(key, iv).process(encrypted, 0, encrypted.length, true));
        byte[] wrongKey = key.clone();
        wrongKey[0] ^= 1;
        // Flipping one key bit must give a different plaintext, which shows the key takes part in
        // decryption.
        assertFalse(Arrays.equals(TEXT, spec.createDecryptor(wrongKey, iv).process(encrypted, 0, encrypted.length, true)));
        assertThrows(CipherException.class, () -> spec.setKey(new byte[20]));
        assertThrows(CipherException.class, () -> spec.setIv(new byte[16]));
        // This static switch is shared by every spec, so the finally block sets it back to true
        // and later tests still get 8-byte keys.
        CryptoConfig.legacyKeySizes = false;
        try {
            assertEquals(16, new BlockCipherSpec().getKey().length);
        } finally {
            CryptoConfig.legacyKeySizes = true;
        }
    }

    @Test
    void blockCipherStreamEncryptsItsRegionInCbc() throws Exception {
        byte[] key = RandomBytes.generate(16);
        byte[] iv = RandomBytes.generate(8);
        byte[] data = "HDten bytes!TL".getBytes(StandardCharsets.US_ASCII);
        // Only the 10 bytes at offset 2 are encrypted, padded to 16, while the 2-byte head and
        // 2-byte tail are copied as they are, so the output is 2 + 16 + 2 = 20 bytes.
        byte[] out = new BlockCipherStream(key, iv, 2, 10).transform(data);
        assertEquals(2 + 16 + 2, out.length);
        assertArrayEquals(Arrays.copyOf(data, 2), Arrays.copyOf(out, 2));
        assertArrayEquals(Arrays.copyOfRange(data, 12, 14), Arrays.copyOfRange(out, 18, 20));
        // Decrypting the 16 bytes at offset 2 with PKCS7 padding must give back the middle 10
        // bytes.
        byte[] region = new BlockDecryptor(key, iv, CipherUtils.MODE_CBC, CipherUtils.PADDING_PKCS7, 64)
                .process(out, 2, 16, true);
        assertArrayEquals(Arrays.copyOfRange(data, 2, 12), region);
    }

    @Test
    void cipherContextRoundTripsWithItsPadding() throws Exception {
        byte[] key = RandomBytes.generate(16);
        byte[] iv = RandomBytes.generate(8);
        CipherContext encryptor = new CipherContext();
        encryptor.createCipher(3);
        encryptor.cipher.setKey(key, true);
        encryptor.setIv(iv);
        encryptor.processBytes(TEXT);
        byte[] encrypted = encryptor.getOutput();
        // 16 bytes are a whole number of 8-byte blocks, so the padding adds a full block: 16 + 8 =
        // 24.
        assertEquals(24, encrypted.length);

        CipherContext decryptor = new CipherContext();
        decryptor.createCipher(3);
        decryptor.cipher.setKey(key, false);
        decryptor.setIv(iv);
        decryptor.processBytes(encrypted);
        assertArrayEquals(TEXT, decryptor.getOutput());

        // A copy made after setPadding(false) has no padding; the source keeps its own.
        decryptor.setPadding(false);
        decryptor.useCipher(encryptor.cipher);
        decryptor.processBytes(TEXT);
        // Without padding, 16 bytes in give exactly 16 bytes out.
        assertEquals(16, decryptor.getOutput().length);
        assertThrows(CipherException.class, () -> new CipherContext().createCipher(99));
    }
}
