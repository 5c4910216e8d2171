package com.neusoft.ssp.assistant.core;

import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The assistant core's demo screen: it opens and builds its options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buildsItsOptionsMenu() {
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		Menu menu = new RoboMenu(screen);
		assertTrue(screen.onCreateOptionsMenu(menu));
	}
}
