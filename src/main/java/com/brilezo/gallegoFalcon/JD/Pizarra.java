/*
 * A finger-drawing board keeps its picture in an off-screen bitmap: touch moves draw line segments
 * onto that bitmap's canvas, and onDraw copies the bitmap to the screen. Surface callbacks and
 * @Background methods create, resize or replace the bitmap off the UI thread, so those methods and
 * drawLine are synchronized on the view, and refresh hands the redraw back to the UI thread. When
 * the surface changes, the view either asks Main for a start image once or restores the private
 * PNG backup. The picture can also be loaded from a content URI or byte array, exported to a
 * public album, or backed up. setMain must be called before any surface callback or storage
 * method, since those use main.
 */
package com.brilezo.gallegoFalcon.JD;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilezo.gallegoFalcon.JD.activity.Main;
import com.brilezo.gallegoFalcon.JD.extra.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;

@EView
public class Pizarra extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Private app file that saveBackup overwrites and loadBackup reads back.
     */
    private static final String INTERNAL_FILE = "image.png";

    /**
     * Fingers are tracked by pointer id, so only ids 0 to 4 draw; further touches are ignored.
     */
    private static final int MAX_POINTS = 5;

    private static final String LOG_ID = "JD_" + Pizarra.class.getSimpleName();

    private Main main;

    /**
     * One-shot flag: the next surfaceChanged asks Main for a start image instead of loading the
     * backup, then clears it.
     */
    private boolean startImage;

    /**
     * Stroke width in pixels, applied to the paint at each drawLine call.
     */
    private int sizePx = 1;

    private int lastW = -1;
    private int lastH = -1;

    /**
     * Last position of each tracked pointer, indexed by pointer id; null means that finger has no
     * open segment.
     */
    private final XYPoint[] points = new XYPoint[MAX_POINTS];

    private boolean fill = false;
    private int color;
    private Canvas mBufferedCanvas;
    /**
     * Holds every stroke; mBufferedCanvas draws into it and must be replaced together with it.
     */
    private Bitmap mBufferedBitmap;
    private final Paint paint;
    private final Paint whitePaint;

    public Pizarra(Context context) {
        this(context, null);
    }

    public Pizarra(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both paints are built once here; only the drawing paint's colour and stroke width change
     * later.
     */
    public Pizarra(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.color = Color.BLACK;

        this.paint = new Paint();
        this.paint.setColor(this.color);
        this.paint.setDither(false);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeJoin(Paint.Join.MITER);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // Antialiasing and dithering are off, so strokes keep hard pixel edges in the chosen
        // colour.
        this.paint.setAntiAlias(false);

        this.whitePaint = new Paint();
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setStyle(Paint.Style.FILL);

        // Registering the callback is what starts the surfaceCreated/surfaceChanged flow that
        // builds the bitmap.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(LOG_ID, "CREATED");
        setWillNotDraw(false);
        init();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(LOG_ID, "RESIZE " + width + " x " + height);

        // These fields only record the last surface size; init compares the bitmap against
        // getWidth/getHeight instead.
        if (lastH != height || lastW != width) {
            lastH = height;
            lastW = width;
        }

        if (startImage) {
            startImage = false;
            main.askStartImage();
        } else {
            loadBackup();
        }

        // init runs after the load is queued; if the view has no size yet it returns at once and
        // draws nothing.
        init();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(LOG_ID, "DESTROYED");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until init has made a bitmap, nothing beyond the default view drawing appears.
        if (mBufferedBitmap != null) {
            canvas.drawBitmap(mBufferedBitmap, 0, 0, null);
        }
    }

    public void setMain(Main main) {
        this.main = main;
    }

    public void setStartImage(boolean startImage) {
        this.startImage = startImage;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The mask drops the pointer index bits, so every pointer sees the same action value for
        // this event.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        final int pointerCount = event.getPointerCount();

        for (int i = 0; i < pointerCount; i++) {
            final int id = event.getPointerId(i);
            // Ids of MAX_POINTS or more would overflow the points array, so they are skipped.
            if (id < MAX_POINTS) {
                final int x = (int) event.getX(i);
                final int y = (int) event.getY(i);

                // Negative coordinates come from a finger dragged past the top or left edge; that
                // sample is skipped and the old point is kept.
                if (x < 0 || y < 0) continue;

                if (action == MotionEvent.ACTION_DOWN) {
                    points[id] = new XYPoint(x, y);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (points[id] != null) {
                        // Each move joins the previous sample to the new one, so a drag becomes a
                        // chain of short segments.
                        drawLine(points[id], x, y);
                    }
                    points[id] = new XYPoint(x, y);
                } else if (action == MotionEvent.ACTION_UP) {
                    if (points[id] != null) {
                        // A tap without movement still draws a one-pixel dot
                        if (x == points[id].getX() && y == points[id].getY()) {
                            drawLine(points[id], x + 1, y);
                        } else {
                            drawLine(points[id], x, y);
                        }
                    }
                    points[id] = null;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    points[id] = null;
                } else {
                    // Other actions, such as a second finger going down or up, reach this branch
                    // and drop the open segment of every pointer in the event; each finger then
                    // starts a new chain at its next move.
                    points[id] = null;
                }
            }
        }
        // One invalidate per event is enough, because all segments for every pointer have already
        // been drawn into the bitmap.
        invalidate();
        return true;
    }

    /**
     * Synchronized so a segment is never drawn while a background init or clean swaps or clears
     * the canvas.
     */
    private synchronized void drawLine(XYPoint start, int x, int y) {
        paint.setStrokeWidth(sizePx);
        if (mBufferedCanvas != null)
            mBufferedCanvas.drawLine(start.getX(), start.getY(), x, y, paint);
    }

    public void setColor(int color) {
        this.color = color;
        // Unpacks the ARGB channels: 0xFF336699 gives a=255, r=51, g=102, b=153.
        int a = (color >> 24) & 0x000000ff;
        int r = (color >> 16) & 0x000000ff;
        int g = (color >> 8) & 0x000000ff;
        int b = color & 0x000000ff;
        this.paint.setColor(Color.argb(a, r, g, b));

        Log.d(LOG_ID,"COLOR: " +a+" " +r+" " +g+" " +b);
    }

    public void setSize(int sizePx) {
        this.sizePx = sizePx;
    }

    /**
     * Runs on background threads while the touch handler draws on the main thread; the methods
     * that replace or draw on mBufferedBitmap and mBufferedCanvas are synchronized.
     */
    @Background
    public synchronized void init() {

        // Before layout the size is 0 and a bitmap cannot be made, so the call does nothing until
        // a later callback.
        if (getWidth() == 0 || getHeight() == 0) return;

        if (mBufferedBitmap == null) {
            Log.d(LOG_ID, "NEW_BITMAP");
            mBufferedBitmap = getBitmap(getWidth(), getHeight());
            mBufferedCanvas = new Canvas(mBufferedBitmap);
            mBufferedCanvas.drawRect(0, 0, getWidth(), getHeight(), whitePaint);

        } else if (mBufferedBitmap.getWidth() != getWidth() || mBufferedBitmap.getHeight() != getHeight() || !mBufferedBitmap.isMutable()) {
            Log.d(LOG_ID, "SIZE " + mBufferedBitmap.getWidth() + ">" + getWidth() + " " + mBufferedBitmap.getHeight() + ">" + getHeight());

            // Copy the old image centered onto a new white bitmap of the current size
            Bitmap newBitmap = getBitmap(getWidth(), getHeight());
            Canvas newBitmapCanvas = new Canvas(newBitmap);
            newBitmapCanvas.drawRect(0, 0, newBitmap.getWidth(), newBitmap.getHeight(), whitePaint);
            // Offsets can be negative: a 1080x1920 picture placed on a 1920x1080 view lands at
            // (420, -420), so its top and bottom are cropped and its sides are padded with white.
            newBitmapCanvas.drawBitmap(mBufferedBitmap, (getWidth() - mBufferedBitmap.getWidth()) / 2, (getHeight() - mBufferedBitmap.getHeight()) / 2, null);
            mBufferedBitmap = newBitmap;
            mBufferedCanvas = newBitmapCanvas;
        }
        refresh();
    }

    @Background
    public synchronized void clean() {
        Log.d(LOG_ID, "CLEAN");
        if (mBufferedCanvas != null)
            mBufferedCanvas.drawRect(0, 0, getWidth(), getHeight(), whitePaint);
        refresh();
    }

    @UiThread
    protected void refresh() {
        invalidate();
    }

    private Bitmap getBitmap(int w, int h) {
        Log.d(LOG_ID, "BITMAP " + w + " " + h);
        Bitmap result = null;
        try {
            // ARGB_8888 uses four bytes per pixel, so a 1080x1920 view needs about 8 MB.
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            // On failure, such as running out of memory, the error is logged and null is returned.
            Log.e(LOG_ID, "CREATING BITMAP " + w + " " + h, e);
        }
        return result;
    }

    public Bitmap getBitmap() {
        return mBufferedBitmap;
    }

    private synchronized void setBitmap(Bitmap bitmap) {
        // Clearing the canvas too makes init treat the new bitmap as the one to keep or copy.
        mBufferedBitmap = null;
        if (bitmap != null) {
            mBufferedBitmap = bitmap;
        }
        mBufferedCanvas = null;
        init();
    }

    @Background
    public void setImage(ContentResolver contentResolver, String location) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds, so inSampleSize can be chosen from them
            // and this view's size before full decoding.
            options.inJustDecodeBounds = true;
            InputStream in = contentResolver.openInputStream(Uri.parse(location));
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = Utils.calculateInSampleSize(options, getWidth(), getHeight());
            options.inJustDecodeBounds = false;

            in = contentResolver.openInputStream(Uri.parse(location));
            setBitmap(BitmapFactory.decodeStream(in, null, options));
            in.close();
        } catch (Throwable e) {
            // Any failure, such as an unreadable URI, is only logged and the current picture
            // stays.
            Log.e(LOG_ID, "SETTING IMAGE FROM LOCATION " + location);
        }
    }

    @Background
    public void setImage(byte[] img) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(img, 0, img.length, options);
        // Same two-pass decode as the URI version, here over the in-memory bytes.
        options.inSampleSize = Utils.calculateInSampleSize(options, getWidth(), getHeight());
        options.inJustDecodeBounds = false;

        setBitmap(BitmapFactory.decodeByteArray(img, 0, img.length, options));
    }

    ///////// STORAGE

    @Background
    public void saveImage() {
        boolean saved = false;
        if (Utils.isExternalStorageWritable()) {
            String albumName = this.main.getString(R.string.albumName);
            File directory = Utils.getAlbumStorageDir(albumName);
            if (directory != null) {
                // The timestamp in the name gives each export a new file instead of overwriting
                // older ones.
                File file = new File(directory, "LW" + System.currentTimeMillis() + ".png");

                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality value of 80.
                    mBufferedBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    out.close();

                    Utils.refreshGallery(this.main, file);
                    this.main.savedImage(true);
                    saved = true;
                } catch (Throwable e) {
                    Log.e(LOG_ID, "WRITING IMAGE: " + e.getMessage(), e);
                }
            }
        } else {
            Log.d(LOG_ID, "EXTERNAL STORAGE NO WRITEBLE");
        }
        // Main gets exactly one savedImage result: true after a successful write, false on every
        // other path.
        if (!saved) {
            this.main.savedImage(false);
        }
    }

    @Background
    public void saveBackup() {
        // The backup is only written while the view is at least as tall as it is wide.
        if (getHeight() >= getWidth()) {
            try {
                FileOutputStream out = this.main.openFileOutput(INTERNAL_FILE, Context.MODE_PRIVATE);
                mBufferedBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.close();
                Log.d(LOG_ID, "BACKUP SAVED");
            } catch (Throwable e) {
                Log.e(LOG_ID, "SAVE BACKUP", e);
            }
        }
    }

    @Background
    protected void loadBackup() {
        int nRead;
        try {
            FileInputStream in = this.main.openFileInput(INTERNAL_FILE);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            // Reads the whole file in 1024-byte chunks so it can be decoded through the byte-array
            // path with its sampling.
            while ((nRead = in.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            in.close();
            setImage(buffer.toByteArray());
            buffer.close();

        } catch (FileNotFoundException eF) {
            // A missing backup file just leaves the canvas as it is.
            Log.d(LOG_ID, "NO BACKUP FILE");
        } catch (Throwable e) {
            Log.e(LOG_ID, "LOAD BACKUP", e);
        }
    }
}
