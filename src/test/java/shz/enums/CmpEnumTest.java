/*
 * Checks each of CmpEnum's five comparison operators against 2 with a smaller, an equal and a
 * larger value, and expects false whenever either side is null.
 */
package shz.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CmpEnumTest {

    /**
     * The answers for a lower, an equal and a higher value than 2, then null on either side.
     */
    private static List<Boolean> answers(final CmpEnum cmp) {
        // The first argument is the left operand: for LT, cmp(1, 2) reads 1 < 2 and is true.
        return Arrays.asList(cmp.cmp(1, 2), cmp.cmp(2, 2), cmp.cmp(3, 2), cmp.cmp(null, 2), cmp.cmp(2, null));
    }

    @Test
    void eachOperatorAnswersRightAndFalseOnNull() {
        assertEquals(Arrays.asList(false, true, false, false, false), answers(CmpEnum.EQ));
        assertEquals(Arrays.asList(true, false, false, false, false), answers(CmpEnum.LT));
        assertEquals(Arrays.asList(true, true, false, false, false), answers(CmpEnum.LE));
        assertEquals(Arrays.asList(false, false, true, false, false), answers(CmpEnum.GT));
        assertEquals(Arrays.asList(false, true, true, false, false), answers(CmpEnum.GE));
    }

}
