/*
 * Declares an empty class with no members.
 */
package com.cyvonia.cam.android.phone.util;

public class MessageHelper
{
}
