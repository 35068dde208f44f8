/*
 * Signs a user in by checking the username and password fields, posting them as JSON to the server
 * on a background AsyncTask, and routing the reply. AuthenticationTask's reply leads to one of
 * four outcomes: an error dialog, a forced password change URL, an ownership chooser screen when
 * the account has several ownerships, or storing a single ownership in DevicePreferences and
 * starting GetAccessToken. GetAccessToken exchanges the stored auth token and session cookie for
 * access and refresh tokens, then hands ConnectNSF a URL built from stored keys. The two tasks
 * share the HTTP client, post, response and progress dialog fields. They also pass data through
 * DevicePreferences, so the keys the first task writes must exist before the second runs.
 */
package com.app.NSF.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.NSF.Constants.Constants;
import com.app.NSF.CustomView.SmallBang;
import com.app.NSF.CustomView.SmallBangListener;
import com.app.NSF.R;
import com.app.NSF.utils.DevicePreferences;
import com.app.NSF.utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the login form and both network tasks as inner classes, so the tasks can read and write
 * the activity's fields and views directly.
 */
public class LoginActivity extends Activity {

	private HttpParams httpParams;
	private HttpClient mClient;
	/**
	 * Reused on every login attempt; put replaces the "user" and "password" entries rather than
	 * adding duplicates.
	 */
	private JSONObject loginJSON;
	/**
	 * Shared by AuthenticationTask and GetAccessToken; each task replaces it with a new HttpPost
	 * before sending.
	 */
	private HttpPost mPost;
	/**
	 * Set by whichever task ran last, and reset to null when AuthenticationTask hits an exception.
	 */
	private HttpResponse response;
	private EditText username, passwords;
	private Button login;
	private TextView forgotuserandpassword, termsTxt;
	/**
	 * Created in onCreate, then replaced by GetAccessToken.onPreExecute, so later dismiss calls
	 * act on whichever dialog was assigned last.
	 */
	private ProgressDialog progressDialog;
	private ImageView clearuser, clearpassword;
	private String user, password,accessToken;
	private TextView tv_organisation_login;
	private SmallBang mSmallBang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once per activity and used by bang() to animate the clear icons.
		mSmallBang = SmallBang.attach2Window( LoginActivity.this );

		setContentView(R.layout.login);
		// One client is built here and reused by both tasks for every request this activity makes.
		httpParams = new BasicHttpParams();
		loginJSON = new JSONObject();
		mClient = new DefaultHttpClient(httpParams);
		// FindViews must run before InitListener and before the text watchers below, because both
		// dereference the view fields it assigns.
		FindViews();
		InitListener();
		progressDialog = new ProgressDialog(this);
		// The ANDROID_ID value is stored under the "imei" key; both tasks later send it as the
		// deviceId header, and it is also placed in the bind URL.
		String deviceid = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		Log.d("Android", "Android ID : " + deviceid);
		DevicePreferences.addKey(getApplicationContext(), "imei", deviceid);

		// Logs the session values saved by earlier logins; for each key that was never set,
		// getKey's result is printed as it is.
		Log.e("ctype", "!!" + DevicePreferences.getKey(getApplicationContext(), "custype"));
		Log.e("cuoSeq", "!!" + DevicePreferences.getKey(getApplicationContext(), "cuoseq"));
		Log.e("coclSeq", "!!" + DevicePreferences.getKey(getApplicationContext(), "coclseq"));
		Log.e("uname", "!!" + DevicePreferences.getKey(getApplicationContext(), "username"));
		Log.e("useq", "!!" + DevicePreferences.getKey(getApplicationContext(), "seq"));
		Log.e("lang", "!!" + DevicePreferences.getKey(getApplicationContext(), "language"));
		Log.e("dt", "!!" + DevicePreferences.getKey(getApplicationContext(), "logindate"));
		Log.e("IMEI", "!!" + DevicePreferences.getKey(getApplicationContext(), "imei"));
		username.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Shows the clear icon only while the field holds text, so clearing the field
				// through the icon also hides the icon again.
				if (s.toString().equalsIgnoreCase("")) {
					clearuser.setVisibility(View.GONE);
				} else {
					clearuser.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		passwords.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Same rule as the username watcher, applied to the password clear icon.
				if (s.toString().equalsIgnoreCase("")) {
					clearpassword.setVisibility(View.GONE);
				} else {
					clearpassword.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}
	private void FindViews() {

		clearuser = findViewById(R.id.clearuser);
		clearpassword = findViewById(R.id.clearpwd);
		login = findViewById(R.id.login);
		username = findViewById(R.id.userName);
		passwords = findViewById(R.id.password);
		forgotuserandpassword = findViewById(R.id.forgotPwdBtn);
		termsTxt = findViewById(R.id.termsTxt);
		tv_organisation_login = findViewById(R.id.tv_organisation_login);

	}

	/**
	 * Connects each visible control to its listener field; these fields are initialised in their
	 * declarations, so they are already set when onCreate calls this method.
	 */
	private void InitListener() {
		login.setOnClickListener(OnConnectBtnCL);
		clearuser.setOnClickListener(OnClearUserBtnCL);
		clearpassword.setOnClickListener(OnClearPwdBtnCL);
		forgotuserandpassword.setOnClickListener(OnForgetUserAndPasswordBtnCL);
		termsTxt.setOnClickListener(OnTermsBtnCL);
		tv_organisation_login.setOnClickListener(OnOrganisationTxtCL);


	}

	/**
	 * Plays the burst animation on the icon, then empties the username field, which fires the
	 * watcher and hides the icon.
	 */
	private View.OnClickListener OnClearUserBtnCL = new View.OnClickListener() {
		public void onClick(View v) {
			bang(v);
			username.setText("");
		}
	};

	private View.OnClickListener OnForgotUsernameBtnCL = new View.OnClickListener() {
		public void onClick(View v) {

			Intent i = new Intent(LoginActivity.this,
					ForgotPasswordActivity.class);
			startActivity(i);

		}
	};

	private View.OnClickListener OnForgotPasswordBtnCL = new View.OnClickListener() {
		public void onClick(View v) {

		}

	};

	private View.OnClickListener OnForgetUserAndPasswordBtnCL = new View.OnClickListener() {
		public void onClick(View v) {

			// Opens the forgot-credentials URL through ConnectNSF and closes the login screen;
			// with no connection, the retry dialog is shown instead and the activity stays open.
			if (Utility.isInternetConnected(LoginActivity.this)) {
				ConnectNSF.getInstance(LoginActivity.this).connect(
						Constants.FORGET_USER_PASSWORD_URL);
				finish();
			} else {
				showNetworkAlert(LoginActivity.this);
			}

		}

	};

	/**
	 * Opens the terms page in whatever app handles ACTION_VIEW for the URI, outside this activity.
	 */
	private View.OnClickListener OnTermsBtnCL = new View.OnClickListener() {
		public void onClick(View v) {
			String url = "https://webapps.portal.example/cusweb/terms.html";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	};

	private View.OnClickListener OnClearPwdBtnCL = new View.OnClickListener() {
		public void onClick(View v) {
			bang(v);
			passwords.setText("");
		}
	};

	private View.OnClickListener OnConnectBtnCL = new View.OnClickListener() {
		public void onClick(View v) {
			// The button background changes before the connectivity check, so it changes even when
			// the network alert is shown.
			login.setBackgroundResource(R.drawable.buttonanimation);
			if (Utility.isInternetConnected(LoginActivity.this)) {
				AuthenticationProcess();
			} else {
				showNetworkAlert(LoginActivity.this);
			}
		}
	};
	private View.OnClickListener OnOrganisationTxtCL = new View.OnClickListener() {
		public void onClick(View v) {

			// Unlike the forgot-credentials handler, this one leaves the login activity running
			// after handing the URL to ConnectNSF.
			if (Utility.isInternetConnected(LoginActivity.this)) {
				ConnectNSF.getInstance(LoginActivity.this).connect(
						Constants.LOGIN_URL);
			} else {
				showNetworkAlert(LoginActivity.this);
			}
		}
	};

	/**
	 * Also called from the retry button of showNetworkAlert, so it checks connectivity again
	 * itself and reads the fields fresh each time.
	 */
	protected void AuthenticationProcess() {
		try {
			// Spaces are stripped from the username only; a password of "  " is sent as typed.
			user = username.getText().toString().replace(" ", "");
			password = passwords.getText().toString();
			// Three cases stop the attempt: only the username empty gives enter_userid, only the
			// password empty gives enter_pwd, and both empty also gives enter_userid.
			if (user.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
				Invalid(getString(R.string.enter_userid));
				return;
			} else if (password.equalsIgnoreCase("") && !user.equalsIgnoreCase("")) {
				Invalid(getString(R.string.enter_pwd));
				return;
			} else if (user.equalsIgnoreCase("") && password.equalsIgnoreCase("")) {
				Invalid(getString(R.string.enter_userid));
				return;
			}
			if (Utility.isInternetConnected(getApplicationContext())) {

				// JSONObject.put can throw JSONException, which is caught below and shown as the
				// generic authentication error.
				loginJSON.put("user", user);
				loginJSON.put("password", password);
				DevicePreferences.addKey(getApplicationContext(),"RegisteredDeviceId", "username");
				DevicePreferences.addKey(getApplicationContext(),"RegisteredDeviceId", "password");
				// The dialog shown here is dismissed in AuthenticationTask.onPostExecute whatever
				// the outcome.
				progressDialog.setMessage(getString(R.string.authenticating_dialog_msg));
				progressDialog.show();

				// Run the task on a thread pool where executeOnExecutor is available
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new AuthenticationTask().executeOnExecutor(Executors.newCachedThreadPool(), loginJSON);
				else
					new AuthenticationTask().execute(loginJSON);

			} else {

				showNetworkAlert(LoginActivity.this);

			}
		} catch (Exception e) {
			// Dismissing is needed because an exception can be thrown after show() was called
			// above.
			progressDialog.dismiss();
			Invalid(getString(R.string.authenticating_error_msg));
		}



	}

	/**
	 * Posts the credentials and returns the raw response body; any failure yields "", which
	 * onPostExecute turns into the server_busy message.
	 */
	private class AuthenticationTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			String json = "";
			try {

				// Both headers and body go to SERVER_URL; the body is the loginJSON passed to
				// execute, encoded as UTF-8.
				String url = Constants.SERVER_URL;
				Log.e("####loginurl", "" + url);
				mPost = new HttpPost(url);

				mPost.setHeader("Content-Type", "application/json");
				mPost.setHeader("User-Agent", "AndroidPortal");
				mPost.setHeader("deviceId",
						DevicePreferences.getKey(getApplicationContext(),"imei"));
				Log.e("IMEI__________", DevicePreferences.getKey(getApplicationContext(),"imei"));
				mPost.setEntity(new StringEntity(params[0].toString(), "UTF-8"));
				response = mClient.execute(mPost);
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine drops line breaks, so a multi-line body arrives as one concatenated
				// string; JSON parsing is unaffected.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				json = sb.toString();
				Header[] headers = response.getHeaders("Set-Cookie");
				// The cookie is saved only when exactly one Set-Cookie header arrives; with none
				// or several, any previously stored value stays, and GetAccessToken sends it.
				if (headers != null && headers.length == 1) {
					String session = headers[0].getValue();
					DevicePreferences.addKey(getApplicationContext(),
							"Set-Cookie", session);
				}
			} catch (Exception e) {
				response = null;
                e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Wrapped because the dialog may no longer be attached to a window when the task
				// finishes.
				progressDialog.dismiss();
			} catch (Exception e) {
                e.printStackTrace();
			}

			if (result != null && !result.equalsIgnoreCase("") ) {
				try {
					if (!result.equalsIgnoreCase("null")) {
						JSONObject loginjson = new JSONObject(result);
						// A body without "success" makes getString throw, which is caught below
						// and reported as the generic authentication error.
						String strLogin = loginjson.getString("success");
						if (strLogin.equalsIgnoreCase("false")) {
							Invalid(getString(R.string.invalid_user_pwd_dialog));
							return;
						}
						// Only the presence of the key matters; its value is never read.
						Boolean pwdExpired = loginjson.has("PASSWORD_EXPIRED");
						if(pwdExpired) {
							if (Utility.isInternetConnected(LoginActivity.this)) {

								JSONObject userJson = loginjson.getJSONObject("user");

								String user = userJson.getString("USERNAME");

								DevicePreferences.addKey(getApplicationContext(),"username", user);

								// The stored username is appended directly after the URL constant,
								// which therefore has to end where a query parameter can start.
								ConnectNSF
										.getInstance(LoginActivity.this)
										.connect(
												Constants.FORCE_CHANGE_PASSWORD_URL
														+ "uname="
														+ DevicePreferences
														.getKey(
																getApplicationContext(),
																"username"));

							} else {
								showNetworkAlert(LoginActivity.this);
							}
						}
						// When the password has expired, neither branch runs. When success is
						// anything other than "true" or "false", for example "yes", the else-if
						// shows the invalid-credentials dialog.
						if (strLogin.equalsIgnoreCase("true") && !pwdExpired) {
							String authToken = loginjson
									.getString("authToken");
							// Stored before the ownership check so GetAccessToken can send it as
							// the Authorization header.
							DevicePreferences.addKey(getApplicationContext(),"token", authToken);
							JSONArray ownerArray = loginjson
									.getJSONArray("ownership");
							Log.e("ownerArray", "" + ownerArray.length());
							// With two or more ownerships, the user picks one on the next screen.
							// With one ownership, or none, the else branch reads index 0; an empty
							// array makes getJSONObject throw, and the generic error is shown.
							if (ownerArray.length() > 1) {

								Log.e("ownerArray if", "" + ownerArray.length());
								// Each array entry becomes a map with the same six keys; ArrayList
								// and HashMap are Serializable, so the list can travel as the
								// "arrOwner" extra.
								ArrayList<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();

								for (int i = 0; i < ownerArray.length(); i++) {
									HashMap<String, String> arrObj = new HashMap<String, String>();
									JSONObject obj = ownerArray
											.getJSONObject(i);
									String profileSeq = obj
											.getString("PROFILE_SEQ");
									String ctype = obj
											.getString("CUS_TYPE");
									String cuoSeq = obj
											.getString("CUO_SEQ");
									String coclSeq = obj
											.getString("COCL_SEQ");
									String ownername = obj
											.getString("NAME");
									String ownerCode = obj
											.getString("CODE");
									arrObj.put(
											"PROFILE_SEQ",
											profileSeq);
									arrObj.put("CUS_TYPE", ctype);
									arrObj.put("CUO_SEQ", cuoSeq);
									arrObj.put("COCL_SEQ", coclSeq);
									arrObj.put("NAME", ownername);
									arrObj.put("CODE", ownerCode);
									map.add(arrObj);
									Log.e("ownerArray for",
											"" + ownerArray);
								}

								JSONObject userJson = loginjson
										.getJSONObject("user");

								String user = userJson
										.getString("USERNAME");

								String seq = userJson.getString("SEQ");

								DevicePreferences.addKey(getApplicationContext(),"username", user);
								DevicePreferences.addKey(getApplicationContext(),"seq", seq);

								DevicePreferences.addKey(getApplicationContext(),"RegisteredDeviceId", "token");
								DevicePreferences.addKey(getApplicationContext(),"RegisteredDeviceId", "logindate");

								Intent i = new Intent(LoginActivity.this,ChooseOwnerShipActivity.class);
								i.putExtra("arrOwner", map);
								startActivity(i);
								// The activity is closed once the chooser starts; the log line
								// after finish still runs, because finish only schedules the
								// teardown.
								finish();


								Log.e("Login_date_if",""+ DevicePreferences.getKey(getApplicationContext(),"logindate"));

							} else {

								JSONObject ownerObj = ownerArray
										.getJSONObject(0);
								String profileSeq = ownerObj
										.getString("PROFILE_SEQ");
								String ownerType = ownerObj
										.getString("CUS_TYPE");
								String cuoSeq = ownerObj
										.getString("CUO_SEQ");
								String coclSeq = ownerObj
										.getString("COCL_SEQ");

								String ownerCode = ownerObj
										.getString("CODE");
								DevicePreferences.addKey(getApplicationContext(),"profileseq", profileSeq);
								DevicePreferences.addKey(getApplicationContext(),"custype", ownerType);
								DevicePreferences.addKey(getApplicationContext(),"cuoseq", cuoSeq);
								DevicePreferences.addKey(getApplicationContext(),"coclseq", coclSeq);
								DevicePreferences.addKey(getApplicationContext(),"code", ownerCode);

								JSONObject userJson = loginjson
										.getJSONObject("user");

								String user = userJson
										.getString("USERNAME");

								String seq = userJson.getString("SEQ");

								// A missing refreshToken is tolerated and stored as "", while
								// every other field here is required and throws if absent.
								String refreshToken = "";
								try {
									refreshToken = loginjson
											.getString("refreshToken");
								} catch (Exception e) {
									e.printStackTrace();
								}
								DevicePreferences.addKey(getApplicationContext(),"refresh_token", refreshToken);
								DevicePreferences.addKey(getApplicationContext(),"username", user);
								DevicePreferences.addKey(getApplicationContext(),"seq", seq);
								// Marks the session as logged in before the access token is
								// fetched; GetAccessToken later overwrites refresh_token with its
								// own value.
								DevicePreferences.addKey(getApplicationContext(),"LoginStatus", true);

								String lang = DevicePreferences.getKey(getApplicationContext(),"language");

								DevicePreferences.addKey(getApplicationContext(),"RegisteredDeviceId", "language");
								DevicePreferences.addKey(getApplicationContext(),"RegisteredDeviceId", "logindate");

								JSONObject loginobj = new JSONObject();
								// cuoseq is read back from preferences and parsed; a non-numeric
								// CUO_SEQ throws NumberFormatException, which is caught below as
								// the generic error. For a single ownership, the new and old
								// values are the same number, with oldCuoSeq fixed at 0.
								loginobj.put("cuoSeq", Integer.parseInt(DevicePreferences.getKey(getApplicationContext(),"cuoseq")));
								loginobj.put("user", DevicePreferences.getKey(getApplicationContext(),"username"));
								loginobj.put("newCuoSeq", Integer.parseInt(DevicePreferences.getKey(getApplicationContext(),"cuoseq")));
								loginobj.put("oldCuoSeq", 0);

								// Uses the default execute, unlike AuthenticationTask, which runs
								// on a fresh cached pool when the SDK level allows it.
								new LoginActivity.GetAccessToken().execute(loginobj);

							}

						} else if(!pwdExpired) {
							Invalid(getString(R.string.invalid_user_pwd_dialog));
							return;
						}
					} else {
						Invalid(getString(R.string.enter_valid_email_pwd));
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Invalid(getString(R.string.authenticating_error_msg));
					return;
				}
			} else {
				Invalid(getString(R.string.server_busy));
				return;
			}
		}


	}


	/**
	 * Shows msg in a dialog with one OK button that only closes it. The view tweaks come after
	 * show(), because the message view and button exist only once the dialog is shown.
	 */
	protected void Invalid(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				LoginActivity.this);
		builder.setMessage(msg);

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
		AlertDialog alert = builder.show();
		TextView msgtxt = alert.findViewById(android.R.id.message);
		msgtxt.setGravity(Gravity.CENTER);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextAlignment(
				View.TEXT_ALIGNMENT_CENTER);
		Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive
				.getLayoutParams();
		// Widens the single button to the dialog's width, with centred text to match the centred
		// message.
		layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		btnPositive.setLayoutParams(layoutParams);
		btnPositive.setTextSize(16);
		btnPositive.setTextColor(Color.parseColor("#4c8eff"));
	}

	/**
	 * Plays the burst effect on the given view; both callbacks are left empty, so nothing waits
	 * for the animation.
	 */
	public void bang(View buttonView) {

		mSmallBang.bang( buttonView, new SmallBangListener() {
			@Override
			public void onAnimationStart() {

			}

			@Override
			public void onAnimationEnd() {
			}
		});
	}

	/**
	 * Builds "Forgot username or password" with both words clickable. Each span starts at the
	 * length after appending minus the word's length: "Forgot " is 7 characters, so "username"
	 * covers 7 to 15. After " or ", "password" covers 19 to 27.
	 */
	private void customTextView(TextView view, final Activity activity) {
		SpannableStringBuilder spanTxt = new SpannableStringBuilder(
				"Forgot ");

		spanTxt.append("username".trim());
		spanTxt.setSpan(new ClickableSpan() {
			public void onClick(View widget) {
				// Each click builds a new untitled dialog; its close icon dismisses only that
				// instance.
				final Dialog dialog = new Dialog(LoginActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.forgotuserpwddialog);
				dialog.show();
				ImageView close = dialog
						.findViewById(R.id.closedialog);
				close.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

			}
		}, spanTxt.length() - "username".trim().length(),
				spanTxt.length(), 0);
		spanTxt.append(" or ");
		spanTxt.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 0, 0);
		spanTxt.append("password".trim());
		spanTxt.setSpan(new ClickableSpan() {
			public void onClick(View widget) {
				final Dialog dialog = new Dialog(LoginActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.forgotuserpwddialog);
				dialog.show();
				ImageView close = dialog
						.findViewById(R.id.closedialog);
				close.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

			}
		}, spanTxt.length() - "password".trim().length(),
				spanTxt.length(), 0);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Makes "terms and conditions" clickable: "Please read the " has 16 characters and the phrase
	 * has 20, so the span covers 16 to 36, and the trailing text stays plain.
	 */
	private void customTextViewTerms(TextView view, final Activity activity) {
		SpannableStringBuilder spanTxt = new SpannableStringBuilder(
				"Please read the ");

		spanTxt.append("terms and conditions".trim());
		spanTxt.setSpan(new ClickableSpan() {
			public void onClick(View widget) {

				// This link opens the in-app TermsandCondition screen, whereas the terms listener
				// above opens the page externally.
				Intent in = new Intent(LoginActivity.this, TermsandCondition.class);
				startActivity(in);

			}
		}, spanTxt.length() - "terms and conditions".trim().length(),
				spanTxt.length(), 0);
		spanTxt.append(" before accessing Portal Online");
		// Context.getColor(int) exists from API level 23 onward.
		spanTxt.setSpan(new ForegroundColorSpan(getColor(R.color.forgotpassword)), 0, 0, 0);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Shows a dialog that cannot be cancelled and whose only button is retry. The button checks
	 * the active network; when it is available and connected it reruns AuthenticationProcess,
	 * whichever action first raised the alert. Otherwise it dismisses and shows a fresh alert,
	 * repeating until a connection exists.
	 */
	public void showNetworkAlert(final Context c) {
		new androidx.appcompat.app.AlertDialog.Builder(c)
				.setMessage(R.string.no_internet_message)
				.setCancelable(false)
				.setPositiveButton(R.string.str_btn_retry,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								ConnectivityManager cm = (ConnectivityManager) c
										.getSystemService(Context.CONNECTIVITY_SERVICE);
								if (cm.getActiveNetworkInfo() != null
										&& cm.getActiveNetworkInfo()
										.isAvailable()
										&& cm.getActiveNetworkInfo()
										.isConnected()) {
									AuthenticationProcess();

								} else {
									dialog.dismiss();
									showNetworkAlert(c);
								}

							}
						}).show();
	}

	/**
	 * Sends the chosen ownership with the stored auth token and session cookie, then saves the
	 * returned access and refresh tokens and opens the bind URL.
	 */
	private class GetAccessToken extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared dialog, so the one dismissed in onPostExecute is this new
			// instance.
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setMessage(LoginActivity.this.getString(R.string.loading));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			mPost = new HttpPost(Constants.GET_ACCESS_TOKEN_URL);
			mPost.setHeader("Content-Type", "application/json");
			mPost.setHeader("deviceId",DevicePreferences.getKey(getApplicationContext(), "imei"));
			Log.d("IMEI", DevicePreferences.getKey(getApplicationContext(), "imei"));
			mPost.setHeader("User-Agent", "AndroidPortal");
			Log.d("User-Agent", "AndroidPortal");
			// The token stored by AuthenticationTask is sent as-is, with no scheme prefix added.
			mPost.setHeader("Authorization",DevicePreferences.getKey(getApplicationContext(), "token"));
			String result = "";
			JSONObject js = null;
			try {
				mPost.setHeader("Cookie",DevicePreferences.getKey(getApplicationContext(), "Set-Cookie"));
				js = params[0];
			}catch (Exception e){
				e.printStackTrace();
				Log.d("Errrrrr------------>", ""+e);
			}
			try {
				mPost.setEntity(new StringEntity(js.toString(),
						"UTF-8"));
				response = mClient.execute(mPost);
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				result = sb.toString();
				Header[] headers = response.getHeaders("Set-Cookie");
				// Same single-header rule as the login request: the cookie is updated only when
				// exactly one Set-Cookie header is returned.
				if (headers != null && headers.length == 1) {
					String session = headers[0].getValue();
					DevicePreferences.addKey(getApplicationContext(),"Set-Cookie", session);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e("------------------w>", ""+e);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e("------------------we>", ""+e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("------------------r>", ""+e);
			}
			// Stays "" when one of the caught exceptions occurs, which onPostExecute reports as
			// server_busy.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed on both paths; a literal "null" body returns silently with
			// no message shown.
			if (result != null && !result.equalsIgnoreCase("")) {
				progressDialog.dismiss();
				try {
					if (!result.equalsIgnoreCase("null")) {

						JSONObject innerobj = new JSONObject(result);
						// Both keys are required; if either is missing, getString throws and the
						// generic authentication error is shown.
						String strAccessToken = innerobj.getString("accessToken");
						String refreshToken = innerobj.getString("refreshToken");

						DevicePreferences.addKey(getApplicationContext(),"download_access_token", strAccessToken);
						DevicePreferences.addKey(getApplicationContext(),"refresh_token", refreshToken);

						if (Utility.isInternetConnected(LoginActivity.this)) {
							// Every query value is read back from DevicePreferences as stored, so
							// the URL reflects the keys written during this login. isOnline is
							// computed again here and is 1 when connected, 0 otherwise.
							ConnectNSF
									.getInstance(LoginActivity.this)
									.connect(Constants.BIND_URL
											+ "#/redirect?&pseq="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"profileseq")
											+ "&ctype="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"custype")
											+ "&cuoSeq="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"cuoseq")
											+ "&coclSeq="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"coclseq")
											+ "&uname="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"username")
											+ "&useq="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"seq")
											+

											"&authToken="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"download_access_token")
											+ "&isOnline="
											+ (Utility.isInternetConnected(getApplicationContext()) ? 1
											: 0)

											+ "&deviceId="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"imei")
											+ "&lang="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"language")
											+ "&dt="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"logindate")

											+ "&ccode="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"code")

											+ "&rf="
											+ DevicePreferences
											.getKey(
													getApplicationContext(),
													"refresh_token"));

							// The login screen closes once the URL is handed over, so going back
							// does not return to the form.
							finish();
							Log.e("Login_date_else",""+ DevicePreferences.getKey(getApplicationContext(),"logindate"));
						} else {

							showNetworkAlert(LoginActivity.this);

						}
					} else {
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Invalid(getString(R.string.authenticating_error_msg));
					return;
				}
			} else {
				progressDialog.dismiss();
				// An empty result comes from a failed request in doInBackground, so it is reported
				// as the server being busy.
				Invalid(getString(R.string.server_busy));
				return;
			}

		}

	}
}
