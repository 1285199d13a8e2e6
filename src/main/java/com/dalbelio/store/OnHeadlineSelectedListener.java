/*
 * Host callbacks that the fragments cast their activity to, for navigation and title-bar state.
 */
package com.dalbelio.store;

public interface OnHeadlineSelectedListener{
	public void onSelection(int position,String infoId);
	public void setTitle(String title);
	public void setLoginTitle(Boolean isSetting);
	public void setSetting(Boolean isSetting);

}
