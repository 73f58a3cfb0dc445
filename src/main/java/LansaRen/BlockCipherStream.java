/*
 * Wraps a keyed block transform in the chaining base mode, fixing 8-byte sizes and turning on
 * padding and chaining; process hands each buffered block to CipherUtils.transform.
 */
package LansaRen;

class BlockCipherStream extends BlockCipherMode {
	
	private KeyBlock keyBlock;

	BlockCipherStream(byte[] key, byte[] iv, int encryptStart, int encryptLen) {
		super(iv, 8, 8, encryptStart, encryptLen, 8);
		keyBlock = new KeyBlock();
		keyBlock.setKey(key);
		enabled = true;
		padding = true;
		chaining = true;
	}

	@Override
	protected void process() throws Exception {
		CipherUtils.transform(block, keyBlock);
	}

}
