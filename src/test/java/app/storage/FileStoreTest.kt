/*
 * Checks FileStore.INSTANCE's MD5 hashing and copying on real files in a JUnit temporary folder,
 * under Robolectric.
 */
package app.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class FileStoreTest {
    @get:Rule val tmp = TemporaryFolder()
    val fs = FileStore.INSTANCE

    @Test fun computeMd5() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", fs.computeMd5(tmp.newFile().apply { writeText("hello") }))
        // several read buffers' worth
        val big = ByteArray(5000) { it.toByte() }
        // The expected digest comes from the JDK's MessageDigest, printed as 32 zero-padded hex
        // digits so leading zeros still compare equal.
        val md5 = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(big)))
        assertEquals(md5, fs.computeMd5(tmp.newFile().apply { writeBytes(big) }))
        // A missing file gives null, not a hash or an exception.
        assertNull(fs.computeMd5(File(tmp.root, "none")))
    }

    @Test fun copyFile() {
        val src = tmp.newFile().apply { writeText("data") }
        val dest = fs.getResourceFile("copy-test").apply { delete() }
        assertEquals(File(fs.rootDir, "resources"), dest.parentFile)
        assertTrue(fs.copyFile(src, dest))
        assertEquals("data", dest.readText())
        src.writeText("other")
        // Copying onto an existing destination still returns true but leaves its content as it
        // was.
        assertTrue(fs.copyFile(src, dest))
        assertEquals("data", dest.readText())
        val none = File(tmp.root, "out")
        // A failed copy returns false and leaves no destination file behind.
        assertFalse(fs.copyFile(File(tmp.root, "none"), none))
        assertFalse(none.exists())
    }
}
