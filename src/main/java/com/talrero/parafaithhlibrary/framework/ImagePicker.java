package com.talrero.parafaithhlibrary.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a picture with the device camera. The picture is saved under a new file name in the
 * app's external Pictures folder; the activity forwards its onActivityResult here.
 */
public class ImagePicker {

	public static final int CAPTURE_IMAGE_REQUEST_CODE = 1888;

	private Activity activity;
	private String name;
	private Bitmap imageBitmap;

	public ImagePicker(Activity activity)
	{
		this.activity = activity;
	}

	public void captureImage()
	{
		imageBitmap = null;
		name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getImageFile()));
		activity.startActivityForResult(cameraIntent, CAPTURE_IMAGE_REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != CAPTURE_IMAGE_REQUEST_CODE || name == null)
			return;
		// On success the camera wrote the picture to the file named in captureImage.
		imageBitmap = resultCode == Activity.RESULT_OK ? BitmapFactory.decodeFile(getImageFile().getPath()) : null;
	}

	private File getImageFile()
	{
		File picturesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		picturesDir.mkdirs();
		return new File(picturesDir, name);
	}

	public boolean isImageCaptureSuccess()
	{
		return imageBitmap != null;
	}

	public String getName()
	{
		return name;
	}

	public Bitmap getImageBitmap()
	{
		return imageBitmap;
	}
}
