package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Lightweight image resource wrapper.
 * - Stores a bundled image pack (path + offset) and a name index table.
 * - Provides lookup of embedded resources by name.
 */
public final class ImageResource {
    // Resource pack path
    public String path;

    // Start offset of the actual binary resource inside the packed file
    public int offset;

    // Metadata list: [name, size, name, size, ...]
    public Vector items = new Vector();

    // Stream to read packaged data
    public InputStream stream;

    // Number of metadata entries (items.size())
    public int count;

    /**
     * The first resOffset bytes of the pack are a comma-separated directory of name,size pairs.
     * Image data follows, stored back to back in directory order. Text after the last comma is
     * dropped, so the directory must end with a comma. Each byte becomes one char, so names are
     * single-byte.
     */
    public ImageResource(String resPath, int resOffset) {
        stream = null;

        try {
            path = resPath;
            offset = resOffset;

            // Open packaged resource
            stream = new Object().getClass().getResourceAsStream(path);

            // Read directory section into memory (fixed size)
            byte[] buffer = new byte[resOffset];
            new DataInputStream(stream).readFully(buffer);
            stream.close();

            // Parse directory: comma-separated tokens of chars
            // Layout is pairs: [imageName, sizeString, imageName, sizeString, ...]
            String current = "";
            for (int i = 0; i < resOffset; i++) {
                if (buffer[i] == ',') {
                    // add token and reset
                    items.addElement(current);
                    current = "";
                } else {
                    current += (char) buffer[i];
                }
            }
            count = items.size();
        } catch (Exception ex) {
            // If loading fails, count stays at 0 or at a partial value, and getImage then finds no
            // match.
            ex.printStackTrace();
        } finally {
            stream = null;
        }
    }

    /**
     * Get an embedded image by its logical name.
     */
    public final Image getImage(String imageName) {
        // Size of the last parsed entry
        int img_size = 0;

        // Accumulated offset before the target image
        int img_offset = 0;

        // Image object placeholder
        Image img = null;
        boolean match = false;

        // Walk through metadata table
        for (int i = 0; i < count; i++) {
            String current = (String) items.elementAt(i);

            // Even index => current image name
            // Odd index  => size of that image
            if (i % 2 == 0) {
                // The offset is the sum of the sizes of all entries before the matching name. For
                // the directory "a,100,b,40,", b is read at offset+100 with size 40.
                img_offset += img_size;
                if (current.equals(imageName)) {
                    match = true;
                }
            } else {
                img_size = Integer.parseInt(current);
                // Stopping right after the matched size keeps img_size set to that image's own
                // size.
                if (match) {
                    break;
                }
            }
        }

        // A name absent from the directory gives no image.
        if (!match) {
            return null;
        }

        try {
            InputStream res = new Object().getClass().getResourceAsStream(path);
            byte[] buffer = new byte[img_size];

            // Skips the directory and every earlier image, then reads the whole image.
            DataInputStream in = new DataInputStream(res);
            in.skipBytes(offset + img_offset);
            in.readFully(buffer);

            res.close();

            img = null;
            // Undecodable bytes raise IllegalArgumentException, which is caught, so the method
            // returns null.
            img = Image.createImage(buffer, 0, img_size);

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            System.out.println("here getImage");
            ex.printStackTrace();
        }
        return img;
    }
}
