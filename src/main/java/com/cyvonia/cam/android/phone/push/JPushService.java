package com.cyvonia.cam.android.phone.push;

import cn.jpush.android.service.JCommonService;

/**
 * 用于极光推送消息的推送消息的service <br/>
 * 
 */
public class JPushService extends JCommonService
{
}
