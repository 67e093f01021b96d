/*
 * Translates numeric function codes into card ids 1 to 11, and card ids into fixed label text.
 * Chaining getCardName(getCardNumber(code)) gives a function's label, while an unmapped code
 * yields card id 0 and then an empty label.
 */
package com.cyvonia.cam.android.phone.util;

public class Function2CardUtil {

    // Maps a function code to the card id used by getCardName
    public static int getCardNumber(int camFunction) {
        int number = 0;
        // Codes 56 and 57 share card 3, and every other listed code has its own card; for example,
        // 53 gives 1 and 66 gives 10.
        switch (camFunction) {
            case 53 :
                number = 1 ;
                break ;
            case 58 :
                number = 2 ;
                break ;
            case 1 :
                number = 4 ;
                break ;
            case 56 :
            case 57 :
                number = 3 ;
                break ;
            case 13 :
                number = 5 ;
                break ;
            case 14 :
                number = 6 ;
                break ;
            case 49 :
                number = 11;
                break ;
            case 34 :
                number = 9 ;
                break ;
            case 55 :
                number = 7 ;
                break ;
            case 54 :
                number = 8 ;
                break ;
            case 66 :
                number = 10;
                break ;
            default :
                number = 0 ;
                break ;
        }
        return number ;
    }

    public static String getCardName(int cardId) {
    	// Ids outside 1 to 11, including the 0 that getCardNumber returns for unknown codes, keep
    	// the empty string.
    	String cardName = "" ;
    	switch (cardId) {
    		case 1 :
    			cardName =  "待办事项";
    			break ;
    		case 2 :
    			cardName = "常用功能" ;
    			break ;
    		case 3 :
    			cardName = "打卡" ;
    			break ;
    		case 4 :
    			cardName = "考勤统计" ;
    			break ;
    		case 5:
    			cardName = "会议" ;
    			break ;
    		case 6:
    			cardName = "任务" ;
    			break ;
    		case 7 :
    			cardName = "考勤排名" ;
    			break ;
    		case 8 : 
    			cardName = "公告" ;
    			break ;
    		case 9 :
    			cardName = "消息通知" ;
    			break ;
    		case 10 :
    			cardName = "地图" ;
    			break ;
    		case 11 :
    			cardName = "新闻通知" ;
    			break ;
    		default :
    			break ;
    	}
    	return cardName ;
    }
}
