/*
 * Robolectric tests of the single shared ad layout in AdvertisingUtilities. They check that its
 * calls do nothing before a layout exists, that the layout lies over the activity's content and
 * can be detached and added again, and how removing children, resetting and the visibility query
 * behave. Each test starts from Host.launch, which clears the class's static state, so no layout
 * carries over from an earlier test.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingUtilitiesTest
{
	@Test
	public void nothing_happens_before_the_layout_exists() throws Exception
	{
		// The returned controller is not needed here; only the cleared static state matters.
		Host.launch();
		AdvertisingUtilities.set_layout_position(AdvertisingUtilities.ViewPosition.Top);
		AdvertisingUtilities.set_activity_layout_visible(true);
		AdvertisingUtilities.reset_activity_layout();
		// No layout has been created yet, so the setters are expected to do nothing and the query
		// to answer false rather than throw.
		assertFalse(AdvertisingUtilities.activity_layout_children_visible());
	}
	
	@Test
	public void the_shared_layout_lies_over_the_content_and_can_be_added_again() throws Exception
	{
		DraroTraActivity activity = Host.launch().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The first call creates the layout, and later calls return the same object.
		RelativeLayout layout = AdvertisingUtilities.get_cleaned_activity_layout();
		View banner = new View(activity);
		layout.addView(banner);
		AdvertisingUtilities.add_layout_to_unity(layout);
		// The layout is added to android.R.id.content and fills it in both directions.
		assertSame(content, layout.getParent());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		
		// Cleaning detaches the layout from its parent but keeps its children, so the banner
		// survives being added again.
		assertSame(layout, AdvertisingUtilities.get_cleaned_activity_layout());
		assertNull(layout.getParent());
		assertEquals(1, layout.getChildCount());
		AdvertisingUtilities.add_layout_to_unity(layout);
		assertSame(content, layout.getParent());
		// Content still holds a single child after the second add, so adding again does not stack
		// a copy.
		assertEquals(1, content.getChildCount());
		
		AdvertisingUtilities.set_layout_position(AdvertisingUtilities.ViewPosition.Top);
		// The position changes only the layout's gravity; CENTER keeps it centred horizontally.
		assertEquals(Gravity.TOP | Gravity.CENTER, layout.getGravity());
		AdvertisingUtilities.set_layout_position(AdvertisingUtilities.ViewPosition.Bottom);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, layout.getGravity());
	}
	
	@Test
	public void children_are_removed_reset_and_their_visibility_read() throws Exception
	{
		DraroTraActivity activity = Host.launch().get();
		RelativeLayout layout = AdvertisingUtilities.get_cleaned_activity_layout();
		View first = new View(activity);
		View second = new View(activity);
		layout.addView(first);
		layout.addView(second);
		// Hiding one of the two children turns the answer to false.
		assertTrue(AdvertisingUtilities.activity_layout_children_visible());
		second.setVisibility(View.INVISIBLE);
		assertFalse(AdvertisingUtilities.activity_layout_children_visible());
		
		AdvertisingUtilities.remove_layout_view(second);
		assertEquals(1, layout.getChildCount());
		// Resetting with a view that is no longer in the layout changes nothing: one child remains
		// and the layout stays visible.
		AdvertisingUtilities.reset_activity_layout(second);
		assertEquals(1, layout.getChildCount());
		assertEquals(View.VISIBLE, layout.getVisibility());
		// Removing the last child hides the layout with GONE, and the children query then answers
		// false.
		AdvertisingUtilities.reset_activity_layout(first);
		assertEquals(0, layout.getChildCount());
		assertEquals(View.GONE, layout.getVisibility());
		assertFalse(AdvertisingUtilities.activity_layout_children_visible());
		
		// Once the layout is made visible again, an empty layout answers true, so with no children
		// the answer follows the layout's own visibility.
		AdvertisingUtilities.set_activity_layout_visible(true);
		assertTrue(AdvertisingUtilities.activity_layout_children_visible());
		layout.addView(first);
		// The reset without an argument removes every child and hides the layout.
		AdvertisingUtilities.reset_activity_layout();
		assertEquals(0, layout.getChildCount());
		assertEquals(View.GONE, layout.getVisibility());
	}
}
