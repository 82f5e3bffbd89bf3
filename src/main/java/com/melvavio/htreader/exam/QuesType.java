/*
 * Declares five question-type constants, from singleSel through aq, in order.
 */
package com.melvavio.htreader.exam;

public enum QuesType {
    singleSel, multiSel, judge, fillBlanks, aq
}
