/*
 * Posts one typed message to the section URL from the launching intent and reports the outcome on
 * screen. A tap on the send button checks the text, shows a progress dialog and hands the text to
 * MessagePostageAsyncTask, which posts it off the main thread. The task's result comes back
 * through an IOperationCallback on the main thread, which closes the dialog and shows either a
 * success toast or an error dialog. The HTTP client for each send is picked by the app config flag
 * read in onCreate.
 */
package com.cyvotia.app702455.messagepostage;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvotia.app702455.IOperationCallback;
import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.login.LoginAsyncTask;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.ConnectionUtils;
import com.cyvotia.app702455.util.DialogUtils;
import com.cyvotia.app702455.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The screen of a message section: the message that the user types is posted to the section's
 * URL (the extra com.cyvotia.app702455.UiExtra.URL), the way LoginActivity posts its credentials.
 */
public class MessagePostageActivity extends BaseActivity {
	private String url;
	private boolean allowUntrustedSslCertificates;
	private EditText messageField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.url = getIntent().getStringExtra("com.cyvotia.app702455.UiExtra.URL");
		// Read once per screen creation, so every send from this screen uses the same client
		// choice even if the config changes later.
		this.allowUntrustedSslCertificates = SystemManager.getInstance().getConfigSystem().getAppConfig().getAllowUntrustedSslCertificates();

		setContentView(R.layout.message_postage);

		this.messageField = (EditText)findViewById(R.id.message_postage_field);
		Button sendButton = (Button)findViewById(R.id.message_postage_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * Posts the typed message; an empty one is not sent.
	 */
	private void send() {
		String message = this.messageField.getText().toString();
		// Text with only whitespace counts as empty, for example "   " trims to length 0. A
		// message that passes is sent untrimmed.
		if(message.trim().length() == 0) {
			Toast.makeText(this, R.string.message_postage_empty_notification, Toast.LENGTH_SHORT).show();
			return;
		}

		// Indeterminate and kept until the task ends. Both callback branches dismiss it, so each
		// outcome closes it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.message_postage_progress_notification), true);

		IOperationCallback operationCallback = new IOperationCallback() {
			@Override
			public void onOperationSucceeded() {
				progressDialog.dismiss();
				// The field is cleared only on success, so after a failure the same text is still
				// there to send again.
				messageField.setText("");
				Toast.makeText(MessagePostageActivity.this, R.string.message_postage_success_notification, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onOperationFailed(int errorCode) {
				progressDialog.dismiss();
				// Only SERVER_ERROR_CODE gets the server message. Any other code, such as
				// NETWORK_ERROR_CODE, gets the network message.
				DialogUtils.errorDialog(MessagePostageActivity.this, getText(errorCode == LoginAsyncTask.SERVER_ERROR_CODE
						? R.string.message_postage_server_error_notification
						: R.string.message_postage_network_error_notification));
			}
		};

		// A new client is built for each send, not shared between tasks.
		HttpClient client = this.allowUntrustedSslCertificates
				? ConnectionUtils.createHttpClientThatAcceptsAnySslCertificate() : new DefaultHttpClient();
		new MessagePostageAsyncTask(client, this.url, message, operationCallback).execute();
	}

	/**
	 * Posts the form field "message" and reads the server's {"success": true|false} answer. It fails
	 * with LoginAsyncTask's SERVER_ERROR_CODE on any other answer, and with its NETWORK_ERROR_CODE
	 * when the server can't be reached.
	 */
	private static final class MessagePostageAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private final HttpClient client;
		private final String url;
		private final String message;
		private final IOperationCallback callback;
		/**
		 * Set on every path that returns false in doInBackground and read only in onPostExecute
		 * when the result is false.
		 */
		private int errorCode;

		public MessagePostageAsyncTask(HttpClient client, String url, String message, IOperationCallback callback) {
			this.client = client;
			this.url = url;
			this.message = message;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("message", this.message));

				HttpPost post = new HttpPost(this.url);
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				LogSystem.getLogger().debug(String.format("started posting a message through HTTP POST (URL=%s)", this.url));

				HttpResponse response = this.client.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				// Both checks must pass, and the body is read only when the status passes. A
				// passing status with {"success": false} ends as SERVER_ERROR_CODE. A body with no
				// "success" key throws, and the generic catch below also maps that to
				// SERVER_ERROR_CODE.
				if(ConnectionUtils.verifyRawResponseSuccess(statusCode)
						&& JSONUtils.read(response.getEntity().getContent()).getBoolean("success")) {
					LogSystem.getLogger().debug("message posted");
					return true;
				}
				this.errorCode = LoginAsyncTask.SERVER_ERROR_CODE;
				LogSystem.getLogger().debug(String.format("message postage refused by the server (StatusCode=%s)", statusCode));
			} catch(IOException ex) {
				this.errorCode = LoginAsyncTask.NETWORK_ERROR_CODE;
				LogSystem.getLogger().debug(String.format("an IOException occurred while posting a message: %s", ex.getMessage()));
			} catch(Exception ex) {
				this.errorCode = LoginAsyncTask.SERVER_ERROR_CODE;
				LogSystem.getLogger().debug("message postage failed because the server response is not in the correct JSON format");
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean didPostageSucceed) {
			// Unboxing never meets null here, because doInBackground always returns true or false.
			if(didPostageSucceed) {
				this.callback.onOperationSucceeded();
			} else {
				this.callback.onOperationFailed(this.errorCode);
			}
		}
	}
}
