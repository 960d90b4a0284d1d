/*
 * Checks that the security and util MessageDigests classes give the same lowercase hex digest of
 * abc from a byte array, a list of chunks, a stream and a salted call with zero iterations.
 */
package com.milazo.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MessageDigestsTest {

    private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test void bothPackagesDigestAsLowercaseHex() throws IOException {
        assertEquals(SHA256_ABC, MessageDigests.digest("SHA-256", bytes("abc")));
        // The chunks ab and c are digested in order as one message.
        assertEquals(SHA256_ABC, MessageDigests.digest("SHA-256", Arrays.asList(bytes("ab"), bytes("c"))));
        assertEquals(SHA256_ABC, com.milazo.common.util.MessageDigests.digest("SHA-256", new ByteArrayInputStream(bytes("abc"))));
        // No iteration leaves the hash of salt followed by content.
        assertEquals(SHA256_ABC, MessageDigests.secureDigest("SHA-256", 0, bytes("a"), bytes("bc")));
        // The one-argument forms, which name no algorithm, must agree between the two classes.
        assertEquals(MessageDigests.digest(bytes("abc")), com.milazo.common.util.MessageDigests.digest(bytes("abc")));
    }
}
