/*
 * Declares one no-argument callback for each title-bar action, such as back, search and menu, for
 * an implementer to supply.
 */
package com.obletec.bplusc.view;

public interface ITitleClickListener {
	void onBackClickListener();
	void onSearchClickListener();
	void onMenuClickListener();
	void onBookStoreClickListener();
	void onWeatherClickListener();
	void onListeningClickListener();
	void onSettingClickListener();
	void onCatalogClickListener();
	void onWlanRegistClickListener();
}
