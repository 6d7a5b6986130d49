/*
 * Makes DexFile list route classes from the JVM class path instead of reading a dex file. The
 * constructors and close() do nothing, and loadDex ignores its output path and flags. entries()
 * scans file directories only, so classes inside jar files are skipped.
 */
package meta.uemapp.stubs;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

/**
 * Host stand-in for the Android runtime's dex files. Robolectric has no dex files: answer DexFile.entries() with the classes that the JVM class path holds
 * under the packages ARouter scans, so ARouter.init's own ClassUtils.getFileNameByPackageName works unchanged.
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
@Implements(DexFile.class)
public class ShadowDexFileFromClassPath extends ShadowDexFile {
    /** The packages to list; ARouter filters entries by "com.alibaba.android.arouter.routes". */
    static final String[] PACKAGES = {"com.alibaba.android.arouter.routes"};

    @Implementation
    protected void __constructor__(String fileName) {}

    @Implementation
    protected void __constructor__(File file) {}

    @Implementation
    protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) throws IOException {
        return new DexFile(sourcePathName);
    }

    @Implementation
    protected Enumeration<String> entries() {
        Set<String> names = new TreeSet<>();
        ClassLoader loader = ShadowDexFileFromClassPath.class.getClassLoader();
        for (String pkg : PACKAGES) {
            String dir = pkg.replace('.', '/');
            try {
                for (URL url : Collections.list(loader.getResources(dir))) {
                    if ("file".equals(url.getProtocol())) {
                        File[] files = new File(url.toURI()).listFiles();
                        if (files == null) continue;
                        for (File f : files) {
                            String n = f.getName();
                            if (n.endsWith(".class")) names.add(pkg + "." + n.substring(0, n.length() - 6));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("listing " + pkg, e);
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {}
}
