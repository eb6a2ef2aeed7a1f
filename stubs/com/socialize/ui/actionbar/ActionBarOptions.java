package com.socialize.ui.actionbar;

/**
 * Stand-in for the Socialize service's ActionBarOptions: how ActionBarUtils places the layout
 * under the bar.
 */
public class ActionBarOptions {
    private boolean addScrollView = true;

    /**
     * Whether the layout is wrapped in a ScrollView.
     */
    public boolean isAddScrollView() {
        return addScrollView;
    }

    public void setAddScrollView(boolean addScrollView) {
        this.addScrollView = addScrollView;
    }
}
