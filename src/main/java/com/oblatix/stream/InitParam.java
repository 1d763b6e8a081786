package com.oblatix.stream;

/**
 * Parameters of a stream client (passed to IClient.updateParam).
 */
public class InitParam {
}
