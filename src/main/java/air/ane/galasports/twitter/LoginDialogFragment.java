/*
 * Shows a web login page inside a dialog and hands the oauth_verifier from the callback URL to a
 * listener. getInstance sets the url and the listener before the fragment is shown. onCreateView
 * then loads the url into a WebView and records the dialog's decor-view height on every layout
 * pass. LoginWebViewClient watches navigations, and a callback URL passes the verifier on and
 * dismisses the dialog. Cancelling reports "login_fail". If the recorded height is then below its
 * maximum, the keyboard is taken to be open, and a back key is sent and the input hidden.
 */
package air.ane.galasports.twitter;

import air.ane.sdkbase.SDKExtension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//用于显示twitter登录并框架的DialogFragment
@SuppressLint("NewApi")
public class LoginDialogFragment extends DialogFragment {

	private String url;
	private FragmentTaskCompleteListener taskCompleteListener;

	// 动态获取webView高度，原理：webView展开后根布局高度会改变，设置当前根布局高度是否大于最大根布局高度，以此来判断webView是否关闭
	private int maxRootViewHeight = 0;
	/**
	 * Latest measured decor-view height. A value below maxRootViewHeight means the window has
	 * shrunk, which is read as the soft keyboard being open.
	 */
	private int currentRootViewHeight = 0;

	private WebView webViewLogin;

	/**
	 * The listener must be non-null, because the WebView client calls it without a check once the
	 * callback URL appears.
	 */
	public static LoginDialogFragment getInstance(String url, FragmentTaskCompleteListener taskCompleteListener) {
		LoginDialogFragment dialogFragment = new LoginDialogFragment();
		dialogFragment.setUrl(url);
		dialogFragment.setListener(taskCompleteListener);
		return dialogFragment;
	}

	private void setListener(FragmentTaskCompleteListener taskCompleteListener) {
		this.taskCompleteListener = taskCompleteListener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String defPackage = getActivity().getPackageName();
		// Layout and view are found by name with getIdentifier, so "fragment_login_dialog" and
		// "webViewTwitter" must exist in the host app's package; a missing name yields 0.
		final View view = inflater.inflate(getActivity().getResources().getIdentifier("fragment_login_dialog", "layout",
				defPackage), container, false);
		webViewLogin = view.findViewById(getActivity().getResources().getIdentifier("webViewTwitter", "id",
				defPackage));
		webViewLogin.setWebViewClient(new LoginWebViewClient());
		webViewLogin.loadUrl(url);

		setCancelable(true);
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, which is what the height
		// tracking below depends on.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 去掉dialog的标题
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Example: the decor view is 1200 px, then 700 px with the keyboard open; max
				// stays 1200 and current becomes 700.
				currentRootViewHeight = getDialog().getWindow().getDecorView().getHeight();
				if (currentRootViewHeight > maxRootViewHeight) {
					maxRootViewHeight = currentRootViewHeight;
				}
			}
		});

		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SDKExtension.callback("login_fail");
		super.onCancel(dialog);
		hideInputWindow();
	}

	void hideInputWindow() {
		// With the example heights, 700 < 1200, so the keyboard is treated as open. At full height
		// the values are equal and nothing is done.
		if (currentRootViewHeight < maxRootViewHeight) {
			goBack();
			closeSoftInput(getActivity());
		}
	}

	void goBack() {
		// Instrumentation's synchronous key injection may not be called on the main thread, so it
		// runs on a new thread; any failure is only logged.
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
					Log.e("Exception when sendKeyDownUpSync", Log.getStackTraceString(e));
				}
			}
		}.start();
	}

	void closeSoftInput(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		closeSoftInput(getActivity());
	}

	public void selfClose() {
		String tag = "twitter_login_fragment";
		// Only a dialog shown under the tag "twitter_login_fragment" is found; if none is
		// registered under it, nothing is dismissed.
		Fragment prev = getActivity().getFragmentManager().findFragmentByTag(tag);
		if(prev != null){
			DialogFragment df = (DialogFragment)prev;
			df.dismiss();
		}
	}

	class LoginWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("http://callback.example")) {
				Uri uri = Uri.parse(url);
				String verifier = uri.getQueryParameter("oauth_verifier");
				// String.valueOf turns a missing oauth_verifier into the text "null" rather than a
				// null reference.
				taskCompleteListener.onTaskComplete(String.valueOf(verifier));
				selfClose();
			}
			// The decision to load is still left to the default WebViewClient, for callback URLs
			// as well.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
