/*
 * Callbacks that ToolsBar hands to both its title bar and bottom bar, reporting full-screen
 * changes and bar button events.
 */
package com.obletec.bplusc.reader;

public abstract interface ToolsBarObserver
{

    public abstract void onFullScreenChanged(boolean fullScreen, int btnId);

    public abstract void onFullScreenChanged(boolean fullScreen);

    public abstract void onTopBarChecked(ButtonType type, boolean checked);

    public abstract void onBottomBarChecked(ButtonType type);
}
