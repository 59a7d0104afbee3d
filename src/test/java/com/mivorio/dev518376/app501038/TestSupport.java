/*
 * Helpers shared by the tests. settle pumps the main looper in several rounds with short sleeps
 * between them, so work finished on background threads gets posted and run. longPressItem builds
 * the context menu a long press would open and picks an item from it by group id.
 */
package com.mivorio.dev518376.app501038;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

final class TestSupport {
    /** Lets the images that ImageLoader decodes in the background reach the main thread. */
    static void settle() throws InterruptedException {
        // Ten rounds of 20 ms give background threads about 200 ms in all. Each idle also runs
        // anything posted in reply to an earlier round.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The item of the given group in the menu that a long press on the view opens. */
    static MenuItem longPressItem(View view, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        // The first item in the group wins. Without one, the AssertionError fails the test here.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) return menu.getItem(i);
        }
        throw new AssertionError("no item in group " + group);
    }
}
