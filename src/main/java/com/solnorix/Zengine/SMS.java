/*
 * Holds a phone number and message text and sends them as a text message on a background thread,
 * so sendMsg returns before sending finishes. A failure is not reported to the caller; its
 * description is stored in the static smsErrInfo, which all instances share and the latest failure
 * overwrites.
 */
package com.solnorix.Zengine;

import android.telephony.gsm.SmsManager;

public class SMS{
      String phoneNum = "";//存放电话号码
      String content;//存放short message content
      public  SMS(String phoneNum_input,String content_input){
                 phoneNum = phoneNum+phoneNum_input;
                 //分别将传入的phoneNum_input和content_input中的值赋给phoneNunm和content变量
                 content = content_input;
            }
      public void sendMsg()
      {   new Thread()
          {
      		  public void run()
      		  {
      			  try
                   { //尝试发送短信
                	  SmsManager _smser=SmsManager.getDefault();
                      _smser.sendTextMessage(phoneNum, null, content, null, null);
                      System.out.println("phoneNum = ###############################"+phoneNum);
                   }
                   catch(Exception e)
                   { //发送失败时记录异常信息
                	   smsErrInfo = e.toString();
                   }
      		  }
      	  }.start();

      }
      public static String  smsErrInfo;
}
