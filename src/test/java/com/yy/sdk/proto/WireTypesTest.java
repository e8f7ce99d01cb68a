/*
 * Checks the SDK wire types by reflection and a few protocol helpers directly. fill() builds an
 * instance with distinct field values, bytes() marshals it and checks size() against the bytes
 * written, and both loop tests load each name in TYPES under com.yy.sdk.proto. The other lists
 * pick out types that need other handling: SEND_ONLY types are only marshalled, and NESTED and RAW
 * types have their own truncation outcome. The last two tests check the packet header written by
 * ProtoHelper and how SequenceTracker tracks sequence numbers per uid.
 */
package com.yy.sdk.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Wire types: marshal/unmarshal round trips, size() against the bytes written, truncation. The
 * receive-only replies (ChannelInfo, CallResult, FetchResponse) are covered through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WireTypesTest {
    static final List<String> TYPES = Arrays.asList(
            "ServerPorts", "call.CallAttributes", "call.CallControl", "call.CallHeader", "call.LeaveChannel",
            "call.CallIdentity", "call.CallInvite", "call.CallNotify", "call.CallPair", "call.CallRecordInfo",
            "call.CallRequest", "call.RequestChannel", "call.CallResponse", "call.CallSession",
            "call.CallSessionInfo", "call.CallSimple", "call.CallStatus", "call.CallUserInfo", "call.ClientInfo",
            "call.IntPacket", "call.MediaServerList", "call.PYYMediaServerInfo", "call.PeerInfo", "call.SimpleAck",
            "call.SimpleCallData", "linkd.Flags", "linkd.ForwardInfo", "linkd.HeaderInfo", "linkd.LoginLinkdRes", "linkd.NameRecord",
            "linkd.PrepareLoginLinkd", "linkd.PrepareLoginLinkdRes", "linkd.SeqInfo", "linkd.TokenInfo", "linkd.WrappedForwardPacket",
            "linkd.WrappedPacket", "ext.ExtraInfo", "fetch.FetchRequest",
            "login.IpPortGroup", "login.LoginLbsRequest", "login.LoginLbsResponse");

    /** Request types the client only sends; their unmarshal is unsupported. */
    static final List<String> SEND_ONLY = Arrays.asList("call.LeaveChannel", "linkd.Flags", "fetch.FetchRequest");

    /**
     * Read inside another packet, whose unmarshal turns the underflow into ProtocolException (or,
     * TokenInfo, ending in an optional field).
     */
    static final List<String> NESTED = Arrays.asList("call.PeerInfo", "linkd.ForwardInfo", "linkd.TokenInfo");
    /** Left unwrapped by their unmarshal: a short buffer ends in BufferUnderflowException. */
    static final List<String> RAW = Arrays.asList("linkd.LoginLinkdRes", "linkd.NameRecord", "linkd.PrepareLoginLinkd",
            "linkd.PrepareLoginLinkdRes", "login.LoginLbsRequest");

    /**
     * Each filled field takes the next value, so fields differ and a field written to the wrong
     * slot changes the bytes. JUnit makes a new instance per test, so every test starts again at
     * 3.
     */
    int seed = 3;

    /**
     * Builds an instance with the no-argument constructor and sets each public instance field by
     * its type. Nested Marshallable fields are filled recursively. Vectors and maps stay empty, so
     * no element type is needed. Fields of any other type keep their defaults. For example, a
     * class with an int and then a String gets 3 and "s4".
     */
    Object fill(Class<?> c) throws Exception {
        Object o = c.getDeclaredConstructor().newInstance();
        for (Field f : c.getFields()) {
            // Static and final fields are skipped, because setting a final field this way throws
            // IllegalAccessException.
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            Class<?> t = f.getType();
            int v = seed++;
            if (t == int.class) f.setInt(o, v);
            else if (t == short.class) f.setShort(o, (short) v);
            else if (t == byte.class) f.setByte(o, (byte) v);
            else if (t == boolean.class) f.setBoolean(o, true);
            else if (t == long.class) f.setLong(o, v);
            else if (t == String.class) f.set(o, "s" + v);
            else if (t == byte[].class) f.set(o, new byte[] {(byte) v, 1, 2});
            else if (t == Vector.class) f.set(o, new Vector());
            else if (t.isAssignableFrom(HashMap.class)) f.set(o, new HashMap());
            else if (t.isEnum()) f.set(o, t.getEnumConstants()[0]);
            else if (Marshallable.class.isAssignableFrom(t)) f.set(o, fill(t));
        }
        return o;
    }

    /**
     * The 64 spare bytes let a marshal that writes past size() finish, so the assertion reports
     * the mismatch instead of a BufferOverflowException. Only the written prefix is returned.
     */
    static byte[] bytes(Marshallable m) {
        ByteBuffer b = ByteBuffer.allocate(m.size() + 64).order(ByteOrder.LITTLE_ENDIAN);
        m.marshal(b);
        assertEquals(m.getClass().getSimpleName() + " size()", m.size(), b.position());
        return Arrays.copyOf(b.array(), b.position());
    }

    /**
     * Marshal, unmarshal into a fresh instance, then marshal again and compare bytes. This needs
     * no equals() on the types.
     */
    @Test
    public void eachWireTypeRoundTripsWithMatchingSize() throws Exception {
        for (String n : TYPES) {
            Class<?> c = Class.forName("com.yy.sdk.proto." + n);
            Marshallable m = (Marshallable) fill(c);
            byte[] wire = bytes(m);
            Marshallable back = (Marshallable) c.getDeclaredConstructor().newInstance();
            // This check comes after bytes(), so send-only types still have their size() checked.
            if (SEND_ONLY.contains(n)) continue;
            back.unmarshal(ByteBuffer.wrap(wire).order(ByteOrder.LITTLE_ENDIAN));
            assertArrayEquals(n, wire, bytes(back));
        }
    }

    /**
     * Failures are collected rather than thrown, so one run lists every offending type in the
     * assertion message.
     */
    @Test
    public void truncatedPacketEndsInProtocolException() throws Exception {
        List<String> accepted = new java.util.ArrayList<String>();
        for (String n : TYPES) {
            if (SEND_ONLY.contains(n) || NESTED.contains(n)) continue;
            Class<?> c = Class.forName("com.yy.sdk.proto." + n);
            byte[] wire = bytes((Marshallable) fill(c));
            Marshallable back = (Marshallable) c.getDeclaredConstructor().newInstance();
            try {
                // The wrap limit stops one byte short, so a 12-byte encoding is read as 11 bytes.
                back.unmarshal(ByteBuffer.wrap(wire, 0, wire.length - 1).order(ByteOrder.LITTLE_ENDIAN));
                accepted.add(n);
            } catch (ProtocolException expected) {
            } catch (java.nio.BufferUnderflowException raw) {
                // This catch must precede RuntimeException, which is its superclass.
                if (!RAW.contains(n)) accepted.add(n + ":" + raw);
            } catch (RuntimeException other) {
                accepted.add(n + ":" + other);
            }
        }
        // Any type that read the short buffer without error, or failed in an unexpected way, shows
        // up here by name.
        assertEquals("[]", accepted.toString());
    }

    @Test
    public void packetFramingCarriesLengthUriAndBody() throws Exception {
        com.yy.sdk.proto.linkd.SeqInfo s = new com.yy.sdk.proto.linkd.SeqInfo();
        s.seqId = 77;
        ByteBuffer p = ProtoHelper.buildPacket(512804, s);
        // order() changes the buffer itself, so the getShort at offset 8 below also reads
        // little-endian. The length field counts the 10-byte header plus the body.
        assertEquals(10 + s.size(), p.order(ByteOrder.LITTLE_ENDIAN).getInt(0));
        assertEquals(512804, ProtoHelper.readUri(p));
        assertEquals(200, p.getShort(8));
    }

    /**
     * Seq 95 is stale for uid 7 after 100, but uid 8 has its own history, so 95 is accepted there.
     */
    @Test
    public void sequenceTrackerRejectsStaleSeqsPerUid() {
        SequenceTracker t = new SequenceTracker();
        assertEquals(true, t.acceptSeq(7, 100));
        assertEquals(false, t.acceptSeq(7, 95));
        assertEquals(true, t.acceptSeq(8, 95));
        assertEquals(true, t.acceptSeq(7, 101));
    }
}
