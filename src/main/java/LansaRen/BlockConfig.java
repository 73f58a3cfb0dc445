package LansaRen;

/**
 * Block settings: a size, a mode and a flag, set together by init.
 */
abstract class BlockConfig {
    protected int size;
    protected int mode;
    protected boolean enabled;

    protected void init(int size, int mode, boolean enabled) {
        this.size = size;
        this.mode = mode;
        this.enabled = enabled;
    }
}
