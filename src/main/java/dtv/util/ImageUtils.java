/*
 * Loads images and icons from file paths, and identifies GIF, BMP and PNG content by its leading
 * bytes. The byte-array form of getImageInfo does the identification. The File, String and
 * InputStream forms only gather the first 32 bytes and pass them to it, so they share its format
 * checks and exceptions. loadBMP works apart from the others and decodes a whole bitmap through an
 * ImageIO reader. All members are static, and the private constructor stops instantiation.
 */
package dtv.util;

import dtv.util.image.IImageInformation;
import dtv.util.image.ImageInformation;
import dtv.util.image.UnsupportedImageTypeException;

import java.awt.Image;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public final class ImageUtils {
    private static final Logger logger_ = Logger.getLogger(ImageUtils.class);
    /*
     * (non-javadoc):
     *
     * PNG_ID specifies the valid identifying bytes used at the start 
     * of Portable Network Graphic images.
     */
    private static final byte[] PNG_ID    = { (byte) 0x89, (byte) 0x50, (byte) 0x4e, (byte) 0x47,
                                                    (byte) 0x0d, (byte) 0x0a, (byte) 0x1a, (byte) 0x0a };

    /*
     * (non-javadoc):
     *
     * BMP_ID specifies the valid identifying bytes used at the start 
     * of Bitmap images.
     */
    private static final byte[] BMP_ID    = { ((byte) 'B'), ((byte) 'M') };

    /*
     * (non-javadoc):
     *
     * GIF89_ID specifies the valid identifying bytes used at the start 
     * of Version 89a of the Graphic Interchange Format.
     */
    private static final byte[] GIF89_ID = { ((byte) 'G'), ((byte) 'I'), ((byte) 'F'), ((byte) '8'),
                                             ((byte) '9'), ((byte) 'a') };

    /*
     * (non-javadoc):
     *
     * GIF87_ID specifies the valid identifying bytes used at the start 
     * of Version 87a of the Graphic Interchange Format.
     */
    private static final byte[] GIF87_ID = { ((byte) 'G'), ((byte) 'I'), ((byte) 'F'), ((byte) '8'),
                                             ((byte) '7'), ((byte) 'a') };

    /*
     * (non-javadoc):
     *
     * BMP_NAME specifies the valid file name extension for Windows OS 
     * bitmap images.
     */
    private static final String BMP_NAME = "bmp";

    public static final Image getImage(final String argImage) {
        if (logger_.isDebugEnabled()) {
            logger_.debug("Getting image for " + argImage);
        }
        // Builds an icon from the path first and returns its image, so loading follows whatever
        // ImageIcon does with the path.
        return getImageIcon(argImage).getImage();
    }

    public static final ImageIcon getImageIcon(final String argImage) {
        if (logger_.isDebugEnabled()) {
            logger_.debug("Getting image icon for " + argImage); 
        }
        return new ImageIcon(argImage);
    }

    public static final IImageInformation getImageInfo(final byte[] argHeader)
    throws UnsupportedImageTypeException {
        String imgtype;
        String mimetype;
        int width, height;

        // Signatures are tried in a fixed order: GIF87a, GIF89a, BMP, then PNG. The first one
        // whose leading slice matches wins, and later ones are not checked.
        if (Arrays.equals(GIF87_ID, ArrayUtils.slice(argHeader, 0, 6))) {
            imgtype = "GIF87a";
            mimetype = "image/gif";
            // Width and height are the two 16-bit values right after the six-byte signature, at
            // offsets 6 and 8.
            width = ByteUtils.toShortInt(ArrayUtils.slice(argHeader, 6, 8));
            height = ByteUtils.toShortInt(ArrayUtils.slice(argHeader, 8, 10));
        } else if (Arrays.equals(GIF89_ID, ArrayUtils.slice(argHeader, 0, 6))) {
            imgtype = "GIF89a";
            mimetype = "image/gif";
            width = ByteUtils.toShortInt(ArrayUtils.slice(argHeader, 6, 8));
            height = ByteUtils.toShortInt(ArrayUtils.slice(argHeader, 8, 10));
        } else if (Arrays.equals(BMP_ID, ArrayUtils.slice(argHeader, 0, 2))) {
            imgtype = "BMP";
            mimetype = "image/x-ms-bmp";
            // The 32-bit header size at offset 14 picks the layout. A size of 12 means 16-bit
            // width and height at offsets 18 and 20. Any larger size means 32-bit values at
            // offsets 18 and 22. A smaller size is rejected.
            int hdrsz = ByteUtils.toInt(ArrayUtils.slice(argHeader, 14, 18));
            if (hdrsz == 12) {
                width = ByteUtils.toShortInt(ArrayUtils.slice(argHeader, 18, 20));
                height = ByteUtils.toShortInt(ArrayUtils.slice(argHeader, 20, 22));
            } else if (hdrsz > 12) {
                width = ByteUtils.toInt(ArrayUtils.slice(argHeader, 18, 22));
                height = ByteUtils.toInt(ArrayUtils.slice(argHeader, 22, 26));
            } else {
                throw new UnsupportedImageTypeException("unknown bitmap header size ( " + hdrsz + " )");
            }
        } else if (Arrays.equals(PNG_ID, ArrayUtils.slice(argHeader, 0, 8))) {
            imgtype = "PNG";
            mimetype = "image/x-png";
            // PNG width and height are read with toIntBigEndian as 32-bit values at offsets 16 and
            // 20.
            width = ByteUtils.toIntBigEndian(ArrayUtils.slice(argHeader, 16, 20));
            height = ByteUtils.toIntBigEndian(ArrayUtils.slice(argHeader, 20, 24));
        } else {
            // The error text shows the first six bytes as signed decimals joined by commas. For
            // example, bytes 0x01 0x02 0x03 0x04 0x05 0xFF give "unknown format: ( 1, 2, 3, 4, 5,
            // -1 )".
            byte[] leadingBytes = ArrayUtils.slice(argHeader, 0, 6);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < leadingBytes.length; i++) {
                sb.append(Byte.toString(leadingBytes[i]));
                if (i != (leadingBytes.length - 1)) {
                    sb.append(", ");
                }
            }
            throw new UnsupportedImageTypeException("unknown format: ( " + sb.toString()
                    + " )");
        }
        return new ImageInformation(width, height, imgtype, mimetype);
    }

    public static final IImageInformation getImageInfo(final File argFile)
    throws IOException, FileNotFoundException,
            UnsupportedImageTypeException {
        // The stream opened here is closed by the InputStream overload once it has read the
        // header.
        return getImageInfo(new FileInputStream(argFile));
    }

    public static final IImageInformation getImageInfo(final InputStream argIn)
    throws IOException, UnsupportedImageTypeException {
        // 32 bytes cover the furthest offset any branch reads, which is 26 for a BMP height.
        // Closing the wrapper in finally also closes the caller's stream, even if read throws.
        final byte[] buf = new byte[32];
        final InputStream in = new DataInputStream(argIn);
        try {
            // A single read call may fill fewer than 32 bytes, and any slots it does not reach
            // stay zero.
            in.read(buf, 0, 32);
        } finally {
            in.close();
        }

        return getImageInfo(buf);
    }

    public static final IImageInformation getImageInfo(final String argFile) throws IOException,
            FileNotFoundException, UnsupportedImageTypeException {
        return getImageInfo(new File(argFile));
    }


    public static final Image loadBMP(final File argFile) throws IOException{
        
        ImageReader reader = null;
        ImageInputStream inputStream = null;
        try{
            // Only the first reader registered for the bmp format name is used, and it reads image
            // index 0. If there is no reader, an error is logged and null is returned.
            final Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(BMP_NAME);
            Image returnImage = null;            
            if(readers.hasNext()){
                reader = readers.next();
                inputStream = ImageIO.createImageInputStream(new RandomAccessFile(argFile, "r"));
                reader.setInput(inputStream);
                returnImage = reader.read(0);            
                
            }else{
                logger_.error("A valid image reader does not exist for "
                              + "bitmap files, returning null.");                
            }
            return returnImage;
        }finally{
            // Both variables stay null until created, so cleanup runs correctly whether the read
            // succeeded, threw, or had no reader.
            if(reader != null){
                reader.dispose();
            }
            if(inputStream != null){
                inputStream.close();
            }
        }
        

    }


    private ImageUtils() {
        super();
    }

}
