/*
 * Declares a public class in this package that has no members.
 */
package com.cyvonia.cam.android.business.selestaff;

public class SeleStaffUtil
{
}
