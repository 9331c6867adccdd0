/*
 * Drives GDPR consent through the Rx event bus, with all wiring done once in the static
 * initializer and shared state kept in static BehaviorSubjects: support mode, base and register
 * acceptance flags, ready and auth flags, the latest params and the last resumed activity. When
 * app_json and an activity creation have both arrived, stored acceptance flags are read from
 * shared preferences into the subjects. The first stored value of each flag decides whether to
 * report acceptance or to publish a policy request and wait for a policy_accepted event to
 * persist. Policy screens open through showPrivacyContent, either at start or when the local show
 * events ask for them.
 */
package com.ad.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.utils.SharedPreferenceUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class GDPRHandler extends Wrapper {
	static final String TAG = "SSDLOG-GDPRHandler";

	static final String PRIVACY_URL = "privacy_url";
	static final String GDPR_READY = "gdpr_ready";
	static final String POLICY_REQUEST = "policy_request";
	static final String GDPR_ERROR_RESPONSE = "gdpr_error_response";
	static final String RESET_POLICY_OBSERVABLE = "reset_policy_observable";

	static final String BASE_FIELD = "base";
	private static final String BASE_POLICY_STORAGE_STATUS = "base_policy_storage_status";
	static final String REGISTER_FIELD = "register";
	private static final String REGISTER_POLICY_STORAGE_STATUS = "register_policy_storage_status";

	private static final String PRIVACY_URL_STORAGE_VALUE = "privacy_url_storage_value";
	private static final String GDPR_PREFERENCE = "gdpr_storage";

	private static GDPRHandler objectGDPRHandler;

	/**
	 * Stays "none" until app_json arrives, so isDefaultPrivacyShown is false before then and no
	 * start screen can open.
	 */
	private static BehaviorSubject<String> gdprSupport = BehaviorSubject.create("none"); // default before json load


	/**
	 * Each flag starts at false; the skip(1) chains below drop this default and react only to the
	 * first value read from preferences.
	 */
	private static BehaviorSubject<Boolean> gdprBaseStatus = BehaviorSubject.create(false);
	private static BehaviorSubject<Boolean> gdprRegisterStatus = BehaviorSubject.create(false);
	private static BehaviorSubject<Boolean> gdprReady = BehaviorSubject.create(false);
	private static BehaviorSubject<Boolean> authGdpr = BehaviorSubject.create(false);

	/**
	 * Has no initial value, so getValue() returns null until the first GDPR_READY event; the local
	 * show handler checks for that.
	 */
	static BehaviorSubject<GDPRParams> gdprParams = BehaviorSubject.create();
	static BehaviorSubject<Activity> lastActivity = BehaviorSubject.create();


	static {
		// Gives a context for saving preferences and starting screens outside any lifecycle
		// callback.
		Rx.subscribeOnComputation("activity_on_resume", Activity.class)
				.subscribe(lastActivity::onNext);

		// Each ready event stores the params, marks the handler ready and publishes policy_ready;
		// with showOnStart false the base policy counts as accepted and nothing is shown.
		Rx.subscribe(GDPR_READY, GDPRParams.class)
				.doOnNext(gdprParams::onNext)
				.doOnNext((params) -> gdprReady.onNext(true))
				.doOnNext(GDPRHandler::sendReadyStatusToEvent)
				.subscribe((params) -> {
					if (!params.getShowOnStart()) {
						Rx.publish("policy_accepted", TAG, "value", BASE_FIELD);
					}
				});

		RetrofitSingleton.init();

		// The zip pairs the first app_json with the first activity creation; take(1) makes the
		// start-screen check below run once. Each creation before that pairing also reloads the
		// stored flags.
		Observable.zip(
				Rx.subscribe("app_json", JSONObject.class)
						.doOnNext(json -> gdprSupport.onNext(json.optString("gdpr_support")))
						.doOnNext(json -> authGdpr.onNext(json.optBoolean("auth_gdpr"))),
				Rx.subscribeToLifecycle("activity_on_create")
						.doOnNext(GDPRHandler::publishStatusPrivacy),
				(json, activity) -> activity)
				.take(1)
				.subscribe(activity -> {
					// Waits for the first ready event with showOnStart, or for an error response
					// mapped to null; because take(1) comes first, an error ends the wait and the
					// null filter then drops it, so no screen opens.
					Observable.merge(
							Rx.subscribe(GDPR_READY, GDPRParams.class)
									.filter(GDPRParams::getShowOnStart),
							Rx.subscribe(GDPR_ERROR_RESPONSE)
									.map(rxEvent -> (GDPRParams) null)
					)
							.take(1)
							.filter(params -> !gdprBaseStatus.getValue())
							.filter(params -> isDefaultPrivacyShown(gdprSupport.getValue()))
							.filter((params) -> params != null)
							.subscribe(params -> showPrivacyContent(BASE_FIELD, params, activity));
				});

		// If the first stored base flag is false, a one-shot listener is registered in doOnNext
		// before policy_request true is published, so an acceptance sent in reply is not missed;
		// it sets the flag and saves it.
		gdprBaseStatus
				.skip(1)
				.take(1)
				.filter(isAccept -> !isAccept)
				.doOnNext((isAccept) -> {
					Rx.subscribe("policy_accepted", String.class)
							.filter(type -> type.equals(BASE_FIELD))
							.take(1)
							.doOnNext(type -> gdprBaseStatus.onNext(true))
							.subscribe(type -> saveAcceptedStatusBasePrivacy(lastActivity.getValue(), gdprParams.getValue().getShowOnStart()));
				})
				.subscribe((isAccept) -> {
					Rx.publish(POLICY_REQUEST, "value", !isAccept);
				});

		gdprBaseStatus
				.skip(1)
				.take(1)
				.filter((isAccept) -> isAccept)
				.subscribe((isAccept) -> Rx.publish("policy_accepted", TAG, "value", BASE_FIELD));


		// Same as the base chain, but only when auth_gdpr is already true at the moment the stored
		// register flag arrives.
		gdprRegisterStatus
				.skip(1)
				.take(1)
				.filter((isAccept) -> !isAccept)
				.filter(isAccept -> authGdpr.getValue())
				.doOnNext(isAccept -> {
					Rx.subscribe("policy_accepted", String.class)
							.filter(type -> type.equals(REGISTER_FIELD))
							.take(1)
							.doOnNext(type -> gdprRegisterStatus.onNext(true))
							.subscribe(type -> saveAcceptedStatusRegisterPrivacy(lastActivity.getValue()));
				})
				.subscribe((isAccept) -> Rx.publish(POLICY_REQUEST, "value", !isAccept));

		gdprRegisterStatus
				.skip(1)
				.take(1)
				.filter((isAccept) -> isAccept)
				.subscribe((isAccept) -> Rx.publish("policy_accepted", TAG, "value", REGISTER_FIELD));


		// On-demand base request. Accepted or showOnStart false leads to policy_accepted; not
		// ready leads to policy_error. Example: ready, not accepted, showOnStart true passes all
		// three filters and opens the screen.
		Rx.subscribe("show_policy_content_local")
				.doOnNext((map) -> {
					// True when params exist and showOnStart is false, so base acceptance is
					// reported without showing anything.
					boolean notShownOnStart = gdprParams.getValue() != null && !gdprParams.getValue().getShowOnStart();
					if (gdprBaseStatus.getValue() || notShownOnStart) {
						Rx.publish("policy_accepted", TAG, "value", BASE_FIELD);
					} else if (!gdprReady.getValue()) {
						Rx.publish("policy_error", TAG, "value", BASE_FIELD);
					}
				})
				.filter(map -> gdprReady.getValue())
				.filter(map -> !gdprBaseStatus.getValue())
				.filter((map) -> gdprParams.getValue().getShowOnStart())
				.subscribe((map) -> {
					showPrivacyContent(BASE_FIELD, gdprParams.getValue(), lastActivity.getValue());
				});


		// On-demand register request: accepted already leads to policy_accepted, not ready to
		// policy_error, and the screen opens only when ready, auth_gdpr is true and the flag is
		// still false.
		Rx.subscribe("show_register_policy_content_local")
				.doOnNext((response) -> {
					if (gdprRegisterStatus.getValue()) {
						Rx.publish("policy_accepted", TAG, "value", REGISTER_FIELD);
					} else if (!gdprReady.getValue()) {
						Rx.publish("policy_error", TAG, "value", REGISTER_FIELD);
					}
				})
				.filter(response -> gdprReady.getValue())
				.filter(response -> authGdpr.getValue())
				.filter(response -> !gdprRegisterStatus.getValue())
				.subscribe((response) -> {
					showPrivacyContent(REGISTER_FIELD, gdprParams.getValue(), lastActivity.getValue());
				});

	}

	public GDPRHandler() {
	}

	private GDPRHandler(Activity activity) {
	}

	private static void sendReadyStatusToEvent(GDPRParams params) {
		Rx.publish("policy_ready", TAG, "value", params.getJsonObject());
	}

	/**
	 * Only the exact, case-sensitive value "default" enables the start screen.
	 */
	private static boolean isDefaultPrivacyShown(String gdprSupport) {
		return gdprSupport.equals("default");
	}


	/**
	 * Pushing each stored flag into its subject is what triggers the acceptance chains above, and
	 * only on the first push after startup.
	 */
	private static void publishStatusPrivacy(Activity activity) {

		Observable.just(SharedPreferenceUtils.getBoolean(activity, GDPR_PREFERENCE, BASE_POLICY_STORAGE_STATUS))
				.subscribe((isAccept) -> {
					gdprBaseStatus.onNext(isAccept);
				});

		Observable.just(SharedPreferenceUtils.getBoolean(activity, GDPR_PREFERENCE, REGISTER_POLICY_STORAGE_STATUS))
				.subscribe((isAccept) -> {
					gdprRegisterStatus.onNext(isAccept);
				});

		Observable.just(SharedPreferenceUtils.getString(activity, GDPR_PREFERENCE, PRIVACY_URL_STORAGE_VALUE))
				.subscribe((privacyUrl) -> {
					Rx.publish(PRIVACY_URL, TAG, "value", privacyUrl);
				});
	}

	private static void showPrivacyContent(String type, GDPRParams params, Activity activity) {
		Bundle bundleParams = new Bundle();
		bundleParams.putString(PRIVACY_URL, params.getPrivacyUrl());
		bundleParams.putString("start_text", params.getStartText());
		bundleParams.putString("key_link", params.getKeyLink());
		bundleParams.putString("title", params.getTitle());
		bundleParams.putString("type", type);
		bundleParams.putString("agree_button", params.getAgreeButton());
		bundleParams.putString("disagree_button", params.getDisagreeButton());
		bundleParams.putString("ok_button", params.getOkButton());
		bundleParams.putString("back_button", params.getBackButton());

		// The base type opens the short screen; any other type opens the full one.
		Class c = type.equals(BASE_FIELD) ? ShortGDPRContentActivity.class : GDPRContentActivity.class;

		Intent gdprContent = new Intent(activity, c);
		gdprContent.putExtra("bundle", bundleParams);
		activity.startActivity(gdprContent);
	}


	/**
	 * The base flag is written only when the policy was shown on start, so with showOnStart false
	 * it stays unsaved and is reported again from params each launch; the privacy URL is always
	 * saved.
	 */
	private static void saveAcceptedStatusBasePrivacy(Activity activity, boolean isShownOnStart) {

		if (isShownOnStart) {
			SharedPreferenceUtils.putBoolean(activity, GDPR_PREFERENCE, BASE_POLICY_STORAGE_STATUS, true);
		}

		SharedPreferenceUtils.putString(activity, GDPR_PREFERENCE, PRIVACY_URL_STORAGE_VALUE, gdprParams.getValue().getPrivacyUrl());
	}

	private static void saveAcceptedStatusRegisterPrivacy(Activity activity) {
		SharedPreferenceUtils.putBoolean(activity, GDPR_PREFERENCE, REGISTER_POLICY_STORAGE_STATUS, true);
		SharedPreferenceUtils.putString(activity, GDPR_PREFERENCE, PRIVACY_URL_STORAGE_VALUE, gdprParams.getValue().getPrivacyUrl());
	}

	@Override
	public void onCreate(Bundle state) {
		getInstance(activity);
	}

	/**
	 * Synchronized so that two first calls at the same time still create only one instance.
	 */
	public static synchronized GDPRHandler getInstance(Activity activity) {
		if (objectGDPRHandler == null) {
			objectGDPRHandler = new GDPRHandler(activity);
		}
		return objectGDPRHandler;
	}

	/**
	 * Reads DEBUG from the app package's BuildConfig by reflection; if the class or field can't be
	 * found or read, it treats the build as debug.
	 */
	private boolean isDebugBuild(Context context) {
		boolean isDebugBuild;
		try {
			Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
			Field field = clazz.getField("DEBUG");
			isDebugBuild = (boolean) field.get(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			isDebugBuild = true;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			isDebugBuild = true;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			isDebugBuild = true;
		}
		return isDebugBuild;
	}
}
