/*
 * Client side of the CM center exchange. login stores the credentials on a CenterOutlet and hands
 * the connection to that outlet's command handler, while handle parses incoming CM messages. Only
 * protocol 0x1000 with sub-protocol 0x0001 is acted on, by reading an int result code; every other
 * message yields HR_UNKNOW.
 */
package com.mivino.monitor.center.client;

import com.mivino.ioframe.IOSession;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.DefaultCenterHandler;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.CenterOutlet;
import com.mivino.net.SGNetResult;
import com.mivino.util.Md5;

import java.io.UnsupportedEncodingException;

public final class CenterClient extends DefaultCenterHandler
{
     private final CenterOutlet controller;

     public CenterClient(CenterOutlet cmCenterController)
     {
        this.controller = cmCenterController;
      }

     //登陆管理服务器
     public int login(String name, String password, String serverIP, Short port) 
     {
   	  this.controller.setLoginName(name);
   	  Md5 md5 = new Md5();
   	  byte[] pwdMd5 = md5.digest(password,"ASCII");
   	  // The raw digest bytes are decoded as UTF-8 text, not hex. If the charset is rejected, the
   	  // stored password is null.
   	  String pwdMd5String = null;
   	  try {
			pwdMd5String = new String(pwdMd5, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
   	  this.controller.setLoginPassword(pwdMd5String);
   	  this.controller.setLoginServerIP(serverIP);
   	  // A null port throws at this unboxing.
   	  this.controller.setLoginPort(port.shortValue());
   	  // Reconnect is switched off on the command handler before this login call.
   	  controller.getCommandHandler().reconnectEnabled = false;
        return controller.getCommandHandler().login(serverIP, port);
	}

     //处理CM协议
     @Override
     public SGNetResult handle(IOSession session, int protocol, byte[] payload, int offset, int len)
     {
         switch (protocol)
         {
             case 0x1000:
            	 SerialBuffer is = new SerialBuffer(payload, offset, len, true);
                 CM_Protocol head = new CM_Protocol();
                 head.serializeFrom(is);
                 
                 switch (head.getSubProtocol())
                 {
                     case 0x0001:
                         // Adding the reader's position to the slice offset skips the header bytes
                         // already read.
                         return handleOperateResult(session, is.getBuffer(), is.getPosition()+offset, len);
                 }
         }

         return (SGNetResult.HR_UNKNOW);
     }


     private SGNetResult handleOperateResult(IOSession pSession, byte[] payload, int offset, int len)
     {
         SerialBuffer is = new SerialBuffer(payload, offset, len, true);
         int result = is.readInt();
         CM_DVS_Center_Error value = CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS;
         value = CM_DVS_Center_Error.valueOf(result);
         
         // Returns HR_SUCCESS whatever result code was read.
         return SGNetResult.HR_SUCCESS;
     }
     
 }
