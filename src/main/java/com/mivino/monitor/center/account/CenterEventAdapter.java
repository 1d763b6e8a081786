/*
 * Declares every CenterListener callback again as abstract, so a concrete subclass must implement
 * all of them and still type-checks as a CenterListener. It also adds one callback of its own,
 * onUnrecvError, which the interface does not have, so calls through a CenterListener reference
 * cannot reach it.
 */
package com.mivino.monitor.center.account;

public abstract class CenterEventAdapter implements CenterListener {
    
    public abstract void onUnrecvError(int rc);

    @Override
    public abstract void onUserDataReady(int rc);

    @Override
    public abstract void onGetOwnerPermDataReply(int rc,boolean cBwb);

    @Override
    public abstract void onNotifyPermChange(boolean cBwb,boolean brReadOnly);

    @Override
    public abstract void onNotifyClientLogout(int iReason);
    
    @Override
    public abstract void onConnectError(int rc);

    @Override
    public abstract void onNotifyClientReconnectFailed(int rc);
    
    @Override
    public abstract void onChangePasswordResponse(int rc);

    @Override
    public abstract void onSyncLogonAccountBalanceInfo(long uiAMSAccountID, long uiBalance);

    @Override
    public abstract void onGetAccountBalanceInfo(int rc, long uiAMSAccountID, long uiBalance);
}
