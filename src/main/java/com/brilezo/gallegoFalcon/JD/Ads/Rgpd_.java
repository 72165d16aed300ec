/*
 * Builds an Rgpd tied to a Context, and each getInstance_ call returns a new object. The
 * constructor and rebind copy the privacy and pub_id strings from resources and set activity when
 * the context is an Activity.
 */
package com.brilezo.gallegoFalcon.JD.Ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.brilezo.gallegoFalcon.JD.R;

/**
 * Rgpd bound to a context: it loads the string resources and the activity.
 */
public final class Rgpd_
    extends Rgpd
{

    private Context context_;

    private Rgpd_(Context context) {
        context_ = context;
        init_();
    }

    public static Rgpd_ getInstance_(Context context) {
        return new Rgpd_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        privacy = (resources_.getString(R.string.privacy));
        pubId = (resources_.getString(R.string.pub_id));
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            // For any other context, activity keeps its earlier value, which is null on a fresh
            // instance, and the Rgpd methods need it.
            Log.w("Rgpd_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext Activity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
