/*
 * Sends one piece of feedback text to the server in the background behind a progress dialog. It
 * thanks the user when the result is positive and then removes the activity's dialog with the
 * given id.
 */
package com.obrarel.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obrarel.android.utils.HttpUtils;

public class SendFeedbackTask extends AsyncTask<String, Void, Integer> {

	Activity mContext;
	ProgressDialog pd;
	/**
	 * Id of the activity's managed dialog, removed once the send ends.
	 */
	int dialogId = 0;
    
	public SendFeedbackTask(Activity context,int id) {
    	mContext = context;
    	dialogId = id;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		pd.dismiss();
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		// Backing out of this dialog only hides it; the request keeps running and onPostExecute
		// still runs.
		pd = ProgressDialog.show(mContext, "Please wait", "Sending your feedback...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pd.dismiss();
            }
		});
	}

	@Override
	protected Integer doInBackground(String... args) {
		return HttpUtils.sendFeedback(mContext, args[0]);
	}
    
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		pd.dismiss();
		// A result of zero or less shows no message, but the dialog is removed either way.
		if(result>0)
			Toast.makeText(mContext, "Thanks for your feedback.", Toast.LENGTH_SHORT).show();
		mContext.removeDialog(dialogId);
	}
}
