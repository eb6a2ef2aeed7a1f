/*
 * Shows a username and password form for a login URL passed in the launching intent, and submits
 * the credentials through LoginAsyncTask. On success it replaces itself with MainActivity. The URL
 * comes from the intent on first creation, from saved state afterwards, and is saved again in
 * onSaveInstanceState. The submit button is enabled only while both fields hold non-blank text. A
 * non-cancelable progress dialog covers the request, and a failure swaps it for an alert whose
 * message is chosen from the task's error code.
 */
package com.cyvotia.app702455.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvotia.app702455.IOperationCallback;
import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.util.ConnectionUtils;

import java.security.InvalidParameterException;

import org.apache.http.client.HttpClient;

public class LoginActivity extends BaseActivity {
	private static final int PROGRESS_DIALOG_ID = 0;
	private static final int FAILURE_OUTCOME_DIALOG_ID = 1;

	private boolean allowUntrustedSslCertificates;
	private String url;

	private EditText usernameField; 
	private EditText passwordField;
	private Button submissionButton;
	
	/**
	 * Last failure code from the task, stored before the failure dialog is built because
	 * onCreateDialog reads it to pick the message.
	 */
	private int errorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a first launch, so the URL must come from the intent; a missing
		// extra throws and aborts onCreate.
		if ( savedInstanceState == null ) {
			Intent receivedIntent = getIntent();
			if ( receivedIntent.hasExtra("com.cyvotia.app702455.UiExtra.URL") ) {
				this.url = receivedIntent.getStringExtra("com.cyvotia.app702455.UiExtra.URL");
			} else {
				throw new InvalidParameterException();
			}
		} else {
			this.url = savedInstanceState.getString("com.cyvotia.app702455.UiExtra.URL");				
		}
		
		// Also rejects an extra or saved value that is present but null or whitespace-only, such
		// as "  ".
		if ( this.url == null || this.url.trim().length() == 0 ) {
			throw new InvalidParameterException();
		}
		
		// Read once per creation; at submit time it decides whether the task gets a client from
		// ConnectionUtils instead of its default one.
		this.allowUntrustedSslCertificates = SystemManager.getInstance().getConfigSystem().getAppConfig().getAllowUntrustedSslCertificates();
			   
		setContentView(R.layout.login_activity);
		
	       usernameField = (EditText)findViewById(R.id.login_activity_username_field);
	       passwordField = (EditText)findViewById(R.id.login_activity_password_field);
	       submissionButton = (Button)findViewById(R.id.login_activity_submission_button);
	       
	        // Shared by both fields and re-reads both of them, so an edit in either one
	        // re-evaluates the button.
	        final TextWatcher watcher = new TextWatcher() {
	        	 /** Keeps the state of the login submission button up to date. */
				@Override
				public void afterTextChanged(Editable s) {
					String username = usernameField.getText().toString();
					String password = passwordField.getText().toString();
					
					// Uses the same blank rule as LoginAsyncTask's constructor, which throws on
					// blank values, so an enabled button never hands it a whitespace-only name or
					// password.
					if ( (username == null || username.trim().length() == 0)
						 || (password == null || password.trim().length() == 0) ) {
						submissionButton.setEnabled(false);
					} else {
						submissionButton.setEnabled(true);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
	        };
	        
	        usernameField.addTextChangedListener(watcher);
	        passwordField.addTextChangedListener(watcher);
	        
	        submissionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Invoked from the task's onPostExecute, so both methods run on the UI thread
					// and may touch views and dialogs.
					IOperationCallback operationCallback = new IOperationCallback(){
						@Override
						public void onOperationSucceeded() {
							Intent mainActivityIntent = new Intent(LoginActivity.this, MainActivity.class);
							mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(mainActivityIntent);
							LoginActivity.this.finish();
							// Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the
							// transition animation when switching to the main screen.
							overridePendingTransition(0, 0);
						}

						@Override
						public void onOperationFailed(int errorCode) {
							// Only a credentials failure clears the password; the username is kept
							// for the retry.
							if ( errorCode == LoginAsyncTask.INVALID_CREDENTIALS_ERROR_CODE ) {
								passwordField.setText("");
							}

							LoginActivity.this.errorCode = errorCode;
							removeDialog(PROGRESS_DIALOG_ID);
							// Recreate the failure dialog so its message matches the current error code
							removeDialog(FAILURE_OUTCOME_DIALOG_ID);
							showDialog(FAILURE_OUTCOME_DIALOG_ID);
						}}; 
						
					// Shown before the task starts; it cannot be cancelled, which keeps the button
					// from being pressed again while a request is pending.
					showDialog(PROGRESS_DIALOG_ID);
					
					String username = usernameField.getText().toString();
					String password = passwordField.getText().toString();
					
					LoginAsyncTask loginAsyncTask = 
						new LoginAsyncTask(url, username, password, operationCallback);

					// Replaces the task's DefaultHttpClient, so it must happen before execute.
					if ( allowUntrustedSslCertificates ) {
						HttpClient httpClientThatAcceptsUntrustedSslCertificates =
							ConnectionUtils.createHttpClientThatAcceptsAnySslCertificate();
						loginAsyncTask.setClient(httpClientThatAcceptsUntrustedSslCertificates);
					}
					
					loginAsyncTask.execute();
				}});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Stored under the same key as the intent extra, so onCreate's saved-state branch reads it
		// back.
		savedInstanceState.putString("com.cyvotia.app702455.UiExtra.URL", this.url);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than the two handled here return null.
		Dialog dlg = null;
		
		switch (id){
			case PROGRESS_DIALOG_ID:
				ProgressDialog progressDlg = new ProgressDialog(this);
				progressDlg.setMessage(getString(R.string.login_activity_progress_dialog_notification));
				progressDlg.setCancelable(false);
				progressDlg.setIndeterminate(true);
				
				dlg = progressDlg;
				break;
				
			case FAILURE_OUTCOME_DIALOG_ID:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setCancelable(false)
					   .setMessage(convertToNotification(errorCode))
			           .setNeutralButton(getString(R.string.outcome_dialog_single_button_caption), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.dismiss();
			               }
			           }); 
				
				dlg = builder.create();
				break;
		}
		
		return dlg;
	}
	
	/**
	 * Maps a task error code to a message string; for example, code 3 gives the secure-connection
	 * text. Any unlisted code falls to the general message.
	 */
	private String convertToNotification(int errorCode){
		String notification;
		switch ( errorCode ) {
			case LoginAsyncTask.INVALID_CREDENTIALS_ERROR_CODE:
				notification = getString(R.string.login_activity_invalid_credentials_error_notification);
				break;
			case LoginAsyncTask.SERVER_ERROR_CODE:
				notification = getString(R.string.login_activity_server_error_notification);
				break;
			case LoginAsyncTask.SECURE_CONNECTION_ERROR_CODE:
				notification = getString(R.string.login_activity_secure_connection_error_notification);
				break;
			case LoginAsyncTask.NETWORK_ERROR_CODE:
				notification = getString(R.string.login_activity_network_error_notification);
				break;
			default:
				notification = getString(R.string.login_activity_general_error_notification);
				break;
		}
		return notification;
	}
}
