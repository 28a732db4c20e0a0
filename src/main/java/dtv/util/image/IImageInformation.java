package dtv.util.image;

/**
 * Size and type of an image, as read from its header.
 */
public interface IImageInformation {

    int getWidth();

    int getHeight();

    /** The format, such as "GIF89a", "PNG" or "BMP". */
    String getImageType();

    /**
     * The media type string that matches the image type.
     */
    String getMimeType();
}
