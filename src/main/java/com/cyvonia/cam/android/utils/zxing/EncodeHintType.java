package com.cyvonia.cam.android.utils.zxing;

/**
 * These are a set of hints that you may pass to Writers to specify their behavior.
 */
public enum EncodeHintType {

  /**
   * Specifies what degree of error correction to use.
   */
  ERROR_CORRECTION,
  
  /**
   * Specifies what character encoding to use where applicable.
   */
  CHARACTER_SET,
  
  /**
   * Specifies the matrix shape for Data Matrix.
   */
  DATA_MATRIX_SHAPE,

  /**
   * The minimum and maximum allowable sizes of generated barcodes.
   */
  @Deprecated MIN_SIZE,
  /**
   * Shares the MIN_SIZE doc comment above. Both constants are deprecated, so new code should not
   * put either into a hints map passed to a Writer.
   */
  @Deprecated MAX_SIZE,
  
  /**
   * Specifies margin to use when generating the barcode.
   */
  MARGIN,
  
  /**
   * Specifies whether to use compact mode for PDF417.
   */
  PDF417_COMPACT,

  /**
   * Specifies the compaction mode to use for PDF417.
   */
  PDF417_COMPACTION,

  /**
   * Specifies the minimum and maximum number of rows and columns for PDF417.
   */
  PDF417_DIMENSIONS,

  /**
   * Specifies the required number of layers for an Aztec code.
   */
  AZTEC_LAYERS,
  
  /**
   * Specifies the exact version of QR code to be encoded.
   */
  QR_VERSION;

}
