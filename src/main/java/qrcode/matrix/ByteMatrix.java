/*
 * Two-dimensional byte grid stored row by row and addressed as (x, y), with x the column, so get
 * and set index bytes[y][x]. getArray hands out the backing array itself, so writes through it
 * show in the matrix and its readers see every later set.
 */
package qrcode.matrix;

import java.util.Arrays;

public final class ByteMatrix {

  private final byte[][] bytes;
  private final int width;
  private final int height;

  public ByteMatrix(int width, int height) {
    bytes = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  /**
   * Sets every cell to one value, for example a marker that toString prints as a blank cell.
   */
  public void clear(byte value) {
    for (byte[] aByte : bytes) {
      Arrays.fill(aByte, value);
    }
  }

  public byte get(int x, int y) {
    return bytes[y][x];
  }

  public byte[][] getArray() {
    return bytes;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void set(int x, int y, byte value) {
    bytes[y][x] = value;
  }

  public void set(int x, int y, int value) {
    // The cast keeps only the low 8 bits, so 255 is stored as -1.
    bytes[y][x] = (byte) value;
  }

  public void set(int x, int y, boolean value) {
    bytes[y][x] = value ? (byte) 1 : 0;
  }

  /**
   * @return a string representation of the bits of the matrix as ASCII characters.
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; y++) {
      byte[] bytesY = bytes[y];
      for (int x = 0; x < width; x++) {
        byte aBytesY = bytesY[x];
        switch (aBytesY) {
        case 0:
          result.append(" 0");
          break;
        case 1:
          result.append(" 1");
          break;
        // Any value other than 0 and 1, such as a cleared marker, prints as a blank cell.
        default:
          result.append("  ");
        }
      }
      result.append('\n');
    }
    return result.toString();
  }

}
