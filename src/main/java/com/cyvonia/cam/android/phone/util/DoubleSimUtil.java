/*
 * Probes TelephonyManager through reflection for a getSimStateGemini(int) method. isDoubleSim only
 * checks that the method exists; decideSimEnable calls it for slots 0 and 1 and turns the results
 * into a two-element array. Both methods catch every exception, print its stack trace, and report
 * the failure as false or null respectively.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DoubleSimUtil
{
	
	/**判断是否为双卡机子*/
	public static boolean isDoubleSim(Context mContext)
	{
		// Starts true and is cleared by any exception during the lookup, so the result is true
		// only when the method is found.
		boolean flag = true;

		TelephonyManager telephony = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		try
		{
			Class<TelephonyManager> c1 = TelephonyManager.class;
			Method get = c1.getMethod("getSimStateGemini",
					new Class[]
					{ int.class });
		}
		catch (SecurityException e)
		{
			flag = false;
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			flag = false;
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			flag = false;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}
	
	public static boolean [] decideSimEnable(Context mContext){
		// Stays null when the lookup or either call throws, so callers must check for null before
		// indexing.
		boolean[] simStatus = null;
		TelephonyManager telephony = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean flag=true;
		Object simState0 = null;
		Object simState1 = null;
		try
		{
			Class<TelephonyManager> c = TelephonyManager.class;
			Method getSimStateGemini = c.getMethod("getSimStateGemini",
					new Class[]
					{ int.class });
			// 取得卡1状态
			simState0 = getSimStateGemini.invoke(telephony, 0);
			// 取得卡2状态
			simState1 = getSimStateGemini.invoke(telephony, 1);
		}
		catch (SecurityException e)
		{
			flag=false;
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			flag=false;
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			flag=false;
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			flag=false;
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			flag=false;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			flag=false;
			e.printStackTrace();
		}
		// A slot counts as usable only when its state's string form is exactly 5. For example, 5
		// for slot 0 and any other value for slot 1 give [true, false]; entries not set keep
		// Java's default of false.
		if (flag)
		{
			
			// 两张SIM卡都可用
			if (simState0.toString()
					.equals("5")
					&& simState1.toString().equals("5"))
			{
				simStatus=new boolean[2];
				simStatus[0]=true;
				simStatus[1]=true;
			}
			else
			{
				// 卡1不可用卡2可用
				if (!simState0.toString().equals("5")
						&& simState1.toString().equals("5"))
				{
					simStatus=new boolean[2];
					simStatus[1]=true;
				}
				// 卡1可用卡2不可用
				else if (simState0.toString().equals("5")
						&& !simState1.toString().equals("5"))
				{
					simStatus=new boolean[2];
					simStatus[0]=true;
				}
				// 都不可用
				else
				{
					simStatus=new boolean[2];
				}
			}
		}
		return simStatus;
	}
	
}
