/*
 * Checks MD5Generator's file digest against the JDK's MessageDigest, and its string digest against
 * a fixed expected value.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

/** The package download's MD5 check hashes the downloaded file with MD5Generator. */
public class MD5GeneratorTest {

    @Test
    public void fileDigestIsLowercaseHexWithLeadingZeros() throws Exception {
        File file = File.createTempFile("pkg", ".bin");
        file.deleteOnExit();
        // 3000 bytes take three reads (1024, 1024, 952), so the digest must be updated across
        // buffers.
        byte[] data = new byte[3000]; // longer than the 1024-byte read buffer
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // BigInteger drops leading zeros, so the loop pads to 32 hex characters. A digest whose
        // first byte is 0x0f would otherwise give 31 characters.
        String expected = new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("MD5").digest(data)).toString(16);
        while (expected.length() < 32) {
            expected = "0" + expected;
        }
        assertEquals(expected, MD5Generator.getMD5EncryptedFile(file.getPath()));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Generator.getMD5EncryptedString("abc"));
    }
}
