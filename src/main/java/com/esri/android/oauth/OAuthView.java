package com.esri.android.oauth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.core.internal.io.handler.CredentialStore;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.oauth.GetTokenTaskParameters;
import com.esri.core.internal.tasks.oauth.OAuthClient;
import com.esri.core.internal.tasks.oauth.TokenRequest;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.net.URI;

/**
 * A WebView that shows the OAuth authorization page of a portal.
 * <p>
 * Once the user authorizes the application, the authorization code returned by
 * the portal is exchanged for {@link UserCredentials} on a background thread and
 * passed to the {@link CallbackListener}.
 * <p>
 * The view can be declared in a layout XML; the {@code clientid} and
 * {@code portalUrl} attributes are read from the attribute set:
 * <pre>
 * &lt;com.esri.android.oauth.OAuthView
 *        android:id="@+id/oAuthView"
 *        android:layout_width="wrap_content"
 *        android:layout_height="wrap_content" /&gt;
 * </pre>
 * A client id and a portal URL are required; otherwise an
 * {@link EsriServiceException} is thrown on construction.
 */
public class OAuthView extends WebView {

	/**
	 * Key used for getting the value of authentication dialog title.
	 */
	private static final String authDialogTitleKey = "ags_http_auth_request_dialog_title";

	/**
	 * Default value of authentication dialog title
	 */
	private static final String authRequiredText = "Authentication Required";

	/**
	 * Key used for getting the value of username hint.
	 */
	private static final String usernameHintKey = "ags_http_auth_request_dialog_username_hint";

	/**
	 * Default value of username hint
	 */
	private static final String usernameHint = "Username";

	/**
	 * Key used for getting the value of password hint.
	 */
	private static final String passwordHintKey = "ags_http_auth_request_dialog_password_hint";

	/**
	 * Default value of password hint
	 */
	private static final String passwordHint = "Password";

	/**
	 * Key used for getting the value of button "Log in".
	 */
	private static final String loginButtonKey = "ags_http_auth_request_dialog_button1";

	/**
	 * Default value of button "Log in".
	 */
	private static final String loginButtonText = "Log in";

	/**
	 * Key used for getting the value of button "Cancel".
	 */
	private static final String cancelButtonKey = "ags_http_auth_request_dialog_button2";

	/**
	 * Default value of button "Cancel".
	 */
	private static final String cancelButtonText = "Cancel";

	/**
	 * Resource type used when looking up string resources.
	 */
	private static final String stringResourceType = "string";

	/**
	 * The client id attribute. 
	 */
	private static final String clientIdAttribute = "clientid";

	/**
	 * The out of band redirect URI.
	 */
	private static final String oobRedirectUri = "urn:ietf:wg:oauth:2.0:oob";

	/**
	 * Key used for getting the value of mail message's subject.
	 */
	private static final String emailSubjectKey = "oauthview_email_subject";

	/**
	 * Default value of default mail message's subject.
	 */
	private static final String supportSubject = "Technical support";

	/**
	 * Key used for getting the value of default mail message's body.
	 */
	private static final String emailBodyKey = "oauthview_email_body";

	/**
	 * Default value of default mail message's body.
	 */
	private static final String supportEmailBody = "What's your problem?";

	/**
	 * Key used for getting the value of mail chooser dialog's title.
	 */
	private static final String chooserTitleKey = "oauthview_action_chooser_title";

	/**
	 * Default value of mail chooser dialog's title.
	 */
	private static final String sendingToTitle = "Sending to";

	/**
	 * Default recipient of support e-mails.
	 */
	private static final String supportEmailAddress = "support@helpdesk.example";

	/**
	 * callbackListener may be null. Errors from WebView callbacks are then thrown, and results or
	 * errors from the background exchange are dropped.
	 */
	private CallbackListener<UserCredentials> callbackListener;
	private String clientId;
	private String portalUrl;
	private int expiration;
	private boolean hasExpiration = false;
	private OnSslErrorListener sslErrorListener;

	/**
	 * Default ctor for use in constructing via inflation.
	 * 
	 * @param context
	 * @param attrs
	 */
	public OAuthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView runs after super because it uses the WebView's settings and loads the page.
		initView(context, attrs);
	}

	/**
	 * Ctor for use in constructing via inflation with a default style.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public OAuthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Constructor for requesting OAuth permissions from the portal
	 * specified by {@code portalUrl}.
	 * 
	 * @param context the Activity context being used.
	 * @param portalUrl the portal url.
	 * @param clientId the client id registered with the server.
	 * @param callbackListener the listener to {@code UserCredentials}
	 */
	public OAuthView(Context context, String portalUrl, String clientId, CallbackListener<UserCredentials> callbackListener) {
		super(context);
		this.clientId = clientId;
		this.portalUrl = portalUrl;
		// Fields are set before initView, which validates them and loads the page at once.
		this.callbackListener = callbackListener;
		// No expiration is sent with this constructor.
		this.hasExpiration = false;
		initView(context, null);
	}

	/**
	 * Constructor for requesting OAuth permissions from a portal with a custom
	 * expiration.
	 * 
	 * @param context the Activity context being used.
	 * @param portalUrl the portal url.
	 * @param clientId the client id registered with the server.
	 * @param expires the expiration value sent with the authorization request.
	 * @param callbackListener the listener to {@code UserCredentials}
	 */
	public OAuthView(Context context, String portalUrl, String clientId, int expires, CallbackListener<UserCredentials> callbackListener) {
		super(context);
		this.clientId = clientId;
		this.portalUrl = portalUrl;
		this.callbackListener = callbackListener;
		// The expiration is set before initView so the first load already includes it.
		setExpiration(expires);
		initView(context, null);
	}

	/**
	 * Explicitly loads the OAuth page again. Initial load happens during
	 * construction.
	 */
	public void refresh()
	{
		// The URL is rebuilt from the current portalUrl, clientId and expiration.
		final String authBase = getSharingUrl();
		this.loadAuthorizationPage(authBase);
	}

	public void setCallbackListener(CallbackListener<UserCredentials> value)
	{
		this.callbackListener = value;
	}

	/**
	 * Changes apply only to later loads through refresh, since construction already loaded the
	 * page.
	 */
	public void setClientId(String value) {
		clientId = value;
	}

	/**
	 * Takes effect on the next refresh. Once set, an expiration is always sent, because nothing
	 * clears the flag.
	 */
	public void setExpiration(int value)
	{
		this.expiration = value;
		this.hasExpiration = true;
	}

	public void setOnSslErrorListener(OnSslErrorListener value){
		this.sslErrorListener = value;
	}

	public void setPortalUrl(String value) {
		portalUrl = value;
	}

	/**
	 * @deprecated use {@link #setClientId(String)} instead.
	 */
	@Deprecated
	public void setappID(String value) {
		clientId = value;
	}

	/** 
	 * Creates view and initialize data.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initView(Context context, AttributeSet attrs) {

		// style parameters
		if (null != attrs)
		{
			for (int i = 0; i < attrs.getAttributeCount(); i++)
			{
				// Attribute names are matched ignoring case and namespace. Values found here
				// replace whatever the fields held.
				if (0 == clientIdAttribute.compareToIgnoreCase(attrs.getAttributeName(i)))
				{
					clientId = attrs.getAttributeValue(i);
				} else if (0 == "portalUrl".compareToIgnoreCase(attrs.getAttributeName(i)))
				{
					portalUrl = attrs.getAttributeValue(i);
				}
			}
		}
		// Validation runs after the attributes are read, so values from layout XML count. Because
		// the constructor loads the page right away, setters cannot supply these values
		// beforehand.
		if (TextUtils.isEmpty(clientId))
		{
			throw new EsriServiceException("OAuthView requires an App ID.");
		}

		if (TextUtils.isEmpty(portalUrl))
		{
			throw new EsriServiceException("OAuthView requires a portal URL.");
		}

		// JavaScript is enabled for the portal's sign-in page.
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		setFocusable(true);

		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// report load errors to the listener, or throw if there is none
				EsriServiceException exception = new EsriServiceException(description);
				// Without a listener, load errors are thrown on the UI thread rather than dropped.
				if (null == callbackListener)
				{
					throw exception;
				}

				callbackListener.onError(exception);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

				showAuthDialog(context, handler, host);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Without a listener the SSL error is thrown instead of being handled. A listener
				// must call proceed or cancel on the handler itself.
				if (null == sslErrorListener)
				{
					throw new EsriServiceException(-10004, error.toString());
				}

				// The client is only installed on this view, so the cast holds.
				sslErrorListener.onReceivedSslError((OAuthView)view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();

					if (null == scheme)
					{
						// A URL without a scheme is left to the WebView to load.
						return false;
					}
					else if(scheme.startsWith("http"))
					{
						String error = uri.getQueryParameter("error");
						String errorReason = uri.getQueryParameter("error_description");
						final String queryParameter = uri.getQueryParameter("code");

						// An error reply is reported, but the code check below still runs. Without
						// a code the error page goes on to load in the WebView.
						if (!TextUtils.isEmpty(error))
						{
							//The server rejected authorization.
							EsriServiceException exception = new EsriServiceException("Unable to retrieve authcode due to: "
									+ (TextUtils.isEmpty(errorReason) ? "unknown reason" : errorReason) +
									".");
							// Without a listener the exception is thrown out of the WebView
							// callback on the UI thread.
							if (null == callbackListener)
							{
								throw exception;
							}

							callbackListener.onError(exception);
						}

						if (TextUtils.isEmpty(queryParameter))
						{
							// No authorization code on this page; let the WebView load it.
							return false;
						}

						// switch to background thread
						SharedExecutors.sizedExecutor.execute(new Runnable() {

							public void run() {
								UserCredentials credentials;
								try {
									// The sharing URL is rebuilt from portalUrl when the task
									// runs. A setPortalUrl call made after the page loaded changes
									// where the code is exchanged.
									credentials = requestCredentials(getSharingUrl(), queryParameter);
								} catch (Exception error) {
									/*
									 * report back all exceptions; this is a
									 * Runnable so we catch all exceptions
									 */

									if (null != callbackListener)
									{
										callbackListener.onError(error);
									}
									// Return here so onCallback is never called after onError for
									// the same code.
									return;
								}
								// notification is done from the background thread
								if (null != callbackListener) {
									callbackListener.onCallback(credentials);
								}
							}
						});
					}// Open email client to contact support
					else if (scheme.startsWith("mailto")) {
						// The application's package is used so its own string resources are found.
						String packageKey = getContext().getApplicationContext().getPackageName() ;
						String defaultSupportEmailSubject = getStringResource(emailSubjectKey, supportSubject, packageKey);
						String defaultSupportEmailBody = getStringResource(emailBodyKey, supportEmailBody, packageKey);
						String supportEmailChooserTile = getStringResource(chooserTitleKey, sendingToTitle, packageKey);
						String[] toList = null;
						String[] ccList = null;
						String[] bccList = null;
						String subject = defaultSupportEmailSubject;
						String body = defaultSupportEmailBody;
						String chooserTitle = supportEmailChooserTile;

						// Retrieve mail to list etc. from url
						String path = url.substring(7);
						URI mailto = new URI(path);
						toList = new String[]{ supportEmailAddress };
						// The default support recipient is kept only when the parsed URI has no
						// path or an empty one. Otherwise the comma-separated path replaces it.
						if (!TextUtils.isEmpty(mailto.getPath()))
						{
							toList = mailto.getPath().split(",");
						}

						String query = mailto.getQuery();

						if (null != query) {

							String queries[] = query.split("&");

							for (String q : queries) {

								String[] pair = q.split("=");

								// Only parts of the form key=value are used. "body=a=b" splits
								// into three pieces and "subject" into one, so both are ignored
								// and the defaults stay.
								if (2 == pair.length) {
									if ("subject".equalsIgnoreCase(pair[0])) {
										subject = pair[1];
									} else if ("body".equalsIgnoreCase(pair[0])) {
										body = pair[1];
									} else if ("cc".equalsIgnoreCase(pair[0])) {
										ccList = pair[1].split(",");
									} else if ("bcc".equalsIgnoreCase(pair[0])) {
										bccList = pair[1].split(",");
									}
								}
							}
						}

						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toList);
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

						if (null != ccList) {
							emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccList);
						}

						if (null != bccList) {
							emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bccList);
						}

						getContext().startActivity(Intent.createChooser(emailIntent, chooserTitle));
					}

					// Every URL with a non-null scheme that reaches here is handled by this view
					// rather than loaded. That covers an http(s) URL carrying a code, a mailto
					// link, and any other scheme.
					return true;

				} catch (Exception e) {
					/*
					 * report back all exceptions; this is an event handler so
					 * we catch all exceptions
					 */
					if (null != callbackListener)
					{
						callbackListener.onError(e);
					}

				}

				return false;
			}

			private String getStringResource(String key, String defaultValue, String packageKey) {
				int id = getResources().getIdentifier(key, stringResourceType, packageKey);
				String value = defaultValue;

				// getIdentifier returns 0 when the application defines no string with this name.
				// In that case the built-in English text is used, so an app can replace any of
				// these labels by defining the named string.
				if (0 != id) {
					value = getResources().getString(id);
				}

				return value;
			}

			/**
			 * Pop up an authentication dialog if the server requests HTTP
			 * authentication.
			 * 
			 * @param context
			 * @param handler
			 * @param host
			 */
			private void showAuthDialog(Context context, final HttpAuthHandler handler,
					String host) {
				String packageKey = context.getApplicationContext().getPackageName();
				/*
				 * Message List. Get message from string resource first,
				 * fallback to constant values.
				 */
				String authDialogTitle = getStringResource(authDialogTitleKey, authRequiredText, packageKey);
				String userName = getStringResource(usernameHintKey, usernameHint, packageKey);
				String password = getStringResource(passwordHintKey, passwordHint, packageKey);
				String loginBtnTxt = getStringResource(loginButtonKey, loginButtonText, packageKey);
				String cancelBtnTxt = getStringResource(cancelButtonKey, cancelButtonText, packageKey);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);

				// accent color for the title, host label and separator
				int twitter_blue = Color.rgb(51, 181, 229);

				TextView realmLabel = new TextView(context);
				realmLabel.setText(authDialogTitle);
				realmLabel.setGravity(Gravity.CENTER_HORIZONTAL);
				realmLabel.setTextSize(22);
				realmLabel.setTextColor(twitter_blue);
				realmLabel.setTypeface(realmLabel.getTypeface(), Typeface.BOLD);
				realmLabel.setPadding(0, 10, 0, 5);
				layout.addView(realmLabel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				TextView realmStrLabel = new TextView(context);
				realmStrLabel.setText(host);
				realmStrLabel.setTextColor(twitter_blue);
				realmStrLabel.setPadding(0, 5, 0, 10);
				realmStrLabel.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.addView(realmStrLabel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				View separator = new View(context);
				separator.setBackgroundColor(twitter_blue);
				layout.addView(separator, LinearLayout.LayoutParams.MATCH_PARENT, 1);

				final EditText username = new EditText(context);
				username.setPadding(username.getPaddingLeft(), 20, username.getPaddingRight(),
						username.getPaddingBottom());
				username.setHint(userName);
				layout.addView(username, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

				final EditText passwordText = new EditText(context);
				passwordText.setHint(password);
				// Class and variation are combined so the typed password is masked.
				passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				layout.addView(passwordText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							handler.proceed(username.getText().toString(), passwordText.getText()
									.toString());
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							handler.cancel();
							break;
						}
					}
				};
				String buttonLabel1 = loginBtnTxt;
				String buttonLabel2 = cancelBtnTxt;

				final AlertDialog dialog = builder.setPositiveButton(buttonLabel1, clickListener).setNegativeButton(
						buttonLabel2, clickListener).setView(layout).show();
				// Touching outside does not dismiss the dialog. Back still cancels it, and
				// onCancel then cancels the handler so the HTTP auth request is not left waiting.
				dialog.setCanceledOnTouchOutside(false);
				// getButton only returns the button once the dialog is shown, so this must follow
				// show(). Log in stays disabled until both fields hold text.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

				TextWatcher watcher = new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
								username.getText().length() > 0
								&& passwordText.getText().length() > 0);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				};
				username.addTextChangedListener(watcher);
				passwordText.addTextChangedListener(watcher);

				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.i("ArcGIS", "onCancel");
						handler.cancel();
					}
				});
			}
		});
		loadAuthorizationPage(getSharingUrl());
	}

	private void loadAuthorizationPage(String authBase) {
		String url = authBase
				+ "/oauth2/authorize?client_id="
				+ clientId
				+ "&response_type=code"
				+ "&redirect_uri=" + oobRedirectUri
				+ "&hideCancel=true"
				+ (hasExpiration ? ("&expiration=" + expiration) : "");
		// explicit auth page load
		this.loadUrl(url);
	}

	/*
	 * Exchanges the authorization code for a UserCredentials token.
	 */
	private UserCredentials requestCredentials(String authBase, String code)
	{
		// collect OAuth information and send it to server
		GetTokenTaskParameters tokenParams = new GetTokenTaskParameters(code, null, this.clientId);
		TokenRequest tokenRequest = new TokenRequest(tokenParams, authBase);
		OAuthClient client = tokenRequest.execute();

		// The credentials are keyed to the sharing URL used for the token request.
		return CredentialStore.createOAuthCredentials(authBase, tokenParams.getRefreshToken(), tokenParams.getClientId(), client);
	}

	private String getSharingUrl()
	{
		if (!portalUrl.endsWith("/sharing/") && !portalUrl.endsWith("/sharing"))
		{
			return (portalUrl + "/sharing");
		} else {
			return portalUrl;
		}
	}

	/**
	 * Provide an OnSslErrorListener to override the default behavior
	 * of throwing an EsriServiceException.
	 *
	 */
	public interface OnSslErrorListener{
		/**
		 * Called when an SSL error occurs while loading a page in the
		 * OAuthView.
		 * 
		 * @param view
		 *            - The OAuthView that contains the page being loaded.
		 * @param handler
		 *            - Handler used to proceed or cancel.
		 * @param error
		 *            - Error object that holds the SSL certificate error.
		 */
		public abstract void onReceivedSslError(OAuthView view, SslErrorHandler handler,
				SslError error);
	}
}
