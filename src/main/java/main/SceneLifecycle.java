/*
 * Four callbacks, each given the UiComponent job it concerns.
 */
package main;

import ui.UiComponent;

public interface SceneLifecycle {

	void onStart(UiComponent job);

	void onStop(UiComponent job);

	void onPause(UiComponent job);

	void onResume(UiComponent job);
}
