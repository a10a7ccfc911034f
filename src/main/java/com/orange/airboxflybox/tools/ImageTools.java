/*
 * Loads a contact's photo as a Bitmap from the contacts provider, preferring the full-size display
 * photo. The simple getPhoto decodes that photo at full size, or the contact thumbnail if it
 * cannot be read. The sized overload first reads only the bounds, derives a power-of-two sample
 * size with computeSampleSize, and then decodes again downsampled. Errors are printed rather than
 * thrown, so callers may receive a null Bitmap.
 */
package com.orange.airboxflybox.tools;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

public class ImageTools {

    /**
     * Any exception on the display photo path, including a null descriptor, switches to the
     * thumbnail stream. options holds only defaults, so both decodes are full size.
     */
    public static android.graphics.Bitmap getPhoto(Context context, long id) {
        Bitmap photo = null;
        try {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream input = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            Uri displayPhotoUri = getPhotoUri(id);
            try {
                AssetFileDescriptor fd =
                        context.getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r");
                input = fd.createInputStream();
                options.inJustDecodeBounds = false;
                photo = BitmapFactory.decodeStream(input, null, options);
            } catch (Exception e) {
                // fall back on the contact thumbnail
                input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                photo = BitmapFactory.decodeStream(input, null, options);
            }
            // Closes whichever stream the branch taken left in input.
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
            // do nothing
            e.printStackTrace();
        }

        // Null when neither source decoded or the fallback itself threw.
        return photo;
    }

    /**
     * width and heigth are the target size. Because the sample size rounds down to a power of two,
     * the result stays at least as large as the target on the axis used for scaling.
     */
    public static android.graphics.Bitmap getPhoto(Context context, long id, int width, int heigth) {
        Bitmap photo = null;
        try {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream input = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            Uri displayPhotoUri = getPhotoUri(id);

            // Decrease picture resolution
            options.inJustDecodeBounds = true;
            try {
                AssetFileDescriptor fd =
                        context.getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r");
                // Bounds-only pass on the display photo: it fills outWidth/outHeight without
                // allocating pixels. The photo is then read again at the sample size computed
                // from them.
                input = fd.createInputStream();
                BitmapFactory.decodeStream(input, null, options);
                input.close();
                // The argument order maps heigth to the maximum height and width to the maximum
                // width.
                options.inSampleSize = computeSampleSize(options.outHeight, options.outWidth, heigth, width);
                // A second descriptor is opened because the bounds pass read and closed the first
                // stream.
                input = context.getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r").createInputStream();
                options.inJustDecodeBounds = false;
                photo = BitmapFactory.decodeStream(input, null, options);
            } catch (Exception e) {
                // The thumbnail stream opened here is only closed below. The photo comes from the
                // unsampled overload, which retries the display photo before its own thumbnail
                // fallback.
                input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                photo = getPhoto(context, id);
            }
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
            // do nothing
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Appends the display photo path to the contact URI, addressing the full-size image rather
     * than the thumbnail.
     */
    public static Uri getPhotoUri(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
    }

    /**
     * Picks the axis whose size differs more from its target, then returns the largest power of
     * two not above size divided by target on that axis. For example, 1000x800 (height by width)
     * with targets 200x200 gives differences of 800 and 600, so height is used. 1000/200 is 5,
     * log2 5 is about 2.32, which floors to 2, giving a sample size of 4.
     */
    public static int computeSampleSize(int height, int width, int IMAGE_MAX_SIZE_HEIGHT, int IMAGE_MAX_SIZE_WIDTH) {
        Boolean scaleByHeight = Math.abs(height - IMAGE_MAX_SIZE_HEIGHT) >= Math
                .abs(width - IMAGE_MAX_SIZE_WIDTH);
        // The factor 2 on both sides cancels, so this compares pixel areas; an image no larger
        // than the target area returns 1.
        if (height * width * 2 >= IMAGE_MAX_SIZE_HEIGHT * IMAGE_MAX_SIZE_WIDTH * 2) {
            // Scale by the largest power of 2 not above the size ratio
            double sampleSize =
                    scaleByHeight ? ((double) height / IMAGE_MAX_SIZE_HEIGHT)
                            : ((double) width / IMAGE_MAX_SIZE_WIDTH);
            return (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
        }
        // No scaling needed
        return 1;
    }
}
