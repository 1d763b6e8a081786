/*
 * Group node of the tree, holding sub-groups and devices in maps keyed by id. getChildren lists
 * sub-groups first and devices second, each in ascending id order from the TreeMaps, and sets each
 * child's parent to this group as it goes. A group's full path is its parent's path, a slash and
 * its name.
 */
package com.mivino.monitor.util;

import com.mivino.monitor.base.MonitorBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class DeviceGroup implements CM_DeviceInterface, Comparable {
    private DeviceGroup parent; // this group's parent
    /**
     * Both constructors overwrite -1; the name-only constructor uses 1.
     */
    private long groupId = -1; // Id of this group
    private String name = ""; // group's name
    private String fullPath;

    private boolean emptyType = false;

    private Boolean rootNode = false;

    /**
     * Exposed live through getSubGroups and getDevices, which is how children get added; the
     * TreeMap keeps them sorted by id.
     */
    private Map<Long, DeviceGroup> subGroups = new TreeMap<Long, DeviceGroup>();
    private Map<Long, Device> devices = new TreeMap<Long, Device>();

    private MonitorBase monitorContext = null;

    public boolean selected = false;

    @Override
    public int compareTo(Object another) {
        return this.compareGroup((DeviceGroup) another);
    }

    @Override
    public Object getNodeData() {

        return getParent();
    }

    public DeviceGroup(long groupID, String name) {
        this.groupId = groupID;
        this.name = name;
        buildFullPath();
    }

    public DeviceGroup(String name) {
        groupId = 1;
        this.name = name;
        buildFullPath();
    }

    public Map<Long, DeviceGroup> getSubGroups() {
        return subGroups;
    }

    public Map<Long, Device> getDevices() {
        return devices;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ArrayList<CM_DeviceInterface<?, ?>> getChildren() {
        ArrayList<CM_DeviceInterface<?, ?>> list = new ArrayList<CM_DeviceInterface<?, ?>>();

        Iterator<Entry<Long, DeviceGroup>> it = subGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, DeviceGroup> entry = it.next();
            DeviceGroup group = entry.getValue();
            group.setParent(this);
            list.add(group);
        }

        Iterator<Entry<Long, Device>> it2 = devices.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry<Long, Device> entry = it2.next();
            Device device = entry.getValue();
            device.setParent(this);

            list.add(device);
        }
        return list;
    }


    @Override
    public DEVICE_NODE_TYPE getNodeType() {
        return DEVICE_NODE_TYPE.GROUP;
    }

    public DeviceGroup getParent() {
        return parent;
    }

    public String getFullPath() {
        return fullPath;
    }

    public int compareGroup(DeviceGroup another) {
        return 0;
    }

    public void setEmptyType(boolean emptyType) {
        this.emptyType = emptyType;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Rebuilds fullPath at once; setName does not, so a rename shows in the path only after the
     * next setParent.
     */
    public void setParent(DeviceGroup parent) {
        this.parent = parent;
        buildFullPath();
    }

    private void buildFullPath() {
        if (getParent() == null) {
            fullPath = name;
        } else {
            fullPath = getParent().getFullPath() + "/" + name;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public void setRootNode(boolean rootNode) {
        this.rootNode = rootNode;
    }


    /**
     * Empties both maps and resets emptyType; the removed children keep their parent links.
     */
    public void clearChildren() {
        if (subGroups != null) {
            subGroups.clear();
        }

        if (devices != null) {
            devices.clear();
        }
        emptyType = false;
    }
}
