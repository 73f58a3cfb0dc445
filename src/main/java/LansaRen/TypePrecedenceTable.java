/*
 * Chooses the result type for a pair of JDBC operand types by mapping each type to a table index
 * and reading the table cell.
 */
package LansaRen;

import java.sql.Types;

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
    // The table is symmetric, so operand order does not matter. For example, SMALLINT with DOUBLE
    // gives indices 2 and 8, and PRECEDENCE[2][8] is 8.
    return TypePrecedenceTable.PRECEDENCE[toIndex(left)][toIndex(right)];
  }

  private static int toIndex(int type) {
    // Any type not listed falls to index 9, whose row and column hold 8 in every cell.
    int rv = 9;
    switch (type) {
      case Types.VARCHAR:
        rv = 0;
        break;
      case Types.TINYINT:
        rv = 1;
        break;
      case Types.SMALLINT:
        rv = 2;
        break;
      case Types.INTEGER:
        rv = 3;
        break;
      case Types.BIGINT:
        rv = 4;
        break;
      case Types.NUMERIC:
        rv = 5;
        break;
      case Types.DECIMAL:
        rv = 6;
        break;
      case Types.FLOAT:
        rv = 7;
        break;
      case Types.DOUBLE:
        rv = 8;
        break;
    }
    return rv;
  }
}
