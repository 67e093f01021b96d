/*
 * One title and content pair, as listed in CustomBody.form.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class FormField implements Serializable {
    public String title;
    public String content;
}
