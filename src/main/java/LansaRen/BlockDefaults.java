/*
 * Presets a BlockConfig with fixed init arguments and a fixed mode when constructed.
 */
package LansaRen;

class BlockDefaults extends BlockConfig {

   public BlockDefaults() {
      init(23, 4, false);
      mode = 3;
   }
}
