package LansaRen;

/**
 * Resolves the result type for a pair of operand types.
 */
final class TypePrecedenceTable {
  // resulting type for each pair of operand types, indexed through toIndex
  private final static int[][] PRECEDENCE = {
      {12, -6, 5, 4, -5, 2, 3, 6, 8, 8},
      {-6, -6, 5, 4, -5, 2, 3, 6, 8, 8},
      {5, 5, 5, 4, -5, 2, 3, 6, 8, 8},
      {4, 4, 4, 4, -5, 2, 3, 6, 8, 8},
      {-5, -5, -5, -5, -5, 2, 3, 6, 8, 8},
      {2, 2, 2, 2, 2, 2, 3, 6, 8, 8},
      {3, 3, 3, 3, 3, 3, 3, 6, 8, 8},
      {6, 6, 6, 6, 6, 6, 6, 6, 8, 8},
      {8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
      {8, 8, 8, 8, 8, 8, 8, 8, 8, 8}
  };

  public static int lookup(int left, int right) {
    return TypePrecedenceTable.PRECEDENCE[toIndex(left)][toIndex(right)];
  }

  private static int toIndex(int type) {
    // Unlisted types fall into index 9, so any pair involving one yields 8.
    int rv = 9;
    switch (type) {
      case 12:
        rv = 0;
        break;
      case -6:
        rv = 1;
        break;
      case 5:
        rv = 2;
        break;
      case 4:
        rv = 3;
        break;
      case -5:
        rv = 4;
        break;
      case 2:
        rv = 5;
        break;
      case 3:
        rv = 6;
        break;
      case 6:
        rv = 7;
        break;
      case 8:
        rv = 8;
        break;
    }
    return rv;
  }
}
