package com.oblalio.device;

/**
 * The storage helpers of CommonUtils.StorageUtils.
 */
public class StorageUtils extends CommonUtils.StorageUtils {
}
