// Stand-in for the Hikvision SADP device-discovery library (com.hikvision.sadp): plain, no
// device is discovered.
package com.hikvision.sadp;

public class Sadp {
    private static final Sadp instance = new Sadp();

    public static Sadp getInstance() {
        return instance;
    }

    public boolean SADP_Clearup() {
        return true;
    }
}
