/*
 * Describes a symmetric cipher with a fixed 64-bit block. The constructor sets the legal key and
 * block sizes and the CBC, no-padding defaults. The generate methods fill the key and IV with
 * random bytes sized from keySize and blockSize. The create methods pass key, IV and the current
 * mode, padding and feedback settings to the block encryptor or decryptor.
 */
package LansaRen;

public class BlockCipherSpec extends SymmetricAlgorithm {

    public BlockCipherSpec(){
		
    	// Legal key sizes run in 8-bit steps up to 128 bits, starting at 8 bits when legacy key
    	// sizes are on and at 112 bits otherwise.
    	this.legalKeySizes = new KeySizes[] { new KeySizes(
				((CryptoConfig.legacyKeySizes) ? 8
								: 112), 128, 8) };
    	this.legalBlockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };
		this.blockSize = 64;
		this.feedbackSize = 64;
		// The default key is 64 bits (8 random bytes from generateKey), or 128 bits where the
		// legacy sizes are off, and the 64-bit block gives an 8-byte IV.
		this.keySize = CryptoConfig.legacyKeySizes ? 64 : 128;
		this.cipherMode = CipherUtils.MODE_CBC;
		this.paddingMode = CipherUtils.PADDING_NONE;
    }
    

    @Override
    public void generateKey() throws CipherException {
		// keySize is in bits, so the 128-bit default takes 16 random bytes.
		byte[] keyBytes = RandomBytes.generate(this.keySize / 8);
		this.setKey(keyBytes);
    }

    @Override
    public void generateIv() throws CipherException {
		byte[] ivBytes = RandomBytes.generate(this.blockSize / 8);
		this.setIv(ivBytes);
    }

    @Override
    public CryptoTransform createEncryptor(byte[] keyBytes, byte[] ivBytes) throws CipherException {
		// Mode, padding and feedback size are read at call time, so changes made after
		// construction apply to transforms created later.
		return new BlockEncryptor(keyBytes, ivBytes, this.cipherMode, this.paddingMode, this.feedbackSize);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] keyBytes, byte[] ivBytes) throws CipherException {		
		return new BlockDecryptor(keyBytes, ivBytes, this.cipherMode, this.paddingMode, this.feedbackSize);
	 }
}
