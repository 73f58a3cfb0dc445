/*
 * Tests message and packet classes by building byte records by hand and checking that loading,
 * reading, re-encoding and writing give back the same fields. The hand-built records start with a
 * five-byte header whose first byte is the tag and whose last byte is the body length. It also
 * covers text messages and the handlers that split a byte stream into length-prefixed blocks and a
 * text stream into lines.
 */
package LansaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageTest {
    private static final byte[] SESSION_KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /** A tag-3 packet: version, algorithm 3, iterated and salted SHA-1 S2K, the session key. */
    private static byte[] packet(int version) {
        ProtocolString body = new ProtocolString();
        body.write(new byte[] {(byte) version, 3, 3, 2, 1, 2, 3, 4, 5, 6, 7, 8, 96}, 13);
        body.write(SESSION_KEY, SESSION_KEY.length);
        ProtocolString record = new ProtocolString();
        // The body is 13 header bytes plus the 16-byte key, 29 in all, which fits in the single
        // length byte.
        record.write(new byte[] {3, 0, 0, 0, (byte) body.length()}, 5);
        record.write(body.toBytes(), body.length());
        return record.toBytes();
    }

    @Test
    void sessionKeyPacketRoundTripsAndEncryptsWithTheDerivedKey() throws Exception {
        SymmetricKeyEncryptedSessionKeyPacket read = new SymmetricKeyEncryptedSessionKeyPacket();
        read.load(packet(4));
        assertEquals(4, read.getVersion());
        assertArrayEquals(SESSION_KEY, read.getEncryptedSessionKey());
        read.setAlgorithm((byte) 9);
        SymmetricKeyEncryptedSessionKeyPacket again = new SymmetricKeyEncryptedSessionKeyPacket();
        // Reloading the output of toBytes shows that the value given to setAlgorithm is written
        // into the new bytes and that the key survives.
        again.load(read.toBytes());
        assertArrayEquals(SESSION_KEY, again.getEncryptedSessionKey());
        assertEquals(9, again.getAlgorithm());

        PacketOutput output = new PacketOutput();
        SymmetricKeyEncryptedSessionKeyPacket cast5 = new SymmetricKeyEncryptedSessionKeyPacket();
        cast5.load(packet(4));
        cast5.encrypt("passphrase", output);
        assertEquals(16, output.getKeySource().length);
        // Decrypting the written bytes with the key source that the encrypt call left in the
        // output must give back the session key.
        BlockCipher decryptor = PgpUtils.createCipher(3, output.getKeySource(), new byte[8], false, 4, 1);
        assertArrayEquals(SESSION_KEY, decryptor.process(output.toBytes(), 0, output.length(), true));
        PacketOutput other = new PacketOutput();
        cast5.encrypt("other passphrase", other);
        // A different passphrase must derive a different key source.
        assertFalse(java.util.Arrays.equals(output.getKeySource(), other.getKeySource()));
    }

    @Test
    void sessionKeyPacketRefusesOtherVersions() throws Exception {
        SymmetricKeyEncryptedSessionKeyPacket packet = new SymmetricKeyEncryptedSessionKeyPacket();
        // Loading a version 3 packet does not fail; the check throws only when getVersion reads
        // the version, wrapping a ProtocolException with code 108.
        packet.load(packet(3));
        ProtocolException e = (ProtocolException) assertThrows(WrappedException.class, packet::getVersion).getCause();
        assertEquals(108, e.getCode());
        assertEquals("Do not support version 3 symmetric key encrypted session key packet.", e.getMessage());
    }

    @Test
    void fieldDescriptorDecodesAndEncodesItsLayout() throws Exception {
        byte[] body = {0, 0, 1, 2, 0, 4, 0, 2, 'N', 'a', 'm', 'e', 'v', '1'};
        ProtocolString record = new ProtocolString();
        record.write(new byte[] {20, 0, 0, 0, (byte) body.length}, 5);
        record.write(body, body.length);
        FieldDescriptorMessage message = new FieldDescriptorMessage();
        message.load(record.toBytes());
        // The flags are the first four body bytes read big-endian: 1 * 256 + 2 = 258. Two-byte
        // lengths then come before Name (4) and v1 (2).
        assertEquals(258, message.getFlags());
        assertEquals("Name", message.getName());
        assertEquals("v1", message.getValue());
        ProtocolString encoded = new ProtocolString();
        message.encode(encoded);
        // Encoding writes only the body, without the five-byte header, so it must match the
        // hand-built body.
        assertArrayEquals(body, encoded.toBytes());
    }

    @Test
    void fieldDescriptorFlagsWithTheTopBitSetRoundTrip() throws Exception {
        // The body is 8 bytes: four flag bytes with the top bit set, then two zero lengths for an
        // empty name and an empty value.
        byte[] record = {20, 0, 0, 0, 8, (byte) 0x80, 0, 0, 1, 0, 0, 0, 0};
        FieldDescriptorMessage message = new FieldDescriptorMessage();
        message.load(record);
        // The flags read back as 0x80000001, a negative int, and still encode to the same four
        // bytes.
        assertEquals(0x80000001, message.getFlags());
        ProtocolString encoded = new ProtocolString();
        message.encode(encoded);
        assertArrayEquals(java.util.Arrays.copyOfRange(record, 5, record.length), encoded.toBytes());
    }

    @Test
    void aValueSetOnALoadedMessageStands() throws Exception {
        FileContent written = new FileContent();
        written.setFilename("old.txt");
        FileContent loaded = new FileContent();
        loaded.load(written.toBytes());
        // A setter called after load must win over the bytes the message was loaded from, both for
        // FileContent's file name and for the packet's algorithm.
        loaded.setFilename("new.txt");
        FileContent again = new FileContent();
        again.load(loaded.toBytes());
        assertEquals("new.txt", again.getFilename());
        SymmetricKeyEncryptedSessionKeyPacket packet = new SymmetricKeyEncryptedSessionKeyPacket();
        packet.load(packet(4));
        packet.setAlgorithm((byte) 8);
        assertEquals(8, packet.getAlgorithm());
    }

    @Test
    void fileContentRoundTripsThroughAStream(@TempDir File dir) throws Exception {
        FileContent written = new FileContent();
        written.setFormat('t');
        written.setFilename("notes.txt");
        written.appendData("hello".getBytes(StandardCharsets.US_ASCII), 5);
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, "records"), "rw")) {
            written.setStream(file);
            written.save();
            // Saving twice writes two identical records, so reading one record must leave the file
            // pointer exactly half way.
            written.save();
            file.seek(0);
            FileContent read = new FileContent();
            read.setStream(file);
            read.read();
            assertEquals(file.length() / 2, file.getFilePointer());
            assertEquals(file.length() / 2, read.readRecordLength(written.toBytes()));
            assertEquals('t', read.getFormat());
            assertEquals("notes.txt", read.getFilename());
            assertEquals(written.getModificationDate(), read.getModificationDate());
            assertEquals("hello", new String(read.getData(), StandardCharsets.US_ASCII));
        }
    }

    @Test
    void textMessagesReadTheirParts() throws Exception {
        SaslCodeMessage sasl = new SaslCodeMessage();
        sasl.parse("4 more");
        assertEquals(4, sasl.readSaslCode());
        for (String wrong : new String[] {"5", "x"}) {
            sasl.parse(wrong);
            // A bare "5" and the non-number "x" both fail with code 600.
            assertEquals(600, assertThrows(ProtocolException.class, sasl::readSaslCode).getCode());
        }
        ValueList read = new ValueList();
        read.parse("a,b,c d");
        // Values split on commas and stop at the first space, so "c d" yields only c.
        assertArrayEquals(new String[] {"a", "b", "c"}, read.getValues());
    }

    @Test
    void handlersSplitBlocksAndKeepTheirLimit() throws Exception {
        byte[] packets = {0, 0, 0, 3, 'a', 'b', 'c', 0, 0, 0, 1, 'd'};
        FixedBlockHandler blocks = new FixedBlockHandler();
        // Each block is a four-byte big-endian length followed by that many bytes, and handle
        // returns the offset just past it: 0 + 4 + 3 = 7, then 7 + 4 + 1 = 12.
        assertEquals(7, blocks.handle(packets, 0));
        assertEquals(12, blocks.handle(packets, 7));

        StringBuilder log = new StringBuilder();
        LimitedHandler lines = new LimitedHandler(log, "\r\n");
        // The partial line "thr" is held until the next receive completes it.
        lines.receive("one\r\ntwo\r\nthr");
        lines.receive("ee\r\n");
        lines.setLimit(2);
        // The limit keeps only the last two lines, while the log still holds all the text
        // received.
        assertEquals(List.of("two", "three"), lines.getLines());
        assertEquals("one\r\ntwo\r\nthree\r\n", log.toString());
    }
}
