package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.doc.EncodedString;
import com.tf.cvcalc.doc.ExternalBookName;
import com.tf.cvcalc.doc.FormatRule;
import com.tf.cvcalc.doc.VirtualPath;

import java.io.IOException;
import java.util.List;

/**
 * What the BIFF record readers read from a loader besides the plain values of
 * {@link com.tf.cvcalc.ctrl.filter.biff.RecordSource}: cell addresses, the string layouts of
 * BIFF5 and BIFF8, positions in the current record, and the state conditional formats share
 * across records.
 */
public interface RecordInput {

    int readRow();

    int readColumn();

    /** A string with an 8-bit character count and an option byte. */
    String readShortUnicodeString();

    /** A string of 8-bit characters with an 8-bit count. */
    String readByteString();

    /** cch characters whose option byte was read already; IOException if the record ends first. */
    EncodedString readString(boolean wide, int cch) throws IOException;

    /** byteCount bytes of UTF-16LE text. */
    String readUtf16(int byteCount);

    /** The encoded path of an external book: cch characters whose option byte is given. */
    VirtualPath readVirtualPath(int cch, int options);

    /** The encoded "[book]sheet" name of a BIFF5 EXTERNSHEET record, cch 8-bit characters. */
    ExternalBookName readBookName(int cch);

    /** The unsigned 16-bit value at the offset of the current record's bytes; the position stays. */
    int peekShort(int offset);

    /** The position where the current record ends. */
    int getRecordEnd();

    /** True for a BIFF5 file. */
    boolean isLegacyFormat();

    /** The conditional-format rules of the current sheet, in the order they were read. */
    List<FormatRule> getRules();

    /** Links the records that follow to the rule of the index and key of a CF extension. */
    void setRuleIndex(int index);

    /**
     * The key pairs with the index given to setRuleIndex; the records after a CF extension use
     * both.
     */
    void setRuleKey(int key);
}
