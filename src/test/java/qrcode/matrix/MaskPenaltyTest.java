/*
 * Checks the QR mask penalty rules on small matrices built from strings of 0 and 1, where each
 * scoring rule gets its own hand-counted case. It also checks which modules each mask pattern
 * flips and that an out-of-range pattern is refused.
 */
package qrcode.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The QR mask penalty rules. */
public class MaskPenaltyTest {

    /**
     * Width comes from the first row and height from the row count; '1' is dark and any other
     * character light.
     */
    private static ByteMatrix matrix(String... rows) {
        ByteMatrix matrix = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                matrix.set(x, y, rows[y].charAt(x) == '1');
            }
        }
        return matrix;
    }

    @Test
    public void penaltiesScoreRunsBlocksFinderPatternsAndBalance() {
        // A run of 7 scores 3 + 2, the run reaching the line's end included; columns of 1 score 0.
        assertEquals(5, MaskPenalty.runPenalty(matrix("1111111")));
        // Two runs of five, one light and one dark, score 3 each.
        assertEquals(3 + 3, MaskPenalty.runPenalty(matrix("0000011111")));
        // A 3x2 block of one colour holds two 2x2 squares, 3 each.
        assertEquals(3 * 2, MaskPenalty.blockPenalty(matrix("000", "000")));
        // The 1011101 pattern followed by four light modules scores 40.
        assertEquals(40, MaskPenalty.finderPatternPenalty(matrix("10111010000")));
        assertEquals(0, MaskPenalty.finderPatternPenalty(matrix("111110111011111")));
        // 60 of the 100 modules are dark, which scores 20.
        assertEquals(20, MaskPenalty.darkModuleBalancePenalty(matrix("1111111111", "1111111111", "1111111111", "1111111111", "1111111111",
                "1111111111", "0000000000", "0000000000", "0000000000", "0000000000")));
    }

    @Test
    public void maskBitsFollowTheirPatterns() {
        // Pattern 0 sets modules whose coordinates sum to an even number, as at (1,1).
        assertTrue(MaskPenalty.isMaskBitSet(0, 1, 1));
        assertFalse(MaskPenalty.isMaskBitSet(1, 0, 1));
        assertTrue(MaskPenalty.isMaskBitSet(2, 3, 7));
        assertFalse(MaskPenalty.isMaskBitSet(5, 1, 1));
        try {
            // Only patterns 0 to 7 exist; 8 must throw with this exact message.
            MaskPenalty.isMaskBitSet(8, 0, 0);
            throw new AssertionError("pattern 8 accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid mask pattern: 8", expected.getMessage());
        }
    }
}
