// Stand-in for the Hikvision CAS client's device info (com.hik.CASClient.ST_DEV_INFO): plain.
package com.hik.CASClient;

public class ST_DEV_INFO {
}
