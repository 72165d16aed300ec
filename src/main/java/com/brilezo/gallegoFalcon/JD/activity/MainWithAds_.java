/*
 * Extends MainWithAds to tie it to its layout, its intent extras and its threads. onCreate swaps
 * in its own OnViewChangedNotifier while init_ and super.onCreate run, then sets activity_main.
 * Each setContentView overload fires that notifier, whose callback onViewChanged looks up five
 * views into the inherited fields. The start-image string is read from the launching intent at
 * creation and again whenever setIntent replaces it. updateControles and savedImage hand their
 * inherited bodies to the UI thread, init, saveStatus and share run theirs on a background
 * executor, and IntentBuilder_ builds intents that launch this activity.
 */
package com.brilezo.gallegoFalcon.JD.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdView;
import com.brilezo.gallegoFalcon.JD.Ads.Rgpd_;
import com.brilezo.gallegoFalcon.JD.Pizarra;
import com.brilezo.gallegoFalcon.JD.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainWithAds_
		extends MainWithAds
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this activity's notifier so that listeners registered during init_ and
		// super.onCreate, this one included, attach to it; the previous notifier is restored right
		// after so an outer one stays intact.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout last is what fires onViewChanged, so every view field is still null
		// during super.onCreate.
		setContentView(R.layout.activity_main);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		rgpd = Rgpd_.getInstance_(this);
		// The full-screen flag and the no-title request both come before any content view is set,
		// which the framework requires for window feature requests.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		injectExtras_();
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static MainWithAds_.IntentBuilder_ intent(Context context) {
		return new MainWithAds_.IntentBuilder_(context);
	}

	public static MainWithAds_.IntentBuilder_ intent(Fragment supportFragment) {
		return new MainWithAds_.IntentBuilder_(supportFragment);
	}

	public static MainWithAds_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
		return new MainWithAds_.IntentBuilder_(fragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each lookup casts directly, so an id missing from the layout gives null and a view of
		// another type fails the cast.
		windowMore = ((LinearLayoutCompat) hasViews.internalFindViewById(R.id.windowMore));
		windowMain = ((LinearLayoutCompat) hasViews.internalFindViewById(R.id.windowMain));
		pizarra = ((Pizarra) hasViews.internalFindViewById(R.id.pizarra));
		buttonSecurity = ((LinearLayoutCompat) hasViews.internalFindViewById(R.id.buttonSecurity));
		adView = ((AdView) hasViews.internalFindViewById(R.id.adView));
	}

	private void injectExtras_() {
		// startImage is only overwritten when the key is present, so an intent without it keeps
		// the earlier value rather than clearing it.
		Bundle extras_ = this.getIntent().getExtras();
		if (extras_!= null) {
			if (extras_.containsKey(START_IMAGE_EXTRA)) {
				startImage = extras_.getString(START_IMAGE_EXTRA);
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reading the extras lets a replacement intent, such as one delivered to a reused
		// instance, update startImage.
		injectExtras_();
	}

	@Override
	protected void updateControles(final SharedPreferences sharedPref) {
		// Hands the inherited call to the UI thread with no delay, so it may be called from a
		// background thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				MainWithAds_.super.updateControles(sharedPref);
			}
		}, 0L);
	}

	@Override
	public void savedImage(final boolean saved) {
		// Uses the same UI-thread handoff as updateControles.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				MainWithAds_.super.savedImage(saved);
			}
		}, 0L);
	}

	@Override
	protected void init() {
		// Runs the inherited init on a background thread and returns at once; any Throwable is
		// passed to the default uncaught exception handler instead of being lost inside the
		// executor.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MainWithAds_.super.init();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void saveStatus() {
		// Uses the same background handoff and error forwarding as init.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MainWithAds_.super.saveStatus();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void share() {
		// Uses the same background handoff and error forwarding as init.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MainWithAds_.super.share();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * This is the extra key the start image string travels under; Splash uses this constant both
	 * to read it and to forward it.
	 */
	public static final String START_IMAGE_EXTRA = "uri";

	/**
	 * Fluent builder that launches this activity from a Context or from either kind of fragment;
	 * startImage adds the extra.
	 */
	public static class IntentBuilder_
			extends ActivityIntentBuilder<MainWithAds_.IntentBuilder_> {

		private Fragment fragment;
		private androidx.fragment.app.Fragment fragmentSupport;

		public IntentBuilder_(Context context) {
			super(context, MainWithAds_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// fragment.getActivity() becomes the context, so the fragment must be attached when
			// the builder is created.
			super(fragment.getActivity(), MainWithAds_.class);
			this.fragment = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), MainWithAds_.class);
			fragmentSupport = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Picks the starter in the order support fragment, platform fragment, Activity
			// context, so the result returns to whichever object asked. A plain Context cannot
			// receive a result, so it only starts the activity and requestCode is ignored. The
			// support-fragment path does not pass lastOptions.
			if (fragmentSupport!= null) {
				fragmentSupport.startActivityForResult(intent, requestCode);
			} else {
				if (fragment!= null) {
					fragment.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

		public MainWithAds_.IntentBuilder_ startImage(String startImage) {
			return super.extra(START_IMAGE_EXTRA, startImage);
		}

	}

}
