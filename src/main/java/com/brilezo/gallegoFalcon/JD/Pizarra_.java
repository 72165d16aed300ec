/*
 * Subclasses Pizarra so that its work methods are queued instead of run by the caller. init,
 * clean, both setImage forms, saveImage, saveBackup and loadBackup each run the matching Pizarra
 * method on BackgroundExecutor, while refresh runs Pizarra.refresh through UiThreadExecutor. Each
 * of these returns at once, and a Throwable from background work goes to the default uncaught
 * handler, never to the caller. The build factories construct the view and call onFinishInflate
 * themselves, so views made in code get the same one-time view-changed notification as inflated
 * ones.
 */
package com.brilezo.gallegoFalcon.JD;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Pizarra_
    extends Pizarra
    implements HasViews
{

    /**
     * Makes the notification fire once even if onFinishInflate runs again; super.onFinishInflate
     * is still called every time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Pizarra_(Context context) {
        super(context);
        init_();
    }

    public Pizarra_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Pizarra_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Nothing inflates a view built in code, so onFinishInflate is called here before it is
     * returned; the other two build overloads do the same with attrs and defStyle.
     */
    public static Pizarra build(Context context) {
        Pizarra_ instance = new Pizarra_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current and puts the earlier one back at once, leaving the
        // shared notifier as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static Pizarra build(Context context, AttributeSet attrs) {
        Pizarra_ instance = new Pizarra_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Pizarra build(Context context, AttributeSet attrs, int defStyle) {
        Pizarra_ instance = new Pizarra_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    protected void refresh() {
        // With delay 0, Pizarra.refresh runs on the main thread, where view changes belong,
        // whatever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Pizarra_.super.refresh();
            }

        }
        , 0);
    }

    public void init() {
        // The caller returns before Pizarra.init starts, so code right after the call cannot rely
        // on its effects.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Pizarra_.super.init();
                } catch (Throwable e) {
                    // Handing the Throwable to the default handler reports it as a worker-thread
                    // crash instead of letting it propagate into the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void clean() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Pizarra_.super.clean();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void setImage(final ContentResolver cr, final String location) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Pizarra_.super.setImage(cr, location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The array is captured, not copied, so changing it after this call can change what
     * Pizarra.setImage reads.
     */
    public void setImage(final byte[] image) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Pizarra_.super.setImage(image);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void saveImage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Pizarra_.super.saveImage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void saveBackup() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Pizarra_.super.saveBackup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    protected void loadBackup() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Pizarra_.super.loadBackup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
