// Stand-in for the MultiType library (me.drakeet.multitype.Items): the adapter's list of items.
package me.drakeet.multitype;

import java.util.ArrayList;

public class Items extends ArrayList<Object> {
    public Items() { }
}
