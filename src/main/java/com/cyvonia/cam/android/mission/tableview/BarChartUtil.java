/*
 * Helpers for the bar chart: round the largest row value up to an even axis maximum, measure text
 * with a Paint, and turn numbers into label strings, either through a DecimalFormat or as a whole
 * number or one decimal.
 */
package com.cyvonia.cam.android.mission.tableview;

import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BarChartUtil
{
    
    /***
     * @param datas Y轴集合
     * @return 最大数对应的范围，保证所有数据都在Y轴范围内
     */
    public static int getMaxValue(ArrayList<HashMap<String,Object>> datas)
    {
        // Starts at 0, so an empty or null list, or one holding only negative values, yields 0.
        double max = 0;
        if (datas != null && datas.size() > 0)
        {
            for (HashMap<String,Object> hashMap : datas)
            {
                Object object = hashMap.get(BarChartConst.VALUE);
                if(null==object){
                    continue;
                }
                double value =0;
                if(object instanceof Double){
                    value = (Double)object;
                }else if(object instanceof Integer){
                    int i = (Integer)object;
                    value = i*1.0;
                }else if (object instanceof Float){
                    float value_temp = (Float)object;
                    value = value_temp*1.0;
                }else{
                    // Values of any other type, such as Long or String, are ignored rather than
                    // converted.
                    continue;
                }
                if(value > max){
                    max = value;
                }
            }
        }
        max = Math.ceil(max);
        // After ceil, max is whole, so this is an exact even test: 7.2 becomes 8 and is returned
        // as is, while 7 is odd and becomes 8.
        if (Math.abs(max % 2) < 0.01)
        {
            return (int)max;
        }
        return (int)(max + 1);
    }
    
    /***
     * @param paint
     * @param prize 字符串转换为XY像素上的长度
     */
    public static float getStringWidth(Paint paint, String prize) {
        float f2 = paint.measureText(prize);
        return f2;
    }
    public static String formatFloatValue(DecimalFormat format, float f){
        return format.format(f);
    }

    public static String formatFloatValue( float f){
        // Whole values print bare, so 3.0 gives "3"; others get one decimal in the default locale,
        // so 1.26 gives "1.3".
        if(f==(int)f){
            return String.valueOf((int)f);
        }else{
            return String.format("%.1f", f);
        }
    }
    public static String formatDoubleValue( double d){
        if(d==(int)d){
            return String.valueOf((int)d);
        }else{
            return String.format("%.1f", d);
        }
    }
    
    public static String formatDoubleValue(DecimalFormat format,double d){
        return format.format(d);
    }
}
