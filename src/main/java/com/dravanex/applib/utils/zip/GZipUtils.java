/*
 * Gzip-compresses and decompresses byte arrays, files and streams. The byte-array and file
 * overloads open streams and hand them to the two stream methods, which copy data through a
 * 1024-byte buffer; the path overloads only wrap the path in a File. File compression writes next
 * to the input with ".gz" appended, decompression writes to the name with that ending removed, and
 * both delete the input afterwards unless told not to. Each stream method closes one of its two
 * streams: compress closes the output, decompress closes the input.
 */
package com.dravanex.applib.utils.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {
    /**
     * Chunk size for every read in the copy loops.
     */
    public static final int BUFFER = 1024;
    public static final String EXT = ".gz";

    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // This call already closes baos through the gzip stream; a ByteArrayOutputStream still
        // returns its bytes after close, so toByteArray below works.
        compress(bais, baos);

        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();

        bais.close();

        return output;
    }

    public static void compress(File file) throws Exception {
        compress(file, true);
    }

    public static void compress(File file, boolean delete) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        // An existing file with the ".gz" name is truncated and overwritten.
        FileOutputStream fos = new FileOutputStream(file.getPath() + EXT);

        try {
            compress(fis, fos);
        } finally {
            // Both streams are closed when compression throws too.
            fis.close();

            fos.flush();
            fos.close();
        }

        // Reached only when compression did not throw, so a failed run keeps the input file.
        if (delete) {
            file.delete();
        }
    }

    /**
     * Reads until end of stream and leaves is open for the caller, while os is closed when gos is
     * closed.
     */
    public static void compress(InputStream is, OutputStream os) throws Exception {
        GZIPOutputStream gos = new GZIPOutputStreamFactory(os).produce();

        int count;
        byte data[] = new byte[BUFFER];
        while ((count = is.read(data, 0, BUFFER)) != -1) {
            gos.write(data, 0, count);
        }

        // finish writes the gzip trailer (CRC and length) after the last compressed block.
        gos.finish();

        gos.flush();
        gos.close();
    }

    public static void compress(String path) throws Exception {
        compress(path, true);
    }

    public static void compress(String path, boolean delete) throws Exception {
        File file = new File(path);
        compress(file, delete);
    }

    public static byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // data.length becomes the reader's buffer size, so an empty array makes GZIPInputStream
        // throw IllegalArgumentException before anything is read.
        decompress(bais, data.length, baos);

        data = baos.toByteArray();

        baos.flush();
        baos.close();

        bais.close();

        return data;
    }

    public static void decompress(File file) throws Exception {
        decompress(file, true);
    }

    /**
     * The output name drops the trailing ".gz" only, so "a.gz.dir/b.gz" becomes "a.gz.dir/b". A
     * path without that ending is refused, since the output would overwrite the input.
     */
    public static void decompress(File file, boolean delete) throws Exception {
        String path = file.getPath();
        if (!path.endsWith(EXT)) {
            throw new IllegalArgumentException(path + " does not end with " + EXT);
        }
        FileInputStream fis = new FileInputStream(file);
        FileOutputStream fos = new FileOutputStream(path.substring(0, path.length() - EXT.length()));

        try {
            // The file length is used the same way as data.length above, so an empty file is
            // rejected with IllegalArgumentException.
            decompress(fis, (int) file.length(), fos);
        } finally {
            // Both streams are closed when decompression throws too.
            fis.close();

            fos.flush();
            fos.close();
        }

        if (delete) {
            file.delete();
        }
    }

    /**
     * maxLength is only the inner buffer size of GZIPInputStream, not a cap on the output, and
     * must be above zero. Closing gis also closes is, while os stays open.
     */
    public static void decompress(InputStream is, int maxLength, OutputStream os) throws Exception {
        GZIPInputStream gis = new GZIPInputStream(is, maxLength);

        int count;
        byte data[] = new byte[BUFFER];
        while ((count = gis.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
        }

        gis.close();
    }

    public static void decompress(String path) throws Exception {
        decompress(path, true);
    }

    public static void decompress(String path, boolean delete) throws Exception {
        File file = new File(path);
        decompress(file, delete);
    }
}
