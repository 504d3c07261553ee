// Stand-in for the device's mmap-backed APK reader (a shadow of android.util.apk.MemoryMappedFileDataSource):
// under Robolectric its mmap + DirectByteBuffer cannot run on the JVM. It feeds the same file range by
// positional reads; the APK signature verifier around it runs unchanged.
package standin;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMappedDataSource {
    @RealObject
    Object source;

    @Implementation
    protected void feedIntoDataDigester(@org.robolectric.annotation.ClassName("android.util.apk.DataDigester") Object md,
            long offset, int size) throws Exception {
        FileDescriptor fd = ReflectionHelpers.getField(source, "mFd");
        long start = ReflectionHelpers.<Long>getField(source, "mFilePosition") + offset;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        FileChannel channel = new FileInputStream(fd).getChannel();
        while (buffer.hasRemaining() && channel.read(buffer, start + buffer.position()) > 0) { }
        if (buffer.hasRemaining()) throw new IOException("short read");
        buffer.flip();
        ReflectionHelpers.callInstanceMethod(md, "consume", ReflectionHelpers.ClassParameter.from(ByteBuffer.class, buffer));
    }
}
