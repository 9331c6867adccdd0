/*
 * Runs an ad banner from named events on an Rx bus. It listens for activity lifecycle, banner
 * loaded and failed, visibility and config events, and publishes follow-ups such as show_banner,
 * banner_load, banner_shown and the banner size in dips. The current view, position, cross and
 * container live in static fields and subjects that all pipelines share. The static block reads
 * app and ad SDK config, init() wires the pipelines, and makeUp() builds a Substrate container and
 * cross for each created activity, into which setView and addCrossBanner place views. In Unity
 * projects the container is shown in a PopupWindow, otherwise it is added to the activity's
 * content view, and promo banners are used when no banner SDK reports or a load fails.
 */
package com.ad.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ssd.events.Event;
import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Dips;
import com.ssd.utils.Logger;
import com.ssd.utils.Substrate;
import com.ssd.utils.Views;
import com.ssd.utils.info.DeviceInfo;

import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorNotImplementedException;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * All state is static, so one banner controller is shared by every activity of the process.
 */
public class Banner {

	private static final String TAG = "Banner";
	/**
	 * The event carries a map with "banner" (the view to place) and "activity" (passed on with
	 * banner_reload).
	 */
	private static final String SET_PARENT_VIEW = "set_parent_view";

	/**
	 * Event names used on the bus; the public ones can also be referenced outside this class.
	 */
	public static final String ENABLE_CROSS = "enable_cross";
	public static final String BANNER_ENABLE = "banner_enable";
	public static final String BANNER_DISABLE = "banner_disable";
	public static final String BANNER_GET = "banner_get";
	public static final String BANNER_LOAD = "banner_load";
	private static final String BANNER_RELOAD = "banner_reload";

	private static final String DEFAULT_CLOSE_BUTTON_POSITION = "default_close_button_position";
	/**
	 * Used before am_project.txt is read and when that file has no default_close_button_position
	 * key.
	 */
	private static final boolean REGLAMENT_DEFAULT_CLOSE_BUTTON_POSITION = true;

	/**
	 * Pixel size chosen by calcBannerType; both stay 0 until the first activity is created and
	 * feed the popup size and the published banner_width/banner_height.
	 */
	private static int bannerWidthPixel = 0;
	private static int bannerHeightPixel = 0;

	/**
	 * Set by setPosition during makeUp; null until then, and setImgParams, the gravity methods and
	 * Substrate.addView all read them.
	 */
	private static Substrate.HPosition hPosition;
	private static Substrate.VPosition vPosition;

	// Wait time for the ad sdk config and for a banner SDK before falling back to promo banners
	private static final int TIMEOUT = 5000;
	/**
	 * If no banner source initializes within this time, init publishes substrate_remove, which
	 * removes the banner.
	 */
	private static final int ERROR_TIMEOUT = 15000;

	/**
	 * Changed by set_banner_refresh_rate and read each time banner_shown schedules the next
	 * banner; the throttle in init reads it only once, when init runs.
	 */
	private static int refreshRate = 15000;
	private static final int DEFAULT_REFRESH_RATE = 15000;

	/**
	 * Created only for Unity projects in makeUp; showPopup, isPopupShowing and dismissPopup use
	 * it.
	 */
	private static PopupWindow popupWindow;
	/**
	 * bannerCross is recreated by each makeUp; crossContainer is recreated on every setImgParams
	 * call.
	 */
	private static ImageView bannerCross;
	private static RelativeLayout crossContainer;
    // Default value
    private static boolean CLOSE_BUTTON_POSITION = REGLAMENT_DEFAULT_CLOSE_BUTTON_POSITION;

	/**
	 * Replaced on every makeUp; holds the banner view and the cross container of the current
	 * activity.
	 */
	private static Substrate substrate;
    private static AdInstance adInstance;

	/**
	 * Becomes true on the first banner_get and ends the no-SDK promo fallback in init.
	 */
	private static BehaviorSubject<Boolean> hasBannerSdk = BehaviorSubject.create(false);
	/**
	 * Starts with null, so the visibility pipeline in init skips that first value and waits for a
	 * real view.
	 */
	private static BehaviorSubject<View> bannerView = BehaviorSubject.create((View) null);

	/**
	 * Defaults to true until app_json reports the project type; it decides popup versus content
	 * view in makeUp.
	 */
	private static BehaviorSubject<Boolean> unity = BehaviorSubject.create(true);

	/**
	 * Stays null when the config does not arrive within TIMEOUT; parseAdSdkConfig then yields no
	 * entries.
	 */
	private static BehaviorSubject<JSONObject> adSdkConfigJson = BehaviorSubject.create((JSONObject) null);

	// True while the 320x50 banner is used, false for 728x90
	private static BehaviorSubject<Boolean> standardBanner = BehaviorSubject.create(true);

	/**
	 * Set to true by the first enable_cross event, but only when the AdInstance allows the cross.
	 */
	private static BehaviorSubject<Boolean> enableCross = BehaviorSubject.create(false);
	/**
	 * Maps every enable_cross event to true; addCrossBanner waits on it when the cross is allowed
	 * but not yet enabled.
	 */
	private static Observable<Boolean> enableCrossObservable = Rx.subscribe(ENABLE_CROSS).map(Banner::toTrue);

	/**
	 * Starts as a subscription that does nothing; addCrossBanner replaces it so that at most one
	 * deferred cross add is pending.
	 */
	private static Subscription subscriptionEnableCross = Rx.subscribe(ENABLE_CROSS).map(Banner::toTrue).subscribe();

	static {
		// Only the first app_json is used; a project_type of "unity" switches the banner to the
		// popup path.
		Rx.subscribe("app_json", JSONObject.class).take(1).map(Banner::projectTypeOf)
				.map(Banner::isUnityProject)
				.subscribe(Banner::setUnity, AdManager::rethrow);

		// Config with included/excluded activity classes
		Rx.subscribe("ad_sdk_config_json", JSONObject.class).take(1).timeout(TIMEOUT, MILLISECONDS)
				.subscribe(Banner::setAdSdkConfig, Banner::logAdSdkConfigMissing);

		// Only the first enable_cross counts, and it is checked against the current AdInstance.
		Rx.subscribe(ENABLE_CROSS).take(1).filter(Banner::isCrossEnabledInAmProject)
				.subscribe(Banner::setCrossEnabled);

		// Add event of change screen orientation for set new position of cross
		Rx.subscribe("on_configuration_changed", Configuration.class).subscribe(Banner::replaceCross, AdManager::rethrow);
	}

	/**
	 * Ends at the first ad_disabled but passes every substrate_remove; most streams below stop
	 * through takeUntil on it.
	 */
	private static Observable<Map<String, Object>> bannerAdDisabled = Observable
			.merge(Rx.subscribe("ad_disabled").take(1).share(), Rx.subscribe("substrate_remove"));

	/**
	 * Not cut by bannerAdDisabled here, so subscribers that need to stop add their own takeUntil.
	 */
	private static Observable<Activity> onCreate = Rx.subscribeToLifecycle("activity_on_create").share();
	private static Observable<Activity> onResume = Rx.subscribeToLifecycle("activity_on_resume").takeUntil(bannerAdDisabled).share();
	private static Observable<Activity> onAttachedToWindow = Rx.subscribeToLifecycle("activity_on_attached_to_window").takeUntil(bannerAdDisabled).share();
	private static Observable<Activity> onPause = Rx.subscribeToLifecycle("activity_on_pause").takeUntil(bannerAdDisabled).share(); //Hide banner - paused
	/**
	 * Not shared, so each resumeOfPaused call subscribes to it separately.
	 */
	private static Observable<Activity> onDestroy = Rx.subscribeToLifecycle("activity_on_destroy").takeUntil(bannerAdDisabled);

	/**
	 * The share() calls give one upstream subscription to the several subscribers set up in init.
	 */
	private static Observable<Map<String, Object>> bannerShown = Rx.subscribe("banner_shown").takeUntil(bannerAdDisabled).share();
	private static Observable<Map<String, Object>> showBanner = Rx.subscribe("show_banner").takeUntil(bannerAdDisabled).share();
	private static Observable<View> bannerLoaded = Rx.subscribe("banner_loaded", View.class).takeUntil(bannerAdDisabled).share();
	private static Observable<Map> promoBannerLoaded = Rx.subscribe("promo_banner_loaded", Map.class).takeUntil(bannerAdDisabled).share();
	/**
	 * Last promo_id from promo_banner_loaded; promoIdForPromo uses it when the publisher is
	 * "promo".
	 */
	private static BehaviorSubject<String> promoBannerId = BehaviorSubject.create("");
	private static Observable<Map> hardPromoBannerLoaded = Rx.subscribe("hard_promo_banner_loaded", Map.class).takeUntil(bannerAdDisabled).share();
	/**
	 * Last promo_id from hard_promo_banner_loaded; hardPromoIdForInner uses it when the publisher
	 * is "inner".
	 */
	private static BehaviorSubject<String> hardPromoBannerId = BehaviorSubject.create("");
	/**
	 * Publisher names of every kind of loaded banner; init zips the first one with the first
	 * loaded view.
	 */
	private static Observable<String> bannerPublisher = Observable.merge(Rx.subscribePublisher("banner_loaded"), Rx.subscribePublisher("hard_promo_banner_loaded"), Rx.subscribePublisher("promo_banner_loaded")).takeUntil(bannerAdDisabled).share();
	private static Observable<View> bannerGet = Rx.subscribe(Banner.BANNER_GET, View.class).takeUntil(bannerAdDisabled);
	private static Observable<Map> setParentView = Rx.subscribe(Banner.SET_PARENT_VIEW, Map.class).takeUntil(bannerAdDisabled);

	/**
	 * Raw banner_visible events; init removes repeated values before they reach
	 * bannerVisibleState.
	 */
	private static Observable<Boolean> bannerVisible = Rx.subscribe("banner_visible", Boolean.class).takeUntil(bannerAdDisabled);
	private static BehaviorSubject<Boolean> bannerVisibleState = BehaviorSubject.create(true);
	/**
	 * Emits once per false to true change: each false starts a wait for the next true. Example:
	 * true, false, true emits once, and the starting true alone emits nothing.
	 */
	private static Observable<Void> bannerSwitchedToVisible = bannerVisibleState.filter(Banner::isInvisible).switchMap(Banner::nextSwitchToVisible).takeUntil(bannerAdDisabled);
	/**
	 * The mirror of the stream above: emits once per true to false change, including the first
	 * false after the starting true.
	 */
	private static Observable<Void> bannerSwitchedToInvisible = bannerVisibleState.filter(Banner::isVisible).switchMap(Banner::nextSwitchToInvisible).takeUntil(bannerAdDisabled);

	/**
	 * Fed by promo_banner_available and hard_promo_banner_available in init; they pick which
	 * fallback event is published.
	 */
	private static BehaviorSubject<Boolean> promoAvailable = BehaviorSubject.create(false);
	private static BehaviorSubject<Boolean> hardPromoBannerAvailable = BehaviorSubject.create(false);

	private static Observable<Map<String, Object>> bannerInit = Rx.subscribe("banner_init").takeUntil(bannerAdDisabled);
	private static Observable<Boolean> promoBannerInit = Rx.subscribe("promo_banner_init", Boolean.class).takeUntil(bannerAdDisabled);
	private static Observable<Boolean> hardPromoBannerInit = Rx.subscribe("hard_promo_banner_init", Boolean.class).takeUntil(bannerAdDisabled);

	/**
	 * sdk is the publisher of the last loaded banner, and promo_id is that publisher or a promo
	 * id; both go into banner_shown. ad_type keeps its starting value, since nothing in this class
	 * updates it.
	 */
	private static BehaviorSubject<String> sdk = BehaviorSubject.create((String) null);
	private static BehaviorSubject<String> promo_id = BehaviorSubject.create("");
	private static BehaviorSubject<String> ad_type = BehaviorSubject.create("banner");

	/**
	 * Rebuilds the cross container and adds it to the substrate. If the cross is allowed but no
	 * enable_cross has arrived yet, the add waits for the next enable_cross; the previous waiting
	 * subscription is cancelled first so repeated calls, such as on rotation, add it once.
	 */
	private static void addCrossBanner(Context context) {
		// The old container must leave its parent before setImgParams replaces it, or it would
		// stay on screen.
		Views.removeFromParent(crossContainer);

		setImgParams(context);

		if (adInstance.enableCross() && !enableCross.getValue()) {
			subscriptionEnableCross.unsubscribe();
			subscriptionEnableCross =
					enableCrossObservable
					.take(1)
					.filter(x -> x)
					.subscribe(x ->	substrate.addView(crossContainer, hPosition, vPosition));
		} else {
			substrate.addView(crossContainer, hPosition, vPosition);
		}
	}

	/**
	 * Sizes the cross as a square of 3/7 of the banner height and places it in a new container.
	 * Example: a 100 px banner gives 300/7 = 42 px. A top banner puts the cross at the container
	 * bottom and a bottom banner puts it at the top, and the cross sits right unless the banner is
	 * on the right. Centered positions count two cross widths in totalWidth, the others count one.
	 */
	private static void setImgParams(Context context) {
        	// Needs bannerView to hold a view with RelativeLayout.LayoutParams, or the cast
        	// throws.
        	RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getValue().getLayoutParams();

            // Compared with lowercase names below; when no pair matches, the cross gets no
            // alignment rules.
            String verticalBannerPosition = vPosition.toString();
            String horizontalBannerPosition = hPosition.toString();

            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(((bannerParams.height * 3) / 7),
                ((bannerParams.height * 3) / 7));

			int totalWidth = bannerParams.width + imgParams.width;

			if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("center")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				totalWidth = bannerParams.width + imgParams.width * 2;
			} else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("center")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				totalWidth = bannerParams.width + imgParams.width * 2;
			} else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("center")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				totalWidth = bannerParams.width + imgParams.width * 2;
			} else if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("left")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("left")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("left")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("right")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("right")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("right")) {
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}

            // The cross gets its params before it is added to the new container below.
            bannerCross.setLayoutParams(imgParams);

            // An Android view can have only one parent, so the cross is taken out of the previous
            // container before it is added to the new one.
            if (crossContainer != null) {
                crossContainer.removeView(bannerCross);
            }

            crossContainer = new RelativeLayout(context);

			RelativeLayout.LayoutParams crossContainerParams;
            int visibility = View.VISIBLE;

            // The sum is skipped for MATCH_PARENT because that constant is -1. Example: -1 + 42
            // would give a 41 px width instead of a full-width container.
            if (CLOSE_BUTTON_POSITION) {
                if (bannerParams.width != FrameLayout.LayoutParams.MATCH_PARENT) {
                    crossContainerParams = new RelativeLayout.LayoutParams(
                            bannerParams.width + imgParams.width, bannerParams.height + (imgParams.height / 2));

                } else {
                    crossContainerParams = new RelativeLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, bannerParams.height + (imgParams.height / 2));
                }
            } else {
                // Example: a 640 px banner with a 42 px cross, centered, gives 640 + 84 = 724 px;
                // on a 1080 px wide screen the cross stays visible, and at 724 px or less it is
                // hidden.
                crossContainerParams = new RelativeLayout.LayoutParams(totalWidth, bannerParams.height);

				if (totalWidth >= DeviceInfo.getScreenWidth(context)) {
					visibility = View.INVISIBLE;
				}
            }

			bannerCross.setVisibility(visibility);
            crossContainer.setLayoutParams(crossContainerParams);
            crossContainer.addView(bannerCross);
	}

	/**
	 * Any vertical position other than TOP or CENTER maps to BOTTOM; showPopup ORs this with the
	 * horizontal gravity.
	 */
	private static int gravityVertical() {
		switch (vPosition) {
			case TOP:
				return Gravity.TOP;
			case CENTER:
				return Gravity.CENTER;
			default:
				return Gravity.BOTTOM;
		}
	}

	@SuppressLint({"RtlHardcoded"})
	private static int gravityHorizontal() {
		switch (hPosition) {
			case RIGHT:
				return Gravity.RIGHT;
			case LEFT:
				return Gravity.LEFT;
			case CENTER:
				return Gravity.CENTER;
			default:
				return Gravity.BOTTOM;
		}
	}

	/**
	 * Sets up every banner pipeline. No subscription is stored, so each lives until its source
	 * completes or bannerAdDisabled fires, and each call to init adds another full set.
	 */
	static void init() {
		// Remove the banner if no banner source was initialized within 15 seconds
		Observable.timer(ERROR_TIMEOUT, MILLISECONDS).takeUntil(
				Observable.merge(
						Banner.bannerInit,
						Banner.bannerGet,
						promoBannerInit.filter(x -> x),
						hardPromoBannerInit.filter(x -> x)
				).take(1)
		).subscribe(x ->
						Rx.publish("substrate_remove", TAG),
				throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				}
		);

		// Keep the latest availability flags so the fallback pipelines can read them synchronously
		// with getValue().
		Rx.subscribe("promo_banner_available", Boolean.class).takeUntil(bannerAdDisabled).subscribe(promoAvailable::onNext, throwable -> {
			throw new OnErrorNotImplementedException(throwable);
		});

		Rx.subscribe("hard_promo_banner_available", Boolean.class).takeUntil(bannerAdDisabled).subscribe(hardPromoBannerAvailable::onNext, throwable -> {
			throw new OnErrorNotImplementedException(throwable);
		});

		// The first banner_get marks a banner SDK as present and places the view, unless it
		// already has a parent.
		bannerGet.take(1).subscribe(i -> {
			hasBannerSdk.onNext(true);
			if (i.getParent() == null) {
				setView(i);
			}
		}, throwable -> {
			throw new OnErrorNotImplementedException(throwable);
		});

		// Places the given banner view if it is unattached, then asks for a reload for the given
		// activity.
		setParentView.subscribe(i -> {
			View v = (View)i.get("banner");
			if (v.getParent() == null) {
				setView(v);
			}
			Rx.publish(BANNER_RELOAD, TAG, "Activity", i.get("activity"));
		});

		// Turns each visibility change into banner_enable or banner_disable, carrying whether the
		// 320x50 type is in use.
		bannerSwitchedToVisible.map(i -> BANNER_ENABLE)
				.mergeWith(
						bannerSwitchedToInvisible.map(i -> BANNER_DISABLE)
				).subscribe(eventId ->
				Rx.publish(eventId, TAG, standardBanner.getValue())
		, throwable -> {
			throw new OnErrorNotImplementedException(throwable);
		});

		// Read the default close button position once
		onCreate.takeUntil(bannerAdDisabled).take(1)
				.concatMap(Banner::getDefaultCrossPositionFromAmProject)
				.doOnNext(d -> Logger.i(TAG, "default cross position: " + d))
				.subscribe(c -> CLOSE_BUTTON_POSITION = c, throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				});

		// Only real changes reach bannerVisibleState, so equal repeated values do not restart the
		// switch streams.
		bannerVisible.distinctUntilChanged().subscribe(v -> {
			bannerVisibleState.onNext(v);
		}, throwable -> {
			throw new OnErrorNotImplementedException(throwable);
		});

		// Hide the banner and its cross while it is disabled or loading, show them once it is shown
		Observable.merge(
				Observable.merge(
								Rx.subscribe(BANNER_DISABLE),
								Rx.subscribe(BANNER_LOAD))
						.map(x -> View.INVISIBLE),
				Banner.bannerShown
						.map(x -> View.VISIBLE)
		)
				.takeUntil(bannerAdDisabled)
				.skipUntil(
						bannerView.skip(1)
				).subscribe(v -> {
					bannerCross.setVisibility(bannerCross.getVisibility() != View.INVISIBLE ? v : View.INVISIBLE);
					bannerView.getValue().setVisibility(v);
				}, throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				});

		// Without a banner SDK, show promo banners instead
		Banner.showBanner
				.delay(TIMEOUT, MILLISECONDS)
				.take(1)
				.concatWith(Banner.showBanner)
				.takeUntil(hasBannerSdk.filter(has -> has))
				.map(x -> hardPromoBannerAvailable.getValue() & !promoAvailable.getValue() ? "show_hard_promo_banner" : "show_promo_banner")
				.subscribe(event -> Rx.publish(event, TAG + "@HasNotBannerSDK"), throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				});

		// Request the next banner on banner_failed, or when neither banner_loaded nor banner_failed came within 15 seconds after banner_load
		Observable.merge(
				Rx.subscribe(BANNER_LOAD).
						switchMap(i -> Observable.interval(DEFAULT_REFRESH_RATE, MILLISECONDS)
								.takeUntil(Rx.subscribe("banner_loaded"))
								.takeUntil(Rx.subscribe("banner_failed"))
								.doOnNext(Banner::logRefreshWait)
								.take(1)),
				Rx.subscribe("banner_failed")
		)
				.throttleFirst((refreshRate < DEFAULT_REFRESH_RATE) ? refreshRate : DEFAULT_REFRESH_RATE, MILLISECONDS)
				.takeUntil(bannerAdDisabled)
				.filter(i -> bannerVisibleState.getValue())
				.groupBy(i -> promoAvailable.getValue())
				.switchMap(go -> go.getKey() ? go.map(Banner::toShowPromoBanner) : (hardPromoBannerAvailable.getValue() ? go.map(Banner::toShowHardPromoBanner) : go.delay(DEFAULT_REFRESH_RATE, MILLISECONDS).map(Banner::toShowBanner)))
				.subscribe(id -> Rx.publish(id, TAG + "@Fail"), throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				});

		// On each show_banner, the first loaded view of any kind is paired with the first
		// publisher name. Side effects store the promo ids, sdk and promo_id: publisher "inner"
		// becomes the hard promo id, "promo" becomes the promo id, and any other name is kept.
		// Views that arrive while the banner is invisible are dropped.
		Observable<View> views = showBanner
				.switchMap(i -> Observable.zip(
						Observable.merge(
								hardPromoBannerLoaded
										.doOnNext(Banner::setHardPromoBannerId)
										.map(Banner::viewOf)
										.cast(View.class),
								promoBannerLoaded
										.doOnNext(Banner::setPromoBannerId)
										.map(Banner::viewOf)
										.cast(View.class),
								bannerLoaded).take(1),
								bannerPublisher.take(1)
										.doOnNext(Banner::setSdk)
										.map(Banner::hardPromoIdForInner)
										.map(Banner::promoIdForPromo)
										.doOnNext(Banner::setPromoId),
						Banner::viewOnly)
		)
				.filter(e -> bannerVisibleState.getValue()).share();
        
		// No subscriber of its own: it runs only through the withLatestFrom at the banner_shown
		// step. Each view becomes bannerView and is paired with the latest resumed activity, so
		// nothing happens before a resume. The substrate is then cleared, the banner and cross are
		// placed, and the new size is published in dips.
		Observable<Activity> newView = views.doOnNext((View view) -> {
			bannerView.onNext(view);
		}).withLatestFrom(onResume, (i, context) -> context).doOnNext((Activity context) -> {
			substrate.removeAllViews();
			setView(bannerView.getValue());
			addCrossBanner(context);

			RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getValue().getLayoutParams();
			Rx.publish("banner_height", Banner.TAG, "value", Dips.pixelsToIntDips(bannerParams.height, context));
			Rx.publish("banner_width", Banner.TAG, "value", Dips.pixelsToIntDips(bannerParams.width, context));
		});

		// Also records the publisher of banner_loaded outside a show_banner cycle.
		Rx.subscribePublisher("banner_loaded").takeUntil(bannerAdDisabled).subscribe((String s) -> {
			sdk.onNext(s);
		}, throwable -> {
			throw new OnErrorNotImplementedException(throwable);
		});

		// banner_shown is published only once newView has emitted, that is, after a banner was
		// placed for a resumed activity; it names the sdk and carries the current promo_id and
		// ad_type.
		views.withLatestFrom(newView, (i, _i) -> sdk.getValue())
				.subscribe((String sdk) -> {
					Rx.publish("banner_shown", sdk, "promo_id", promo_id.getValue(), "ad_type", ad_type.getValue());
				}, throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				});

		// A value that is not an Integer fails the cast and reaches the error handler, which
		// throws.
		Rx.subscribe("set_banner_refresh_rate").takeUntil(bannerAdDisabled)
				.map(m -> m.get("value")).cast(Integer.class)
				.subscribe(r -> refreshRate = r, throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				});

		// After banner_shown, schedule the next banner after the refresh rate unless paused
		bannerShown
				.switchMap(i -> Observable.timer(refreshRate, MILLISECONDS)
					.takeUntil(onPause))
				.filter(i -> bannerVisibleState.getValue())
				.subscribe(i -> Rx.publish("show_banner", TAG + "@Scheduled"), throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				});

		// Call "Load_Banner" on every "Show_Banner" while the banner is visible
		showBanner
				.withLatestFrom(onResume, (i, context) -> context)
				.filter(i -> bannerVisibleState.getValue())
				.subscribe(context -> Rx.publish(Banner.BANNER_LOAD, Banner.TAG, "Activity", context), throwable -> {
					throw new OnErrorNotImplementedException(throwable);
				});

		// Set up the banner container for every created activity
		onCreate
				.takeUntil(bannerAdDisabled)
				.doOnNext(Banner::calcBannerType)
				.subscribe(Banner::makeUp);

		// Subscribed after calcBannerType's pipeline on the shared onCreate, so the flag already
		// reflects the first activity.
		onCreate
				.take(1)
				.subscribe(i -> Rx.publish(Banner.BANNER_ENABLE, Banner.TAG + "@OnCreate", "value", Banner.standardBanner.getValue()));

		// bannerAdDisabled passes every substrate_remove, so removeBanner can run more than once;
		// its null checks handle a container already gone.
		bannerAdDisabled.subscribe(Banner::removeBanner);

		// Call "Load_Banner" whenever an activity is created
		Observable.combineLatest(
				Banner.unity,
				Banner.onCreate,
				Banner::createdActivity
		).subscribe(context -> Rx.publish(Banner.BANNER_LOAD, Banner.TAG, "Activity", context), AdManager::rethrow);

		// Show the banner on attach, on resume after pause and when it becomes visible,
		// unless the current Activity is in the "excluded_classes" section
		Observable.merge(
				Banner.onAttachedToWindow.map(Banner::attachedPair),
				Banner.onPause.flatMap(Banner::resumeOfPaused),
				Banner.bannerSwitchedToVisible
						.withLatestFrom(onResume, Banner::resumedActivity)
						.map(Banner::visiblePair)
		).filter(Banner::isBannerVisible)
				.doOnNext(Banner::showPopup)
				.concatMap(Banner::dropExcludedClass)
				.subscribe(Banner::publishShowBanner, AdManager::rethrow);

		// When onPause or another thing, for another cause, banner can be disable
		Banner.onPause.map(Banner::toNull)
				.mergeWith(bannerVisibleState.filter(Banner::isInvisible))
				.takeUntil(unity.filter(isUnity -> !isUnity))
				.filter(Banner::isPopupShowing)
				.subscribe(Banner::dismissPopup, AdManager::rethrow);
	}

	/**
	 * Tablets get 728x90 unless the screen is narrower than 728 dp, or is in landscape at 1.34
	 * times that width or less. Example: at density 2, 728 dp is 1456 px. A 1920 px landscape
	 * screen gives a ratio of 1.32, so it gets 320x50. A 1600 px portrait screen gets 728x90. Each
	 * branch writes standardBanner, so a later activity can switch the type either way.
	 */
	static void calcBannerType(Context context) {
		// Starts from the tablet size and narrows to 320x50 in the branches below.
		bannerWidthPixel = Dips.dipsToIntPixels(728, context);
		bannerHeightPixel = Dips.dipsToIntPixels(90, context);

		if (DeviceInfo.isTablet(context)) {
			boolean overWidth = DeviceInfo.getScreenWidth(context) < bannerWidthPixel;
			boolean landscape = DeviceInfo.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
			boolean excludeWidth = ((double) DeviceInfo.getScreenWidth(context) / bannerWidthPixel) <= 1.34;

			if ((landscape && excludeWidth) || overWidth) {
                bannerWidthPixel = Dips.dipsToIntPixels(320, context);
                bannerHeightPixel = Dips.dipsToIntPixels(50, context);
                standardBanner.onNext(true);
            } else {
				standardBanner.onNext(false);
			}
		} else {
			bannerWidthPixel = Dips.dipsToIntPixels(320, context);
			bannerHeightPixel = Dips.dipsToIntPixels(50, context);
			standardBanner.onNext(true);
		}
		// Published after each calculation so listeners know which banner type applies.
		Rx.publish("is_standard_banner_type", TAG, standardBanner.getValue());
	}

	// Get objects from ad_sdk_config.txt by Activity class name
	private static Observable<JSONObject> parseAdSdkConfig(String arrayName, Activity activity) {
		// Reads the config as it is at call time. No entries come out if it is null, the array is
		// missing or an element is not an object; any error becomes an empty result.
		return Observable.just(adSdkConfigJson.getValue())
				.filter(Objects::nonNull)
				.map(jo -> arrayOf(arrayName, jo))
				.filter(Objects::nonNull)
				.flatMap(ja -> Observable.range(0, ja.length()).map(i -> ja.optJSONObject(i)))
				// Keep only the entries of the current activity
				.filter(jo -> isEntryOf(activity, jo))
				.onErrorResumeNext(Observable.empty());
	}

	/**
	 * Uses the banner_position x and y of the activity's included_classes entries. With several
	 * entries all pairs are emitted and setPosition keeps the last; with none, the AdInstance
	 * defaults are used.
	 */
	private static Observable<Pair<Substrate.HPosition, Substrate.VPosition>> getBannerPosition(Activity activity) {
		return parseAdSdkConfig("included_classes", activity)
				.map(Banner::bannerPositionOf)
				.filter(jo -> jo != null)
				.concatMap(Banner::positionOf).defaultIfEmpty(Pair.create(Substrate.HPosition.detectPosition(AdInstance.getInstance(activity).horizontalBannerPosition()),
						Substrate.VPosition.detectPosition(AdInstance.getInstance(activity).verticalBannerPosition())));
	}

	/**
	 * The position chain runs synchronously, so hPosition and vPosition are set before the
	 * substrate is built. Example of the popup size at density 2 with 320x50: the cross is 50*3/7
	 * = 21 dp = 42 px, so the popup is 640 + 84 = 724 px by 100 + 42 = 142 px.
	 */
	static void makeUp(Activity context) {
		adInstance = AdInstance.getInstance(context);

		getBannerPosition(context).subscribe(Banner::setPosition, AdManager::rethrow);

		substrate = new Substrate(context);
        Views.removeFromParent(substrate);

		Rx.publish("banner_height", Banner.TAG, "value", Dips.pixelsToIntDips(bannerHeightPixel, context));
		Rx.publish("banner_width", Banner.TAG, "value", Dips.pixelsToIntDips(bannerWidthPixel, context));

		if (unity.getValue()) {
			int crossSize = Dips.dipsToIntPixels((((standardBanner.getValue() ? 50 : 90) * 3) / 7), context);

			int popupWidth = (bannerWidthPixel + crossSize * 2);
			int popupHeight = (bannerHeightPixel + crossSize);

			popupWindow = new PopupWindow(popupWidth, popupHeight);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setContentView(substrate);
		} else {
			// Outside Unity the container is added straight onto the activity's content.
			context.addContentView(substrate, substrate.generateDefaultLayoutParams());
		}

		// Create banner cross
		bannerCross = new ImageView(context);
		bannerCross.setImageDrawable(loadDrawableFromAssets(context));
		bannerCross.setOnClickListener(Banner::onCrossClicked);
	}

	/**
	 * Returns null when cross.png cannot be opened or decoded; the stream is closed in every case.
	 */
	private static Drawable loadDrawableFromAssets(Context context) {
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open("cross.png");
			return Drawable.createFromStream(inputStream, null);
		}
		catch(Exception ignored) {}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch(Exception ignored) {}
			}
		}
		return null;
	}

	/**
	 * Detaches the view first, since an Android view cannot be added while it has a parent.
	 */
	private static void setView(View view) {
		Views.removeFromParent(view);
		substrate.addView(view, hPosition, vPosition);
	}

	static Observable<Boolean> getDefaultCrossPositionFromAmProject(Activity context) {
		// The file is read on the io scheduler, and parsing and mapping happen on the main thread.
		return Observable.fromCallable(() -> readAmProject(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(Banner::jsonOf)
                .map(Banner::defaultCrossPositionOf);
	}

	static Boolean toTrue(Map x) {
		return true;
	}

	static String projectTypeOf(JSONObject appJson) {
		return appJson.optString("project_type");
	}

	static Boolean isUnityProject(String projectType) {
		return projectType.equals("unity");
	}

	static void setUnity(Boolean isUnity) {
		unity.onNext(isUnity);
	}

	static void setAdSdkConfig(JSONObject adSdkConfig) {
		adSdkConfigJson.onNext(adSdkConfig);
	}

	static void logAdSdkConfigMissing(Throwable throwable) {
		Logger.w("Rx", "Banner: ad_sdk_config.txt not found");
	}

	static Boolean isCrossEnabledInAmProject(Map x) {
		return adInstance.enableCross();
	}

	static void setCrossEnabled(Map x) {
		enableCross.onNext(true);
	}

	static void replaceCross(Configuration config) {
		if (crossContainer != null) {
			addCrossBanner(adInstance.currentActivity);
		}
	}

	static Boolean isInvisible(Boolean visible) {
		return !visible;
	}

	static Boolean isVisible(Boolean visible) {
		return visible;
	}

	static Void toVoid(Boolean i) {
		return null;
	}

	static Observable<Void> nextSwitchToVisible(Boolean v) {
		return bannerVisibleState.filter(Banner::isVisible).map(Banner::toVoid).take(1);
	}

	static Observable<Void> nextSwitchToInvisible(Boolean v) {
		return bannerVisibleState.filter(Banner::isInvisible).map(Banner::toVoid).take(1);
	}

	static void logRefreshWait(Long z) {
		Logger.d(Banner.TAG, "15 sec waiting after load banner");
	}

	static String toShowPromoBanner(Object x) {
		return "show_promo_banner";
	}

	static String toShowHardPromoBanner(Object x) {
		return "show_hard_promo_banner";
	}

	static String toShowBanner(Object x) {
		return "show_banner";
	}

	static void setHardPromoBannerId(Map m) {
		hardPromoBannerId.onNext((String) m.get("promo_id"));
	}

	static Object viewOf(Map m) {
		return m.get("view");
	}

	static void setPromoBannerId(Map m) {
		promoBannerId.onNext((String) m.get("promo_id"));
	}

	static void setSdk(String publisher) {
		sdk.onNext(publisher);
	}

	/**
	 * Applied before promoIdForPromo, so "inner" and "promo" each map to their own stored id.
	 */
	static String hardPromoIdForInner(String publisher) {
		return publisher.equals("inner") ? hardPromoBannerId.getValue() : publisher;
	}

	static String promoIdForPromo(String publisher) {
		return publisher.equals("promo") ? promoBannerId.getValue() : publisher;
	}

	static void setPromoId(String publisher) {
		promo_id.onNext(publisher);
	}

	/**
	 * The zip combiner keeps the view; the publisher is used only for its side effects upstream.
	 */
	static View viewOnly(View v, String l) {
		return v;
	}

	static void removeBanner(Map x) {
		// Banner Remove Section start
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		if (substrate != null) {
			substrate.removeAllViews();
			substrate.destroyDrawingCache();
			Views.removeFromParent(substrate);
		}
		// Banner Remove Section end

		Rx.publish("banner_height", Banner.TAG, "value", 0);
		Rx.publish("banner_width", Banner.TAG, "value", 0);

		Rx.publish(Banner.BANNER_DISABLE, Banner.TAG);
	}

	/**
	 * Combiner for combineLatest: unity only gates and re-triggers, the activity is what is
	 * published.
	 */
	static Activity createdActivity(Boolean isUnity, Activity activity) {
		return activity;
	}

	static Pair<Activity, String> attachedPair(Activity activity) {
		return Pair.create(activity, "OnAttached");
	}

	static Boolean isSameActivity(Activity paused, Activity activity) {
		return activity == paused;
	}

	/**
	 * A Substrate is a View built with the activity from makeUp, so its context tells which
	 * activity holds it.
	 */
	static Boolean holdsSubstrate(Activity ar) {
		return ar == substrate.getContext();
	}

	/**
	 * Groups whose key is false (the resumed activity does not hold the substrate) rebuild the
	 * container with makeUp before passing on.
	 */
	static Observable<Activity> makeUpIfSubstrateElsewhere(GroupedObservable<Boolean, Activity> observable) {
		return (!observable.getKey()) ? observable.doOnNext(Banner::makeUp) : observable;
	}

	static Pair<Activity, String> resumedPair(Activity activity) {
		return Pair.create(activity, "Pause|Resume");
	}

	/**
	 * After a pause, waits for the same activity to resume, unless it is destroyed first. It takes
	 * only the first resume, rebuilds the container if needed, waits 500 ms and returns to the
	 * main thread before emitting.
	 */
	static Observable<Pair<Activity, String>> resumeOfPaused(Activity ap) {
		return Banner.onResume
				.takeUntil(onDestroy.filter(ad -> isSameActivity(ap, ad)))
				.filter(ar -> isSameActivity(ap, ar))
				.groupBy(Banner::holdsSubstrate)
				.concatMap(Banner::makeUpIfSubstrateElsewhere)
				.take(1)
				.delay(500, MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.map(Banner::resumedPair);
	}

	static Activity resumedActivity(Void i, Activity activity) {
		return activity;
	}

	static Pair<Activity, String> visiblePair(Activity activity) {
		return Pair.create(activity, "Visible");
	}

	static Boolean isBannerVisible(Pair<Activity, String> pair) {
		return bannerVisibleState.getValue();
	}

	/**
	 * Only for Unity and when not already showing; the window flags of the activity are copied
	 * into the popup content's system UI visibility before it is shown at the combined gravity.
	 */
	static void showPopup(Pair<Activity, String> pair) {
		if (unity.getValue() && !popupWindow.isShowing()) {
			popupWindow.getContentView().setSystemUiVisibility(pair.first.getWindow().getAttributes().flags);
			popupWindow.showAtLocation(pair.first.getWindow().getDecorView().getRootView(), gravityHorizontal() | gravityVertical(), 0, 0);
		}
	}

	static void hideForExcludedClass() {
		Rx.publish("banner_visible", Banner.TAG + "@ExcludedClass", "value", false);
	}

	/**
	 * An empty excluded_classes match lets the pair through; otherwise nothing passes and
	 * banner_visible false is published on completion.
	 */
	static Observable<Pair<Activity, String>> unlessExcluded(Pair<Activity, String> pair, Boolean isEmpty) {
		return (isEmpty) ? Observable.just(pair) : Observable.<Pair<Activity, String>>empty().doOnCompleted(Banner::hideForExcludedClass);
	}

	static Observable<Pair<Activity, String>> dropExcludedClass(Pair<Activity, String> pair) {
		return parseAdSdkConfig("excluded_classes", pair.first).isEmpty().concatMap(isEmpty -> unlessExcluded(pair, isEmpty));
	}

	static void publishShowBanner(Pair<Activity, String> pair) {
		Rx.publish("show_banner", Banner.TAG + "@" + pair.second);
	}

	static Object toNull(Activity i) {
		return null;
	}

	static Boolean isPopupShowing(Object x) {
		return popupWindow.isShowing();
	}

	static void dismissPopup(Object a) {
		popupWindow.dismiss();
	}

	static JSONArray arrayOf(String arrayName, JSONObject jo) {
		return jo.optJSONArray(arrayName);
	}

	/**
	 * Matches by fully qualified class name; optString gives "" for a missing name, so such
	 * entries never match.
	 */
	static Boolean isEntryOf(Activity activity, JSONObject jo) {
		return jo.optString("name") != null && jo.optString("name").equals(activity.getClass().getName());
	}

	static JSONObject bannerPositionOf(JSONObject jo) {
		return jo.optJSONObject("banner_position");
	}

	/**
	 * org.json's optString gives "" rather than null, so both filters pass and a missing x or y
	 * reaches detectPosition as "".
	 */
	static Observable<Pair<Substrate.HPosition, Substrate.VPosition>> positionOf(JSONObject jo) {
		return Observable.zip(
				Observable.just(jo.optString("x")).filter(Objects::nonNull).map(x -> Substrate.HPosition.detectPosition(x)),
				Observable.just(jo.optString("y")).filter(Objects::nonNull).map(y -> Substrate.VPosition.detectPosition(y)),
				(h, v) -> Pair.create(h, v)
		);
	}

	static void setPosition(Pair<Substrate.HPosition, Substrate.VPosition> pair) {
		hPosition = pair.first;
		vPosition = pair.second;
	}

	/**
	 * Publishes cross_clicked and then calls Event.showInnerInApp.
	 */
	static void onCrossClicked(View view) {
		Logger.i(TAG, "Cross clicked");
		Rx.publish("cross_clicked", TAG);
		Event.showInnerInApp();
	}

	static String readAmProject(Activity context) throws Exception {
		return AssetsUtils.getAllFileData(context, "am_project.txt");
	}

	static JSONObject parseJson(String s) throws Exception {
		return new JSONObject(s);
	}

	static Observable<JSONObject> jsonOf(String s) {
		return Observable.fromCallable(() -> parseJson(s));
	}

	/**
	 * A missing or non-boolean key gives the default, true.
	 */
	static Boolean defaultCrossPositionOf(JSONObject jo) {
		return jo.optBoolean(DEFAULT_CLOSE_BUTTON_POSITION, REGLAMENT_DEFAULT_CLOSE_BUTTON_POSITION);
	}
}
