/*
 * Presents a library submenu through the platform android.view.SubMenu interface. Header and icon
 * setters go to the wrapped submenu and return the wrapper for chaining, the owning item is
 * converted back to a platform MenuItem, and unwrap hands back the wrapped submenu.
 */
package com.actionbarsherlock.internal.view.menu;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/** {@link com.actionbarsherlock.view.SubMenu} wrapper for the internal backward compatible menu system. */
public class SubMenuBackWrapper extends MenuBackWrapper implements SubMenu {
    private com.actionbarsherlock.view.SubMenu menu;

    public SubMenuBackWrapper(com.actionbarsherlock.view.SubMenu menu) {
        super(menu);
        this.menu = menu;
    }

    @Override public void clearHeader() {
        menu.clearHeader();
    }

    /**
     * The wrapped submenu's own item is library-typed, so it passes through the inherited
     * item(...) helper to come back as a platform MenuItem.
     */
    @Override public MenuItem getItem() {
        return item(menu.getItem());
    }

    @Override public SubMenu setHeaderIcon(Drawable icon) {
        menu.setHeaderIcon(icon);
        return this;
    }

    @Override public SubMenu setHeaderIcon(int iconRes) {
        menu.setHeaderIcon(iconRes);
        return this;
    }

    @Override public SubMenu setHeaderTitle(CharSequence title) {
        menu.setHeaderTitle(title);
        return this;
    }

    @Override public SubMenu setHeaderTitle(int titleRes) {
        menu.setHeaderTitle(titleRes);
        return this;
    }

    @Override public SubMenu setHeaderView(View view) {
        menu.setHeaderView(view);
        return this;
    }

    @Override public SubMenu setIcon(Drawable icon) {
        menu.setIcon(icon);
        return this;
    }

    @Override public SubMenu setIcon(int iconRes) {
        menu.setIcon(iconRes);
        return this;
    }

    /**
     * Narrows the inherited return type so callers get the library SubMenu without a cast.
     */
    @Override public com.actionbarsherlock.view.SubMenu unwrap() {
        return menu;
    }
}
