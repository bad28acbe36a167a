/*
 * Re-encodes an image file into an in-memory byte stream at full quality, choosing JPEG or PNG
 * from the file extension. A null result means the extension is unsupported, the file is missing,
 * or its content cannot be decoded.
 */
package pellezo.schoolms.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageCompressor {
	
	static ByteArrayOutputStream CompressImage(String filename){
		Bitmap.CompressFormat format;
		// The extension is the text after the last dot, so "photo.JPG" gives "JPG" and selects
		// JPEG. A name with no dot yields the whole name, which matches neither format and returns
		// null.
		String[] filename_extension = filename.split("\\.");
		String extension = filename_extension[filename_extension.length-1];
		 ByteArrayOutputStream byteArrayBitmapStream = null;
		 // JPEG uses 100 as its highest quality setting, while PNG is lossless and ignores the
		 // value.
		 int quality = 100;
		if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
			format = Bitmap.CompressFormat.JPEG;
		} else if(extension.equalsIgnoreCase("png"))format = Bitmap.CompressFormat.PNG;
		else return byteArrayBitmapStream;
		
		File image = new File(filename);
		if (image.exists()) {
		    // decodeFile returns null when the file cannot be decoded, and null is then returned.
		    Bitmap bitmap = BitmapFactory.decodeFile(filename);
		    if (bitmap == null) return null;
		    byteArrayBitmapStream = new ByteArrayOutputStream();
		    bitmap.compress(format, quality, byteArrayBitmapStream);
		}
		return byteArrayBitmapStream;
}
}
