/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry here serves as
 * running code. It holds only what the map screens call; no tiles are drawn.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
