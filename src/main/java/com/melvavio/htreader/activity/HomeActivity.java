/*
 * Hosts the app's main screen. Four bottom tabs switch among fragments that are created on first
 * use and then kept, through showFrag. onCreate wires the tabs and shows the bookcase tab. It then
 * fetches per-book resource and question counts, may bind the push registration ID, schedules a
 * version check after 1.5 s, and hands any push extra, link URI or first-run install parameters to
 * the UMLink listener. Server replies arrive in OkHttpUtils callbacks, and count refreshes travel
 * as EventBus events. Camera scans return through onActivityResult to dispatchCode, which opens a
 * web page or looks up a book by its code.
 */
package com.melvavio.htreader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.internal.LinkedTreeMap;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.ScanActivity;
import com.melvavio.htreader.WebActivity;
import com.melvavio.htreader.bean.BaseResp;
import com.melvavio.htreader.bean.VersionInfo;
import com.melvavio.htreader.bookmarket.BookMarketWebFragment;
import com.melvavio.htreader.db.ResAndQues;
import com.melvavio.htreader.db.ResAndQuesEvent;
import com.melvavio.htreader.event.LoginEvent;
import com.melvavio.htreader.fragment.BookCaseFragment;
import com.melvavio.htreader.fragment.ExamFragment;
import com.melvavio.htreader.fragment.MineFragment;
import com.melvavio.htreader.receive.JPush;
import com.melvavio.htreader.receive.MyReceiver;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.SPUtils;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends MyActivity{

	/**
	 * tab_home is bound to the R.id.rb_book view and tab_market to R.id.market; each show* method
	 * marks exactly one of these four as activated.
	 */
	public View tab_home;
	public View tab_market;
	public View rb_exame;
	public View rb_user;

	private Handler handler;
	private Context mContext;
	/**
	 * Set only by onInstall when it receives non-empty parameters, so it stays null until such a
	 * callback arrives.
	 */
	private HashMap<String,String> mInstall_params;

	/**
	 * Each tab fragment stays null until its tab is first selected, then is reused for the life of
	 * this activity.
	 */
	BookCaseFragment bookFragment;
	BookMarketWebFragment marketFragment;
	ExamFragment examFragment;
	MineFragment mineFragment;

	/**
	 * Receives link and install callbacks; it is passed to handleUMLinkURI from onCreate,
	 * onNewIntent and onInstall, and to getInstallParams.
	 */
	UMLinkListener umlinkAdapter = new UMLinkListener() {
		@Override
		public void onLink(String path, HashMap<String, String> query_params) {
			String keyValue ="";
			Log.i("mob","-----onLink-----");
			// Only the shared book-detail path is acted on; any other path returns without doing
			// anything.
			if (path.equals("/h5/share/book/detail")) {
				Intent intent = new Intent(mContext, BookDetailActivity.class);
				if (!path.isEmpty()){
				}
				if (!query_params.isEmpty()){
					Bundle bundle = new Bundle();
					for (String key : query_params.keySet()) {
						bundle.putString(key, query_params.get(key));

					}
				}
				if(mInstall_params !=null && !mInstall_params.isEmpty()) {
					//intall参数
					Bundle bundle = new Bundle();
					for (String key : mInstall_params.keySet()) {
						bundle.putString(key, mInstall_params.get(key));
					}
				}

				// The book id comes from the pkid query parameter. If pkid is missing or not
				// numeric, parseInt throws NumberFormatException, which is caught, and nothing
				// starts; pkid "42" opens BookDetailActivity with bookId 42.
				keyValue = query_params.get("pkid");
				try {
					int query_bookId =  Integer.parseInt(keyValue);
					intent.putExtra("bookId", query_bookId);
					startActivity(intent);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		}
		@Override
		public void onInstall(HashMap<String, String> params, Uri uri) {
			if (params.isEmpty() && uri.toString().isEmpty()) {
				String message ="没有匹配到安装参数";
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message);
				builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
			} else {
				// Non-empty params are kept for later onLink calls, and a non-empty URI is fed
				// back into handleUMLinkURI with this same listener so its onLink can route it.
				if (!params.isEmpty()) {
					mInstall_params = params;
				}
				if (!uri.toString().isEmpty()){
					MobclickLink.handleUMLinkURI(mContext,uri, umlinkAdapter);
				}
			}

			// The flag is written whichever branch ran, so onCreate asks for install parameters
			// only until the first onInstall; commit writes synchronously before returning.
			SharedPreferences preferences = mContext.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("key_Has_Get_InstallParams", true);
			editor.commit();
		}

		@Override
		public void onError(String message) {
			// Logs the error under the mob tag, then builds an alert with the message and an OK
			// button.
			Log.i("mob",message);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(message);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the two @Subscribe handlers get events
		// only while this activity exists.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_home);
		fullscreenDark();
		setStatuBar(Color.TRANSPARENT);
		// mContext is assigned before the link handling below, because umlinkAdapter builds its
		// intents and dialogs from it.
		mContext = this;

		tab_home = findViewById(R.id.rb_book);
		tab_market = findViewById(R.id.market);
		rb_exame = findViewById(R.id.rb_exame);
		rb_user = findViewById(R.id.rb_user);

		tab_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBook();
			}
		});

		tab_market.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMarket();
			}
		});

		rb_exame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					showExam();
				}
			}
		});
		rb_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					showMe();
				}
			}
		});

		// The bookcase tab is the one shown on every creation, before any network work starts.
		showBook();

		getResNum();

		// check_status defaults to 1 when unset, so the push ID is bound unless another value was
		// stored; the cast expects SPUtils to return an Integer for an int default.
		Object status = SPUtils.get(getApplicationContext(),"check_status",1);
		if ((Integer) status == 1){
			bindPushId();
		}

		handler = new Handler();
		// The version check runs 1500 ms after creation, on this activity's handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getVersion();
			}
		},1500);


		// A serializable JPush stored under the push extra is passed to MyReceiver.openInternal to
		// open the matching in-app page.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("push")) {
			//源生页面
			JPush mPush = (JPush) getIntent().getSerializableExtra("push");

			MyReceiver.openInternal(context, mPush);
		}

		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null){
			MobclickLink.handleUMLinkURI(this,uri,umlinkAdapter);
		}

		// Install parameters are requested, after a 2000 ms delay, only while
		// key_Has_Get_InstallParams is false; onInstall sets it, so later launches skip this.
		SharedPreferences preferences = this.mContext.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
		boolean hasGetInstall =  preferences.getBoolean("key_Has_Get_InstallParams",false);
		if (!hasGetInstall) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					//延时2s，获取安装参数
					MobclickLink.getInstallParams(mContext,umlinkAdapter);
				}
			}, 2000);
		}

	}

	@Subscribe
	public void onEvent(ResAndQuesEvent event){
		// statu 0 asks for fresh counts. getResNum posts statu 1 when done, and this handler
		// ignores that, so the refresh does not loop.
		if (event.statu == 0){
			getResNum();
		}
	}

	@Subscribe
	public void onEvent(LoginEvent event){
		// Binds the push ID again after login so the server ties it to the new MyApp.USER_ID.
		bindPushId();
	}

	private void bindPushId(){
		// Sends the JPush registration ID for the current user with channelType 2. The response
		// body is not read, and errors go only to the base callback.
		OkHttpUtils.post()
				.url(Const.BIND_ID)
				.addParams("pkid", String.valueOf(MyApp.USER_ID))
				.addParams("channelId",JPushInterface.getRegistrationID(context))
				.addParams("channelType","2")
				.addParams("apikey",MyApp.API_KEY)
				.build().execute(new MyCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
			}

			@Override
			public void onResponse(String response, int id) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Extra tab 1 returns to the bookcase. A missing extra gives -1 and leaves the current tab
		// as it is; a new link URI is still handled.
		int tab = intent.getIntExtra("tab",-1);
		if (tab == 1){
			showBook();
		}

		Uri uri = intent.getData();
		if (uri != null){
			MobclickLink.handleUMLinkURI(this,uri,umlinkAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means there has been none yet.
	 */
	private long firstClickBackBtnTime = 0;

	@Override
	public void onBackPressed() {
		long secondClickBackBtnTime = System.currentTimeMillis();

		// A second press within 2000 ms exits. Presses at 10000 and 11500 ms differ by 1500, so
		// the activity finishes and MyApp.instance.exit() runs. A second press at 12500 ms instead
		// shows the toast again and restarts the window from that time.
		if (secondClickBackBtnTime - firstClickBackBtnTime > 2000) {
			Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
			firstClickBackBtnTime = secondClickBackBtnTime;
		} else {
			super.onBackPressed();
			MyApp.instance.exit();
		}
	}


	/**
	 * Requests counts using the user's id and role. When error is 0, each resource and question
	 * entry is put into MyApp.resNumCache or quesNumCache by book id, replacing any earlier value.
	 * ResAndQuesEvent(1) then tells subscribers that the caches changed.
	 */
	public void getResNum() {
		OkHttpUtils.post().url(Const.mUrl + "/api/book/get_res_ques_num")
				.addParams("apikey", MyApp.API_KEY)
				.addParams("userId", String.valueOf(MyApp.USER_ID))
				.addParams("userRole",MyApp.isTeacher()? "teacher":"student")
				.build().execute(new MyCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
			}

			@Override
			public void onResponse(String response, int id) {
				ResAndQues data = GsonUtils.from(response, ResAndQues.class);
				if (data != null && data.getError() == 0) {

					for ( ResAndQues.DataBean rq:data.getData().getResourceData()) {
						MyApp.resNumCache.put(rq.getBookId(),rq.getNum());
					}
					for ( ResAndQues.DataBean rq:data.getData().getQuestionData()) {
						MyApp.quesNumCache.put(rq.getBookId(),rq.getNum());
					}
					EventBus.getDefault().post(new ResAndQuesEvent(1));
				}
			}
		});
	}

	private void getVersion(){
		OkHttpUtils.post().url(Const.GET_VERSION)
				.addParams("apikey",MyApp.API_KEY)
				.build().execute(new MyCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
			}

			@Override
			public void onResponse(String response, int id) {

				VersionInfo data = GsonUtils.from(response,VersionInfo.class);
				// The dialog appears only when the server versionCode is strictly greater than the
				// installed one; an equal or lower version, or an unparsable reply, shows nothing.
				if (data != null && MyApp.instance.getApkVersionCode() < data.getVersionCode()){
					showDialog(data);
				}
			}
		});
	}

	/**
	 * Cancel dismisses the dialog. Update passes the update URL to
	 * MyApp.instance.startUpdateWebView and leaves the dialog open.
	 */
	public void showDialog(VersionInfo version){
		final Dialog dialog = new Dialog(context,R.style.dialog_alert);
		dialog.setContentView(R.layout.dialog_update);
		TextView versionName = (TextView) dialog.findViewById(R.id.version);
		versionName.setText(version.getAndroidVersion());
		TextView detail = (TextView) dialog.findViewById(R.id.detail);
		detail.setText(version.getUpdateInfo());

		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.instance.startUpdateWebView(version.getUpdateUrl());

			}
		});

		// Window attributes are set before show() so the dialog sits at the bottom edge at full
		// width, with the button animation style.
		final Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_button_anim);
		dialog.show();
	}

	private boolean checkLogin(){
		// An empty API key counts as logged out. The exam and user tabs then open LoginActivity
		// and leave the current tab selected.
		if ( "".equals(MyApp.API_KEY) ){
			Intent intent = new Intent(context,LoginActivity.class);
			startActivity(intent);
			return false;
		}
		return true;
	}

	public void showBook(){
		tab_home.setActivated(true);
		tab_market.setActivated(false);
		rb_exame.setActivated(false);
		rb_user.setActivated(false);

		if (bookFragment == null){
			bookFragment = BookCaseFragment.newInstance();
		}

		showFrag(bookFragment);

	}

	public void showMarket(){
		tab_home.setActivated(false);
		tab_market.setActivated(true);
		rb_exame.setActivated(false);
		rb_user.setActivated(false);

		if (marketFragment == null){
			marketFragment = new BookMarketWebFragment();
		}

		showFrag(marketFragment);
	}

	private void showExam(){
		tab_home.setActivated(false);
		tab_market.setActivated(false);
		rb_exame.setActivated(true);
		rb_user.setActivated(false);

		if (examFragment == null){
			examFragment = new ExamFragment();
		}

		showFrag(examFragment);
	}

	private void showMe(){
		tab_home.setActivated(false);
		tab_market.setActivated(false);
		rb_exame.setActivated(false);
		rb_user.setActivated(true);

		if (mineFragment == null){
			mineFragment = MineFragment.newInstance();
		}

		showFrag(mineFragment);
	}

	/**
	 * Hides every fragment the manager holds except the target, shows the target if it is hidden,
	 * and adds it to R.id.container on first use, so fragments keep their state across tab
	 * switches. commitAllowingStateLoss lets this run even after the activity state is saved,
	 * though the change may then be lost on restore.
	 */
	public void showFrag(Fragment fragment){
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		List<Fragment> fs = manager.getFragments();

		for ( Fragment f:fs){
			if (f != fragment){
				trans.hide(f);
			}else if (f.isHidden()){
				trans.show(f);
			}
		}
		if (!fragment.isAdded()){
			trans.add(R.id.container,fragment);
		}
		trans.commitAllowingStateLoss();
	}

	/**
	 * An empty entry shows a toast and keeps the dialog open. Otherwise the dialog closes and
	 * exchange sends the text as the code.
	 */
	public void showExchangeDialog(){
		Dialog dialog = new Dialog(context, R.style.dialog_alert);
		dialog.setContentView(R.layout.dialog_exchange);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = text.getText().toString();
				if (TextUtils.isEmpty(num)){
					MyToast.showShort("请输入购书码");
				}else {
					dialog.dismiss();
					exchange(num);
				}

			}
		});

		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.show();
	}

	private void exchange(String number){
		// Posts the code with the user id and API key. A progress indicator shows in onBefore and
		// hides in onAfter, whatever the outcome, and the server's body message is toasted.
		OkHttpUtils.post().url(Const.EXCHANGE)
				.addParams("userId",String.valueOf(MyApp.USER_ID))
				.addParams("apikey",MyApp.API_KEY)
				.addParams("code",number).build().execute(new MyCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
			}

			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				showProgress();
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				dismissProgress();
			}

			@Override
			public void onResponse(String response, int id) {
				if( response !=null ){
					BaseResp msg = GsonUtils.from(response, BaseResp.class);
					MyToast.showShort(msg.getBody());
				}

			}
		});
	}

	/**
	 * With camera permission granted, ScanActivity opens at once; without it, a dialog explains
	 * first. Both paths use REQUEST_CODE so the result reaches onActivityResult.
	 */
	public void cameraScan() {
		if (XXPermissions.isGranted(context, "android.permission.CAMERA")) {
			Intent intent = new Intent(context, ScanActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		} else {
			showPermissonDialog();
		}
	}

	private void showPermissonDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setTitle("提示")
				.setMessage("应用需要照相机权限扫码书籍二维码")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						XXPermissions.with(context)
								.permission("android.permission.CAMERA").request(new OnPermissionCallback() {
							@Override
							public void onGranted(List<String> permissions, boolean all) {
								Intent intent = new Intent(context, ScanActivity.class);
								startActivityForResult(intent, REQUEST_CODE);
							}

							@Override
							public void onDenied(List<String> permissions, boolean never) {
								OnPermissionCallback.super.onDenied(permissions, never);
								// never is true when the user blocked further prompts, and only
								// then does the toast point to the settings.
								if (never){
									MyToast.showShort("请在设置中打开相机权限");
								}
							}
						});

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Request code for ScanActivity, matched in onActivityResult.
	 */
	public final int REQUEST_CODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE:
				//处理扫描结果
				if (null != data) {
					Bundle bundle = data.getExtras();
					if (bundle == null) {
						return;
					}
					// result_type 1 carries the decoded text in result_string, and 2 means
					// decoding failed. Other values, and a null intent or null extras, are
					// ignored.
					if (bundle.getInt("result_type") == 1) {
						String result = bundle.getString("result_string");
						dispatchCode(result);

					} else if (bundle.getInt("result_type") == 2) {
						Toast.makeText(context, "解析二维码失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	private void dispatchCode(String code){
		// Codes starting with http open in WebActivity. Anything else is treated as a book code
		// and looked up on the server through the shuhao parameter.
		if (code.startsWith("http")){
			Intent intent1 = new Intent();
			intent1.setClass(context, WebActivity.class);
			intent1.putExtra("url",code);
			startActivity(intent1);
		}else {

			OkHttpUtils.get()
					.url(Const.GER_BOOKCASEBYCODE)
					.addParams("shuhao",code)
					.build().execute(new MyCallback(){

				@Override
				public void onBefore(Request request, int id) {
					super.onBefore(request, id);
					showProgress();
				}

				@Override
				public void onAfter(int id) {
					super.onAfter(id);
					dismissProgress();
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					super.onError(call, e, id);
					Toast.makeText(context, "未查找到对应的电子书,现只支持书号查询", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response, int id) {
					// The reply is parsed twice: into a raw map for error and data.pkid, and into
					// HttpResp for its message body. Gson turns JSON numbers in an untyped map
					// into Double, hence the Number casts; pkid 42 arrives as 42.0, and intValue
					// gives 42.
					HashMap res = GsonUtils.getGson().fromJson(response, HashMap.class);
					HttpResp msg = GsonUtils.from(response, HttpResp.class);

					if (((Number) res.get("error")).intValue() != 0){
						MyToast.showShort(msg.getBody());
					}else {

						LinkedTreeMap data = (LinkedTreeMap) res.get("data");
						Number pkid = (Number) data.get("pkid");

						Intent intent1 = new Intent();
						intent1.setClass(context, BookDetailActivity.class);
						intent1.putExtra("bookId",pkid.intValue());
						startActivity(intent1);
					}
				}
			});
		}

	}
}
