// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): the actions of one row.
// a(SwipeMenuItem) = addMenuItem.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void a(SwipeMenuItem item) {
        items.add(item);
    }
}
