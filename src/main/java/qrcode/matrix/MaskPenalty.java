/*
 * Tests the eight mask conditions and scores a module matrix under four penalty rules: runs, 2x2
 * blocks, finder-like patterns and dark/light balance. Each scorer reads the matrix's backing
 * array directly and returns its weighted total. Run and block scoring compare cells only for
 * equality, while finder and balance scoring treat 1 as dark and 0 as light.
 */
package qrcode.matrix;

/**
 * 掩码
 */
final class MaskPenalty {

  /**
   * 横向与纵向连续 5 个及以上同色模块的惩罚分
   */
  static int runPenalty(ByteMatrix matrix) {
    return linearRunPenalty(matrix, true) + linearRunPenalty(matrix, false);
  }

  /**
   * Scans rows when horizontal and columns otherwise; a run of n ≥ 5 equal values scores 3 + (n −
   * 5), so a run of 7 adds 5.
   */
  private static int linearRunPenalty(ByteMatrix matrix, boolean horizontal) {
    int outer = horizontal ? matrix.getHeight() : matrix.getWidth();
    int inner = horizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] bytes = matrix.getArray();
    int penalty = 0;
    for (int i = 0; i < outer; i++) {
      // prev starts at -1, so the first module of each line opens a new run.
      byte prev = -1;
      int runLength = 0;
      for (int j = 0; j < inner; j++) {
        byte val = horizontal ? bytes[i][j] : bytes[j][i];
        if (val == prev) {
          runLength++;
        }
        else {
          if (runLength >= 5) {
            penalty += 3 + (runLength - 5);
          }
          prev = val;
          runLength = 1;
        }
      }
      // Adds the run that reaches the end of the line, which the else branch never scores.
      if (runLength >= 5) {
        penalty += 3 + (runLength - 5);
      }
    }
    return penalty;
  }

  /**
   * 判断指定掩码图案在 (x, y) 处的条件是否成立
   */
  static boolean isMaskBitSet(int maskPattern, int x, int y) {
    // Each case reduces the coordinates to a number that is 0 exactly where the condition holds;
    // for pattern 2 at x = 6, 6 % 3 = 0 gives true.
    int intermediate;
    int temp;
    switch (maskPattern) {
    case 0:
      intermediate = (y + x) & 0x1;
      break;
    case 1:
      intermediate = y & 0x1;
      break;
    case 2:
      intermediate = x % 3;
      break;
    case 3:
      intermediate = (y + x) % 3;
      break;
    case 4:
      intermediate = ((y / 2) + (x / 3)) & 0x1;
      break;
    case 5:
      temp = y * x;
      intermediate = (temp & 0x1) + (temp % 3);
      break;
    case 6:
      temp = y * x;
      intermediate = ((temp & 0x1) + (temp % 3)) & 0x1;
      break;
    case 7:
      temp = y * x;
      intermediate = (((y + x) & 0x1) + (temp % 3)) & 0x1;
      break;
    // Patterns outside 0–7 throw rather than count as unmasked.
    default:
      throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
    return intermediate == 0;
  }

  /**
   * 判断块范围内，掩码字节数组中是否有值为 1
   */
  private static boolean isByteRangeClear(byte[] bytes, int from, int to) {
    // Bounds are clipped to the array, so a range past an edge checks only its in-bounds part, and
    // a fully clipped range is empty and counts as clear.
    from = Math.max(from, 0);
    to = Math.min(to, bytes.length);
    for (int i = from; i < to; i++) {
      if (bytes[i] == 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * 判断块范围内，掩码二维数组中指定列是否有值为 1
   */
  private static boolean isColumnRangeClear(byte[][] bytes, int column, int from, int to) {
    from = Math.max(from, 0);
    to = Math.min(to, bytes.length);
    for (int i = from; i < to; i++) {
      if (bytes[i][column] == 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * 统计颜色相同的 2x2 块
   */
  static int blockPenalty(ByteMatrix matrix) {
    byte[][] bytes = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int penalty = 0;
    // Every overlapping 2x2 window of equal values counts, so a uniform 3x3 area gives 4 windows,
    // worth 12.
    for (int y = 0; y < height - 1; y++) {
      byte[] bytesY = bytes[y];
      for (int x = 0; x < width - 1; x++) {
        byte value = bytesY[x];
        if (value == bytesY[x + 1] && value == bytes[y + 1][x] && value == bytes[y + 1][x + 1]) {
          penalty++;
        }
      }
    }
    return 3 * penalty;
  }

  /**
   * 是否满足 1:1:3:1:1:4 比例
   */
  static int finderPatternPenalty(ByteMatrix matrix) {
    byte[][] bytes = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int penalty = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        byte[] bytesY = bytes[y];
        // Matches 1,0,1,1,1,0,1 starting at x with four modules free of 1 on either side; at x = 0
        // the left range clips to empty and so counts as clear.
        if (x + 6 < width &&
            bytesY[x] == 1 &&
            bytesY[x + 1] == 0 &&
            bytesY[x + 2] == 1 &&
            bytesY[x + 3] == 1 &&
            bytesY[x + 4] == 1 &&
            bytesY[x + 5] == 0 &&
            bytesY[x + 6] == 1 &&
            (isByteRangeClear(bytesY, x - 4, x) || isByteRangeClear(bytesY, x + 7, x + 11))) {
          penalty++;
        }
        // Same test down column x; horizontal and vertical matches each add one.
        if (y + 6 < height &&
            bytes[y][x] == 1 &&
            bytes[y + 1][x] == 0 &&
            bytes[y + 2][x] == 1 &&
            bytes[y + 3][x] == 1 &&
            bytes[y + 4][x] == 1 &&
            bytes[y + 5][x] == 0 &&
            bytes[y + 6][x] == 1 &&
            (isColumnRangeClear(bytes, x, y - 4, y) || isColumnRangeClear(bytes, x, y + 7, y + 11))) {
          penalty++;
        }
      }
    }
    return penalty * 40;
  }

  /**
   * 图形中，黑白两块图形面积的大小是否平衡
   */
  static int darkModuleBalancePenalty(ByteMatrix matrix) {
    byte[][] bytes = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int darkCount = 0;
    for (int y = 0; y < height; y++) {
      byte[] bytesY = bytes[y];
      for (int x = 0; x < width; x++) {
        if (bytesY[x] == 1) {
          darkCount++;
        }
      }
    }
    int numTotalCells = matrix.getHeight() * matrix.getWidth();
    // Counts whole 5% steps of the dark share away from half, since |2·dark − total|·10/total
    // equals |dark/total − ½|·20; for 441 cells with 300 dark, 1590/441 gives 3, so the penalty is
    // 30.
    int fivePercentVariances = Math.abs(darkCount * 2 - numTotalCells) * 10 / numTotalCells;
    return fivePercentVariances * 10;
  }

}
