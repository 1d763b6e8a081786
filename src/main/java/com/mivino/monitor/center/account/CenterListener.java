/*
 * Callbacks that CenterResponseHandler fires once it has decoded a center reply or push. Each int
 * rc is the raw result code from the message, and balances arrive as unsigned 32-bit values
 * widened to long.
 */
package com.mivino.monitor.center.account;

public interface CenterListener {

    void onUserDataReady(int rc);
    
    void onGetOwnerPermDataReply(int rc, boolean bReadOnly);
    
    void onNotifyPermChange(boolean permRead, boolean permWrite);

    void onNotifyClientLogout(int iReason);

    void onConnectError(int rc);
    
    void onNotifyClientReconnectFailed(int rc2);
    
    void onChangePasswordResponse(int rc);

    void onSyncLogonAccountBalanceInfo(long uiAMSAccountID, long uiBalance);

    void onGetAccountBalanceInfo(int rc, long uiAMSAccountID, long uiBalance);
    
}
