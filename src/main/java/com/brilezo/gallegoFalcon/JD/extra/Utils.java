package com.brilezo.gallegoFalcon.JD.extra;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Clase con métodos reutilizables
 */
public class Utils {

    private final static String LOG_ID = "JD_" + Utils.class.getSimpleName();

    /**
     * @return La memoria externa está disponible para leer y escribir
     */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts, so read-only storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Obtiene el directorio en el almacenamiento externo en el que leer/escribir ficheros
     * @param albumName Nombre del directorio dentro de la carpeta de imágenes
     * @return el directorio o null si no se ha podido crear
     */
    public static File getAlbumStorageDir(String albumName) {
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);

        Log.d(LOG_ID, "DIR: " + path.getAbsolutePath());

        // Returns null if the path exists as a file or if mkdirs fails. mkdirs also creates
        // missing parent folders.
        if (path.exists() && path.isDirectory()) {
            return path;
        } else if (path.mkdirs()) {
            return path; // Directory created
        } else {
            Log.e(LOG_ID, "Directory not created");

            return null;
        }
    }

    /**
     * Actualiza el contenido del directorio del sistema donde se almacena los ficheros
     * @param activity Actividad que llama al método
     * @param file El fichero afectado
     */
    public static void refreshGallery(AppCompatActivity activity, File file) {
        // Asks the media scanner to index the file so it appears in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Calcula el factor de reducción de una imagen para ajustarla al tamaño deseado
     * @param options Options con las dimensiones originales de la imagen
     * @param reqWidth Ancho deseado
     * @param reqHeight Alto deseado
     * @return Factor de reducción
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Takes the larger of the two rounded-up ratios so both sides fit. For example, 4000x3000
        // to 1000x1000 gives ratios of 4 and 3, so the result is 4.
        int inSampleSize = (int) Math.ceil((double) options.outHeight / reqHeight);
        int widthSampleSize = (int) Math.ceil((double) options.outWidth / reqWidth);
        // An image already smaller than requested gives 1.
        if (inSampleSize <= widthSampleSize)
            inSampleSize = widthSampleSize;

        Log.d(LOG_ID, options.outWidth + " x " + options.outHeight + " - " + reqWidth + " x " +
                reqHeight + " = " + inSampleSize);

        return inSampleSize;
    }

}
