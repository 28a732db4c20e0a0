/*
 * Holds the width, height, format and MIME type of an image, fixed at construction and returned
 * unchanged by the getters.
 */
package dtv.util.image;

/**
 * Plain holder of {@link IImageInformation}.
 */
public class ImageInformation implements IImageInformation {

    private final int width_;

    private final int height_;

    private final String imageType_;

    private final String mimeType_;

    /**
     * The values are stored as given, with no range or null check.
     */
    public ImageInformation(int argWidth, int argHeight, String argImageType, String argMimeType) {
        width_ = argWidth;
        height_ = argHeight;
        imageType_ = argImageType;
        mimeType_ = argMimeType;
    }

    @Override
    public int getWidth() {
        return width_;
    }

    @Override
    public int getHeight() {
        return height_;
    }

    @Override
    public String getImageType() {
        return imageType_;
    }

    @Override
    public String getMimeType() {
        return mimeType_;
    }

    @Override
    public String toString() {
        // For 640 by 480 with "PNG" and "image/png" this gives "PNG 640x480 (image/png)".
        return imageType_ + " " + width_ + "x" + height_ + " (" + mimeType_ + ")";
    }
}
