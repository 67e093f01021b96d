package com.cyvonia.cam.android.communication.gif;

import android.graphics.drawable.AnimationDrawable;

/**
 * GIF表情的一帧序列(GifObj中保存)
 */
public class GifTextDrawable extends AnimationDrawable {
}
