/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.cyvonia.cam.android.phone.tutorial;

public abstract class CAMLayoutAttribute{
}
