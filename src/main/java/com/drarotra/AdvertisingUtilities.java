/*
 * Keeps one RelativeLayout that holds banner-style views over the activity's content. It is
 * created on first use and reused afterwards. get_cleaned_activity_layout must run first: it
 * creates the layout, or detaches it from its current parent so it can be attached again.
 * add_layout_to_unity attaches a layout full-screen to the activity, set_layout_position picks top
 * or bottom placement, and the reset and visibility methods clear or hide it. Until the layout
 * exists, the remaining methods leave it untouched.
 */
package com.drarotra;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AdvertisingUtilities 
{
	public enum ViewPosition 
	{
		Bottom,
		Top
	}
	/**
	 * Shared by every caller and stays null until get_cleaned_activity_layout first runs, so
	 * position, removal, reset and visibility calls made earlier have no effect on any layout.
	 */
	private static RelativeLayout s_activity_layout = null;
	
	public static RelativeLayout get_cleaned_activity_layout()
	{
		if(null == s_activity_layout)
		{
			s_activity_layout = new RelativeLayout(NativeUtilities.get_activity());
		}
		else
		{
			// Remove from the parent, if it has one
			FrameLayout parent = (FrameLayout)s_activity_layout.getParent();
			if(null != parent)
			{
				parent.removeView(s_activity_layout);
			}
		}
		
		return s_activity_layout;
	}
	
	public static void set_layout_position(ViewPosition position)
	{
		int banner_gravity = 0;
		
		switch( position ) 
		{
			case Bottom :
				banner_gravity = Gravity.BOTTOM | Gravity.CENTER;
				break;
			case Top :
				banner_gravity = Gravity.TOP | Gravity.CENTER;
				break;
		}
		
		Logger.log(Logger.LOG_LEVEL.DEBUG, "Advertising Utilities: Setting Gravity to " + position.toString() );
		
		// If this runs before the layout exists, only the log line takes effect and the chosen
		// gravity is lost.
		if( null != s_activity_layout )
		{
			s_activity_layout.setGravity( banner_gravity );
		}
	}
	
	public static void add_layout_to_unity(RelativeLayout layout)
	{
		if(null != layout)
		{
			NativeUtilities.get_activity().addContentView(
				layout,
				new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
				)
			);
		}
	}
	
	public static void remove_layout_view(View child)
	{
		if(null != s_activity_layout)
		{
			s_activity_layout.removeView(child);
		}
	}
	
	public static void reset_activity_layout()
	{
		if(null != s_activity_layout)
		{
			s_activity_layout.removeAllViews();
			s_activity_layout.setVisibility(View.GONE);
		}
	}
	
	public static void reset_activity_layout(View child)
	{
		// Clears only when the given view is still a child, so a call for a view that has already
		// been removed leaves the current children and visibility alone.
		if(    null != s_activity_layout 
			&& -1 != s_activity_layout.indexOfChild(child)
		)
		{
			s_activity_layout.removeAllViews();
			s_activity_layout.setVisibility(View.GONE);
		}
	}
	
	public static void set_activity_layout_visible(Boolean is_visible)
	{
		if(null != s_activity_layout)
		{
			if(is_visible)
			{
				s_activity_layout.setVisibility(View.VISIBLE);
			}
			else
			{
				s_activity_layout.setVisibility(View.GONE);
			}
		}
	}
	
	public static boolean activity_layout_children_visible()
	{
		if(null == s_activity_layout)
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, 
				"Advertising Utilities: activity_layout_children_visible layout not present"
			);
			
			return false;
		}
		else if(s_activity_layout.getVisibility() != View.VISIBLE)
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, 
				"Advertising Utilities: activity_layout_children_visible layout not visible"
			);
			
			return false;
		}
		else
		{
			Boolean child_visibility = true;
			int num_children = s_activity_layout.getChildCount();
			// Checks every child without stopping early, so each hidden one gets logged; a visible
			// layout with no children yields true.
			for(int child_index = 0; child_index < num_children; ++child_index)
			{
				View view = s_activity_layout.getChildAt(child_index);
				if( view.getVisibility() != View.VISIBLE )
				{
					Logger.log(
						Logger.LOG_LEVEL.DEBUG, 
						"Advertising Utilities: activity_layout_children_visible view not visible "
						+ "Application : "
						+ view.getContentDescription()
					);
					child_visibility = false;
				}
			}
			
			return child_visibility;
		}
	}
}
