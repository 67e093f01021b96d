/*
 * Empty model class with no fields, constructors or methods of its own.
 */
package com.cyvonia.cam.android.phone.setting.model;

public class AttentionStaff {
}
