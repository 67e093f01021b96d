package com.cyvonia.cam.android.newmission.utils;

/**
 * Empty class with no fields or methods, so it has no behavior.
 */
public class ExpenseUtils {
}
