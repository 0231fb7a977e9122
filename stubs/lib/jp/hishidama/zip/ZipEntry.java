// Stand-in for jp.hishidama.zip.ZipEntry: the name of an entry of a ZipOutputStream.
package jp.hishidama.zip;

public class ZipEntry {
    private final String name;

    public ZipEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
