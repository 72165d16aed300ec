/*
 * Extends Splash to bind it to activity_splash, its intent extras and its button click. onCreate
 * installs its own OnViewChangedNotifier while init_ and super.onCreate run, then sets the layout.
 * Setting the layout fires onViewChanged, which looks up the loading text and the start button and
 * routes taps to clickStart. init_ supplies the rgpd bean and the full-screen, no-title window
 * before any content is set. The start-image extra is read at creation and again on every
 * setIntent, and IntentBuilder_ builds and starts intents aimed at this activity.
 */
package com.brilezo.gallegoFalcon.JD.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.brilezo.gallegoFalcon.JD.Ads.Rgpd_;
import com.brilezo.gallegoFalcon.JD.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Splash_
		extends Splash
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this activity's notifier so its listener registers there; the previous notifier
		// comes back right after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The views are bound only here, after super.onCreate but before onResume, which needs
		// both textViewLoading and buttonStart to be non-null.
		setContentView(R.layout.activity_splash);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Obtains the Rgpd bean with this activity as its context before super.onCreate, so it is
		// ready by the time onResume calls setParent.
		rgpd = Rgpd_.getInstance_(this);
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

	public static Splash_.IntentBuilder_ intent(Context context) {
		return new Splash_.IntentBuilder_(context);
	}

	public static Splash_.IntentBuilder_ intent(Fragment supportFragment) {
		return new Splash_.IntentBuilder_(supportFragment);
	}

	public static Splash_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
		return new Splash_.IntentBuilder_(fragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		textViewLoading = ((TextView) hasViews.internalFindViewById(R.id.textViewLoading));
		buttonStart = ((Button) hasViews.internalFindViewById(R.id.buttonStart));
		// The click listener is attached only when the layout contains the button.
		if (buttonStart!= null) {
			buttonStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Splash_.this.clickStart();
				}
			});
		}
	}

	private void injectExtras_() {
		// Reads under this class's key, which has the same value as the MainWithAds_ key; a
		// missing key leaves startImage untouched.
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
		// A replacement intent updates startImage, and rgpdNext reads the field when it is called,
		// so the newest value is forwarded.
		injectExtras_();
	}

	public static final String START_IMAGE_EXTRA = "uri";

	public static class IntentBuilder_
			extends ActivityIntentBuilder<Splash_.IntentBuilder_> {

		private Fragment fragment;
		private androidx.fragment.app.Fragment fragmentSupport;

		public IntentBuilder_(Context context) {
			super(context, Splash_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// An attached fragment is needed here, since its activity becomes the context.
			super(fragment.getActivity(), Splash_.class);
			this.fragment = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), Splash_.class);
			fragmentSupport = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Same starter order as in MainWithAds_: support fragment, platform fragment,
			// Activity, and then a plain start that ignores requestCode.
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

		/**
		 * Puts the string under the key that injectExtras_ reads back.
		 */
		public Splash_.IntentBuilder_ startImage(String startImage) {
			return super.extra(START_IMAGE_EXTRA, startImage);
		}

	}

}
