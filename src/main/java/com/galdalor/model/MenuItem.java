package com.galdalor.model;

/**
 * One row of the side menu: icon, icon when selected, and title.
 */
public class MenuItem {

	private int icon;
	private int iconSelected;
	private String itemTitle;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIconSelected() {
		return iconSelected;
	}

	public void setIconSelected(int iconSelected) {
		this.iconSelected = iconSelected;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}
}
