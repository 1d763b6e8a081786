/*
 * Holds the address, port, auth string, user name and password for one connection. update
 * overwrites all five in place, so every holder of the same instance sees the new values. Only
 * address, port and auth string have getters.
 */
package com.mivino.monitor.center.videomgr;

public class ConnectInfo {
    // connection string
    private String address;
    private int port;
    private String authString;  // auth
    private String userName;
    private String password;

    public ConnectInfo(String address, int port, String authString, String userName, String password) {
        this.address = address;
        this.port = port;
        this.authString = authString;
        this.userName = userName;
        this.password = password;
    }

    //update connect infomation use new value
    public void update(String Address, int port, String AuthString, String UserName, String Password) {
        address = Address;
        this.port = port;
        authString = AuthString;
        userName = UserName;
        password = Password;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getAuthString() {
        return authString;
    }


}
