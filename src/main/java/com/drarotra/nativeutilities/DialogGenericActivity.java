/*
 * Shows a modal AlertDialog whose title, message and two button labels come from the starting
 * intent's extras. It reports the tapped button to Unity together with the request id, so the game
 * can match the answer to the request it made. Each button gets its own ResultListener, which
 * sends the message and then finishes the activity.
 */
package com.drarotra.nativeutilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.drarotra.NativeUtilities;

/**
 * A translucent activity that shows the dialog asked for by
 * DeviceUtilities.show_generic_dialog_activity, tells Unity which button was clicked and finishes.
 */
public class DialogGenericActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without this extra the id is 0. The id is echoed back unchanged, so 7 gives
		// onDialogGenericActivityPositive(7).
		final int request_id = intent.getIntExtra("com.drarotra.extra.dialog_generic_activity.request_id", 0);
		
		new AlertDialog.Builder(this)
			.setTitle(intent.getStringExtra("com.drarotra.extra.dialog_generic_activity.text_title"))
			.setMessage(intent.getStringExtra("com.drarotra.extra.dialog_generic_activity.text_message"))
			.setCancelable(false)
			.setPositiveButton(intent.getStringExtra("com.drarotra.extra.dialog_generic_activity.text_positive"),
					new ResultListener("onDialogGenericActivityPositive", request_id))
			.setNegativeButton(intent.getStringExtra("com.drarotra.extra.dialog_generic_activity.text_negative"),
					new ResultListener("onDialogGenericActivityNegative", request_id))
			.show();
	}
	
	/**
	 * An inner, non-static class, so onClick can call the enclosing activity's finish().
	 */
	private class ResultListener implements DialogInterface.OnClickListener
	{
		private final String m_method;
		private final int m_request_id;
		
		ResultListener(String method, int request_id)
		{
			m_method = method;
			m_request_id = request_id;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			NativeUtilities.send_message(m_method, String.valueOf(m_request_id));
			// Finishing the activity removes the translucent screen and shows the activity beneath
			// it again.
			finish();
		}
	}
}
