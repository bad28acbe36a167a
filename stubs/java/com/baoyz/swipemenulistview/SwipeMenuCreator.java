// Stand-in for the SwipeMenuCreator of com.baoyz.swipemenulistview (not served by any registry):
// fills the menu of each row of a SwipeMenuListView.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
