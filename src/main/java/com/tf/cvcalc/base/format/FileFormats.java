package com.tf.cvcalc.base.format;

/**
 * The file-format type of the import filters that load workbook files. No constant of it is
 * read yet; the loaders report their type through {@code getFileType()}.
 */
public interface FileFormats {
}
