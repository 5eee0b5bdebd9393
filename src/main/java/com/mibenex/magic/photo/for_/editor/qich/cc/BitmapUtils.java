/*
 * Copies a picked image into one private app file, reads its EXIF rotation, and decodes it
 * downsampled, rotated and capped in size. decodeFromUri does the copy and two decode passes,
 * first bounds and then pixels. It keeps the file path, rotation and source Uri in static fields,
 * and stores the pixel size in default shared preferences. loadScaledBitmap wraps it, applies the
 * rotation and saves that too. loadCroppedBitmap later reads these saved values plus a crop
 * rectangle from preferences and decodes just that region of the same file, so it needs an earlier
 * decodeFromUri.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.facebook.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	
	private static String tempFilePath;
	private static int lastOrientation;
	private static Uri lastUri;
	private static String tempFileName = "selected.image";
	
	// rounds to a multiple of 36
	private static float roundToStep(float v) {
		// Snaps up when the remainder is under 4% of the rounded value, otherwise down: 1000 gives
		// remainder 28, which is under 40, so 1008; 500 gives remainder 32, which is not under 20,
		// so 468.
		int roundedInt = Math.round(v);
		int mod = roundedInt % 36;
		float roundedFloat = (float)Math.round(v);
		if(mod < roundedFloat * 0.04f) {
			return roundedFloat + (36 - mod);	
		}
		return roundedFloat - mod;
	
	}
	
	static int calculateSampleSize(int inWidth, int inHeight, int outWidth, int outHeight) {
		
	    // Returns the largest power of two not above the smaller of the width and height ratios,
	    // for use as inSampleSize: 4000x3000 into 1000x1000 gives ratios 4 and 3, and the loop
	    // stops at 2; an output larger than the input gives 1.
	    double inScaleFactor = (double) inWidth / (double) outWidth;
	    double outScaleFactor = (double) inHeight / (double) outHeight;
	    double desiredScaleFactor = Math.min(inScaleFactor, outScaleFactor);
	    
	    float sampleSize = 1;
	    while (sampleSize * 2 <= desiredScaleFactor) {
	        sampleSize *= 2;
	    }

	    return (int)sampleSize;
	}
	
	public static int readOrientation(String tempFilePath) {
		
		int orientation = -1;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(tempFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif != null) {
			
			// A missing tag yields -1, which falls to the default case; flipped or transposed
			// orientations also map to 0, as does an unreadable file.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				return 0;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		}
		
		return 0;
	}
	
	public static Bitmap loadCroppedBitmap(Context context, float maxSize) {
		
		// Both the crop targets and the cap rule below use this snapped size.
		maxSize = roundToStep(maxSize);
		
		Bitmap resultBitmap = null;
		
		BitmapRegionDecoder decoder = null;
		
		try {

			Resources resources = context.getResources();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Reads the photo size written by saveSize and the rotation written by
			// saveOrientation, each defaulting to 100 when absent.
			float photoWidth = prefs.getInt(resources.getString(R.style.TextAppearance_AppCompat_Large_Inverse), 100);
			float photoHeight = prefs.getInt(resources.getString(R.style.TextAppearance_AppCompat_Inverse), 100);
			int orientation = prefs.getInt(resources.getString(R.style.TextAppearance_AppCompat_Large), 100);
			
			// A quarter-turn swaps the stored width and height so they describe the upright image.
			if((orientation == 90) || (orientation == 270)) {
				photoWidth = prefs.getInt(resources.getString(R.style.TextAppearance_AppCompat_Inverse), 100);
				photoHeight = prefs.getInt(resources.getString(R.style.TextAppearance_AppCompat_Large_Inverse), 100);
			}
			
			// The crop rectangle is read as four integers that default to 0 and is applied in the
			// stored file's pixel coordinates.
			int left = prefs.getInt(resources.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2), 0);
			int top = prefs.getInt(resources.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Text), 0);
			int width = prefs.getInt(resources.getString(R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon), 0);
			int height = prefs.getInt(resources.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1), 0);

			
			Rect cropRect = new Rect(left, top, left + width, top + height);
			float srcWidth = (float)cropRect.width();
			float srcHeight = (float)cropRect.height();
			
			// The size is passed twice as a square box, so each call gives the side that makes the
			// shorter crop side equal maxSize: a 2000x1000 crop with maxSize 1008 gives 2016 and
			// then 1008.
			int outWidth = calculateTargetSize(Math.round(maxSize), Math.round(maxSize), Math.round(srcWidth), Math.round(srcHeight));
			int outHeight = calculateTargetSize(Math.round(maxSize), Math.round(maxSize), Math.round(srcHeight), Math.round(srcWidth));
			
			int inSampleSize = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Downsampling happens only when the crop has more pixels than maxSize squared.
			if ((srcWidth * srcHeight) > (maxSize * maxSize)) {
				inSampleSize = calculateSampleSize(Math.round(photoWidth), Math.round(photoHeight), outWidth, outHeight);
			}
			// When maxSize is over 320, the photo's longer side is under 3400 and the sample is 4
			// or more, the sample is held at 2.
			options.inSampleSize = maxSize > 320 && Math.max(photoWidth, photoHeight) < 3400 && inSampleSize >= 4 ? 2 : inSampleSize;

			// Reads the private file written by decodeFromUri, not the original Uri.
			decoder = BitmapRegionDecoder.newInstance(context.getFileStreamPath(tempFileName).getAbsolutePath(), false);
			resultBitmap = decoder.decodeRegion(cropRect, options);
			resultBitmap = rotateBitmap(resultBitmap, orientation);
			// For 90 or 270 the bitmap is already rotated, so the two targets are swapped to match
			// its sides.
			if(orientation == 0 || orientation == 180) {
				resultBitmap = scaleBitmap(resultBitmap, Math.round(outWidth), Math.round(outHeight));
			} else {
				resultBitmap = scaleBitmap(resultBitmap, Math.round(outHeight), Math.round(outWidth));
			}
			decoder.recycle();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (decoder != null) {
				decoder.recycle();
			}
		}
		
		// Stays null when an IOException was caught.
		return resultBitmap;
		
	}

	public static Bitmap loadScaledBitmap(Context context, Uri uri, float maxSize) {
		
		Bitmap resultBitmap = null;
		
		maxSize = roundToStep(maxSize);
		
		try {
			// The rotation applied here is the one decodeFromUri just read from the copied file,
			// and it is saved for loadCroppedBitmap.
			resultBitmap = decodeFromUri(context, uri, Math.round(maxSize), Math.round(maxSize));
			resultBitmap = rotateBitmap(resultBitmap, lastOrientation);
			saveOrientation(context, lastOrientation);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if(resultBitmap != null && !resultBitmap.isRecycled()) {
				resultBitmap.recycle();
			}
			// Retries at half the size; the halved value is snapped again on the next call.
			return BitmapUtils.loadScaledBitmap(context, uri, maxSize / 2);
		} catch (Exception e) {
			// This also catches the IOException that decodeFromUri rethrows unchecked, so any such
			// failure yields null.
			return null;
		}
		
		return resultBitmap;
		
	}

	public static Bitmap decodeFromUri(Context context, Uri uri, int outWidth, int outHeight) {
			
		try {

			// Copies the content in 4 KB chunks into the private file, replacing what it held.
			InputStream input = context.getContentResolver().openInputStream(uri);
			if (input != null) {
				try {
					FileOutputStream output = context.openFileOutput(tempFileName, Context.MODE_PRIVATE);
					try {
						byte[] buffer = new byte[4*1024];
						int read;
						while((read = input.read(buffer)) != -1)
							output.write(buffer, 0, read);
						output.flush();
					} finally {
						output.close();
					}

					// These statics are set only after a full copy; isLastUri and loadScaledBitmap
					// read them later.
					tempFilePath = context.getFileStreamPath(tempFileName).getAbsolutePath();
					lastOrientation = readOrientation(tempFilePath);
					lastUri = uri;
						
				} catch (Exception e) {

					e.printStackTrace();
					// If the copy fails, orientation is reset and nothing is decoded: the private
					// file may hold an earlier photo.
					lastOrientation = 0;
					input.close();
					return null;

				}
				input.close();                  
				input = null;
			}
			// If the resolver gave no stream, the copy is skipped but decoding still reads the
			// private file.
			Uri outUri = Uri.fromFile(context.getFileStreamPath(tempFileName));

			try {
				input = context.getContentResolver().openInputStream(outUri);
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This bounds-only pass fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, options);
			if (input != null) {
				input.close();
				input = null;
			}
			int photoWidth = options.outWidth;
			int photoHeight = options.outHeight;

			// Stores the size for loadCroppedBitmap to read.
			saveSize(context, photoWidth, photoHeight);
			// Swapping the arguments gives width and height separately, each enlarged so the image
			// covers the requested box.
			int targetWidth = calculateTargetSize(outWidth, outHeight, photoWidth, photoHeight);
			int targetHeight = calculateTargetSize(outHeight, outWidth, photoHeight, photoWidth);
			
			options.inJustDecodeBounds = false;
			int inSampleSize = calculateSampleSize(photoWidth, photoHeight, targetWidth, targetHeight);
			// Same cap on the sample as in loadCroppedBitmap, but tested on outWidth.
			options.inSampleSize  = outWidth > 320 && Math.max(photoWidth, photoHeight) < 3400 && inSampleSize >= 4 ? 2 : inSampleSize;
			try {
				
				// A fresh stream is opened because the bounds pass consumed the first one.
				input = context.getContentResolver().openInputStream(outUri);
				
			} catch (FileNotFoundException e) {
				
			} catch (Exception e) {
				
			}
			
			Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
			
			if (input != null) {
				input.close();
			}
			
			// scaleBitmap may shrink the decoded bitmap further.
			return BitmapUtils.scaleBitmap(bitmap, targetWidth, targetHeight);
			
		} catch (IOException e){
			// The throw statement lets the method end without a return value.
			throw BitmapUtils.<RuntimeException>sneakyThrow(e);
		}
		
	}
	
	public static Bitmap rotateBitmap(Bitmap resultBitmap, int orientation) {
		
		// Zero rotation or a null bitmap is returned untouched.
		if ((orientation == 0) || (resultBitmap == null)) {
			return resultBitmap;
		}
		Matrix matrix = new Matrix();
		// Rotates about the centre; createBitmap with this matrix sizes the result to the rotated
		// bounds.
		matrix.setRotate(orientation, (float)resultBitmap.getWidth() / 2f, (float)resultBitmap.getHeight() / 2f);
		
		try {
			Bitmap rotatedBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
			// createBitmap can hand back the same object, so the source is recycled only when a
			// new one was made.
			if (resultBitmap != rotatedBitmap) {
				resultBitmap.recycle();
				resultBitmap = rotatedBitmap;
			}
		} catch (OutOfMemoryError e) {
		}
		
		// On OutOfMemoryError the unrotated bitmap comes back.
		return resultBitmap;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		
		if (bitmap == null) {
			return bitmap;
		}
		// Acts only when the bitmap exceeds a bound and has more than 1,587,600 pixels.
		if ((bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) && (bitmap.getHeight() * bitmap.getWidth() > 1587600)) {
			// With a target area above 1,440,000 it scales exactly to the bounds.
			if (maxWidth * maxHeight > 1440000) {
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
				bitmap.recycle();
				bitmap = newBitmap;
			} else if (bitmap.getWidth() * bitmap.getHeight() > 6000000) {
				float coef1 = 1200f / maxWidth;
				float coef2 = 1200f / maxHeight;
				float coef = Math.max(coef1, coef2);
				if((float)Math.max(maxWidth, maxHeight) / Math.min(maxWidth, maxHeight) > 2) {
					coef1 = 1200f / maxWidth;
					coef2 = 1200f / maxHeight;
					coef = Math.min(coef1, coef2);
				}
				
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(coef * maxWidth), Math.round(coef * maxHeight), true);
				bitmap.recycle();
				bitmap = newBitmap;
			}
		}
		return bitmap;
	}
	
	public static void saveOrientation(Context context, int orientation) {
		Resources resources = context.getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(resources.getString(R.style.TextAppearance_AppCompat_Large), orientation);
		editor.apply();
	}
	
	private static void saveSize(Context context, int photoWidth, int photoHeight) {
		Resources resources = context.getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(resources.getString(R.style.TextAppearance_AppCompat_Large_Inverse), photoWidth);
		editor.putInt(resources.getString(R.style.TextAppearance_AppCompat_Inverse), photoHeight);
		editor.apply();
	}
	
	public static boolean isLastUri(Uri uri) {
		
		// Returns false if either Uri is null, otherwise Uri equality.
		if (lastUri == null || uri == null) {
			return false;
		}
		if (uri.equals(lastUri)) {
			return true;
		} else {
			return false;
		}
		
	}
	
	private static int calculateTargetSize(int inWidth, int inHeight, int outWidth, int outHeight) {
		
		// Both zero returns the source width. A zero width is derived from the height and the
		// source aspect. A zero height leaves the width as is. Otherwise the width grows until the
		// aspect-scaled height reaches inHeight.
		if ((inWidth == 0) && (inHeight == 0)) {
			inWidth = outWidth;
		} else if (inWidth == 0) {
			inWidth = (int)(((double)inHeight / outHeight) * outWidth);
		} else if (inHeight != 0) {
			double ratio = (double)outHeight / (double)outWidth;
			if (inWidth * ratio < inHeight) {
				inWidth = Math.round(Math.round(inHeight / ratio));
			}
		}
		
		return inWidth;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original exception object
		// propagates unchanged.
		throw (T) thrown;
	}

}
