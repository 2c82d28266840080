// Stand-in for the maker's framework (not part of this component).
package com.ec.primus.commons.utils;

import java.math.BigDecimal;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * An amount in fen as yuan with two decimals: 1234 gives "12.34".
     */
    public static String formatPriceToYuanWithFen(Long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
