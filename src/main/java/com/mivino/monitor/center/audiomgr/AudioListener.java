/*
 * Marker type with no methods; startListen keeps the given instance in ConnectInfo.
 */
package com.mivino.monitor.center.audiomgr;

public interface AudioListener {

}
