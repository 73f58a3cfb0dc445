/*
 * Holds a mode value, a running counter with a finished flag, and one CipherEngine. The padding
 * flag is read when createCipher or useCipher builds the engine, so setPadding must come before
 * them. processBytes, processBlock, setIv and getOutput pass straight to that engine, so one of
 * the create calls must run before any of them.
 */
package LansaRen;

/**
 * Cipher and counter management.
 */
class CipherContext {
  private int mode;
  private long counter = 0;
  private boolean finished = false;
  public CipherEngine cipher;
  private boolean padding = true;

  public void setPadding(boolean padding) {
    this.padding = padding;
  }

  public void createCipher(int algId) throws Exception {
    cipher = CipherEngine.create(algId, padding);
  }

  public void useCipher(CipherEngine source) throws Exception {
    cipher = source.copy(padding);
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void restart() {
    // restart marks the context finished and zeroes the counter, so the next nextCounter call
    // returns 0 and later calls return 1, 2 and so on.
    finished = true;
    counter = 0;
  }

  public boolean isFinished() {
    return finished;
  }

  public long nextCounter() {
    return counter++;
  }

  public void processBytes(byte[] data) throws CipherException {
    cipher.processBytes(data);
  }

  public void processBlock(byte[] inbuf,byte[] outbuf) throws CipherException {
    cipher.processBlock(inbuf,outbuf);
  }

  public void setIv(byte[] iv) {
    cipher.setIv(iv);
  }

  public byte[] getOutput() {
    return cipher.getOutput();
  }
}
