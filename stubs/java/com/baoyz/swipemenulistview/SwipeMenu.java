// Stand-in for the SwipeMenu of com.baoyz.swipemenulistview (not served by any registry): the
// buttons a SwipeMenuCreator puts in a row's menu.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return Collections.unmodifiableList(items);
    }
}
