package com.cyvonia.cam.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.animation.AnimationUtils;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resources the code names load as what their callers read: every drawable, animation,
 * string, colour, style and sound of R.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    private static int[] ids(Class<?> type) throws Exception {
        Field[] fields = type.getFields();
        int[] out = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            out[i] = fields[i].getInt(null);
        }
        return out;
    }

    @Test
    public void everyDrawableAndAnimationLoads() throws Exception {
        for (int id : ids(R.drawable.class)) {
            String name = res.getResourceEntryName(id);
            if (name.startsWith("combox_color_")) {
                // text colours, read with getColorStateList(R.drawable.combox_color_x_*)
                assertNotNull(name, res.getColorStateList(id));
            } else {
                assertNotNull(name, context.getDrawable(id));
            }
        }
        for (Field f : R.anim.class.getFields()) {
            if (f.getName().startsWith("voice_")) {
                // setImageResource(R.anim.voice_*) is then cast to AnimationDrawable
                assertTrue(context.getDrawable(f.getInt(null)) instanceof AnimationDrawable);
            } else {
                assertNotNull(f.getName(), AnimationUtils.loadAnimation(context, f.getInt(null)));
            }
        }
        assertTrue(context.getDrawable(R.drawable.common_loading3) instanceof AnimationDrawable);
        assertTrue(context.getDrawable(R.drawable.chat_img_from_bg_mask) instanceof NinePatchDrawable);
        // loaded with BitmapFactory by the image loaders and the map markers
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.chat_default_head));
        assertNotNull(BitmapFactory.decodeStream(res.openRawResource(R.drawable.checklist_locationview_check_x)));
        Drawable head = context.getDrawable(R.drawable.ic_launcher);
        assertTrue(head.getIntrinsicWidth() > 0);
    }

    @Test
    public void stringsTakeTheirCallersArguments() {
        assertEquals("2/5", context.getString(R.string.viewpager_indicator, 2, 5));
        assertEquals("发送(1/9)", String.format(context.getString(R.string.send_multi), 1, 9));
        assertTrue(context.getString(R.string.send_phonenum_tip_has).length() >= 64);
        assertEquals(7, res.getStringArray(R.array.weeks).length);
        assertTrue(res.getQuantityString(R.plurals.zm_msg_invitations_sent, 3, 3).contains("3"));
    }

    @Test
    public void stylesColoursAndSoundsLoad() throws Exception {
        for (int id : new int[] {R.style.Dialog, R.style.dialog, R.style.TransDialog, R.style.date_dialog,
                R.style.fullscreendialog, R.style.imagedialog_style, R.style.BtnDialog_Style}) {
            assertNotNull(new Dialog(context, id).getWindow());
        }
        assertNotNull(res.getColorStateList(R.color.tag_item_text_color));
        TypedArray a = context.obtainStyledAttributes(R.style.popviewRight,
                new int[] {android.R.attr.windowEnterAnimation});
        assertEquals(R.anim.slide_in_right, a.getResourceId(0, 0));
        a.recycle();
        for (int id : ids(R.raw.class)) {
            InputStream in = res.openRawResource(id);
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("RIFF", new String(head, "US-ASCII"));
            in.close();
        }
    }
}
