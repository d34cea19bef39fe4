/*
 * Mutable holder of a kind byte, a count, a flag and three ints, bound to one XlsWriter.
 */
package com.tf.calc.ctrl.filter.xls;

class XfData {
    final XlsWriter owner;
    byte kind;
    int count;
    boolean flag;
    int first;
    int second;
    int third;

    XfData(XlsWriter owner) {
        this.owner = owner;
    }
}
