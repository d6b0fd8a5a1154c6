/*
 * Immutable pair of a decoded bitmap and the file path where it was saved, filled through the
 * nested Builder; unset fields stay null.
 */
package de.fensatra.bookjournal.tools;

import android.graphics.Bitmap;

public class ImageHelperResult {

    private final Bitmap bitmap;
    private final String imagePath;

    private ImageHelperResult(Builder builder) {
        bitmap = builder.bitmap;
        imagePath = builder.imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }


    /**
     * Setters return the builder for chaining, and build copies the current values, so later
     * setter calls do not change a result already built.
     */
    public static class Builder {
        private Bitmap bitmap;
        private String imagePath;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public ImageHelperResult build() {
            return new ImageHelperResult(this);
        }
    }
}
