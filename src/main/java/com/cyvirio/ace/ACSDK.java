/*
 * Exposes the static entry points an app calls to configure tracking, report events, pass
 * install-referrer and advertising-ID values, and query status. send() matches its argument
 * against a fixed chain of parameter types, copies that type's fields into a ConcurrentHashMap
 * under keys such as "pageName" and "userID", and hands a numeric task code with the map to
 * TaskDispatcher, which delivers it to the executor chosen by ExecutorProvider. Most reporting
 * paths send nothing unless SdkInstance holds an executor or tracker, and configureWithCallback is
 * the only code here that creates SdkInstance.instance. Shared state lives in SdkInstance,
 * SdkCore's log level and the TrackingSession singleton.
 */
package com.cyvirio.ace;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;


import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEGender;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEMaritalStatus;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEParamsType;
import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;
import com.cyvirio.android.acetm.common.internal.ActivityTracker;
import com.cyvirio.android.acetm.common.internal.AdIdFetchTask;
import com.cyvirio.android.acetm.common.internal.AceConfig;
import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.ErrorInfo;
import com.cyvirio.android.acetm.common.internal.ExecutorProvider;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.PolicyHandler;
import com.cyvirio.android.acetm.common.internal.RequestTask;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.SdkStatus;
import com.cyvirio.android.acetm.common.internal.SdkUtils;
import com.cyvirio.android.acetm.common.internal.StringUtils2;

import app.config.AceConfiguration;
import app.config.ConfigHolder;
import app.config.DoneCallback;

import app.init.InitCallback;

import app.policy.AceTracker;
import app.policy.AdIdFallbackCallback;
import app.policy.BaseParams;
import app.policy.CombinedParams;
import app.policy.ContextProvider;
import app.policy.DeviceIdProvider;
import app.policy.ItemParams;
import app.policy.KeyProvider;
import app.policy.PairSource;
import app.policy.ParamsSource;
import app.policy.ProductParams;
import app.policy.TaskDispatcher;
import app.policy.TaskFinishListener;
import app.policy.TaskSpec;
import app.policy.TrackingSession;
import app.policy.UserProfile;

import app.runtime.AppLogger;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ACSDK {
	/**
	 * setInstallReferrer declares a local TAG that hides this one, so its log lines use a
	 * different tag.
	 */
	private static final String TAG = "ACSDK";

	/**
	 * Builds a fresh two-field JSON object on each call and returns its text. A JSONException from
	 * put is only printed, so the caller still gets whatever fields were added before it, at worst
	 * "{}".
	 */
	@Keep
	public static String getSdkVersion() {
		JSONObject jSONObject = new JSONObject();

		try {
			jSONObject.put("version", "02.02.03");
			jSONObject.put("patch", "rev01");
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}

		return jSONObject.toString();
	}

	/**
	 * Copies only the "kw" entry of map into the intent as a string extra and logs it at verbose
	 * level first. A null map, or one without "kw", leaves the intent unchanged.
	 */
	@Keep
	public static void push(Intent intent, Map<String, String> map) {
		if (map != null && map.containsKey("kw")) {
			SdkCore.log(Log.VERBOSE, "ACSDK", String.format(Locale.getDefault(), ">>%s<<: >>%s<<", "kw", map.get("kw")));
			intent.putExtra("kw", map.get("kw"));
		}

	}

	/**
	 * Dispatches on the runtime type through an instanceof chain, so order matters: an object
	 * matching several of these types takes the first matching branch. A null argument fails every
	 * instanceof test and ends in the "unknown" branch. Task codes used: purchase 102, login 152,
	 * join 151, leave 150, product view 101, cart 110 or 111, link 130, tel 131, search 190, plain
	 * event 100.
	 */
	@Keep
	public static void send(ContextProvider paramIACParams) {
		if (paramIACParams instanceof TaskSpec) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsBuyEvent");
			TaskSpec buyEventParams = (TaskSpec) paramIACParams;
			Context context = buyEventParams.getContext();
			String eventName = StringUtils2.nullToEmpty(buyEventParams.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			String payMethodName = StringUtils2.nullToEmpty(buyEventParams.getPayMethodName());
			SdkCore.log(Log.DEBUG, TAG, "payMethodName: " + payMethodName);
			String orderNumber = StringUtils2.nullToEmpty(buyEventParams.getOrderNumber());
			SdkCore.log(Log.DEBUG, TAG, "orderNumber: " + orderNumber);
			List<ConfigHolder> products = buyEventParams.getProducts();

			if (products != null) {
				SdkCore.log(Log.DEBUG, TAG, String.format(Locale.getDefault(), "products: %s", products.toString()));
			} else {
				SdkCore.log(Log.DEBUG, TAG, "products is null");
			}

			// ConcurrentHashMap throws NullPointerException on a null value, which is why each put
			// below is guarded.
			ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
			// Context is optional in the map. When it is null the key is simply absent, and the
			// task still gets built.
			if (context != null) {
				parameters.put("context", context);
			}

			if (eventName != null) {
				parameters.put("pageName", eventName);
			}

			if (payMethodName != null) {
				parameters.put("paymentMethod", payMethodName);
			}

			if (orderNumber != null) {
				parameters.put("orderNumber", orderNumber);
			}

			if (products != null) {
				parameters.put("product", products);
			}

			// The task is only built when SdkInstance reports an executor. Otherwise the event is
			// dropped without error. The executor given to deliver comes from
			// ExecutorProvider.selectExecutor(), not from the one checked here.
			if (SdkInstance.getExecutor() != null) {
				RequestTask task = TaskDispatcher.createTask(102, parameters, null);
				TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
			}
		} else if (paramIACParams instanceof UserProfile) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsLoginEvent");
			UserProfile param = (UserProfile) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			String userId = StringUtils2.nullToEmpty(param.getUserId());
			SdkCore.log(Log.DEBUG, TAG, "userId: " + userId);
			// Age is a boxed Integer and may be null. It reaches the map only when present.
			Integer userAge = param.getUserAge();
			SdkCore.log(Log.DEBUG, TAG, "userAge: " + userAge);
			ACEPublicStaticConfig$ACEGender userGender = param.getUserGender();
			if (userGender != null) {
				SdkCore.log(Log.DEBUG, TAG, String.format(Locale.getDefault(), "userGender: %s", userGender.toString()));
			} else {
				SdkCore.log(Log.DEBUG, TAG, "userGender is null");
				// A missing gender is replaced with Unknown, so the map always carries a gender
				// value.
				userGender = ACEPublicStaticConfig$ACEGender.Unknown;
				SdkCore.log(Log.DEBUG, TAG, String.format(Locale.getDefault(), "userGender: %s", userGender.toString()));
			}

			ACEPublicStaticConfig$ACEMaritalStatus userMeritalStatus = param.getUserMaritalStatus();
			if (userMeritalStatus != null) {
				SdkCore.log(Log.DEBUG, TAG, String.format(Locale.getDefault(), "userMeritalStatus: %s", userMeritalStatus.toString()));
			} else {
				SdkCore.log(Log.DEBUG, TAG, "userMeritalStatus is null");
				// The marital status gets the same Unknown default, which is what lets the two
				// puts below run without a null guard.
				userMeritalStatus = ACEPublicStaticConfig$ACEMaritalStatus.Unknown;
				SdkCore.log(Log.DEBUG, TAG, String.format(Locale.getDefault(), "userMeritalStatus: %s", userMeritalStatus.toString()));
			}

			// The type is only logged. It does not change the login task code.
			ACEPublicStaticConfig$ACEParamsType _type = param.getType();
			SdkCore.log(Log.DEBUG, TAG, "_type: " + _type);

			ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
			if (context != null) {
				parameters.put("context", context);
			}

			if (eventName != null) {
				parameters.put("pageName", eventName);
			}

			if (userId != null) {
				parameters.put("userID", userId);
			}

			if (userAge != null) {
				parameters.put("age", userAge);
			}

			parameters.put("gender", userGender);
			parameters.put("maritalStatus", userMeritalStatus);
			if (SdkInstance.getExecutor() != null) {
				RequestTask task = TaskDispatcher.createTask(152, parameters, null);
				TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
			}
		} else if (paramIACParams instanceof BaseParams) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsJoinLeaveEvent");
			BaseParams param = (BaseParams) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			String userId = StringUtils2.nullToEmpty(param.getUserId());
			SdkCore.log(Log.DEBUG, TAG, "userId: " + userId);
			ACEPublicStaticConfig$ACEParamsType _type = param.getType();
			SdkCore.log(Log.DEBUG, TAG, "_type: " + _type);

			// _type is dereferenced directly, so it must be non-null here. Join sends code 151 and
			// Leave sends 150. Any other type builds nothing and sends nothing.
			if (_type.equals(ACEPublicStaticConfig$ACEParamsType.Join)) {
				ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
				if (context != null) {
					parameters.put("context", context);
				}

				if (eventName != null) {
					parameters.put("pageName", eventName);
				}

				if (userId != null) {
					parameters.put("userID", userId);
				}

				if (SdkInstance.getExecutor() != null) {
					RequestTask task = TaskDispatcher.createTask(151, parameters, null);
					TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
				}
			} else if (_type.equals(ACEPublicStaticConfig$ACEParamsType.Leave)) {
				// The Leave map has the same three keys as the Join map. Only the task code
				// differs.
				ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
				if (context != null) {
					parameters.put("context", context);
				}

				if (eventName != null) {
					parameters.put("pageName", eventName);
				}

				if (userId != null) {
					parameters.put("userID", userId);
				}

				if (SdkInstance.getExecutor() != null) {
					RequestTask task = TaskDispatcher.createTask(150, parameters, null);
					TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
				}
			}
		} else if (paramIACParams instanceof ParamsSource) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsAppearProductEvent");
			ParamsSource param = (ParamsSource) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			String productName = StringUtils2.nullToEmpty(param.getProductName());
			SdkCore.log(Log.DEBUG, TAG, "productName: " + productName);
			String productCategoryName = StringUtils2.nullToEmpty(param.getProductCategoryName());
			SdkCore.log(Log.DEBUG, TAG, "productCategoryName: " + productCategoryName);
			String productPrice = StringUtils2.nullToEmpty(param.getProductPrice());
			SdkCore.log(Log.DEBUG, TAG, "productPrice: " + productPrice);

			// Price is carried as a String under "productPrice". It is not parsed here.
			ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
			if (context != null) {
				parameters.put("context", context);
			}

			if (eventName != null) {
				parameters.put("pageName", eventName);
			}

			if (productName != null) {
				parameters.put("productName", productName);
			}

			if (productCategoryName != null) {
				parameters.put("productCategory", productCategoryName);
			}

			if (productPrice != null) {
				parameters.put("productPrice", productPrice);
			}

			if (SdkInstance.getExecutor() != null) {
				RequestTask task = TaskDispatcher.createTask(101, parameters, null);
				TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
			}
		} else if (paramIACParams instanceof TaskFinishListener) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsCart");
			TaskFinishListener param = (TaskFinishListener) paramIACParams;
			Context context = param.getContext();
			List<ConfigHolder> products = param.getProducts();
			if (products != null) {
				SdkCore.log(Log.DEBUG, TAG, String.format(Locale.getDefault(), "products: %s", products.toString()));
			} else {
				SdkCore.log(Log.DEBUG, TAG, "products is null");
			}

			// Unlike the other branches, the cart map carries no "pageName", only the context and
			// the product list.
			ACEPublicStaticConfig$ACEParamsType _type = param.getType();
			SdkCore.log(Log.DEBUG, TAG, "_type: " + _type);

			// The code starts at 0. AddInCart sets it to 110 and DeleteInCart to 111. Any other
			// type keeps 0, and that value is still passed to createTask.
			int sendEventType = 0;
			if (_type.equals(ACEPublicStaticConfig$ACEParamsType.AddInCart)) {
				sendEventType = 110;
			} else if (_type.equals(ACEPublicStaticConfig$ACEParamsType.DeleteInCart)) {
				sendEventType = 111;
			}

			ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
			if (context != null) {
				parameters.put("context", context);
			}

			if (products != null) {
				parameters.put("product", products);
			}

			if (SdkInstance.getExecutor() != null) {
				RequestTask task = TaskDispatcher.createTask(sendEventType, parameters, null);
				TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
			}
		} else if (paramIACParams instanceof KeyProvider) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsTrackLinkEvent");
			KeyProvider param = (KeyProvider) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			String linkName = StringUtils2.nullToEmpty(param.getLinkName());
			SdkCore.log(Log.DEBUG, TAG, "linkName: " + linkName);

			// The link event's map has "context", "pageName" and "linkName". Its task code is 130.
			ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
			if (context != null) {
				parameters.put("context", context);
			}

			if (eventName != null) {
				parameters.put("pageName", eventName);
			}

			if (linkName != null) {
				parameters.put("linkName", linkName);
			}

			if (SdkInstance.getExecutor() != null) {
				RequestTask task = TaskDispatcher.createTask(130, parameters, null);
				TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
			}
		} else if (paramIACParams instanceof DeviceIdProvider) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsTrackTelEvent");
			DeviceIdProvider param = (DeviceIdProvider) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			String tel = StringUtils2.nullToEmpty(param.getTel());
			SdkCore.log(Log.DEBUG, TAG, "tel: " + tel);

			// The tel event's map has the same shape as the link event's, with "tel" in place of
			// "linkName", and it is sent as code 131.
			ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
			if (context != null) {
				parameters.put("context", context);
			}

			if (eventName != null) {
				parameters.put("pageName", eventName);
			}

			if (tel != null) {
				parameters.put("tel", tel);
			}

			if (SdkInstance.getExecutor() != null) {
				RequestTask task = TaskDispatcher.createTask(131, parameters, null);
				TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
			}
		} else if (paramIACParams instanceof ProductParams) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsSearchEvent");
			ProductParams param = (ProductParams) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			String keyword = StringUtils2.nullToEmpty(param.getKeyword());
			SdkCore.log(Log.DEBUG, TAG, "keyword: " + keyword);

			// Search puts "keyword" and "pageName" into the map. Key order has no effect in the
			// map.
			ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
			if (context != null) {
				parameters.put("context", context);
			}

			if (keyword != null) {
				parameters.put("keyword", keyword);
			}

			if (eventName != null) {
				parameters.put("pageName", eventName);
			}

			if (SdkInstance.getExecutor() != null) {
				RequestTask task = TaskDispatcher.createTask(190, parameters, null);
				TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
			}
		} else if (paramIACParams instanceof CombinedParams) {
			// The pair-based params go through dispatchPageEvent instead of createTask and
			// deliver, and this path does not check getExecutor.
			SdkCore.log(Log.DEBUG, TAG, "IACPairsTrackEventWithProduct");
			CombinedParams param = (CombinedParams) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			Map<String, String> pairs = param.getPairs();
			SdkCore.log(Log.DEBUG, TAG, "pairs: " + pairs);
			List<ConfigHolder> products = param.getProducts();
			if (products != null) {
				SdkCore.log(Log.DEBUG, TAG, String.format(Locale.getDefault(), "products: %s", products.toString()));
			} else {
				SdkCore.log(Log.DEBUG, TAG, "products is null");
			}

			// products may be null here and is passed through unchanged, the same slot the
			// PairSource branch always fills with null.
			TaskDispatcher.dispatchPageEvent(context, eventName, pairs, products);
		} else if (paramIACParams instanceof PairSource) {
			SdkCore.log(Log.DEBUG, TAG, "IACPairsTrackEvent");
			PairSource param = (PairSource) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			Map<String, String> pairs = param.getPairs();
			SdkCore.log(Log.DEBUG, TAG, "pairs: " + pairs);
			TaskDispatcher.dispatchPageEvent(context, eventName, pairs, null);
		} else if (paramIACParams instanceof ItemParams) {
			SdkCore.log(Log.DEBUG, TAG, "IACParamsTrackEvent");
			ItemParams param = (ItemParams) paramIACParams;
			Context context = param.getContext();
			String eventName = StringUtils2.nullToEmpty(param.getEventName());
			SdkCore.log(Log.DEBUG, TAG, "eventName: " + eventName);
			// The plain event carries only "context" and "pageName", with code 100.
			ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
			if (context != null) {
				parameters.put("context", context);
			}

			if (eventName != null) {
				parameters.put("pageName", eventName);
			}

			if (SdkInstance.getExecutor() != null) {
				RequestTask task = TaskDispatcher.createTask(100, parameters, null);
				TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
			}
		} else {
			// Unmatched types, including null, are logged and ignored. No task is created.
			SdkCore.log(Log.DEBUG, TAG, "unknown");
		}

	}

	/**
	 * Stores the given ID in the TrackingSession singleton at once. It then runs an AdIdFetchTask
	 * on AsyncTask's shared serial executor, with an AdIdFallbackCallback bound to that same
	 * session, so the fetch result is handled by that callback after this method returns.
	 */
	@Keep
	public static void setAdvertisingIdentifier(Context context, String adid) {
		TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
		session.setAdId(adid);
		AdIdFallbackCallback callback = new AdIdFallbackCallback(session);
		AdIdFetchTask adIdFetchTask = new AdIdFetchTask(context, callback);
		AsyncTask.execute(adIdFetchTask);
	}

	/**
	 * Saves the referrer through the tracker when it differs from the stored one, and only then
	 * sends task 3300 with the referrer's "kw" value. The comparison ignores case: with "kw=Abc"
	 * stored, a new "KW=abc" counts as a duplicate, and nothing is saved or sent.
	 */
	@Keep
	public static void setInstallReferrer(String install_referrer) {
		String TAG = "anb";
		if (TextUtils.isEmpty(install_referrer)) {
			SdkCore.log(Log.DEBUG, TAG, "referrer is null.");
		} else if (!TextUtils.isEmpty(install_referrer)) {
			SdkCore.log(Log.DEBUG, TAG, "resultDecode: " + install_referrer);
			// dup starts true, so a missing tracker or a failed save both end as a duplicate and
			// suppress the send below.
			boolean dup = true;
			if (!TextUtils.isEmpty(install_referrer)) {
				AceTracker tracker = SdkInstance.getTracker();
				if (tracker != null) {
					String savedReferrer = null;
					// An exception while reading the stored referrer is swallowed and leaves
					// savedReferrer null, so the new value is then saved as a first save.
					try {
						TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
						savedReferrer = session.getInstallReferrer();
					} catch (Exception e) {
					}

					// No stored referrer yet: the first save marks this call as new.
					if (savedReferrer == null) {
						try {
							SdkCore.log(Log.DEBUG, TAG, "referrer: >>" + install_referrer + "<< 로 첫 저장 합니다.");
							tracker.saveInstallReferrer(install_referrer);
							dup = false;
						} catch (Exception e) {
							// A failed save is logged through AsyncLogger at level 7. dup stays
							// true, so no task is sent for this referrer.
							ErrorInfo errorInfo;
							errorInfo = new ErrorInfo(e, "setInstallReferrer() 과정에 Exception 예외 발생");
							AsyncLogger.logMessage(7, TAG, errorInfo.toString());
						}
					} else if (savedReferrer.equalsIgnoreCase(install_referrer)) {
						dup = true;
					} else {
						// A different referrer overwrites the stored one and counts as new, just
						// like a first save.
						try {
							SdkCore.log(Log.DEBUG, TAG, "Will be update referrer: >>" + install_referrer + "<<");
							tracker.saveInstallReferrer(install_referrer);
							dup = false;
						} catch (Exception e) {
							ErrorInfo errorInfo;
							errorInfo = new ErrorInfo(e, "setInstallReferrer() 과정에 Exception 예외 발생");
							AsyncLogger.logMessage(7, TAG, errorInfo.toString());

						}
					}
				}
			}

			SdkCore.log(Log.DEBUG, TAG, "_isDuplicateInstallReferrer: " + dup);
			if (!dup) {
				// The tracker is fetched again from SdkInstance, not taken from the earlier local,
				// and must still be non-null for the send to happen.
				if (SdkInstance.getTracker() != null) {
					// parseUrlParams returns a TreeMap that is searched only for "kw". If "kw" is
					// present but maps to null, dataDict stays empty and the 3300 task is still
					// sent.
					TreeMap decodeItems = SdkUtils.parseUrlParams(install_referrer);
					ConcurrentHashMap<String, Object> dataDict = new ConcurrentHashMap<String, Object>();
					if (decodeItems.containsKey("kw")) {
						String value = (String) decodeItems.get("kw");
						if (value != null) {
							dataDict.put("kw", value);
						}

						if (SdkInstance.getExecutor() != null) {
							RequestTask task = TaskDispatcher.createTask(3300, dataDict, null);
							TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
						}
					} else {
						// Without "kw" nothing is sent, but the referrer has already been saved. A
						// later call with the same value will then count as a duplicate.
						SdkCore.log(Log.DEBUG, "fhe", "not contained kw key.");
					}
				}
			} else {
				SdkCore.log(Log.DEBUG, TAG, "Not update referrer");
			}

			synchronized (SdkStatus.class) {
				PolicyHandler settings = SdkInstance.getSettings();
				if (settings != null) {
					synchronized (settings) {}
				}
				return;
			}
		} else {
			SdkCore.log(Log.DEBUG, TAG, "result is null or empty at decoding 'referrer'.");
		}
	}

	/**
	 * Same as configureWithCallback with no callback, so the caller gets no result for success,
	 * failure or an earlier initialization.
	 */
	@Keep
	public static void configure(AceConfiguration configuration) {
		ACSDK.configureWithCallback(configuration, null);
	}

	/**
	 * The work runs inside a Runnable passed to AppLogger.post. When it runs relative to the
	 * caller depends on that class, and results reach the caller only through finishBlock. A
	 * nonzero privacyMode logs two warnings and never calls finishBlock. Otherwise the first call
	 * initializes the SDK, and later calls report AlreadyInitialized.
	 */
	@Keep
	public static void configureWithCallback(final AceConfiguration configuration, final DoneCallback finishBlock) {
		AppLogger.post(new Runnable() {
			@Override
			public void run() {
				if (configuration.privacyMode != 0) {
					SdkCore.log(Log.WARN, TAG, "Please check the 'class'.");
					SdkCore.log(Log.WARN, TAG, "Only use 'ACSDK'.");
				} else {
					DoneCallback callback = finishBlock;
					SdkCore.log(Log.INFO, TAG, "Initialize to 'ACSDK'.");
					// Locking SdkInstance.class makes the null check and the creation of instance
					// a single step for any code that locks the same class. This keeps two
					// configure calls from both initializing.
					synchronized (SdkInstance.class) {
						if (SdkInstance.instance == null) {
							// The debug flag sets the threshold: true logs from INFO up, false
							// only ERROR.
							SdkCore.logLevel = configuration.debug ? Log.INFO : Log.ERROR;
							// The lifecycle tracker is registered only on the first
							// initialization, so repeated configure calls do not add duplicate
							// trackers.
							configuration.application.registerActivityLifecycleCallbacks(new ActivityTracker(configuration.gather));
							SdkCore.log(Log.INFO, "nkl", "NHN ACE SDK version: 02.02.03");
							SdkCore.log(Log.INFO, "nkl", "AceConfiguration information: " + configuration.toString());
							// privacyMode is 0 on this path, so version is 0 and the following
							// condition holds, creating an AceConfig.
							SdkInstance.version = configuration.privacyMode;
							if (SdkInstance.version == 0) {
								SdkInstance.instance = new AceConfig();
							}

							// initialize receives an InitCallback wrapping the configuration and
							// the caller's callback. The outcome of initialization is reported
							// through it.
							SdkInstance.instance.initialize(configuration, new InitCallback(configuration, callback));
						} else {
							SdkCore.log(Log.INFO, "nkl", "Already set to '" + SdkInstance.getSdkKey() + "'.");
							// With a null callback, as from configure(), a repeated call only
							// logs.
							if (callback != null) {
								callback.when(JsonHelper.buildFailJsonWithMessage(SdkConfig.ResultCode.AlreadyInitialized, "Already set to '" + SdkInstance.getSdkKey() + "'."));
							}

						}
					}
				}
			}
		});
	}

	/**
	 * Returns {"result":"fail","message":...} when no tracker exists. Otherwise it returns the
	 * object after the tracker has filled it. A JSONException is printed, and the object built so
	 * far is returned.
	 */
	@Keep
	public static JSONObject getSdkDetails() {
		JSONObject jSONObject = new JSONObject();

		try {
			AceTracker tracker = SdkInstance.getTracker();
			if (tracker == null) {
				jSONObject.put("result", "fail");
				jSONObject.put("message", "SDK is maybe that don't initialize.");
				return jSONObject;
			}
			tracker.fillInternalParams(jSONObject);
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}

		return jSONObject;
	}

	/**
	 * Reports whatever SdkStatus.checkEnabled() decides. No state is changed here.
	 */
	@Keep
	public static boolean isEnableSDK() {
		return SdkStatus.checkEnabled();
	}

	/**
	 * Passes the intent straight to TaskDispatcher.handleIntent without inspecting it. Its
	 * handling, including of null, is decided there.
	 */
	@Keep
	public static void onNewIntent(Intent intent) {
		TaskDispatcher.handleIntent(intent);
	}
}
