/*
 * Turns stored open-door timestamps into separate date and time strings, joins string lists with a
 * separator, and checks whether the current time falls inside any of several daily open windows.
 * The three static or instance helpers share no state. getDateAndTime writes into the records it
 * is given. isOpenDoorTime reads its argument as consecutive start/end pairs of "HH:mm" strings.
 */
package com.cyvonia.cam.android.opendoor.util;

import android.util.Log;

import com.cyvonia.cam.android.opendoor.bean.DoorOfRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OpenTheDoorUtil {
	/**
	 * 获取服务器返回的开门记录
	 *@ param OpenTheDoorRecord  
	 */
	public void getOpenTime(String OpenTheDoorRecord){
	}
	/**
	 * 获取门的数量
	 */
	public void getdoorNumber(){
	}
	/**
	 * 把获取long型的开门时间转化为年月日时分秒
	 *@ param List
	 *@ return List
	 */
	public List<DoorOfRecord> getDateAndTime(List<DoorOfRecord> list){
		// Updates each record in place and returns the same list. For every record, the stored
		// millisecond value is formatted in the default zone into "yyyy-MM-dd" for the date field
		// and "HH:mm:ss" for the time field.
		for(int i=0;i<list.size();i++){
			long time= list.get(i).getOpenDoorDate();
			Date data = new Date(time);
			SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        format1.format(data);
	       
	        DateFormat dateFormat = DateFormat.getDateInstance(); 
	        dateFormat.format(data); 
	        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd"); 
	        list.get(i).setOpenDate(sdf2.format(data));
	        
	        DateFormat timeFormat = DateFormat.getTimeInstance();  
	        timeFormat.format(data);  
	        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
	        list.get(i).setOpenDoorTime(sdf3.format(data));
		}
		return list;
	} 
	/**
	 * 将list转化为字符串
	 * @ return String
	 */
	public static String ListToString(List<String> list,String context) {
		// The separator goes between items but not after the last one, so ["a","b"] with "," gives
		// "a,b". An empty list gives "".
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++){
			if(i==list.size()-1){
				strBuffer.append(list.get(i));
			}else{
				strBuffer.append(list.get(i));
				strBuffer.append(context);
			}
		}
		return strBuffer.toString();
	}
	/**
	 * 判断门可以打开的时间段
	 * @param String[]
	 * @return Boolean
	 */
	 public static Boolean isOpenDoorTime(String[]  s){
		 List<Date> opentimeString=new ArrayList<Date>();     //存放读取并格式化后的时间
		  TimeZone tzChina = TimeZone.getTimeZone("GMT+8");
		  Calendar cal = Calendar.getInstance(tzChina);        //取得中国标准时间
		  
		  SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		  // A string that fails to parse is logged and dropped, so later strings move up one place
		  // in the start/end pairing.
		  for(int i=0;i<s.length;i++){
			  try {
				opentimeString.add(sdf.parse(s[i]));
				Log.v("opentimeString",opentimeString.get(opentimeString.size()-1).toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		  }
		 // Stays -1 when there are no windows, which returns false just like 0.
		 int isNow=-1;
		 Calendar isnow=Calendar.getInstance();
		 Calendar isopentime=Calendar.getInstance();
		for(int k=0;k<opentimeString.size();k=k+2){
			isnow.setTime(opentimeString.get(k));
			int hourv=isnow.get(Calendar.HOUR_OF_DAY);
			int minutev=isnow.get(Calendar.MINUTE);
			
			isopentime.setTime(opentimeString.get(k+1));
			int hourNow=isopentime.get(Calendar.HOUR_OF_DAY);
			int minuteNow=isopentime.get(Calendar.MINUTE);
			
			int hourNowC=cal.get(Calendar.HOUR_OF_DAY);     //获取当前小时
			int minuteNowC=cal.get(Calendar.MINUTE);  //获取当前分钟
			
			// A window matches as soon as the current hour lies strictly between its start and end
			// hours, for example "08:00"-"18:00" at 12:30 (8<12<18). The loop then stops.
			if(hourv<hourNowC && hourNow>hourNowC){
				isNow=1;
				break;
			}else if(hourv==hourNowC || hourNow==hourNowC){				//当前小时与切换时间小时相等是需要做如下判断
				// With a boundary hour equal to the current hour, the minutes decide. At 08:15 for
				// "08:00"-"18:00", 15>0 and 18>8 give a match.
				if(minuteNowC>minutev && hourNow>hourNowC ||					//若当前分钟大于切换时间的分钟，比较下一个切换时间的小时与当前小时
					minuteNow > minuteNowC && hourNowC > hourv){				//若当前分钟小于切换时间的分钟，比较上一个切换时间的小时与当前小时
					isNow=1;
					break;
				}else{
					isNow=0;
				}
			}else{
				isNow=0;
			}
		}
		
		if(isNow ==1){
			return true;
		}else{
			return false;
		}

	}

}
