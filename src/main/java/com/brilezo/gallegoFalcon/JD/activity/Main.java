package com.brilezo.gallegoFalcon.JD.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brilezo.gallegoFalcon.JD.Pizarra;
import com.brilezo.gallegoFalcon.JD.R;
import com.brilezo.gallegoFalcon.JD.extra.Controles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Pantalla de la pizarra y sus controles. La subclase da el layout; MainWithAds_ enlaza las vistas
 * y lleva cada método anotado a su hilo.
 */
@EActivity
public abstract class Main extends AppCompatActivity {

	private static final String LOG_ID = "JD_" + Main.class.getSimpleName();
	private static final String TOOL = "TOOL";
	private static final String COLOR = "COLOR";
	private static final String WIDTH = "WIDTH";

	@ViewById(R.id.windowMore)
	LinearLayoutCompat windowMore;
	@ViewById(R.id.windowMain)
	LinearLayoutCompat windowMain;
	@ViewById(R.id.pizarra)
	Pizarra pizarra;
	@Extra(MainWithAds_.START_IMAGE_EXTRA)
	String startImage;
	private Controles controles;

	/**
	 * Runs once per creation, after MainWithAds_ has set the content view and bound the views.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		controles = new Controles(this);
		pizarra.setMain(this);
		pizarra.setStartImage(startImage != null);
	}

	@Override
	protected void onResume() {

		super.onResume();
		init();
	}

	@Override
	protected void onPause() {

		super.onPause();
		saveStatus();
	}

	/**
	 * Reads the stored tool, colour and width (pen, black and 10px at first).
	 */
	@Background
	protected void init() {

		updateControles(getPreferences(Context.MODE_PRIVATE));
	}

	/**
	 * The colour goes first: selecting the pen hands Controles' colour to the board.
	 */
	@UiThread
	protected void updateControles(SharedPreferences sharedPref) {

		controles.setSelectedColor(sharedPref.getInt(COLOR, Color.BLACK));
		controles.setSelectedTool(sharedPref.getInt(TOOL, 1));
		controles.setWidth(sharedPref.getInt(WIDTH, 10));
	}

	@Background
	protected void saveStatus() {

		getPreferences(Context.MODE_PRIVATE).edit()
				.putInt(TOOL, controles.getSelectedTool())
				.putInt(COLOR, controles.getSelectedColor())
				.putInt(WIDTH, controles.getWidth())
				.commit();
		pizarra.saveBackup();
	}

	/**
	 * Every control event from Controles ends here.
	 */
	public void control(int id) {

		if (id == R.id.buttonPen) {
			pizarra.setColor(controles.getSelectedColor());
		} else if (id == R.id.buttonEraser) {
			pizarra.setColor(Color.WHITE);
		} else if (id == R.id.tamano) {
			pizarra.setSize(controles.getWidth());
		} else if (id == R.id.buttonMore) {
			windowMore.setVisibility(View.VISIBLE);
		} else if (id == R.id.buttonClose) {
			windowMore.setVisibility(View.GONE);
		} else if (id == R.id.buttonClear) {
			pizarra.clean();
		} else if (id == R.id.buttonSave) {
			pizarra.saveImage();
		} else if (id == R.id.buttonShare) {
			share();
		}
	}

	public void askStartImage() {

		Log.d(LOG_ID, "START IMAGE: " + startImage);
		pizarra.setImage(getContentResolver(), startImage);
	}

	/**
	 * Tells the user whether the image was saved; a failed save without the storage permission
	 * asks for it.
	 */
	@UiThread
	public void savedImage(boolean saved) {

		Toast.makeText(this, saved ? R.string.image_saved : R.string.image_not_saved, Toast.LENGTH_LONG).show();
		if (!saved && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
	}

	/**
	 * Shares the board as a PNG through the FileProvider that the manifest declares.
	 */
	@Background
	protected void share() {

		File file = new File(new File(getCacheDir(), "shared"), "pizarra.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			pizarra.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(LOG_ID, "SHARE", e);
			return;
		}
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent send = new Intent(Intent.ACTION_SEND)
				.setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, uri)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, getString(R.string.share)));
	}
}
