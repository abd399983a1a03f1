package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends AppTestBase {

	@Test
	public void mainOpens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor(() -> main.bgLayout.getBackground() != null);
		assertEquals(View.VISIBLE, main.cityView.getVisibility());
	}
}
