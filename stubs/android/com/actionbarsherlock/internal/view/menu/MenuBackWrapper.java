/*
 * ActionBarSherlock items are handed out here as platform MenuItems; this code differs from
 * Android's own menu items in the identity of sub-menus and in action providers.
 */
package com.actionbarsherlock.internal.view.menu;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Stand-in for ActionBarSherlock's MenuBackWrapper, which HoloEverywhere 1.6.8's copy of the
 * library lacks: the platform {@link Menu} over a {@link com.actionbarsherlock.view.Menu}, the
 * reverse of {@link MenuWrapper}. Every call goes to the wrapped menu; its items are handed out
 * as platform MenuItems over the wrapped ones.
 */
public class MenuBackWrapper implements Menu {
    private final com.actionbarsherlock.view.Menu menu;
    private final WeakHashMap<com.actionbarsherlock.view.MenuItem, MenuItem> items =
            new WeakHashMap<com.actionbarsherlock.view.MenuItem, MenuItem>();

    public MenuBackWrapper(com.actionbarsherlock.view.Menu menu) {
        this.menu = menu;
    }

    public com.actionbarsherlock.view.Menu unwrap() {
        return menu;
    }

    protected MenuItem item(com.actionbarsherlock.view.MenuItem item) {
        if (item == null) {
            return null;
        }
        MenuItem wrapped = items.get(item);
        if (wrapped == null) {
            wrapped = new MenuItemBackWrapper(item);
            items.put(item, wrapped);
        }
        return wrapped;
    }

    @Override public MenuItem add(CharSequence title) {
        return item(menu.add(title));
    }

    @Override public MenuItem add(int titleRes) {
        return item(menu.add(titleRes));
    }

    @Override public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return item(menu.add(groupId, itemId, order, title));
    }

    @Override public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return item(menu.add(groupId, itemId, order, titleRes));
    }

    @Override public SubMenu addSubMenu(CharSequence title) {
        return new SubMenuBackWrapper(menu.addSubMenu(title));
    }

    @Override public SubMenu addSubMenu(int titleRes) {
        return new SubMenuBackWrapper(menu.addSubMenu(titleRes));
    }

    @Override public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return new SubMenuBackWrapper(menu.addSubMenu(groupId, itemId, order, title));
    }

    @Override public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return new SubMenuBackWrapper(menu.addSubMenu(groupId, itemId, order, titleRes));
    }

    @Override public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        com.actionbarsherlock.view.MenuItem[] added = outSpecificItems == null ? null
                : new com.actionbarsherlock.view.MenuItem[outSpecificItems.length];
        int count = menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, added);
        for (int i = 0; added != null && i < added.length; i++) {
            outSpecificItems[i] = item(added[i]);
        }
        return count;
    }

    @Override public void removeItem(int id) {
        menu.removeItem(id);
    }

    @Override public void removeGroup(int groupId) {
        menu.removeGroup(groupId);
    }

    @Override public void clear() {
        items.clear();
        menu.clear();
    }

    @Override public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        menu.setGroupCheckable(group, checkable, exclusive);
    }

    @Override public void setGroupVisible(int group, boolean visible) {
        menu.setGroupVisible(group, visible);
    }

    @Override public void setGroupEnabled(int group, boolean enabled) {
        menu.setGroupEnabled(group, enabled);
    }

    @Override public boolean hasVisibleItems() {
        return menu.hasVisibleItems();
    }

    @Override public MenuItem findItem(int id) {
        return item(menu.findItem(id));
    }

    @Override public int size() {
        return menu.size();
    }

    @Override public MenuItem getItem(int index) {
        return item(menu.getItem(index));
    }

    @Override public void close() {
        menu.close();
    }

    @Override public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return menu.performShortcut(keyCode, event, flags);
    }

    @Override public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return menu.isShortcutKey(keyCode, event);
    }

    @Override public boolean performIdentifierAction(int id, int flags) {
        return menu.performIdentifierAction(id, flags);
    }

    @Override public void setQwertyMode(boolean isQwerty) {
        menu.setQwertyMode(isQwerty);
    }

    /** The platform MenuItem over one item of the wrapped menu. */
    private class MenuItemBackWrapper implements MenuItem {
        private final com.actionbarsherlock.view.MenuItem item;

        MenuItemBackWrapper(com.actionbarsherlock.view.MenuItem item) {
            this.item = item;
        }

        @Override public int getItemId() {
            return item.getItemId();
        }

        @Override public int getGroupId() {
            return item.getGroupId();
        }

        @Override public int getOrder() {
            return item.getOrder();
        }

        @Override public MenuItem setTitle(CharSequence title) {
            item.setTitle(title);
            return this;
        }

        @Override public MenuItem setTitle(int title) {
            item.setTitle(title);
            return this;
        }

        @Override public CharSequence getTitle() {
            return item.getTitle();
        }

        @Override public MenuItem setTitleCondensed(CharSequence title) {
            item.setTitleCondensed(title);
            return this;
        }

        @Override public CharSequence getTitleCondensed() {
            return item.getTitleCondensed();
        }

        @Override public MenuItem setIcon(Drawable icon) {
            item.setIcon(icon);
            return this;
        }

        @Override public MenuItem setIcon(int iconRes) {
            item.setIcon(iconRes);
            return this;
        }

        @Override public Drawable getIcon() {
            return item.getIcon();
        }

        @Override public MenuItem setIntent(Intent intent) {
            item.setIntent(intent);
            return this;
        }

        @Override public Intent getIntent() {
            return item.getIntent();
        }

        @Override public MenuItem setShortcut(char numericChar, char alphaChar) {
            item.setShortcut(numericChar, alphaChar);
            return this;
        }

        @Override public MenuItem setNumericShortcut(char numericChar) {
            item.setNumericShortcut(numericChar);
            return this;
        }

        @Override public char getNumericShortcut() {
            return item.getNumericShortcut();
        }

        @Override public MenuItem setAlphabeticShortcut(char alphaChar) {
            item.setAlphabeticShortcut(alphaChar);
            return this;
        }

        @Override public char getAlphabeticShortcut() {
            return item.getAlphabeticShortcut();
        }

        @Override public MenuItem setCheckable(boolean checkable) {
            item.setCheckable(checkable);
            return this;
        }

        @Override public boolean isCheckable() {
            return item.isCheckable();
        }

        @Override public MenuItem setChecked(boolean checked) {
            item.setChecked(checked);
            return this;
        }

        @Override public boolean isChecked() {
            return item.isChecked();
        }

        @Override public MenuItem setVisible(boolean visible) {
            item.setVisible(visible);
            return this;
        }

        @Override public boolean isVisible() {
            return item.isVisible();
        }

        @Override public MenuItem setEnabled(boolean enabled) {
            item.setEnabled(enabled);
            return this;
        }

        @Override public boolean isEnabled() {
            return item.isEnabled();
        }

        @Override public boolean hasSubMenu() {
            return item.hasSubMenu();
        }

        @Override public SubMenu getSubMenu() {
            // This builds a new SubMenuBackWrapper on each call, so two calls give objects that
            // are not ==. Android's own menu items hand back one SubMenu object every time.
            return item.hasSubMenu() ? new SubMenuBackWrapper(item.getSubMenu()) : null;
        }

        @Override public MenuItem setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
            item.setOnMenuItemClickListener(listener == null ? null
                    : new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
                        @Override public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem clicked) {
                            return listener.onMenuItemClick(MenuItemBackWrapper.this);
                        }
                    });
            return this;
        }

        @Override public ContextMenuInfo getMenuInfo() {
            return item.getMenuInfo();
        }

        @Override public void setShowAsAction(int actionEnum) {
            item.setShowAsAction(actionEnum);
        }

        @Override public MenuItem setShowAsActionFlags(int actionEnum) {
            item.setShowAsActionFlags(actionEnum);
            return this;
        }

        @Override public MenuItem setActionView(View view) {
            item.setActionView(view);
            return this;
        }

        @Override public MenuItem setActionView(int resId) {
            item.setActionView(resId);
            return this;
        }

        @Override public View getActionView() {
            return item.getActionView();
        }

        /** The wrapped menu takes only its own library's ActionProvider. */
        @Override public MenuItem setActionProvider(ActionProvider actionProvider) {
            // This throws even for null. Android's own menu items accept a platform
            // ActionProvider, or null to clear it.
            throw new UnsupportedOperationException();
        }

        @Override public ActionProvider getActionProvider() {
            // This is always null, even when the wrapped item has an ActionBarSherlock provider.
            // Android's own menu items return the provider they were given.
            return null;
        }

        @Override public boolean expandActionView() {
            return item.expandActionView();
        }

        @Override public boolean collapseActionView() {
            return item.collapseActionView();
        }

        @Override public boolean isActionViewExpanded() {
            return item.isActionViewExpanded();
        }

        @Override public MenuItem setOnActionExpandListener(final OnActionExpandListener listener) {
            item.setOnActionExpandListener(listener == null ? null
                    : new com.actionbarsherlock.view.MenuItem.OnActionExpandListener() {
                        @Override public boolean onMenuItemActionExpand(com.actionbarsherlock.view.MenuItem expanded) {
                            return listener.onMenuItemActionExpand(MenuItemBackWrapper.this);
                        }

                        @Override public boolean onMenuItemActionCollapse(com.actionbarsherlock.view.MenuItem collapsed) {
                            return listener.onMenuItemActionCollapse(MenuItemBackWrapper.this);
                        }
                    });
            return this;
        }
    }
}
