/*
 * Checks on Robolectric that a StatusView sends clicks on its shared loading_operation button to
 * the listener of whichever status is showing, and that showing content hides the status again.
 * One test walks the statuses in order: failed, no network, empty, login required, loading and
 * content. After each it clicks the button and records the listener's tag in one list. Because the
 * whole list is compared exactly, each click must have reached one listener and no other.
 */
package com.oblalio.mmv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.oblalio.mmv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusViewTest {

	@Test
	public void eachStatusWiresItsOwnListenerAndContentHidesStatus() {
		Context context = RuntimeEnvironment.getApplication();
		StatusView statusView = new StatusView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.statusBackground, "@color/white").build());
		View content = new View(context);
		statusView.setContentView(content);
		final List<String> clicks = new ArrayList<String>();
		statusView.setOnReloadListener(v -> clicks.add("reload"));
		statusView.setOnRetryListener(v -> clicks.add("retry"));

		statusView.showFailed();
		assertEquals(View.GONE, content.getVisibility());
		assertNotNull(statusView.getBackground());
		statusView.findViewById(R.id.loading_operation).performClick();
		statusView.showNoNetwork();
		statusView.findViewById(R.id.loading_operation).performClick();
		assertEquals(Arrays.asList("reload", "retry"), clicks);

		statusView.setOnEmptyClickListener(v -> clicks.add("empty"));
		statusView.setOnClickLoginListener(v -> clicks.add("login"));
		// The empty status gets the no-network layout here, so it too has a loading_operation
		// button for the click that follows.
		statusView.setEmptyView(R.layout.loading_data_no_network);
		statusView.showEmpty();
		statusView.findViewById(R.id.loading_operation).performClick();
		statusView.showLoginRequired();
		statusView.findViewById(R.id.loading_operation).performClick();
		assertEquals(Arrays.asList("reload", "retry", "empty", "login"), clicks);

		statusView.showLoading();
		// The loading status shows no loading_operation button, so there is nothing a click could
		// reach.
		assertNull(statusView.findViewById(R.id.loading_operation));
		statusView.showContent();
		assertEquals(View.GONE, statusView.getVisibility());
		assertEquals(View.VISIBLE, content.getVisibility());
	}
}
