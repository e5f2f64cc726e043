/*
 * Presents a library context menu through the platform android.view.ContextMenu interface. Each
 * header call goes to the wrapped menu and returns the wrapper itself, so chained calls keep the
 * platform type; the wrapped menu also goes to the MenuBackWrapper parent, and unwrap gives it
 * back.
 */
package com.actionbarsherlock.internal.view.menu;

import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.View;

import com.actionbarsherlock.view.Menu;

/** {@link com.actionbarsherlock.view.ContextMenu} wrapper for the internal backward compatible menu system. */
public class ContextMenuBackWrapper extends MenuBackWrapper implements ContextMenu {
    /**
     * Kept with its context-menu type so header calls reach the wrapped menu without a cast.
     */
    private final com.actionbarsherlock.view.ContextMenu menu;

    public ContextMenuBackWrapper(com.actionbarsherlock.view.ContextMenu menu) {
        super(menu);
        this.menu = menu;
    }

    @Override public void clearHeader() {
        menu.clearHeader();
    }

    /**
     * Returns this rather than the wrapped menu's result, because callers of the platform
     * interface expect a platform ContextMenu.
     */
    @Override public ContextMenu setHeaderIcon(Drawable icon) {
        menu.setHeaderIcon(icon);
        return this;
    }

    @Override public ContextMenu setHeaderIcon(int iconRes) {
        menu.setHeaderIcon(iconRes);
        return this;
    }

    @Override public ContextMenu setHeaderTitle(CharSequence title) {
        menu.setHeaderTitle(title);
        return this;
    }

    @Override public ContextMenu setHeaderTitle(int titleRes) {
        menu.setHeaderTitle(titleRes);
        return this;
    }

    @Override public ContextMenu setHeaderView(View view) {
        menu.setHeaderView(view);
        return this;
    }

    @Override public Menu unwrap() {
        return menu;
    }

}
