/*
 * Decodes center replies for account, login, permission and balance traffic, fans the results out
 * to registered CenterListeners, and builds the matching outgoing requests. handle switches first
 * on the header flag and then on the CM_Protocol sub-protocol. Some sub-protocols are decoded
 * inline and others are passed to a private handler that reads the body from where the header
 * ended. Results that later calls may need, such as the four permission flags, the last balance
 * and the low-balance flag, are kept in fields. Login is a two-step exchange: the login reply
 * carries a 32-byte challenge, and handleLoginReply answers it at once with sub-protocol 2.
 */
package com.mivino.monitor.center.account;

import com.mivino.ioframe.IOSession;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.DefaultCenterHandler;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.CenterOutlet;
import com.mivino.lang.ByteArrayStream;
import com.mivino.lang.SGDateTime;
import com.mivino.lang.SerialBuffer;
import com.mivino.net.SGNetResult;
import com.mivino.util.CipherUtil;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Calendar;

public class CenterResponseHandler extends DefaultCenterHandler {
    
    /**
     * Callbacks run from the last element to the first, so a listener that removes itself while it
     * is being called does not make any earlier-registered listener get skipped.
     */
    private ArrayList<CenterListener> listeners = null;
    /**
     * Filled from the server time carried in a successful login reply.
     */
    private SGDateTime timeState = null;
    
    private boolean permRead = false;
    private boolean permWrite = false;
    private boolean balanceLow = false;
    private boolean permExport = false;
    private boolean permControl = false;
    
    /**
     * Holds -1 until a balance reply or balance push (flag 4115, sub-protocol 51 or 52) has been
     * read, and after that holds the unsigned balance from the last such message.
     */
    private long accountBalance = -1L;
    private final CenterOutlet controller;
    
    public CenterResponseHandler(CenterOutlet controller) {
        this.controller = controller;
        this.listeners =  new ArrayList<CenterListener>();
        this.timeState = new SGDateTime();
    }
    
    /**
     * Uses contains, which compares with equals, so adding the same listener twice still leaves
     * one entry and one callback per event.
     */
    public void addListener( CenterListener pListener ){
        if(false == this.listeners.contains(pListener)){
            this.listeners.add(pListener);
        }
    }
    
    public void removeListener(CenterListener pListener){
        this.listeners.remove(pListener);
    }

    /**
     * Dispatches on iHB_Flag: 4296 is a heartbeat, 4096 covers login and session control, 4097
     * covers permissions and 4115 covers balance. Each body starts with a CM_Protocol header that
     * gives the sub-protocol. A flag or sub-protocol not listed here drops through to HR_UNKNOW.
     */
    @Override
    public SGNetResult handle(
        IOSession session, 
        int iHB_Flag,
        byte[] pData,
        int iDataOffset,
        int iDataSize) {
        if(4296 == iHB_Flag){ // heartbeat
            return SGNetResult.HR_SUCCESS;
        }else if(4096 == iHB_Flag){
        	// Reads the header first so that the stream's position sits on the body fields that
        	// the cases below read.
        	SerialBuffer stream = new SerialBuffer(pData, iDataOffset, iDataSize, true);
        	CM_Protocol header = new CM_Protocol();
        	header.serializeFrom(stream);
            switch(header.getSubProtocol()) {
            case 1:
                // The sub-handler builds its own SerialBuffer that starts just after the header.
                return this.handleLoginReply(session, stream.getBuffer(),stream.getPosition()+iDataOffset,iDataSize);
            case 3:
                return this.handleUserInfoReply(session, stream.getBuffer(),stream.getPosition()+iDataOffset,iDataSize);
            case 11:
            {
                int rc = stream.readInt();

                boolean bSuccessed = false;
                // Result code for a password change.
                if(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(rc))
                    bSuccessed =true;

                if(bSuccessed){
                    // Only a successful reply carries two strings. The first is skipped and the
                    // second is stored as the new login password, which the next login challenge
                    // uses as its key.
                    stream.readString();
                    String strNewMd5Pwd = stream.readString();
                    this.controller.setLoginPassword(strNewMd5Pwd);
                }

                for(int i = this.listeners.size() - 1; i >= 0; -- i)
                    this.listeners.get(i).onChangePasswordResponse(rc);

                return SGNetResult.HR_SUCCESS;
            }
            case 999:
            {
                int rc = stream.readInt();

                // Logs out before the listeners are told, so by the time they run the session has
                // already been closed.
                this.controller.getCommandHandler().logout();

                for(int i = this.listeners.size() - 1; i >= 0; -- i)
                    this.listeners.get(i).onConnectError(rc);

                return SGNetResult.HR_SUCCESS;
            }
            case 1000:
            {
                this.controller.getCommandHandler().logout();
                for(int i = this.listeners.size() - 1; i >= 0; -- i) {
                    // This message carries no body, so the code passed on is the fixed
                    // reconnect-error value and not one read from the stream.
                    this.listeners.get(i).onNotifyClientReconnectFailed(
                            CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_RECONNECT_ERROE));
                }
                
                return SGNetResult.HR_SUCCESS;
            }
            case 1001:
                return this.handleClientLogout(session, stream.getBuffer(),stream.getPosition()+iDataOffset,iDataSize);
            }
        } else if(4097 == iHB_Flag){
            SerialBuffer stream = new SerialBuffer(pData, iDataOffset, iDataSize, true);
            CM_Protocol pro = new CM_Protocol();
            pro.serializeFrom(stream);
            switch(pro.getSubProtocol()) {
            case 101:
            {
                int rc = stream.readInt();
                // Wire order is read, write, export, control, and all four fields are replaced
                // together.
                this.permRead = stream.readBoolean();
                this.permWrite = stream.readBoolean();
                this.permExport = stream.readBoolean();
                this.permControl = stream.readBoolean();

                // Listeners get only rc and the read flag. The other three flags can be fetched
                // through the getters.
                for(int i = this.listeners.size() - 1; i >= 0; -- i)
                    this.listeners.get(i).onGetOwnerPermDataReply(rc, this.permRead);

                return SGNetResult.HR_SUCCESS;
            }
            case 102:
            {
                // Unsolicited permission change: the same four flags as sub-protocol 101, but with
                // no leading result code.
                this.permRead = stream.readBoolean();
                this.permWrite = stream.readBoolean();
                this.permExport = stream.readBoolean();
                this.permControl = stream.readBoolean();

                for(int i = this.listeners.size() - 1; i >= 0; --i)
                    this.listeners.get(i).onNotifyPermChange(this.permRead, this.permWrite);

                return SGNetResult.HR_SUCCESS;
            }

            }
        }else if(4115 == iHB_Flag){
            SerialBuffer stream = new SerialBuffer(pData, iDataOffset, iDataSize, true);
            CM_Protocol pro = new CM_Protocol();
            pro.serializeFrom(stream);
            switch(pro.getSubProtocol()) {
            case 51:
            {
                int rc = stream.readInt();
                // Account ID and balance are unsigned 32-bit values widened to long, so none of
                // them can come out negative.
                long uiAccountID = stream.readUnsignedInt();
                this.accountBalance = stream.readUnsignedInt();

                for(int i = this.listeners.size() - 1; i >= 0; --i)
                    this.listeners.get(i).onGetAccountBalanceInfo(rc, uiAccountID, this.accountBalance);

                return SGNetResult.HR_SUCCESS;
            }
            case 52:
            {
                long uiAccountID = stream.readUnsignedInt();
                accountBalance = stream.readUnsignedInt();

                for(int i = this.listeners.size() - 1; i >= 0; i--)
                    this.listeners.get(i).onSyncLogonAccountBalanceInfo(uiAccountID, this.accountBalance);

                return SGNetResult.HR_SUCCESS;
            }
            }
        }
        
        // Also reached by a known flag whose sub-protocol is not handled.
        return SGNetResult.HR_UNKNOW;
    }
    
    /**
     * Handles the login reply. On a failure code it tells the listeners and then logs out. On
     * success it reads the user name, the server time and a 32-byte challenge, and sends the
     * challenge response as sub-protocol 2 under flag 4096.
     */
    private SGNetResult handleLoginReply(IOSession session,
            byte[] pData,
            int iDataOffset,
            int iDataSize) {
        
        SGNetResult result = SGNetResult.HR_SUCCESS;

        SerialBuffer stream = new SerialBuffer(pData, iDataOffset, iDataSize, true);

        int rc = stream.readInt();
        if(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS !=  CM_DVS_Center_Error.valueOf(rc)){
            for(int i = this.listeners.size() - 1; i >= 0; -- i)
                this.listeners.get(i).onUserDataReady(rc);
            
            this.controller.getCommandHandler().logout();
        }else{
            String strUserName = stream.readString();
            Calendar cal = Calendar.getInstance();
            // Time arrives as eight unsigned shorts: year, month, day, day of week, hour, minute,
            // second and milliseconds. The day of week is read only to move past it.
            int iYear = stream.readUnsignedShort();
            int iMonth = stream.readUnsignedShort();
            int iDay = stream.readUnsignedShort();
            stream.readUnsignedShort(); // day of week
            int iHour = stream.readUnsignedShort();
            int iMinute = stream.readUnsignedShort();
            int iSecond = stream.readUnsignedShort();
            int iMilliseconds = stream.readUnsignedShort();
            cal.set(iYear, iMonth, iDay, iHour, iMinute, iSecond);
            
            this.timeState.setTime( (int) cal.getTimeInMillis() );
            this.timeState.setTime( iMilliseconds );
            
            // A fixed 32-byte challenge follows the time fields.
            byte[] pRandomPass = new byte[32];
            stream.readBytes(pRandomPass, 0, 32);
            byte[] pLogonEncryptMd5Pwd = this.controller.getLoginPassword().getBytes();
            try {
                // The stored login password bytes are the key for both steps: the challenge is
                // decrypted and then encrypted again, and the first 32 bytes of the result go into
                // the response.
                byte[] pLogonDecrptRandPwd = CipherUtil.decrypt(pLogonEncryptMd5Pwd, pRandomPass, CipherUtil.getDefaultMode());
                byte[] pPackEncryptRandPwd = CipherUtil.encrypt(pLogonDecrptRandPwd, pLogonEncryptMd5Pwd, CipherUtil.getDefaultMode());
                ByteArrayStream loginReply = new ByteArrayStream();
                loginReply.initDefault();
                // reserve room for the 4-byte length prefix
                loginReply.skip(4);
                // Sub-protocol 2 is the challenge response. The header is written after the four
                // bytes left free for the length prefix.
                CM_Protocol header = new CM_Protocol(2, 0L);
                header.serializeTo(loginReply);
                loginReply.writeString(strUserName);
                loginReply.writeBytes(pPackEncryptRandPwd, 0, 32);
                // The length passed is the position minus the four reserved prefix bytes.
                controller.getCommandHandler().sendCommand(
                        4096,
                        loginReply.getBuffer(),
                        loginReply.getOffset(),
                        loginReply.getPosition()-4);
            } catch (InvalidKeyException e) {
                // A key the cipher rejects is reported like a failed login: listeners get the
                // failure code and the session is logged out.
                e.printStackTrace();

                rc = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
                for(int i = this.listeners.size() - 1; i >= 0; -- i)
                    this.listeners.get(i).onUserDataReady(rc);
                
                this.controller.getCommandHandler().logout();
            }
        }
        // The return value is HR_SUCCESS on every path, so a login failure shows up only through
        // listeners and logout.
        return result;
    }
    
    /**
     * On success it skips a fixed run of fields to reach the balance. The field order and types
     * must match the sender exactly, or the balance is read from the wrong bytes.
     */
    private SGNetResult handleUserInfoReply(IOSession session,
            byte[] pData,
            int iDataOffset,
            int iDataSize) {
        SGNetResult result = SGNetResult.HR_SUCCESS;
        SerialBuffer stream = new SerialBuffer(pData, iDataOffset, iDataSize, true);
        int rc = stream.readInt();
        if(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS !=  CM_DVS_Center_Error.valueOf(rc)){
            // On failure it only logs out, but the listeners are still notified below with the
            // failure code.
            this.controller.getCommandHandler().logout();
        }else{
            stream.readInt();//userId
            stream.readInt();//fatherId
            stream.readString();//user account
            stream.readString();//username
            stream.readString();
            stream.readString();
            stream.readString();
            stream.readString();
            stream.readString();
            stream.readString();
            stream.readUnsignedInt();
            stream.readUnsignedInt();
            stream.readUnsignedInt();
            stream.readInt();
            stream.readInt();//expiredBalance
            stream.readInt();//result2
            stream.readInt();//fatherLevel
            
            stream.readBoolean();//ownIsUserAccount
            
            // This local hides the field of the same name, so accountBalance keeps its earlier
            // value and only balanceLow is updated here.
            long accountBalance = stream.readUnsignedInt();
            
            // A balance of 0 or 1 marks the balance as low, and 2 or more clears the flag.
            if(accountBalance <= 1L) this.balanceLow = true;
            else this.balanceLow = false;
        }
        // Runs after both branches, so onUserDataReady fires for a failed reply as well as a
        // successful one.
        for(int i = this.listeners.size() - 1; i >= 0; -- i)
            this.listeners.get(i).onUserDataReady(rc);
        return result;
    }
    
    /**
     * Reads only the reason code and passes it to the listeners. Unlike cases 999 and 1000, it
     * does not log out.
     */
    private SGNetResult handleClientLogout(IOSession session,
            byte[] pData,
            int iDataOffset,
            int iDataSize) {
        SGNetResult result = SGNetResult.HR_SUCCESS;
        SerialBuffer stream = new SerialBuffer(pData, iDataOffset, iDataSize, true);
        int iReason = stream.readInt();
        for(int i = this.listeners.size() - 1; i >= 0; -- i)
            this.listeners.get(i).onNotifyClientLogout(iReason);
        return result;
    }
    
    /**
     * Sends a header-only request, sub-protocol 100 under flag 4097. Replies on that flag are
     * decoded in handle and fill the permission fields.
     */
    public void requestPermissions() {
        ByteArrayStream loginReply = new ByteArrayStream();
        loginReply.initDefault();
        loginReply.skip(4);
        CM_Protocol header = new CM_Protocol(100, 0L);
        header.serializeTo(loginReply);
        controller.getCommandHandler().sendCommand(
                4097,
                loginReply.getBuffer(),
                loginReply.getOffset(),
                loginReply.getPosition()-4);
    }
    
    /**
     * Sends a header-only request, sub-protocol 50 under flag 4115, the same flag that handle
     * reads balance replies on.
     */
    public void requestAccountBalance(){
    	ByteArrayStream loginReply = new ByteArrayStream();
    	loginReply.initDefault();
    	loginReply.skip(4);
        CM_Protocol pro = new CM_Protocol(50, 0L);
        pro.serializeTo(loginReply);
        
        controller.getCommandHandler().sendCommand(4115, loginReply.getBuffer(), loginReply.getOffset(), loginReply.getPosition()-4);
    }

    /**
     * Each getter returns the flag from the last permission reply or push, and false until one has
     * been received.
     */
    public boolean getPermRead(){
        return this.permRead;
    }

    public boolean getPermWrite(){
        return this.permWrite;
    }

    public boolean getPermExport(){
        return this.permExport;
    }

    public boolean getPermControl(){
        return this.permControl;
    }
    
}
