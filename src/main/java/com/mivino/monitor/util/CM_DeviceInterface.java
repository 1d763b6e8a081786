package com.mivino.monitor.util;

import java.util.ArrayList;

/**
 * Implemented by DeviceGroup, Device and CM_Channel, each as a raw type.
 */
public interface CM_DeviceInterface<P, C> {
    public enum DEVICE_NODE_TYPE {
        GROUP,
        DEVICE,
        CHANNEL
    }

    ;

    /**
     * Get parent node
     */
    P getNodeData();

    /**
     * Get children
     */
    ArrayList<C> getChildren();

    /**
     * Get type of this node
     */
    DEVICE_NODE_TYPE getNodeType();
}
