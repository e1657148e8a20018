/*
 * Names of the Intent extras that carry the pay page kind when the page opens and the channel's
 * result sent back to it.
 */
package com.evvenia.gup.payment.utils;

public class ConstantsUtil {
    /** Intent extra: the pay page kind, "0" default, "1" oversea, "2" ZTHT. */
    public static final String GIANT_PAY_TYPE = "GIANT_PAY_TYPE";
    /** Intent extra (int) of the channel's result: 10 done, 60 doing, 50 cancel, other failed. */
    public static final String GIANT_PAY_STATUS = "GIANT_PAY_STATUS";
}
