/*
 * Implements both AbstractViewHolder hooks as empty bodies, so finishing and animating do nothing
 * here.
 */
package com.cyvonia.cam.android.utils.calendar.models;

public class StubViewHolder extends AbstractViewHolder
{
    @Override
    public void onFinish(boolean down)
    {
    }
    
    @Override
    protected void onAnimate(float ratio)
    {
    }
}
