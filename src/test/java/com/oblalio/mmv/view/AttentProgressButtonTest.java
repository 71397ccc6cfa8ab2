/*
 * Checks that AttentProgressButton takes its two labels and two text colours from XML attributes
 * and switches between them in setState, starting on the initial label and returning to it when
 * the state is cleared.
 */
package com.oblalio.mmv.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.oblalio.mmv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttentProgressButtonTest {

	@Test
	public void stateSwitchesBetweenTheLayoutsTwoLabelsAndColours() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Builds the button from an attribute set, as inflation would, so the attribute parsing
		// itself is tested.
		AttentProgressButton button = new AttentProgressButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.initialText, "Follow").addAttribute(R.attr.activeText, "Following")
				.addAttribute(R.attr.normalTextColor, "#ff0000").addAttribute(R.attr.activeTextColor, "#00ff00")
				.build());
		TextView label = (TextView) button.findViewById(R.id.attent_label);
		assertEquals("Follow", label.getText().toString());
		button.startProgress();
		button.setState(true);
		assertEquals("Following", label.getText().toString());
		// The attribute #00ff00 is read as the opaque colour 0xff00ff00, and #ff0000 as
		// 0xffff0000.
		assertEquals(0xff00ff00, label.getCurrentTextColor());
		button.setState(false);
		assertEquals("Follow", label.getText().toString());
		assertEquals(0xffff0000, label.getCurrentTextColor());
	}
}
