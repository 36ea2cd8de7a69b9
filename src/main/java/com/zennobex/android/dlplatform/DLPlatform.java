/*
 * Connects native code to the Downjoy SDK for login, the member center and payments, and tracks
 * payment orders against a server. Public calls post message codes to mHandler, and handleMessage
 * then runs the SDK dialogs and HTTP requests on the handler's thread. A purchase first asks the
 * server for an order id (model 1) and opens the payment dialog. It then polls the server (model
 * 2) for every order marked for a query, each mRequestInterval ms. Results wait in mNotifyList and
 * login changes in a flag until update() passes both to native code, and orders persist across
 * runs through load() and save().
 */
package com.zennobex.android.dlplatform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.zennobex.android.jgxcore.JNIApp;
import com.zennobex.android.jgxcore.JSONHttpRequest;
import com.zennobex.android.jgxcore.JSONHttpRequestListener;
import com.zennobex.android.jgxcore.JSONHttpRequestStub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DLPlatform {
	static {
		// Loads the native library at class initialization so the native methods at the end of the
		// class can resolve; a missing library makes class loading fail.
		System.loadLibrary("dlplatform");
	}
	private static final String TAG = "DLPlatform";
	/**
	 * Lives in the app's files directory and holds mPayments between runs; save() writes it and
	 * load() reads it back in the same field order.
	 */
	private final String kHistory_File_Name = "dlhistory.dat";
	
	/**
	 * Replaced by the DLPlatform.PayURL property when that is set; both the order-id request and
	 * the status poll post to this address.
	 */
	private String mRequestOrderURL = "http://pay.game-server.example/pay/downjoy";
	
	private String mPackageName = "";
	private JNIApp mMainApp;
	private Activity mMainActivity;
	private String mAppId = "";
	/**
	 * Sent as the imei parameter: the telephony device id, or the Wi-Fi MAC address when that id
	 * is empty.
	 */
	private String mIMEI = "";
	private String mGVersion = "";
	private ProgressDialog mSpinner;
	private JSONHttpRequest mJSONHttpRequest;
	private JSONHttpRequestStub mRequestOrderIdStub;
	/**
	 * Delay in milliseconds from the end of one status poll to the next, used by
	 * scheduleNextRequest; 20000 gives one poll every 20 seconds.
	 */
	private int mRequestInterval = 20000;
	/**
	 * Poll budget that startPurchase gives each stored order; requestOrderInfo spends one per
	 * pass, so an order joins at most 10 passes after that.
	 */
	private int mTryRequestCount = 10;
	private Timer mRequestScheduleTimer;
	/**
	 * Gates purchase notifications in update(); startPurchase sets it and stopPurchase clears it.
	 */
	private boolean mStarted;
	private String mMemberId;
	private String mUsername;
	private String mNickname;
	private String mToken;
	private boolean mIsLogined;
	/**
	 * Set by every login outcome and by logout; update() consumes it and reports mIsLogined to
	 * native code once.
	 */
	private boolean mLoginStatusChanged;
	private Handler mHandler;
	/**
	 * Codes posted to mHandler; handleMessage maps the login, logout, enter, pay and order-info
	 * codes to their methods.
	 */
	private final int kLogin = 1;
	private final int kLogout = 2;
	private final int kEnter = 3;
	private final int kFeedback = 4;
	private final int kEnterBBS = 5;
	private final int kExit = 6;
	private final int kPay = 7;
	private final int kGetOrderInfo = 8;

	
	/**
	 * Purchase in progress; payPurchase replaces it, and the order-id and payment callbacks read
	 * it when they fire, not when the request or dialog starts.
	 */
	private PayInfo mCurPayInfo = null;
	/**
	 * Orders keyed by the server order id, added once the server returns a payId and removed by
	 * finishPurchase or by server status 4.
	 */
	private Hashtable<String, PayInfo> mPayments = new Hashtable<String, PayInfo>();
	/**
	 * Orders whose status query is in flight; requestOrderInfo skips them so no order sits in two
	 * polls at once, and each poll listener callback releases its batch.
	 */
	private Hashtable<String, PayInfo> mRequestStatusList = new Hashtable<String, PayInfo>();
	/**
	 * Results waiting for update(); adds and the drain both take its lock, so a result is never
	 * added halfway through a delivery pass.
	 */
	private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();
	
	private Downjoy downjoy;
	
	public DLPlatform(JNIApp app) {
		mMainApp = app;
		mMainActivity = mMainApp.mMainActivity;
		
		String url = mMainApp.getProperty("DLPlatform.PayURL");
		if (null != url) {
			mRequestOrderURL = url;
		}
		
		String appId = mMainApp.getProperty("DLPlatform.AppID");
		String appKey = mMainApp.getProperty("DLPlatform.AppKey");
		String serverSeqNum = mMainApp.getProperty("DLPlatform.serverSeqNum");
		String merchantId = mMainApp.getProperty("DLPlatform.merchantId");
		downjoy = Downjoy.getInstance(mMainActivity, merchantId, appId, serverSeqNum, appKey);
		Log.i(TAG,appId+","+ serverSeqNum +","+ merchantId);
		mAppId = appId;
		

		// Saved orders load before any request can run, so the first startPurchase already sees
		// them.
		load();
		
		
		// Bound to the looper of the thread that runs the constructor, so the SDK dialogs and
		// requests started from handleMessage run there, whichever thread called login,
		// payPurchase or the timer.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case kLogin:
					doLogin();
					break;
				case kLogout:
					doLogout();
					break;
				case kEnter:
					doEnter();
					break;
				case kPay:
					doRequestOrderId();
					break;
				case kGetOrderInfo:
					requestOrderInfo();
					break;
				}
			}
		};
		
		
		mPackageName = mMainActivity.getClass().getPackage().getName();
		TelephonyManager tel = (TelephonyManager) mMainActivity.getSystemService(Activity.TELEPHONY_SERVICE);
		if (null != tel) {
			mIMEI = tel.getDeviceId();
		}
		if (TextUtils.isEmpty(mIMEI)) {
			WifiManager wm = (WifiManager) mMainActivity.getSystemService(Activity.WIFI_SERVICE);
			if (null!= wm) {
				mIMEI = wm.getConnectionInfo().getMacAddress();
			}
		}
		// The versionName is sent as gversion; any lookup failure falls back to "0".
		try {
			mGVersion = mMainActivity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
		} catch (Exception e) {
			mGVersion = "0";
		}
		
		
		mRequestScheduleTimer = new Timer();
		mJSONHttpRequest = new JSONHttpRequest(mMainActivity);
		
		setJavaObject();
	}
	
	public void onResume() {
		if (null != this.downjoy) {
			this.downjoy.resume(mMainActivity);
		}
	}
	
	public void onPause() {
		if (null != this.downjoy) {
			this.downjoy.pause();
		}
	}
	
	/**
	 * Cancels the outstanding order-id request and the poll timer before writing mPayments to
	 * disk, then destroys the SDK instance.
	 */
	public void free() {
		if (null != mRequestOrderIdStub) {
			mJSONHttpRequest.cancel(mRequestOrderIdStub);
		}
		if (null != mRequestScheduleTimer) {
			mRequestScheduleTimer.cancel();
		}
		save();

		this.downjoy.destroy();
	}
	
	/**
	 * Each stored order gets a fresh poll budget, and each one with a known result is queued
	 * again. Results not yet confirmed through finishPurchase are therefore delivered again, and a
	 * poll is sent at once.
	 */
	public void startPurchase() {
		mStarted = true;
		
		mNotifyList.clear();
		synchronized(mPayments) {
			Enumeration<PayInfo> enu = mPayments.elements();
			if (null != enu) {
				while (enu.hasMoreElements()) {
					PayInfo s = enu.nextElement();
					s.mRequestCount = mTryRequestCount;
					if (PayInfo.STATUS_PENDING != s.mStatus) {	//已知支付结果的，加入到通知列表中
						synchronized(mNotifyList) {
							mNotifyList.add(s);
						}
					}
				}
			}
		}
		
		requestOrderInfo();
	}
	
	public void stopPurchase() {
		mStarted = false;
	}
	
	/**
	 * Records the purchase and defers the order-id request to the handler thread; count and
	 * userData come back unchanged in nativeOnPurchaseDone.
	 */
	public void payPurchase(String productid, String price, String name, String  desc, String uid, String channel, String cburl, String userData, int count) {
		mCurPayInfo = new PayInfo();
		mCurPayInfo.mProductId = productid;
		mCurPayInfo.mPrice = price;
		mCurPayInfo.mName = name;
		mCurPayInfo.mDescription = desc;
		mCurPayInfo.mUID = uid;
		mCurPayInfo.mChannel = channel;
		mCurPayInfo.mCBURL = cburl;
		mCurPayInfo.mUserData = userData;
		mCurPayInfo.mCount = count;
		
		mHandler.sendEmptyMessage(kPay);
	}

	/**
	 * Removing the order ends its polling, its replay in startPurchase and its saving to disk.
	 */
	public void finishPurchase(String orderId) {
		synchronized(mPayments) {
			mPayments.remove(orderId);
		}
	}
	
	public void login() {
		mHandler.sendEmptyMessage(kLogin);
	}
	
	public void logout() {
		mHandler.sendEmptyMessage(kLogout);
	}
	
	public void enter() {
		mHandler.sendEmptyMessage(kEnter);
	}
	
	public String getMID() {
		return mMemberId;
	}
	
	public String getUID() {
		return mUsername;
	}
	
	public String getNickname() {
		return mNickname;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public boolean isLogined() {
		return mIsLogined;
	}
	
	/**
	 * Runs on the caller's thread. A login change is reported once, then, only while started, each
	 * queued result is delivered in insertion order before the queue is cleared; while stopped the
	 * queue is left as it is.
	 */
	public void update() {
		if (mLoginStatusChanged) {
			mLoginStatusChanged = false;
			nativeOnLoginDone(mIsLogined ? 1 : 0);
		}
		if (mStarted) {
			synchronized (mNotifyList) {
				int n = mNotifyList.size();
				if (0 == n) {
					return;
				}
				for (int i = 0; i < n; ++ i) {
					PayInfo payInfo = mNotifyList.elementAt(i);
					nativeOnPurchaseDone(payInfo.mStatus, payInfo.mProductId, payInfo.mCount, payInfo.mUserData, payInfo.mOrderId);
				}
				mNotifyList.clear();
			}
		}
	}
	
	/**
	 * The callbacks only set fields and the change flag; native code learns the outcome on the
	 * next update().
	 */
	private void doLogin() {
		this.downjoy.openLoginDialog(mMainActivity, new CallbackListener() {
			public void onLoginSuccess(Bundle bundle) {
				mMemberId = bundle.getString("dj_mid");
				mUsername = bundle.getString("dj_username");
				mNickname = bundle.getString("dj_nickname");
				mToken = bundle.getString("dj_token");
				mIsLogined = true;
				mLoginStatusChanged = true;
			}
			
			public void onLoginError(DownjoyError error) {
				int errorCode = error.getMErrorCode(); //自定义的错误码
				String errorMsg = error.getMErrorMessage(); //自定义的错误信息
				String msg = "onLoginError:" + errorCode + "|" + errorMsg;
				Toast.makeText(mMainActivity, msg, Toast.LENGTH_SHORT).show();
				mIsLogined = false;
				mLoginStatusChanged = true;
			}
			
			@Override
			public void onError(Error error) {
				String errorMessage = error.getMessage(); //Error的message
				String msg = "onError:" + errorMessage;
				Toast.makeText(mMainActivity, msg, Toast.LENGTH_SHORT).show();
				mIsLogined = false;
				mLoginStatusChanged = true;
			}
		});
	}
	
	/**
	 * Marks the user as logged out at once, without waiting for any SDK callback.
	 */
	private void doLogout() {
		this.downjoy.logout(mMainActivity);
		mIsLogined = false;
		mLoginStatusChanged = true;
	}
	
	private void doEnter() {
		this.downjoy.openMemberCenterDialog(mMainActivity, new CallbackListener() {
			public void onError(Error error) {
				String errorMessage = error.getMessage(); //Error的message
				String msg = "onError:" + errorMessage;
				Toast.makeText(mMainActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Opens the payment dialog for mCurPayInfo; mPrice must parse as a float, for example "6.00"
	 * gives 6.0f, or Float.valueOf throws.
	 */
	private void doPay() {
		this.downjoy.openPaymentDialog(mMainActivity,
				Float.valueOf(mCurPayInfo.mPrice),
				mCurPayInfo.mName,
				mCurPayInfo.mOrderId,
				new CallbackListener() {
			@Override
			public void onPaymentSuccess(String orderNo) {
				Log.i(TAG, "payment success! \n orderNo:" + orderNo);
				// The SDK result is not passed on directly: setting mServerStatus to 0 marks the
				// order for a server query, and requestOrderInfo polls at once, so the outcome
				// reaches native code from the poll.
				mCurPayInfo.mServerStatus = PayInfo.STATUS_FAILED;
				requestOrderInfo();
			}
			@Override
			public void onPaymentError(DownjoyError error, String orderNo) {
				int errorCode = error.getMErrorCode();  //自定义的错误码
				String errorMsg = error.getMErrorMessage();  //自定义的错误信息
				String msg = "onPaymentError:" + errorCode + "|" + errorMsg
						+ "\n orderNo:" + orderNo;
				Log.i(TAG, msg);
				Toast.makeText(mMainActivity, errorMsg, Toast.LENGTH_SHORT).show();
				// A payment error is also checked with the server rather than failing the order
				// here.
				mCurPayInfo.mServerStatus = PayInfo.STATUS_FAILED;
				requestOrderInfo();
			}
			@Override
			public void onError(Error error) {
				String msg = "onError:" + error.getMessage();
				Toast.makeText(mMainActivity, msg, Toast.LENGTH_SHORT).show();
				// Here the order fails locally and is not marked for a server query.
				payFailed(mCurPayInfo);
			}
		});
	}
	
	/**
	 * mStatus is the value native code receives, and queuing it lets the next update() deliver it.
	 */
	private void paySuccessful(PayInfo payInfo) {
		payInfo.mStatus = PayInfo.STATUS_SUCCESSFUL;
		synchronized(mNotifyList) {
			mNotifyList.add(payInfo);
		}
	}
	
	private void payFailed(PayInfo payInfo) {
		payInfo.mStatus = PayInfo.STATUS_FAILED;
		synchronized(mNotifyList) {
			mNotifyList.add(payInfo);
		}
	}
	

	private JSONHttpRequestListener mRequestOrderListener = new JSONHttpRequestListener() {
		public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			hideSpinner();
			// A reply with no object or no payId string ends as a failed purchase with a retry
			// toast.
			if (null != stub.mJSONObject) {
				try {
					mCurPayInfo.mOrderId = stub.mJSONObject.getString("payId");
					// The order is stored before the dialog opens, so a later poll or save can
					// find it by its id.
					mPayments.put(mCurPayInfo.mOrderId, mCurPayInfo);	//加入到支付列表中
					Log.i(TAG, "RequestOrderId done: " + stub.mJSONObject);
					doPay();
					return;
				} catch (Exception e) {
					
				}
			}
			Toast.makeText(mMainActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
			payFailed(mCurPayInfo);
		}	
		
		public void OnJSONRequestError(JSONHttpRequestStub stub, int error) {
			Log.i(TAG, "OnJSONRequestError:" + error);
			hideSpinner();
			Toast.makeText(mMainActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
			payFailed(mCurPayInfo);
		}
		
		public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
			
		}
	};
	
	
	/**
	 * Any earlier order-id request still running is cancelled first, so only one reply updates
	 * mCurPayInfo.
	 */
	private void doRequestOrderId() {
		if (null != mRequestOrderIdStub) {
			mJSONHttpRequest.cancel(mRequestOrderIdStub);
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("model", "1"));
		pairs.add(new BasicNameValuePair("uid", mCurPayInfo.mUID));
		pairs.add(new BasicNameValuePair("pkgid", mPackageName));
		pairs.add(new BasicNameValuePair("itemid", mCurPayInfo.mProductId));
		pairs.add(new BasicNameValuePair("price", mCurPayInfo.mPrice));
		pairs.add(new BasicNameValuePair("cburl", mCurPayInfo.mCBURL));
		pairs.add(new BasicNameValuePair("appid", mAppId));
		pairs.add(new BasicNameValuePair("name", mCurPayInfo.mName));
		pairs.add(new BasicNameValuePair("desc", mCurPayInfo.mDescription));
		pairs.add(new BasicNameValuePair("channel", mCurPayInfo.mChannel));
		pairs.add(new BasicNameValuePair("device_type", "ANDK"));
		pairs.add(new BasicNameValuePair("imei", mIMEI));
		pairs.add(new BasicNameValuePair("gversion", mGVersion));
		pairs.add(new BasicNameValuePair("device_id", Build.MODEL));
		// Build.VERSION.SDK is the API level as a string.
		pairs.add(new BasicNameValuePair("osversion", Build.VERSION.SDK));
		
		mRequestOrderIdStub = mJSONHttpRequest.request(mRequestOrderURL, pairs, mRequestOrderListener, null);
		
		
		// The spinner stays up until the listener's done or error callback hides it.
		showSpinner();
	}
	
	/**
	 * Sends one batched status query for each order with mServerStatus 0 and poll budget left that
	 * is not already being queried. The timer is dropped first so that a direct call replaces a
	 * scheduled poll. When nothing qualifies, the method returns without scheduling, so polling
	 * resumes only on the next startPurchase or payment callback.
	 */
	private void requestOrderInfo() {
		if (null != mRequestScheduleTimer) {
			mRequestScheduleTimer.cancel();
			mRequestScheduleTimer = null;
		}
		String orderIds = "";
		Vector<PayInfo> currentRequestList = new Vector<PayInfo>();
		synchronized(mPayments) {
			Enumeration<PayInfo> enu = mPayments.elements();
			if (null != enu) {
				while (enu.hasMoreElements()) {
					PayInfo s = enu.nextElement();
					// A value of -1 means unlimited; otherwise one unit is spent per pass, even
					// when the order then needs no query. Example: a budget of 10 allows passes at
					// 10 down to 1, and at 0 the order is excluded.
					if (-1==s.mRequestCount || s.mRequestCount>0) {
						if (-1 !=s.mRequestCount) {
							-- s.mRequestCount;
						}
						if (s.mServerStatus == PayInfo.STATUS_FAILED) {
							synchronized(mRequestStatusList) {
								if (null == mRequestStatusList.get(s.mOrderId)) {
									mRequestStatusList.put(s.mOrderId, s);
									currentRequestList.add(s);
								}
							}
						}
					}
				}
			}
		}
		
		if (currentRequestList.isEmpty()) {
			return;
		}
		
		// Joins the ids with commas; orders A, B and C give "A,B,C".
		for (int i = 0; i <currentRequestList.size(); ++ i) {
			String orderId = currentRequestList.elementAt(i).mOrderId;
			orderIds += orderId;
			if (i != (currentRequestList.size() - 1)) {
				orderIds += ",";
			}
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("model", "2"));
		pairs.add(new BasicNameValuePair("payIds", orderIds));
		
		// The batch goes along as user data so that the listener releases exactly these ids from
		// mRequestStatusList.
		mJSONHttpRequest.request(mRequestOrderURL, pairs, mGetOrdersStatusListener, currentRequestList);
	}
	
	/**
	 * Replaces any timer with a new one that posts kGetOrderInfo after mRequestInterval, so the
	 * next poll runs on the handler thread.
	 */
	private void scheduleNextRequest() {
		if (null != mRequestScheduleTimer) {
			mRequestScheduleTimer.cancel();
		}
		mRequestScheduleTimer = new Timer();
		mRequestScheduleTimer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(kGetOrderInfo);
			}
		}, mRequestInterval);
	}
	
	private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener() {
		public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			try {
				if (null != stub.mJSONArray) {
					JSONArray jsarray = stub.mJSONArray;
					Log.i(TAG, "mGetOrdersStatusListener.OnJSONRequestDone:" + jsarray);
						synchronized (mPayments) {
							for (int i = 0; i < jsarray.length(); i++) {
								JSONObject object = jsarray.getJSONObject(i);
								// Entries that lack payId or status, or that name an unknown
								// order, are ignored.
								if (object.has("payId") && object.has("status")) {
									String orderId = object.getString("payId");
									PayInfo payInfo = mPayments.get(orderId);
									if (null != payInfo) {
										payInfo.mServerStatus = object.getInt("status");
										// Server code 1 delivers success and 2 delivers failure,
										// and keeping either in mServerStatus stops further
										// polling. Code 3 and unknown codes reset it to 0 so the
										// order is polled again, and 4 drops the order without any
										// notification.
										switch(payInfo.mServerStatus) {
										case 1:
											paySuccessful(payInfo);
											break;
										case 2:
											payFailed(payInfo);
											break;
										case 3:
											payInfo.mServerStatus = PayInfo.STATUS_FAILED;
											break;
										case 4:
											mPayments.remove(orderId);
											break;
										default:
											payInfo.mServerStatus = PayInfo.STATUS_FAILED;
											break;
										}
										
									}
								}
							}
						}
				}
			} catch (Exception e) {
				// A parse error partway through the array keeps the updates already applied, and
				// the batch is still released and the next poll scheduled below.
				e.printStackTrace();
			}
			
			// Every outcome, whether done, error or cancel, releases the batch and schedules the
			// next poll, so polling continues after failures.
			Vector<PayInfo> currentRequestList = (Vector<PayInfo>)stub.mUserData;
			if (null != currentRequestList) {
				int n = currentRequestList.size();
				synchronized(mRequestStatusList) {
					for (int i = 0; i < n; ++ i) {
						mRequestStatusList.remove(currentRequestList.elementAt(i).mOrderId);
					}
				}
			}
			
			scheduleNextRequest();
		}	
		
		public void OnJSONRequestError(JSONHttpRequestStub stub, int error) {
			Vector<PayInfo> currentRequestList = (Vector<PayInfo>)stub.mUserData;
			if (null != currentRequestList) {
				int n = currentRequestList.size();
				synchronized(mRequestStatusList) {
					for (int i = 0; i < n; ++ i) {
						mRequestStatusList.remove(currentRequestList.elementAt(i).mOrderId);
					}
				}
			}
			
			scheduleNextRequest();
		}
		
		public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
			Vector<PayInfo> currentRequestList = (Vector<PayInfo>)stub.mUserData;
			if (null != currentRequestList) {
				int n = currentRequestList.size();
				synchronized(mRequestStatusList) {
					for (int i = 0; i < n; ++ i) {
						mRequestStatusList.remove(currentRequestList.elementAt(i).mOrderId);
					}
				}
			}
			scheduleNextRequest();
		}
	};
	
	/**
	 * One purchase. mStatus is what native code receives: -1 pending, 0 failed, 1 successful.
	 * mServerStatus is 0 while the order awaits a server query, otherwise -1 or the last server
	 * code, and mRequestCount -1 allows unlimited polls.
	 */
	private class PayInfo{
		public static final int STATUS_PENDING = -1;
		public static final int STATUS_FAILED = 0;
		public static final int STATUS_SUCCESSFUL = 1;
		public int mStatus = STATUS_PENDING;
		public int mServerStatus = STATUS_PENDING;
		public String mOrderId = "";
		public String mProductId = "";
		public String mUserData = "";
		public String mName = "";
		public String mPrice = "";
		public String mDescription = "";
		public String mUID = "";
		public String mChannel;
		public String mCBURL;
		public int mCount = 0;
		public int mRequestCount = -1; //-1:提示下次一直请求
	}
	
	/**
	 * Reads a count, then that many records in save()'s field order, into mPayments. A missing or
	 * short file ends loading silently and keeps the records already read. A saved server status
	 * of -1 becomes 0, so orders whose dialog never reported are polled after a restart.
	 */
	private void load() {
		try (DataInputStream dis = new DataInputStream(
					new FileInputStream(new File(mMainActivity.getFilesDir(), kHistory_File_Name)))) {
				int n = dis.readInt();
				for (int i = 0; i < n; ++i) {
					PayInfo payInfo = new PayInfo();
					payInfo.mStatus = dis.readInt();				//支付是否成功了 1：成功, 0：失败, -1: 没有收到或者反馈
					payInfo.mServerStatus = dis.readInt();
					if (PayInfo.STATUS_PENDING == payInfo.mServerStatus) {
						payInfo.mServerStatus = PayInfo.STATUS_FAILED;
					}
					payInfo.mProductId = dis.readUTF();				//产品id
					payInfo.mName = dis.readUTF();					//产品名称
					payInfo.mPrice = dis.readUTF();					//产品价格
					payInfo.mDescription = dis.readUTF();			//描述
					payInfo.mUID = dis.readUTF();					//玩家ID
					payInfo.mChannel = dis.readUTF();
					payInfo.mCBURL = dis.readUTF();
					payInfo.mUserData = dis.readUTF();				//用户自定义数据
					payInfo.mOrderId = dis.readUTF();				//订单id, 服务器返回过来的
					payInfo.mCount = dis.readInt();
					
					mPayments.put(payInfo.mOrderId, payInfo);
				}
		} catch (Exception e) {}
	}
	
	/**
	 * Writes the count, then each order in exactly the field order load() reads; any change to the
	 * fields must be made in both methods. Errors are swallowed.
	 */
	private void save() {
		try (DataOutputStream dos = new DataOutputStream(
					new FileOutputStream(new File(mMainActivity.getFilesDir(), kHistory_File_Name)))) {
			dos.writeInt(mPayments.size());
			Enumeration<PayInfo> enu = mPayments.elements();
			if (null != enu) {
				while (enu.hasMoreElements()) {
					PayInfo payInfo = enu.nextElement();
					dos.writeInt(payInfo.mStatus);			//支付是否成功了 1：成功, 0：失败, -1: 没有收到或者反馈
					dos.writeInt(payInfo.mServerStatus);
					dos.writeUTF(payInfo.mProductId);		//产品id
					dos.writeUTF(payInfo.mName);			//产品名称
					dos.writeUTF(payInfo.mPrice);			//产品价格
					dos.writeUTF(payInfo.mDescription);		//描述
					dos.writeUTF(payInfo.mUID);				//玩家ID
					dos.writeUTF(payInfo.mChannel);
					dos.writeUTF(payInfo.mCBURL);
					dos.writeUTF(payInfo.mUserData);		//用户自定义数据
					dos.writeUTF(payInfo.mOrderId);			//订单id, 服务器返回过来的
					dos.writeInt(payInfo.mCount);
				}
			}
			dos.flush();
		} catch (Exception e) {}
	}
	
	/**
	 * Dismisses any previous spinner first so only one exists at a time; the title feature has to
	 * be requested before show().
	 */
	private void showSpinner() {
		hideSpinner();
		mSpinner = new ProgressDialog(mMainActivity);

		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("载入中..");
		mSpinner.show();
	}
	
	private void hideSpinner() {
		if (null != mSpinner) {
			mSpinner.dismiss();

			mSpinner = null;
		}
	}
	
	
	/**
	 * setJavaObject is called at the end of the constructor, and the two callbacks below are
	 * called only from update().
	 */
	private native void setJavaObject();
	private native void nativeOnLoginDone(int status);
	private native void nativeOnPurchaseDone(int status, String productid, int productcount, String userdata, String orderId);
	

}
