// Stand-in for jp.hishidama.zip.ZipOutputStream: writes a zip, its entries encrypted with the standard (ZipCrypto)
// scheme when a password is set, by handing the work on to zip4j.
package jp.hishidama.zip;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.lingala.zip4j.model.Zip4jConfig;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipOutputStream extends OutputStream {
    private final OutputStream out;
    private final Charset charset;
    private byte[] password;
    private net.lingala.zip4j.io.outputstream.ZipOutputStream zip;
    private boolean entryOpen;
    private boolean finished;

    public ZipOutputStream(OutputStream out, String encoding) {
        this.out = out;
        this.charset = Charset.forName(encoding);
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public void putNextEntry(ZipEntry entry) throws IOException {
        if (zip == null) {
            // zip4j closes the stream it writes to; finish() must leave the caller's stream open.
            OutputStream keepOpen = new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                }
            };
            // The password bytes are kept as they are: one char per byte, not re-encoded by zip4j.
            char[] chars = password == null ? null : new String(password, "ISO-8859-1").toCharArray();
            zip = new net.lingala.zip4j.io.outputstream.ZipOutputStream(keepOpen, chars,
                    new Zip4jConfig(charset, 4096, false), null);
        } else if (entryOpen) {
            zip.closeEntry();
        }
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(entry.getName());
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        zip.putNextEntry(parameters);
        entryOpen = true;
    }

    @Override
    public void write(int b) throws IOException {
        zip.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        zip.write(b, off, len);
    }

    /** Ends the open entry and writes the zip's central directory, leaving the given stream open. */
    public void finish() throws IOException {
        if (finished) {
            return;
        }
        finished = true;
        if (zip != null) {
            zip.close();
        }
    }

    @Override
    public void close() throws IOException {
        finish();
        out.close();
    }
}
