/*
 * Draws a vertical strip of index letters and reports which one the user presses, for jumping
 * through a list. Letters sit in equal slots with one empty slot above and below. onDraw computes
 * the slot height that dispatchTouchEvent later uses to map a touch back to a letter, so a touch
 * before the first draw sees a slot height of zero. The highlighted letter comes from the last
 * touch or, in SCROLL_MODEL, from the character set by setScrollNewCharacter. onDraw records it in
 * oldChoose so a repeated press on that letter is not reported again.
 */
package com.cyvonia.cam.android.phonebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class RightCharacterIndexView extends View
{
    /**
     * Letters shown top to bottom; setB stores the caller's list itself rather than a copy.
     */
    private ArrayList<String> letters = new ArrayList<String>();

    OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    /**
     * Index of the last letter picked by touch; -1 means none, and lifting the finger does not
     * reset it.
     */
    private int choose = -1;

    private Paint paint = new Paint();

    /**
     * True only while a finger is down, tinting the strip with a translucent background.
     */
    private boolean showBkg = false;

    private int oldChoose = -1;
    
    public static final int TOUCH_MODEL = 0;
    
    public static final int SCROLL_MODEL = 1;
    
    /**
     * Compared against each letter upper-cased, so a match needs it in upper case.
     */
    private String scrollNewCharacter;
    
    private int actionModel;
    
    public RightCharacterIndexView(Context context)
    {
        super(context);
    }

    public RightCharacterIndexView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RightCharacterIndexView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setB(ArrayList<String> b)
    {
        letters = b;
    }
    
    public void setScrollNewCharacter(String ch){
        scrollNewCharacter = ch;
    }
    
    public void setActionModel(int model){
        actionModel = model;
    }

    private float singleHeight;
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (showBkg)
        {
            canvas.drawColor(Color.parseColor("#40000000"));
        }

        int height = getHeight();
        int width = getWidth();

        // Splits the height into letters.size() + 2 slots, e.g. 280px and 26 letters give 10px
        // each, with the top and bottom slots left empty.
        singleHeight = (float) height / (letters.size()+2);
        
        for (int i = 0; i < letters.size(); i++)
        {
            paint.setColor(Color.parseColor("#818181"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            float xPos = width / 2 - paint.measureText(letters.get(i)) / 2;
            // Baseline sits mid-slot, shifted down by one slot for the empty top row: letter 4 in
            // the example gets y = 40 + 10 + 5 = 55.
            float yPos = singleHeight * i + singleHeight + singleHeight/2;
            float textAscentMarginBaseLine = 2 * paint.getFontMetrics().bottom;
            float textWidth = paint.measureText(letters.get(i));
            // Touch mode highlights by index, scroll mode by matching text; either way the
            // highlighted index becomes oldChoose.
            if ((i == choose && actionModel == TOUCH_MODEL) || (letters.get(i).toUpperCase().equals(scrollNewCharacter) && actionModel == SCROLL_MODEL))
            {
                oldChoose = i;
                // The highlight box runs from the baseline up by twice the font's bottom metric,
                // padded a few pixels on each side, and is filled before the white letter is drawn
                // on it.
                RectF rectF = new RectF(xPos - 3, yPos - textAscentMarginBaseLine - 3, xPos + textWidth + 4, yPos + 3);
                Paint mPaint = new Paint();
                mPaint.setColor(Color.parseColor("#3399ff"));
                canvas.drawRoundRect(rectF, 1, 1, mPaint);
                mPaint.setColor(Color.parseColor("#ffffff"));
                mPaint.setFakeBoldText(true);
                mPaint.setAntiAlias(true);
                canvas.drawText(letters.get(i).toUpperCase(), xPos, yPos, mPaint);
            }
            else
            {
                canvas.drawText(letters.get(i).toUpperCase(), xPos, yPos, paint);
            }
            // reset() clears color, typeface and anti-aliasing, which is why they are set again at
            // the top of each pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        final float y = event.getY();
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // 触摸位置对应的字母下标
        final int c = (int) ((y - singleHeight) / (getHeight() - 2 * singleHeight) * (letters
                .size()));
        // c comes from the slot grid: with 10px slots on a 280px strip, y = 55 gives (55 - 10) /
        // 260 * 26 = 4.5, truncated to letter 4. A touch below the last letter gives c = size and
        // is ignored, while one in the top empty slot truncates toward zero to letter 0.
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                actionModel = TOUCH_MODEL;
                
                CAMLog.v("oldchoose -- c",oldChoose + " " + c +" " + (c >= 0 && c < letters.size() ? letters.get(c) : ""));
                // Only ACTION_DOWN reports a letter, and only when it differs from the last
                // highlighted one; the listener also receives the list's final letter. ACTION_MOVE
                // does nothing, so dragging does not change the selection.
                if (oldChoose != c && listener != null)
                {
                    if (c >= 0 && c < letters.size())
                    {
                        listener.onTouchingLetterChanged(letters.get(c), letters.get(letters.size()-1));
                        choose = c;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                showBkg = false;
                actionModel = TOUCH_MODEL;
                invalidate();
                break;
        }
        // Every event is consumed and super is never called, so onTouchEvent and click handling
        // are not reached through this view.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener)
    {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener
    {
        /**
         * s is the pressed letter as stored, not upper-cased; lastString is the final entry of the
         * letter list.
         */
        public void onTouchingLetterChanged(String s, String lastString);
    }
}
