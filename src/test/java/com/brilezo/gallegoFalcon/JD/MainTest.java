/*
 * Robolectric checks of the drawing screen as a user drives it: strokes and taps, pen, eraser and
 * width, the extra panel, clearing, saving to the Pictures album, sharing through the
 * FileProvider, keeping state across openings, the start image and the sample-size helper. Each
 * board test first goes through openBoard, which reports the surface to the board and waits until
 * both the white bitmap and the stored controls are in place; only then do touches paint pixels
 * that can be read back.
 */
package com.brilezo.gallegoFalcon.JD;

import static com.brilezo.gallegoFalcon.JD.Phone.openMain;
import static com.brilezo.gallegoFalcon.JD.Phone.pass;
import static com.brilezo.gallegoFalcon.JD.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilezo.gallegoFalcon.JD.extra.Controles;
import com.brilezo.gallegoFalcon.JD.activity.Main;
import com.brilezo.gallegoFalcon.JD.extra.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Every horizontal stroke is drawn along this row, so pixels are checked at Y and a few rows
     * either side of it.
     */
    private static final int Y = 200;

    /** The main screen with its board's surface up, as the phone reports it, and its controls set. */
    private static ActivityController<Activity> openBoard(Intent extras) throws Exception {
        // The fake holder's callbacks are called here in a phone's order: created first, then
        // changed, with the view's own size.
        ActivityController<Activity> controller = openMain(extras);
        Pizarra board = board(controller.get());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(board).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Pixel (0, 0) turning white shows the board's bitmap exists and has been filled before
        // any touch arrives.
        waitFor("the white board", () -> board.getBitmap() != null && board.getBitmap().getPixel(0, 0) == Color.WHITE);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, board.getWidth(), board.getHeight());
        }
        TextView width = controller.get().findViewById(R.id.tamanoPincel);
        // The width label is filled only after updateControles has applied the stored settings, so
        // strokes that follow use the stored colour and width.
        waitFor("the controls", () -> width.getText().length() > 0);
        return controller;
    }

    private static Pizarra board(Activity main) {
        return main.findViewById(R.id.pizarra);
    }

    private static void touch(View view, int action, int x, int y) {
        // A single pointer event with downTime and eventTime 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void stroke(View view, int fromX, int toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, Y);
        touch(view, MotionEvent.ACTION_MOVE, toX, Y);
        touch(view, MotionEvent.ACTION_UP, toX, Y);
    }

    private static int pixel(Activity main, int x, int y) {
        return board(main).getBitmap().getPixel(x, y);
    }

    private static void click(Activity main, int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void fingersDrawStrokesAndATapLeavesADot() throws Exception {
        Activity main = openBoard(new Intent()).get();
        Pizarra board = board(main);
        stroke(board, 20, 120);
        // At the default 10px the stroke spans about five rows each side of Y: row Y+3 falls
        // inside it, row Y+8 lies outside.
        assertEquals(Color.BLACK, pixel(main, 70, Y));
        assertEquals(Color.BLACK, pixel(main, 70, Y + 3));
        assertEquals(Color.WHITE, pixel(main, 70, Y + 8));

        // Down and up at one point, with no move in between, must still leave a dot.
        touch(board, MotionEvent.ACTION_DOWN, 200, 300);
        touch(board, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(Color.BLACK, pixel(main, 200, 300));

        // Two fingers, ids 0 and 1, start at rows 100 and 150 and both move from x 20 to 120; a
        // line on each row shows each pointer is drawn separately.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 20;
            at[i].y = 100 + 50 * i;
        }
        // The arguments after the arrays are meta state 0, button state 0, x and y precision 1,
        // and zero for device id, edge flags, source and flags.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[0].x = 120;
        at[1].x = 120;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(Color.BLACK, pixel(main, 70, 100));
        assertEquals(Color.BLACK, pixel(main, 70, 150));
    }

    @Test
    public void eraserDrawsWhiteAndTheWidthBarSetsTheStroke() throws Exception {
        Activity main = openBoard(new Intent()).get();
        assertEquals("10px", ((TextView) main.findViewById(R.id.tamanoPincel)).getText().toString());
        ((SeekBar) main.findViewById(R.id.tamano)).setProgress(19);
        assertEquals("20px", ((TextView) main.findViewById(R.id.tamanoPincel)).getText().toString());
        stroke(board(main), 20, 120);
        assertEquals(Color.BLACK, pixel(main, 70, Y + 8));

        click(main, R.id.buttonEraser);
        // The chosen tool's button is fully opaque and the other one is dimmed below 1.
        assertEquals(1f, main.findViewById(R.id.buttonEraser).getAlpha(), 0);
        assertTrue(main.findViewById(R.id.buttonPen).getAlpha() < 1f);
        stroke(board(main), 20, 120);
        // The eraser paints white over the black line left by the earlier stroke.
        assertEquals(Color.WHITE, pixel(main, 70, Y));

        click(main, R.id.buttonPen);
        assertEquals(1f, main.findViewById(R.id.buttonPen).getAlpha(), 0);
        stroke(board(main), 20, 120);
        assertEquals(Color.BLACK, pixel(main, 70, Y));
    }

    @Test
    public void moreShowsThePanelAndCloseHidesIt() throws Exception {
        // Only the panel's visibility is checked, so the board's surface is not needed and
        // openMain is enough.
        Activity main = openMain(new Intent()).get();
        View more = main.findViewById(R.id.windowMore);
        assertEquals(View.GONE, more.getVisibility());
        click(main, R.id.buttonMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        click(main, R.id.buttonClose);
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void clearWhitensTheBoard() throws Exception {
        Activity main = openBoard(new Intent()).get();
        stroke(board(main), 20, 120);
        click(main, R.id.buttonClear);
        // Clearing is not finished when the click returns, so the white pixel is waited for.
        waitFor("a clean board", () -> pixel(main, 70, Y) == Color.WHITE);
    }

    @Test
    public void saveWritesAPngToThePicturesAlbumAndTellsTheGallery() throws Exception {
        // With storage mounted the save succeeds, so the expected toast is image_saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = openBoard(new Intent()).get();
        stroke(board(main), 20, 120);
        click(main, R.id.buttonSave);
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getString(R.string.albumName)).listFiles();
        assertEquals(1, saved.length);
        // Exactly one file lands in the album folder under Pictures, named LW, then digits, then
        // .png, and it holds the drawn line.
        assertTrue(saved[0].getName().matches("LW\\d+\\.png"));
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(70, Y));
        // A media scanner broadcast carrying that file's URI lets the gallery pick up the image.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
                        && Uri.fromFile(saved[0]).equals(sent.getData())));
    }

    @Test
    public void saveOnUnwritableStorageTellsTheUserAndAsksForThePermission() throws Exception {
        // With storage unmounted the save fails; the permission is not granted in this run, so
        // savedImage asks for it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity main = openBoard(new Intent()).get();
        click(main, R.id.buttonSave);
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.image_not_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void shareSendsTheBoardAsAPngThroughTheFileProvider() throws Exception {
        Activity main = openBoard(new Intent()).get();
        stroke(board(main), 20, 120);
        click(main, R.id.buttonShare);
        // share runs in the background, so the chooser is waited for before it is read.
        waitFor("the chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", png.getScheme());
        // Reading the content URI back through the resolver checks that the provider serves the
        // PNG written to the cache, with the line in it.
        try (InputStream shared = main.getContentResolver().openInputStream(png)) {
            assertEquals(Color.BLACK, BitmapFactory.decodeStream(shared).getPixel(70, Y));
        }
    }

    @Test
    public void leavingKeepsToolWidthAndBoardForTheNextOpening() throws Exception {
        ActivityController<Activity> first = openBoard(new Intent());
        stroke(board(first.get()), 20, 120);
        ((SeekBar) first.get().findViewById(R.id.tamano)).setProgress(19);
        click(first.get(), R.id.buttonEraser);
        // Pausing starts saveStatus in the background; the board's "BACKUP SAVED" log marks the
        // end of its backup, and only then is the activity destroyed.
        first.pause().stop();
        waitFor("the backup", () -> ShadowLog.getLogsForTag("JD_Pizarra").stream()
                .anyMatch(log -> log.msg.equals("BACKUP SAVED")));
        first.destroy();

        Activity main = openBoard(new Intent()).get();
        // The next opening must bring back the black line, the 20px width and the eraser as the
        // chosen tool.
        waitFor("the restored board", () -> pixel(main, 70, Y) == Color.BLACK);
        waitFor("the restored width", () -> ((TextView) main.findViewById(R.id.tamanoPincel)).getText().toString().equals("20px"));
        assertEquals(1f, main.findViewById(R.id.buttonEraser).getAlpha(), 0);
        assertTrue(main.findViewById(R.id.buttonPen).getAlpha() < 1f);
    }

    @Test
    public void startImageIsScaledDownAndCentredOnTheBoard() throws Exception {
        // The image is 640 x 200, blue, with a red band over its first 160 columns.
        Bitmap image = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        Canvas left = new Canvas(image);
        left.clipRect(0, 0, 160, 200);
        left.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity main = openBoard(new Intent().putExtra("uri", Uri.fromFile(file).toString())).get();
        int middle = board(main).getHeight() / 2;
        // Halved to 320 x 100: its red quarter is 80 px wide, and it sits in the middle rows.
        waitFor("the start image", () -> board(main).getBitmap().getHeight() == board(main).getHeight()
                && pixel(main, 40, middle) == Color.RED);
        // Column 120 lies past the halved 80 px red band, so it is blue.
        assertEquals(Color.BLUE, pixel(main, 120, middle));
        // The halved image is 100 rows tall around the middle, so 60 rows above the middle is
        // outside it and still white.
        assertEquals(Color.WHITE, pixel(main, 40, middle - 60));
    }

    @Test
    public void sampleSizeIsTheLargerRoundedUpRatio() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // For 4000 x 3000 the ratios are 4 and 3 at 1000 x 1000 (result 4), 2 and 3 at 2000 x 1000
        // (result 3), and 1 and 1 at full size (result 1).
        assertEquals(4, Utils.calculateInSampleSize(options, 1000, 1000));
        assertEquals(3, Utils.calculateInSampleSize(options, 2000, 1000));
        assertEquals(1, Utils.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    public void controlesIgnoresAToolOtherThanPenAndEraser() throws Exception {
        Activity main = openBoard(new Intent()).get();
        // A second Controles on the same screen changes the same buttons and board.
        Controles controles = new Controles((Main) main);
        controles.setSelectedTool(0);
        controles.setSelectedTool(7);
        // Tool 0 selects the eraser and tool 7 is ignored, so the eraser stays chosen and the
        // stroke comes out white.
        assertEquals(0, controles.getSelectedTool());
        assertEquals(1f, main.findViewById(R.id.buttonEraser).getAlpha(), 0);
        stroke(board(main), 20, 120);
        assertEquals(Color.WHITE, pixel(main, 70, Y));
    }

    @Test
    @Config(qualifiers = "land")
    public void noBackupIsWrittenInLandscape() throws Exception {
        ActivityController<Activity> main = openBoard(new Intent());
        Pizarra board = board(main.get());
        assertTrue(board.getWidth() > board.getHeight());
        main.pause().stop();
        pass(1000);
        // After a second of real time, no image.png exists in the app's files, while the board
        // keeps its bitmap.
        assertFalse(main.get().getFileStreamPath("image.png").exists());
        assertNotNull(board.getBitmap());
    }
}
