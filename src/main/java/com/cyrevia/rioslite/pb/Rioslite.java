/*
 * Holds protocol-buffer lite message classes and integer-coded enums for one wire protocol.
 * RIOSLitePdu is the outer message: it carries a required PduType number, two asset-ID integers, a
 * boolean flag and up to five nested messages, and KeepAliveRequest and KeepAliveResponse in turn
 * nest RIOSLiteStats. Each message keeps a presence bitmask, routes creation, merging, stream
 * parsing and required-field checks through dynamicMethod, and accepts changes only through a
 * Builder that copies on write. Parsing runs through the lite runtime's parser into
 * MERGE_FROM_STREAM, which maps wire tags to fields, while writeTo and getSerializedSize walk the
 * same presence bits in ascending field order. The enums map wire numbers to constants with
 * forNumber, which returns null for any number they do not list.
 */
package com.cyrevia.rioslite.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.cyrevia.gps.Gps;

import java.io.IOException;
import java.io.InputStream;

/**
 * Acts only as a namespace for the nested enums, messages and OrBuilder interfaces; it has no
 * state of its own.
 */
public final class Rioslite {
    /**
     * Private so no instance can be created; every useful member is a static nested type or a
     * static method.
     */
    private Rioslite() {
    }

    /**
     * The body is empty, so the registry passed in comes back unchanged; none of the messages
     * below declares an extension for it to record.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Four command codes with the consecutive wire numbers 700 to 703; lookups for any other
     * number return null rather than a constant.
     */
    public enum LOCmdCodes implements Internal.EnumLite {
        LO_RIOSLite_STATE(700),
        LO_RIOSLite_GCM_MESSAGE(701),
        LO_RIOSLite_GCM_REMOTEWIPE(702),
        LO_RIOSLite_LOG_EVENT(703);
        
        /**
         * The _VALUE constants repeat each constant's number as a compile-time int, so switch
         * statements and other code can match raw numbers without first converting them to the
         * enum.
         */
        public static final int LO_RIOSLite_GCM_MESSAGE_VALUE = 701;
        public static final int LO_RIOSLite_GCM_REMOTEWIPE_VALUE = 702;
        public static final int LO_RIOSLite_LOG_EVENT_VALUE = 703;
        public static final int LO_RIOSLite_STATE_VALUE = 700;
        /**
         * The lite runtime looks numbers up through this map; it adds no table of its own and
         * simply delegates to forNumber, so both paths always agree.
         */
        private static final Internal.EnumLiteMap<LOCmdCodes> internalValueMap = new Internal.EnumLiteMap<LOCmdCodes>() {
            @Override
            public LOCmdCodes findValueByNumber(int number) {
                return LOCmdCodes.forNumber(number);
            }
        };
        /**
         * The wire number of the constant, fixed by the constructor; getNumber hands it back and
         * it is what gets written when the enum is serialized.
         */
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Same result as forNumber, including null for unknown numbers; it takes an int, unlike
         * the String-based valueOf every Java enum gets, and is marked deprecated in favour of
         * forNumber.
         */
        @Deprecated
        public static LOCmdCodes valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Checks the numbers in order and returns the first match; for example 702 passes the 700
         * and 701 tests and returns LO_RIOSLite_GCM_REMOTEWIPE, while 704 reaches the final test
         * and gets null.
         */
        public static LOCmdCodes forNumber(int value) {
            if (value == 700) {
                return LO_RIOSLite_STATE;
            }
            if (value == 701) {
                return LO_RIOSLite_GCM_MESSAGE;
            }
            if (value == 702) {
                return LO_RIOSLite_GCM_REMOTEWIPE;
            }
            // Inverted test: any number that is not 700, 701 or 702 and also not 703 ends here
            // with null, so only 703 falls through to the last constant.
            if (value != 703) {
                return null;
            }
            return LO_RIOSLite_LOG_EVENT;
        }

        public static Internal.EnumLiteMap<LOCmdCodes> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Enum constructors are private in Java, so the four numbers listed above are the only
         * values this type can hold.
         */
        LOCmdCodes(int value) {
            this.value = value;
        }
    }

    /**
     * Four device kinds numbered 0 to 3; number 0 doubles as the fallback
     * RIOSLiteStats.getDeviceType returns when its stored number matches no constant.
     */
    public enum DeviceType implements Internal.EnumLite {
        RIOS_WINDOWS(0),
        RIOS_ANDROID(1),
        RIOS_iPHONE(2),
        RIOS_iPHONED(3);
        
        public static final int RIOS_ANDROID_VALUE = 1;
        public static final int RIOS_WINDOWS_VALUE = 0;
        public static final int RIOS_iPHONED_VALUE = 3;
        public static final int RIOS_iPHONE_VALUE = 2;
        /**
         * Delegates every lookup to forNumber, so adding a constant means changing forNumber alone
         * for the runtime to see it.
         */
        private static final Internal.EnumLiteMap<DeviceType> internalValueMap = new Internal.EnumLiteMap<DeviceType>() {
            @Override
            public DeviceType findValueByNumber(int number) {
                return DeviceType.forNumber(number);
            }
        };
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static DeviceType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Sequential checks for 0, 1 and 2, then a single test for 3; for example 2 returns
         * RIOS_iPHONE, and -1 or 4 return null.
         */
        public static DeviceType forNumber(int value) {
            if (value == 0) {
                return RIOS_WINDOWS;
            }
            if (value == 1) {
                return RIOS_ANDROID;
            }
            if (value == 2) {
                return RIOS_iPHONE;
            }
            // Any number outside 0 to 3 lands here and yields null, which callers such as the
            // stream parser treat as an unknown value.
            if (value != 3) {
                return null;
            }
            return RIOS_iPHONED;
        }

        public static Internal.EnumLiteMap<DeviceType> internalGetValueMap() {
            return internalValueMap;
        }

        DeviceType(int value) {
            this.value = value;
        }
    }

    /**
     * Twelve command kinds whose numbers are not contiguous: 0, 1 and 81, then 16 to 21, then 128
     * to 130; the declaration order does not follow the numbers.
     */
    public enum PduType implements Internal.EnumLite {
        NO_COMMAND(0),
        KEEP_ALIVE_REQ(1),
        KEEP_ALIVE_RESP(81),
        LOG_MESSAGE(16),
        SESSION_START(17),
        SESSION_STOP(18),
        RIOSLITE_STATS(19),
        SESSION_TIMEOUT(20),
        SESSION_DROPPED(21),
        RIOSCTRL_SUPPRESS_TX(128),
        RIOSCTRL_LOGOFF_USER(129),
        RIOSCTRL_AUTOLOGON(130);
        
        /**
         * Constant copies of the twelve numbers, listed alphabetically rather than by value; they
         * must stay equal to the numbers passed to the constructors above.
         */
        public static final int KEEP_ALIVE_REQ_VALUE = 1;
        public static final int KEEP_ALIVE_RESP_VALUE = 81;
        public static final int LOG_MESSAGE_VALUE = 16;
        public static final int NO_COMMAND_VALUE = 0;
        public static final int RIOSCTRL_AUTOLOGON_VALUE = 130;
        public static final int RIOSCTRL_LOGOFF_USER_VALUE = 129;
        public static final int RIOSCTRL_SUPPRESS_TX_VALUE = 128;
        public static final int RIOSLITE_STATS_VALUE = 19;
        public static final int SESSION_DROPPED_VALUE = 21;
        public static final int SESSION_START_VALUE = 17;
        public static final int SESSION_STOP_VALUE = 18;
        public static final int SESSION_TIMEOUT_VALUE = 20;
        /**
         * Lets the runtime resolve PduType numbers without reflection by routing each lookup to
         * forNumber.
         */
        private static final Internal.EnumLiteMap<PduType> internalValueMap = new Internal.EnumLiteMap<PduType>() {
            @Override
            public PduType findValueByNumber(int number) {
                return PduType.forNumber(number);
            }
        };
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static PduType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Resolves in three stages: direct tests for 0, 1 and 81, a switch over 16 to 21, and a
         * nested switch over 128 to 130. For example 19 returns RIOSLITE_STATS from the first
         * switch, while 22 passes all three stages and returns null.
         */
        public static PduType forNumber(int value) {
            if (value == 0) {
                return NO_COMMAND;
            }
            if (value == 1) {
                return KEEP_ALIVE_REQ;
            }
            if (value == 81) {
                return KEEP_ALIVE_RESP;
            }
            // Handles only the 16 to 21 block; every other number drops into the default branch
            // and the second switch.
            switch (value) {
                case 16:
                    return LOG_MESSAGE;
                case 17:
                    return SESSION_START;
                case 18:
                    return SESSION_STOP;
                case 19:
                    return RIOSLITE_STATS;
                case 20:
                    return SESSION_TIMEOUT;
                case 21:
                    return SESSION_DROPPED;
                default:
                    // Last stage: 128, 129 and 130 map to the three control commands, and any
                    // number not matched so far, such as 2, 80 or 131, returns null.
                    switch (value) {
                        case 128:
                            return RIOSCTRL_SUPPRESS_TX;
                        case 129:
                            return RIOSCTRL_LOGOFF_USER;
                        case 130:
                            return RIOSCTRL_AUTOLOGON;
                        default:
                            return null;
                    }
            }
        }

        /**
         * Exposes the shared map instance; it is created once when the enum class loads and never
         * replaced.
         */
        public static Internal.EnumLiteMap<PduType> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Stores the number passed in each constant declaration; getNumber reads it back.
         */
        PduType(int value) {
            this.value = value;
        }
    }

    /**
     * Outer message. Only pduType is required; the five nested payload fields are independent
     * optional fields, not a oneof, so nothing here stops a sender from setting several of them at
     * once.
     */
    public static final class RIOSLitePdu extends GeneratedMessageLite<RIOSLitePdu, RIOSLitePdu.Builder> implements RIOSLitePduOrBuilder {
        /**
         * Field-number constants; each must match the number used by writeTo and the tag decoded
         * in MERGE_FROM_STREAM, where tag equals field number shifted left by three plus the wire
         * type.
         */
        public static final int APP_STATS_FIELD_NUMBER = 13;
        public static final int ASSETID_FIELD_NUMBER = 2;
        /**
         * Shared empty instance: every Builder starts from it, getters on other messages return it
         * for an unset RIOSLitePdu, and the parser copies it to start each parse.
         */
        private static final RIOSLitePdu DEFAULT_INSTANCE = new RIOSLitePdu();
        public static final int KEEP_ALIVE_REQ_FIELD_NUMBER = 10;
        public static final int KEEP_ALIVE_RESP_FIELD_NUMBER = 11;
        public static final int LOG_EVENT_FIELD_NUMBER = 12;
        /**
         * Created lazily by GET_PARSER; volatile so the double-checked locking there publishes a
         * fully built parser to other threads.
         */
        private static volatile Parser<RIOSLitePdu> PARSER = null;
        public static final int PDU_TYPE_FIELD_NUMBER = 1;
        public static final int SERVER_KEEPALIVE_FIELD_NUMBER = 14;
        public static final int SESSION_INFO_FIELD_NUMBER = 15;
        public static final int SRC_ASSETID_FIELD_NUMBER = 3;
        private RIOSLiteStats appStats_;
        private int assetID_;
        /**
         * Presence bits: 1 pduType, 2 assetID, 4 srcAssetId, 8 keepAliveReq, 16 keepAliveResp, 32
         * logEvent, 64 appStats, 128 serverKeepalive, 256 sessionInfo. A field counts as set only
         * when its bit is on, whatever value the backing field holds.
         */
        private int bitField0_;
        private KeepAliveRequest keepAliveReq_;
        private KeepAliveResponse keepAliveResp_;
        private LiteLogEvent logEvent_;
        /**
         * Kept as the raw int number rather than the enum so it can be written and sized directly;
         * getPduType converts it on each call.
         */
        private int pduType_;
        private boolean serverKeepalive_;
        private RIOSLiteSession sessionInfo_;
        private int srcAssetId_;
        /**
         * Cached answer of the required-field check: -1 not yet computed, 0 missing something, 1
         * complete. Only IS_INITIALIZED reads or writes it.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * Private, so instances come only from NEW_MUTABLE_INSTANCE, the Builder and the parsers,
         * all of which go through dynamicMethod or the default instance.
         */
        private RIOSLitePdu() {
        }

        /**
         * Mutable front for one RIOSLitePdu held in instance; reads delegate straight to it, and
         * every change first calls copyOnWrite and then the message's private setter.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<RIOSLitePdu, Builder> implements RIOSLitePduOrBuilder {
            private Builder() {
                // Passing the default instance gives the runtime the prototype from which it
                // creates the builder's own mutable copy.
                super(RIOSLitePdu.DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasPduType() {
                // Reads presence from the wrapped instance, so the answer reflects every change
                // made through this builder so far.
                return ((RIOSLitePdu) this.instance).hasPduType();
            }

            @Override
            public PduType getPduType() {
                return ((RIOSLitePdu) this.instance).getPduType();
            }

            public Builder setPduType(PduType value) {
                // Must run before the mutation: it gives the builder a private copy if its current
                // instance has already been returned by build, so messages handed out earlier do
                // not change underneath their holders.
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setPduType(value);
                return this;
            }

            /**
             * Clears both the presence bit and the stored number, so a later build has no pduType
             * and fails the required-field check unless it is set again.
             */
            public Builder clearPduType() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearPduType();
                return this;
            }

            @Override
            public boolean hasAssetID() {
                return ((RIOSLitePdu) this.instance).hasAssetID();
            }

            @Override
            public int getAssetID() {
                return ((RIOSLitePdu) this.instance).getAssetID();
            }

            /**
             * The int is stored as is; values above 2147483647 that arrive as uint32 on the wire
             * appear here as negative ints but keep their bits when written back.
             */
            public Builder setAssetID(int value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setAssetID(value);
                return this;
            }

            public Builder clearAssetID() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearAssetID();
                return this;
            }

            @Override
            public boolean hasSrcAssetId() {
                return ((RIOSLitePdu) this.instance).hasSrcAssetId();
            }

            @Override
            public int getSrcAssetId() {
                return ((RIOSLitePdu) this.instance).getSrcAssetId();
            }

            public Builder setSrcAssetId(int value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setSrcAssetId(value);
                return this;
            }

            public Builder clearSrcAssetId() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearSrcAssetId();
                return this;
            }

            @Override
            public boolean hasKeepAliveReq() {
                return ((RIOSLitePdu) this.instance).hasKeepAliveReq();
            }

            @Override
            public KeepAliveRequest getKeepAliveReq() {
                return ((RIOSLitePdu) this.instance).getKeepAliveReq();
            }

            /**
             * Stores the given message by reference; a null argument reaches the private setter,
             * which throws NullPointerException after copyOnWrite has already run.
             */
            public Builder setKeepAliveReq(KeepAliveRequest value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setKeepAliveReq(value);
                return this;
            }

            /**
             * Calls build on the sub-builder now, so later edits to that sub-builder do not show
             * up here, and an incomplete KeepAliveRequest makes build throw instead of being
             * stored.
             */
            public Builder setKeepAliveReq(KeepAliveRequest.Builder builderForValue) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setKeepAliveReq(builderForValue);
                return this;
            }

            /**
             * Combines with any value already set instead of replacing it; see the private
             * mergeKeepAliveReq for how the existing and new fields are resolved.
             */
            public Builder mergeKeepAliveReq(KeepAliveRequest value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).mergeKeepAliveReq(value);
                return this;
            }

            /**
             * After this, hasKeepAliveReq is false and getKeepAliveReq returns the shared empty
             * KeepAliveRequest rather than null.
             */
            public Builder clearKeepAliveReq() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearKeepAliveReq();
                return this;
            }

            @Override
            public boolean hasKeepAliveResp() {
                return ((RIOSLitePdu) this.instance).hasKeepAliveResp();
            }

            @Override
            public KeepAliveResponse getKeepAliveResp() {
                return ((RIOSLitePdu) this.instance).getKeepAliveResp();
            }

            public Builder setKeepAliveResp(KeepAliveResponse value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setKeepAliveResp(value);
                return this;
            }

            public Builder setKeepAliveResp(KeepAliveResponse.Builder builderForValue) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setKeepAliveResp(builderForValue);
                return this;
            }

            public Builder mergeKeepAliveResp(KeepAliveResponse value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).mergeKeepAliveResp(value);
                return this;
            }

            public Builder clearKeepAliveResp() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearKeepAliveResp();
                return this;
            }

            @Override
            public boolean hasLogEvent() {
                return ((RIOSLitePdu) this.instance).hasLogEvent();
            }

            @Override
            public LiteLogEvent getLogEvent() {
                return ((RIOSLitePdu) this.instance).getLogEvent();
            }

            public Builder setLogEvent(LiteLogEvent value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setLogEvent(value);
                return this;
            }

            public Builder setLogEvent(LiteLogEvent.Builder builderForValue) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setLogEvent(builderForValue);
                return this;
            }

            public Builder mergeLogEvent(LiteLogEvent value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).mergeLogEvent(value);
                return this;
            }

            public Builder clearLogEvent() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearLogEvent();
                return this;
            }

            @Override
            public boolean hasAppStats() {
                return ((RIOSLitePdu) this.instance).hasAppStats();
            }

            @Override
            public RIOSLiteStats getAppStats() {
                return ((RIOSLitePdu) this.instance).getAppStats();
            }

            public Builder setAppStats(RIOSLiteStats value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setAppStats(value);
                return this;
            }

            /**
             * Same build-now behaviour as the other builder-taking setters: an
             * RIOSLiteStats.Builder still missing any of its seven required fields makes build
             * throw here.
             */
            public Builder setAppStats(RIOSLiteStats.Builder builderForValue) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setAppStats(builderForValue);
                return this;
            }

            public Builder mergeAppStats(RIOSLiteStats value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).mergeAppStats(value);
                return this;
            }

            public Builder clearAppStats() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearAppStats();
                return this;
            }

            @Override
            public boolean hasServerKeepalive() {
                return ((RIOSLitePdu) this.instance).hasServerKeepalive();
            }

            @Override
            public boolean getServerKeepalive() {
                return ((RIOSLitePdu) this.instance).getServerKeepalive();
            }

            /**
             * Setting false still turns the presence bit on, so hasServerKeepalive becomes true
             * and the flag is written to the wire.
             */
            public Builder setServerKeepalive(boolean value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setServerKeepalive(value);
                return this;
            }

            public Builder clearServerKeepalive() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearServerKeepalive();
                return this;
            }

            @Override
            public boolean hasSessionInfo() {
                return ((RIOSLitePdu) this.instance).hasSessionInfo();
            }

            @Override
            public RIOSLiteSession getSessionInfo() {
                return ((RIOSLitePdu) this.instance).getSessionInfo();
            }

            public Builder setSessionInfo(RIOSLiteSession value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setSessionInfo(value);
                return this;
            }

            /**
             * Builds the session immediately; a session builder still lacking deviceIp or
             * devicePort makes build throw, since both are required.
             */
            public Builder setSessionInfo(RIOSLiteSession.Builder builderForValue) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).setSessionInfo(builderForValue);
                return this;
            }

            public Builder mergeSessionInfo(RIOSLiteSession value) {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).mergeSessionInfo(value);
                return this;
            }

            /**
             * Drops the nested session and its presence bit; writeTo then skips field 15 entirely.
             */
            public Builder clearSessionInfo() {
                copyOnWrite();
                ((RIOSLitePdu) this.instance).clearSessionInfo();
                return this;
            }
        }

        /**
         * Single entry point the lite runtime calls for creating instances and builders, checking
         * required fields, merging, parsing from a stream, and returning the default instance or
         * the parser; arg0 and arg1 mean different things for each operation.
         */
        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                // Fresh mutable message used by the builder's copyOnWrite and by the parser before
                // it fills in fields.
                case NEW_MUTABLE_INSTANCE:
                    return new RIOSLitePdu();
                // Answers with DEFAULT_INSTANCE for complete and null for incomplete; arg0 is a
                // Boolean telling whether the answer may be cached in memoizedIsInitialized.
                case IS_INITIALIZED:
                    byte isInitialized = this.memoizedIsInitialized;
                    // A cached 1 or 0 short-circuits the whole check, so once an answer is cached
                    // it is reused without looking at the fields again.
                    if (isInitialized == 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // pduType is the one required field of this message; a PDU carrying only
                    // payloads and no type fails here.
                    if (!hasPduType()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (hasKeepAliveReq() && !getKeepAliveReq().isInitialized()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (hasKeepAliveResp() && !getKeepAliveResp().isInitialized()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (hasLogEvent() && !getLogEvent().isInitialized()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (hasAppStats() && !getAppStats().isInitialized()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (hasSessionInfo() && !getSessionInfo().isInitialized()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!shouldMemoize) {
                        return DEFAULT_INSTANCE;
                    } else {
                        this.memoizedIsInitialized = 1;
                        return DEFAULT_INSTANCE;
                    }
                // Nothing to freeze: this message has no repeated or map fields, so making it
                // immutable needs no extra step here.
                case MAKE_IMMUTABLE:
                    return null;
                // The runtime uses this Builder for toBuilder and newBuilder; its constructor
                // starts from the default instance.
                case NEW_BUILDER:
                    return new Builder();
                // Applies a visitor field by field to this message and other; the runtime uses
                // this for merging and for comparisons. With the merge visitor, each scalar set in
                // other replaces this one's, and nested messages are merged rather than replaced.
                case VISIT:
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    RIOSLitePdu other = (RIOSLitePdu) arg1;
                    this.pduType_ = visitor.visitInt(hasPduType(), this.pduType_, other.hasPduType(), other.pduType_);
                    this.assetID_ = visitor.visitInt(hasAssetID(), this.assetID_, other.hasAssetID(), other.assetID_);
                    this.srcAssetId_ = visitor.visitInt(hasSrcAssetId(), this.srcAssetId_, other.hasSrcAssetId(), other.srcAssetId_);
                    this.keepAliveReq_ = (KeepAliveRequest) visitor.visitMessage(this.keepAliveReq_, other.keepAliveReq_);
                    this.keepAliveResp_ = (KeepAliveResponse) visitor.visitMessage(this.keepAliveResp_, other.keepAliveResp_);
                    this.logEvent_ = (LiteLogEvent) visitor.visitMessage(this.logEvent_, other.logEvent_);
                    this.appStats_ = (RIOSLiteStats) visitor.visitMessage(this.appStats_, other.appStats_);
                    this.serverKeepalive_ = visitor.visitBoolean(hasServerKeepalive(), this.serverKeepalive_, other.hasServerKeepalive(), other.serverKeepalive_);
                    this.sessionInfo_ = (RIOSLiteSession) visitor.visitMessage(this.sessionInfo_, other.sessionInfo_);
                    // Only a merge adds other's presence bits to this message's; any other visitor
                    // must leave the bits as they are, so the check compares against the merge
                    // visitor instance itself.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                // Reads tags until the input ends or a group-end tag stops parseUnknownField; arg0
                // is the input stream and arg1 the extension registry handed on to nested reads.
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // Returns 0 at the end of the input, which is what ends the loop in
                            // the else branch further down.
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 8 is field 1 shifted left by three with wire type 0
                                // (varint), the pduType enum.
                                if (tag == 8) {
                                    int rawValue = input.readEnum();
                                    // A number PduType does not list is kept among the unknown
                                    // fields under field 1 instead of being stored; for example a
                                    // raw 5 leaves hasPduType false, so the message fails the
                                    // required check, yet the 5 is written back out unchanged.
                                    if (PduType.forNumber(rawValue) == null) {
                                        super.mergeVarintField(1, rawValue);
                                    } else {
                                        this.bitField0_ |= 1;
                                        this.pduType_ = rawValue;
                                    }
                                } else if (tag == 16) {
                                    // Tag 16 is field 2 as a varint; the presence bit is set
                                    // before the read.
                                    this.bitField0_ |= 2;
                                    this.assetID_ = input.readUInt32();
                                } else if (tag == 24) {
                                    this.bitField0_ |= 4;
                                    // Tag 24 is field 3 as a varint; a repeated occurrence of this
                                    // or any scalar field simply overwrites the earlier value, so
                                    // the last one wins.
                                    this.srcAssetId_ = input.readUInt32();
                                } else if (tag == 82) {
                                    // Tag 82 is field 10 with wire type 2 (length-delimited), the
                                    // nested KeepAliveRequest.
                                    KeepAliveRequest.Builder subBuilder = null;
                                    // If the field was already seen, its current value is turned
                                    // into a builder so the new occurrence can be merged into it
                                    // instead of replacing it.
                                    if ((this.bitField0_ & 8) == 8) {
                                        subBuilder = (KeepAliveRequest.Builder) this.keepAliveReq_.toBuilder();
                                    }
                                    // Parses the length-delimited bytes with KeepAliveRequest's
                                    // own parser, which limits reading to that length.
                                    KeepAliveRequest keepAliveRequest = (KeepAliveRequest) input.readMessage(KeepAliveRequest.parser(), extensionRegistry);
                                    this.keepAliveReq_ = keepAliveRequest;
                                    // Second and later occurrences are merged: for example one
                                    // occurrence carrying only assetID and a later one carrying
                                    // only location end up as a single KeepAliveRequest with both.
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(keepAliveRequest);
                                        // buildPartial skips the required-field check, so a
                                        // sub-message that is complete only after merging does not
                                        // throw in the middle of parsing.
                                        this.keepAliveReq_ = (KeepAliveRequest) subBuilder.buildPartial();
                                    }
                                    this.bitField0_ |= 8;
                                } else if (tag == 90) {
                                    // Tag 90 is field 11, length-delimited: the KeepAliveResponse,
                                    // merged across repeats the same way as field 10.
                                    KeepAliveResponse.Builder subBuilder2 = null;
                                    if ((this.bitField0_ & 16) == 16) {
                                        subBuilder2 = (KeepAliveResponse.Builder) this.keepAliveResp_.toBuilder();
                                    }
                                    KeepAliveResponse keepAliveResponse = (KeepAliveResponse) input.readMessage(KeepAliveResponse.parser(), extensionRegistry);
                                    this.keepAliveResp_ = keepAliveResponse;
                                    if (subBuilder2 != null) {
                                        subBuilder2.mergeFrom(keepAliveResponse);
                                        this.keepAliveResp_ = (KeepAliveResponse) subBuilder2.buildPartial();
                                    }
                                    this.bitField0_ |= 16;
                                } else if (tag == 98) {
                                    // Tag 98 is field 12, length-delimited: the LiteLogEvent.
                                    LiteLogEvent.Builder subBuilder3 = null;
                                    if ((this.bitField0_ & 32) == 32) {
                                        subBuilder3 = (LiteLogEvent.Builder) this.logEvent_.toBuilder();
                                    }
                                    LiteLogEvent liteLogEvent = (LiteLogEvent) input.readMessage(LiteLogEvent.parser(), extensionRegistry);
                                    this.logEvent_ = liteLogEvent;
                                    if (subBuilder3 != null) {
                                        subBuilder3.mergeFrom(liteLogEvent);
                                        this.logEvent_ = (LiteLogEvent) subBuilder3.buildPartial();
                                    }
                                    this.bitField0_ |= 32;
                                } else if (tag == 106) {
                                    // Tag 106 is field 13, length-delimited: the RIOSLiteStats
                                    // carried as appStats.
                                    RIOSLiteStats.Builder subBuilder4 = null;
                                    if ((this.bitField0_ & 64) == 64) {
                                        subBuilder4 = (RIOSLiteStats.Builder) this.appStats_.toBuilder();
                                    }
                                    RIOSLiteStats liteStats = (RIOSLiteStats) input.readMessage(RIOSLiteStats.parser(), extensionRegistry);
                                    this.appStats_ = liteStats;
                                    if (subBuilder4 != null) {
                                        subBuilder4.mergeFrom(liteStats);
                                        this.appStats_ = (RIOSLiteStats) subBuilder4.buildPartial();
                                    }
                                    this.bitField0_ |= 64;
                                } else if (tag == 112) {
                                    // Tag 112 is field 14 as a varint, the serverKeepalive
                                    // boolean.
                                    this.bitField0_ |= 128;
                                    this.serverKeepalive_ = input.readBool();
                                } else if (tag == 122) {
                                    // Tag 122 is field 15, length-delimited: the RIOSLiteSession;
                                    // 122 is 15 times eight plus two.
                                    RIOSLiteSession.Builder subBuilder5 = null;
                                    if ((this.bitField0_ & 256) == 256) {
                                        subBuilder5 = (RIOSLiteSession.Builder) this.sessionInfo_.toBuilder();
                                    }
                                    RIOSLiteSession liteSession = (RIOSLiteSession) input.readMessage(RIOSLiteSession.parser(), extensionRegistry);
                                    this.sessionInfo_ = liteSession;
                                    if (subBuilder5 != null) {
                                        subBuilder5.mergeFrom(liteSession);
                                        this.sessionInfo_ = (RIOSLiteSession) subBuilder5.buildPartial();
                                    }
                                    this.bitField0_ |= 256;
                                } else if (!parseUnknownField(tag, input)) {
                                    // parseUnknownField keeps any other tag among the unknown
                                    // fields and returns false only on a group-end tag, which ends
                                    // this message's parse.
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // dynamicMethod declares no checked exceptions, so the parse error is
                            // wrapped; the partly filled message is attached so the runtime can
                            // report what was read before the failure.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            // Other I/O failures are turned into InvalidProtocolBufferException
                            // with the same message text and wrapped the same way, so callers see
                            // one exception type.
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Double-checked locking: the unlocked test skips the lock once the parser
                    // exists, and the second test inside the lock stops two threads from each
                    // creating one.
                    if (PARSER == null) {
                        synchronized (RIOSLitePdu.class) {
                            if (PARSER == null) {
                                // The runtime's parser copies DEFAULT_INSTANCE into a new message
                                // and then drives MERGE_FROM_STREAM on it.
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    // Any operation not handled above is rejected rather than silently ignored.
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasPduType() {
            // Bit 1 marks pduType; the other has methods below test their own bits the same way.
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public PduType getPduType() {
            // Converts the stored number on each call; a number with no constant yields
            // NO_COMMAND, which is also what an unset field reports, so check hasPduType to tell
            // the two apart.
            PduType result = PduType.forNumber(this.pduType_);
            return result == null ? PduType.NO_COMMAND : result;
        }

        /**
         * Stores the enum's number and sets bit 1; a null argument is refused.
         */
        private void setPduType(PduType value) {
            if (value != null) {
                this.bitField0_ |= 1;
                this.pduType_ = value.getNumber();
                return;
            }
            // throw null throws a NullPointerException, so a null enum never reaches the field or
            // the presence bits.
            throw null;
        }

        private void clearPduType() {
            // -2 is every bit except the lowest, so this clears bit 1 only; the value is reset to
            // 0 as well.
            this.bitField0_ &= -2;
            this.pduType_ = 0;
        }

        @Override
        public boolean hasAssetID() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public int getAssetID() {
            // Returns 0 when the field is unset as well as when it was set to 0; only hasAssetID
            // can tell them apart.
            return this.assetID_;
        }

        private void setAssetID(int value) {
            this.bitField0_ |= 2;
            this.assetID_ = value;
        }

        private void clearAssetID() {
            this.bitField0_ &= -3;
            this.assetID_ = 0;
        }

        @Override
        public boolean hasSrcAssetId() {
            return (this.bitField0_ & 4) == 4;
        }

        @Override
        public int getSrcAssetId() {
            return this.srcAssetId_;
        }

        /**
         * Sets bit 4 and stores the value; 0 is a legal value and still counts as present.
         */
        private void setSrcAssetId(int value) {
            this.bitField0_ |= 4;
            this.srcAssetId_ = value;
        }

        private void clearSrcAssetId() {
            // -5 has every bit except 4, so this clears just the srcAssetId bit.
            this.bitField0_ &= -5;
            this.srcAssetId_ = 0;
        }

        @Override
        public boolean hasKeepAliveReq() {
            return (this.bitField0_ & 8) == 8;
        }

        /**
         * Never returns null: an unset field yields the shared empty KeepAliveRequest, whose own
         * getters then report defaults.
         */
        @Override
        public KeepAliveRequest getKeepAliveReq() {
            KeepAliveRequest keepAliveRequest = this.keepAliveReq_;
            return keepAliveRequest == null ? KeepAliveRequest.getDefaultInstance() : keepAliveRequest;
        }

        /**
         * Stores the given message by reference and sets bit 8; a null argument throws
         * NullPointerException before anything changes.
         */
        private void setKeepAliveReq(KeepAliveRequest value) {
            if (value != null) {
                this.keepAliveReq_ = value;
                this.bitField0_ |= 8;
                return;
            }
            throw null;
        }

        private void setKeepAliveReq(KeepAliveRequest.Builder builderForValue) {
            // Builds from the sub-builder, so the required fields of KeepAliveRequest are checked
            // here and a missing one makes build throw.
            this.keepAliveReq_ = (KeepAliveRequest) builderForValue.build();
            this.bitField0_ |= 8;
        }

        /**
         * If nothing is stored yet, or the stored value is the shared empty instance, the argument
         * is stored as is; otherwise a new message is built from the old one with the argument
         * merged in, so fields set in the argument win and the rest are kept.
         */
        private void mergeKeepAliveReq(KeepAliveRequest value) {
            KeepAliveRequest keepAliveRequest = this.keepAliveReq_;
            if (keepAliveRequest == null || keepAliveRequest == KeepAliveRequest.getDefaultInstance()) {
                this.keepAliveReq_ = value;
            } else {
                // buildPartial is used, so a merge that leaves KeepAliveRequest without its
                // required fields still succeeds and is only caught by a later required-field
                // check.
                this.keepAliveReq_ = (KeepAliveRequest) KeepAliveRequest.newBuilder(this.keepAliveReq_).mergeFrom(value).buildPartial();
            }
            this.bitField0_ |= 8;
        }

        private void clearKeepAliveReq() {
            // Nulls the reference as well as clearing bit 8, so the old nested message is no
            // longer held and the getter falls back to the default.
            this.keepAliveReq_ = null;
            this.bitField0_ &= -9;
        }

        @Override
        public boolean hasKeepAliveResp() {
            return (this.bitField0_ & 16) == 16;
        }

        @Override
        public KeepAliveResponse getKeepAliveResp() {
            KeepAliveResponse keepAliveResponse = this.keepAliveResp_;
            // Same fallback as the other nested getters: the shared empty KeepAliveResponse when
            // nothing has been stored.
            return keepAliveResponse == null ? KeepAliveResponse.getDefaultInstance() : keepAliveResponse;
        }

        private void setKeepAliveResp(KeepAliveResponse value) {
            if (value != null) {
                this.keepAliveResp_ = value;
                this.bitField0_ |= 16;
                return;
            }
            throw null;
        }

        private void setKeepAliveResp(KeepAliveResponse.Builder builderForValue) {
            this.keepAliveResp_ = (KeepAliveResponse) builderForValue.build();
            this.bitField0_ |= 16;
        }

        /**
         * Merge rules match mergeKeepAliveReq: store directly if empty or default, otherwise merge
         * into a new KeepAliveResponse built from the old one.
         */
        private void mergeKeepAliveResp(KeepAliveResponse value) {
            KeepAliveResponse keepAliveResponse = this.keepAliveResp_;
            if (keepAliveResponse == null || keepAliveResponse == KeepAliveResponse.getDefaultInstance()) {
                this.keepAliveResp_ = value;
            } else {
                this.keepAliveResp_ = (KeepAliveResponse) KeepAliveResponse.newBuilder(this.keepAliveResp_).mergeFrom(value).buildPartial();
            }
            this.bitField0_ |= 16;
        }

        private void clearKeepAliveResp() {
            this.keepAliveResp_ = null;
            this.bitField0_ &= -17;
        }

        @Override
        public boolean hasLogEvent() {
            return (this.bitField0_ & 32) == 32;
        }

        @Override
        public LiteLogEvent getLogEvent() {
            LiteLogEvent liteLogEvent = this.logEvent_;
            // Unset log events read as the shared empty LiteLogEvent, which fails its own required
            // check because level, logMessage and userId are all absent.
            return liteLogEvent == null ? LiteLogEvent.getDefaultInstance() : liteLogEvent;
        }

        private void setLogEvent(LiteLogEvent value) {
            if (value != null) {
                this.logEvent_ = value;
                this.bitField0_ |= 32;
                return;
            }
            throw null;
        }

        private void setLogEvent(LiteLogEvent.Builder builderForValue) {
            this.logEvent_ = (LiteLogEvent) builderForValue.build();
            this.bitField0_ |= 32;
        }

        /**
         * Combines an incoming LiteLogEvent with the stored one; for example a stored event with
         * level 3 merged with one carrying only a userId keeps level 3 and gains the userId.
         */
        private void mergeLogEvent(LiteLogEvent value) {
            LiteLogEvent liteLogEvent = this.logEvent_;
            if (liteLogEvent == null || liteLogEvent == LiteLogEvent.getDefaultInstance()) {
                this.logEvent_ = value;
            } else {
                this.logEvent_ = (LiteLogEvent) LiteLogEvent.newBuilder(this.logEvent_).mergeFrom(value).buildPartial();
            }
            this.bitField0_ |= 32;
        }

        private void clearLogEvent() {
            this.logEvent_ = null;
            this.bitField0_ &= -33;
        }

        @Override
        public boolean hasAppStats() {
            return (this.bitField0_ & 64) == 64;
        }

        @Override
        public RIOSLiteStats getAppStats() {
            RIOSLiteStats liteStats = this.appStats_;
            // Returns the stored stats or the shared empty RIOSLiteStats; callers get a non-null
            // message either way.
            return liteStats == null ? RIOSLiteStats.getDefaultInstance() : liteStats;
        }

        private void setAppStats(RIOSLiteStats value) {
            if (value != null) {
                this.appStats_ = value;
                this.bitField0_ |= 64;
                return;
            }
            throw null;
        }

        private void setAppStats(RIOSLiteStats.Builder builderForValue) {
            this.appStats_ = (RIOSLiteStats) builderForValue.build();
            this.bitField0_ |= 64;
        }

        /**
         * Merging stats follows the same rule: scalar fields set in the argument overwrite the
         * stored ones, and unset ones leave the stored values in place.
         */
        private void mergeAppStats(RIOSLiteStats value) {
            RIOSLiteStats liteStats = this.appStats_;
            if (liteStats == null || liteStats == RIOSLiteStats.getDefaultInstance()) {
                this.appStats_ = value;
            } else {
                this.appStats_ = (RIOSLiteStats) RIOSLiteStats.newBuilder(this.appStats_).mergeFrom(value).buildPartial();
            }
            this.bitField0_ |= 64;
        }

        private void clearAppStats() {
            this.appStats_ = null;
            this.bitField0_ &= -65;
        }

        @Override
        public boolean hasServerKeepalive() {
            return (this.bitField0_ & 128) == 128;
        }

        @Override
        public boolean getServerKeepalive() {
            // Reads false both when unset and when explicitly set to false; hasServerKeepalive
            // tells the cases apart.
            return this.serverKeepalive_;
        }

        private void setServerKeepalive(boolean value) {
            this.bitField0_ |= 128;
            this.serverKeepalive_ = value;
        }

        private void clearServerKeepalive() {
            // -129 clears bit 128, and the value is reset to false alongside.
            this.bitField0_ &= -129;
            this.serverKeepalive_ = false;
        }

        @Override
        public boolean hasSessionInfo() {
            return (this.bitField0_ & 256) == 256;
        }

        @Override
        public RIOSLiteSession getSessionInfo() {
            RIOSLiteSession liteSession = this.sessionInfo_;
            // Gives the shared empty RIOSLiteSession when none is stored, never null.
            return liteSession == null ? RIOSLiteSession.getDefaultInstance() : liteSession;
        }

        private void setSessionInfo(RIOSLiteSession value) {
            if (value != null) {
                this.sessionInfo_ = value;
                this.bitField0_ |= 256;
                return;
            }
            throw null;
        }

        private void setSessionInfo(RIOSLiteSession.Builder builderForValue) {
            this.sessionInfo_ = (RIOSLiteSession) builderForValue.build();
            this.bitField0_ |= 256;
        }

        /**
         * Merges session data; for example a stored session with only deviceIp merged with one
         * carrying only devicePort yields both fields set.
         */
        private void mergeSessionInfo(RIOSLiteSession value) {
            RIOSLiteSession liteSession = this.sessionInfo_;
            if (liteSession == null || liteSession == RIOSLiteSession.getDefaultInstance()) {
                this.sessionInfo_ = value;
            } else {
                this.sessionInfo_ = (RIOSLiteSession) RIOSLiteSession.newBuilder(this.sessionInfo_).mergeFrom(value).buildPartial();
            }
            this.bitField0_ |= 256;
        }

        private void clearSessionInfo() {
            // Removes the session reference and clears bit 256, so the session is neither written
            // nor counted in the size.
            this.sessionInfo_ = null;
            this.bitField0_ &= -257;
        }

        /**
         * Writes only fields whose presence bits are on, in ascending field-number order, and ends
         * with the unknown fields so data this class does not recognise is passed through
         * unchanged.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                // Writes the raw stored number, not a looked-up constant.
                output.writeEnum(1, this.pduType_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeUInt32(2, this.assetID_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeUInt32(3, this.srcAssetId_);
            }
            if ((this.bitField0_ & 8) == 8) {
                // Goes through the getter, which substitutes the default instance if the reference
                // is null while bit 8 is on.
                output.writeMessage(10, getKeepAliveReq());
            }
            if ((this.bitField0_ & 16) == 16) {
                output.writeMessage(11, getKeepAliveResp());
            }
            if ((this.bitField0_ & 32) == 32) {
                output.writeMessage(12, getLogEvent());
            }
            if ((this.bitField0_ & 64) == 64) {
                output.writeMessage(13, getAppStats());
            }
            if ((this.bitField0_ & 128) == 128) {
                output.writeBool(14, this.serverKeepalive_);
            }
            if ((this.bitField0_ & 256) == 256) {
                output.writeMessage(15, getSessionInfo());
            }
            // Unknown fields, including PduType numbers rejected during parsing, are appended
            // after all known fields.
            this.unknownFields.writeTo(output);
        }

        /**
         * Byte count of what writeTo would emit, cached in memoizedSerializedSize where -1 means
         * not yet computed. For example pduType KEEP_ALIVE_REQ (1) plus assetID 300 gives 1 tag
         * byte plus 1 value byte, then 1 tag byte plus 2 varint bytes, so 5 in total.
         */
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int total = 0;
            if ((this.bitField0_ & 1) == 1) {
                // The first present field assigns the total rather than adding to it; since total
                // starts at 0 the result is the same.
                total = 0 + CodedOutputStream.computeEnumSize(1, this.pduType_);
            }
            if ((this.bitField0_ & 2) == 2) {
                total += CodedOutputStream.computeUInt32Size(2, this.assetID_);
            }
            if ((this.bitField0_ & 4) == 4) {
                total += CodedOutputStream.computeUInt32Size(3, this.srcAssetId_);
            }
            if ((this.bitField0_ & 8) == 8) {
                // computeMessageSize counts the tag, the length prefix and the nested message's
                // own size, which that message caches in turn.
                total += CodedOutputStream.computeMessageSize(10, getKeepAliveReq());
            }
            if ((this.bitField0_ & 16) == 16) {
                total += CodedOutputStream.computeMessageSize(11, getKeepAliveResp());
            }
            if ((this.bitField0_ & 32) == 32) {
                total += CodedOutputStream.computeMessageSize(12, getLogEvent());
            }
            if ((this.bitField0_ & 64) == 64) {
                total += CodedOutputStream.computeMessageSize(13, getAppStats());
            }
            if ((this.bitField0_ & 128) == 128) {
                total += CodedOutputStream.computeBoolSize(14, this.serverKeepalive_);
            }
            if ((this.bitField0_ & 256) == 256) {
                total += CodedOutputStream.computeMessageSize(15, getSessionInfo());
            }
            // Unknown fields are added last so the total matches exactly what writeTo produces.
            total += this.unknownFields.getSerializedSize();
            // The cached size is not reset by the private setters, which are reached only through
            // a Builder working on its own copy.
            this.memoizedSerializedSize = total;
            return total;
        }

        /**
         * Parses a whole ByteString; the runtime then checks required fields, so a PDU without
         * pduType makes this throw InvalidProtocolBufferException.
         */
        public static RIOSLitePdu parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RIOSLitePdu parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Same parse and required-field check as the ByteString form, reading from a byte array.
         */
        public static RIOSLitePdu parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RIOSLitePdu parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as a single message; use parseDelimitedFrom when several
         * messages share one stream.
         */
        public static RIOSLitePdu parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLitePdu parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first and then only that many bytes, so consecutive
         * messages on one stream can be read one at a time.
         */
        public static RIOSLitePdu parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLitePdu parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses from an already opened CodedInputStream; the stream's position and limits are
         * governed by that object.
         */
        public static RIOSLitePdu parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLitePdu parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLitePdu) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Each call returns a new Builder starting from the empty default instance.
         */
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Starts from the default instance and merges the prototype in, so every field set in the
         * prototype is carried over and can then be changed.
         */
        public static Builder newBuilder(RIOSLitePdu prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static RIOSLitePdu getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Returns the lazily created parser from GET_PARSER; every call after the first returns
         * the same object.
         */
        public static Parser<RIOSLitePdu> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Runs once when the class loads, freezing the shared default instance so nothing can
            // change it through the runtime.
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    /**
     * Read-only view shared by RIOSLitePdu and its Builder, so code that only reads can accept
     * either.
     */
    public interface RIOSLitePduOrBuilder extends MessageLiteOrBuilder {
        RIOSLiteStats getAppStats();

        int getAssetID();

        KeepAliveRequest getKeepAliveReq();

        KeepAliveResponse getKeepAliveResp();

        LiteLogEvent getLogEvent();

        PduType getPduType();

        boolean getServerKeepalive();

        RIOSLiteSession getSessionInfo();

        int getSrcAssetId();

        boolean hasAppStats();

        boolean hasAssetID();

        boolean hasKeepAliveReq();

        boolean hasKeepAliveResp();

        boolean hasLogEvent();

        boolean hasPduType();

        boolean hasServerKeepalive();

        boolean hasSessionInfo();

        boolean hasSrcAssetId();
    }

    /**
     * Two-field message; both deviceIp and devicePort are required, so a session missing either
     * fails the required check and makes parseFrom throw.
     */
    public static final class RIOSLiteSession extends GeneratedMessageLite<RIOSLiteSession, RIOSLiteSession.Builder> implements RIOSLiteSessionOrBuilder {
        /**
         * Field 1 is the string and field 2 the uint32, giving wire tags 10 and 16 in
         * MERGE_FROM_STREAM.
         */
        public static final int DEVICE_IP_FIELD_NUMBER = 1;
        public static final int DEVICE_PORT_FIELD_NUMBER = 2;
        private static final RIOSLiteSession DEFAULT_INSTANCE = new RIOSLiteSession();
        private static volatile Parser<RIOSLiteSession> PARSER;
        /**
         * Presence bits: 1 for deviceIp and 2 for devicePort.
         */
        private int bitField0_;
        private int devicePort_;
        private byte memoizedIsInitialized = -1;
        /**
         * Starts non-null, so getDeviceIp and getDeviceIpBytes can return a value before any set.
         */
        private String deviceIp_ = "";

        private RIOSLiteSession() {
        }

        /**
         * Builder for RIOSLiteSession; same delegate-and-copy-on-write pattern as the other
         * builders in this class.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<RIOSLiteSession, Builder> implements RIOSLiteSessionOrBuilder {
            private Builder() {
                super(RIOSLiteSession.DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasDeviceIp() {
                return ((RIOSLiteSession) this.instance).hasDeviceIp();
            }

            @Override
            public String getDeviceIp() {
                return ((RIOSLiteSession) this.instance).getDeviceIp();
            }

            @Override
            public ByteString getDeviceIpBytes() {
                return ((RIOSLiteSession) this.instance).getDeviceIpBytes();
            }

            public Builder setDeviceIp(String value) {
                // Copy-on-write comes first so a session already returned by build keeps its old
                // IP string.
                copyOnWrite();
                ((RIOSLiteSession) this.instance).setDeviceIp(value);
                return this;
            }

            public Builder clearDeviceIp() {
                copyOnWrite();
                ((RIOSLiteSession) this.instance).clearDeviceIp();
                return this;
            }

            /**
             * Sets the IP from raw bytes; the private setter decodes them as UTF-8, so bytes that
             * are not valid UTF-8 do not survive unchanged.
             */
            public Builder setDeviceIpBytes(ByteString value) {
                copyOnWrite();
                ((RIOSLiteSession) this.instance).setDeviceIpBytes(value);
                return this;
            }

            @Override
            public boolean hasDevicePort() {
                return ((RIOSLiteSession) this.instance).hasDevicePort();
            }

            @Override
            public int getDevicePort() {
                return ((RIOSLiteSession) this.instance).getDevicePort();
            }

            /**
             * The port is stored as a plain int; nothing here limits it to any range.
             */
            public Builder setDevicePort(int value) {
                copyOnWrite();
                ((RIOSLiteSession) this.instance).setDevicePort(value);
                return this;
            }

            public Builder clearDevicePort() {
                copyOnWrite();
                ((RIOSLiteSession) this.instance).clearDevicePort();
                return this;
            }
        }

        /**
         * Same dispatch as RIOSLitePdu's, with only two scalar fields and no nested messages to
         * visit or merge.
         */
        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new RIOSLiteSession();
                case IS_INITIALIZED:
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Both fields are required; the IP is checked first, so a session missing both
                    // fails at this branch.
                    if (!hasDeviceIp()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasDevicePort()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!shouldMemoize) {
                        return DEFAULT_INSTANCE;
                    } else {
                        this.memoizedIsInitialized = 1;
                        return DEFAULT_INSTANCE;
                    }
                // The session has no repeated fields, so there is nothing extra to freeze.
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT:
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    RIOSLiteSession other = (RIOSLiteSession) arg1;
                    // Under the merge visitor an IP set in other replaces this one's; an unset IP
                    // in other leaves this one as it is.
                    this.deviceIp_ = visitor.visitString(hasDeviceIp(), this.deviceIp_, other.hasDeviceIp(), other.deviceIp_);
                    this.devicePort_ = visitor.visitInt(hasDevicePort(), this.devicePort_, other.hasDevicePort(), other.devicePort_);
                    // Presence bits are combined only during a merge, as in the other messages.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 10 is field 1, length-delimited: the UTF-8 IP string.
                                if (tag == 10) {
                                    // The string is read before the presence bit is set, so if the
                                    // read throws, the bit keeps its earlier state.
                                    String s = input.readString();
                                    this.bitField0_ |= 1;
                                    this.deviceIp_ = s;
                                } else if (tag == 16) {
                                    // Tag 16 is field 2 as a varint; readUInt32 returns the raw 32
                                    // bits as an int.
                                    this.bitField0_ |= 2;
                                    this.devicePort_ = input.readUInt32();
                                } else if (!parseUnknownField(tag, input)) {
                                    // A group-end tag stops this message's loop; any other
                                    // unrecognised tag has already been stored among the unknown
                                    // fields.
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wrapped so the checked exception can leave dynamicMethod; the
                            // partial session is attached for the runtime.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Lazy double-checked creation, locked on the class so only one parser is ever
                    // built for it.
                    if (PARSER == null) {
                        synchronized (RIOSLiteSession.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasDeviceIp() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public String getDeviceIp() {
            // Returns the stored String directly; no conversion happens on read.
            return this.deviceIp_;
        }

        @Override
        public ByteString getDeviceIpBytes() {
            // Encodes to UTF-8 on every call, building a new ByteString each time rather than
            // caching the bytes.
            return ByteString.copyFromUtf8(this.deviceIp_);
        }

        /**
         * Refuses null with NullPointerException; any other string sets bit 1, including one with
         * no characters.
         */
        private void setDeviceIp(String value) {
            if (value != null) {
                this.bitField0_ |= 1;
                this.deviceIp_ = value;
                return;
            }
            throw null;
        }

        private void clearDeviceIp() {
            this.bitField0_ &= -2;
            // Resets to the value the default instance holds rather than a literal, so both stay
            // in step.
            this.deviceIp_ = getDefaultInstance().getDeviceIp();
        }

        private void setDeviceIpBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 1;
                // Decodes the bytes as UTF-8 before storing; the String form is what writeTo and
                // getSerializedSize use.
                this.deviceIp_ = value.toStringUtf8();
                return;
            }
            throw null;
        }

        @Override
        public boolean hasDevicePort() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public int getDevicePort() {
            return this.devicePort_;
        }

        private void setDevicePort(int value) {
            // Sets bit 2; a port of 0 still counts as present and is written out.
            this.bitField0_ |= 2;
            this.devicePort_ = value;
        }

        private void clearDevicePort() {
            // -3 clears bit 2 only, leaving the IP's presence untouched.
            this.bitField0_ &= -3;
            this.devicePort_ = 0;
        }

        /**
         * Writes field 1 then field 2 when their bits are set, then any unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                // writeString encodes to UTF-8 and writes a length prefix before the bytes.
                output.writeString(1, getDeviceIp());
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeUInt32(2, this.devicePort_);
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * Cached byte count. For example IP "abc" costs 1 tag byte, 1 length byte and 3 data
         * bytes, 5 in all, and port 8080 costs 1 tag byte plus a 2-byte varint, 3 in all, so 8
         * overall.
         */
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int total = 0;
            if ((this.bitField0_ & 1) == 1) {
                total = 0 + CodedOutputStream.computeStringSize(1, getDeviceIp());
            }
            if ((this.bitField0_ & 2) == 2) {
                total += CodedOutputStream.computeUInt32Size(2, this.devicePort_);
            }
            total += this.unknownFields.getSerializedSize();
            this.memoizedSerializedSize = total;
            return total;
        }

        /**
         * Parses and then enforces both required fields, throwing if either is missing.
         */
        public static RIOSLiteSession parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RIOSLiteSession parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RIOSLiteSession parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RIOSLiteSession parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RIOSLiteSession parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLiteSession parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Length-prefixed read, so several sessions can follow each other on one stream.
         */
        public static RIOSLiteSession parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLiteSession parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RIOSLiteSession parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLiteSession parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteSession) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Copies every set field of the prototype into a fresh builder.
         */
        public static Builder newBuilder(RIOSLiteSession prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static RIOSLiteSession getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * The same parser object that GET_PARSER caches.
         */
        public static Parser<RIOSLiteSession> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Freezes the shared empty session when the class initialises.
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    /**
     * Read-only view implemented by both RIOSLiteSession and its Builder.
     */
    public interface RIOSLiteSessionOrBuilder extends MessageLiteOrBuilder {
        String getDeviceIp();

        ByteString getDeviceIpBytes();

        int getDevicePort();

        boolean hasDeviceIp();

        boolean hasDevicePort();
    }

    /**
     * Thirteen fields, of which the first seven by field number, assetID to batteryPower, are
     * required; isPlugged, deviceType, deviceId, devicePnId, deviceUptime and alertState are
     * optional.
     */
    public static final class RIOSLiteStats extends GeneratedMessageLite<RIOSLiteStats, RIOSLiteStats.Builder> implements RIOSLiteStatsOrBuilder {
        /**
         * Field numbers 1 to 13; each becomes a wire tag of number times eight plus the wire type
         * when parsed.
         */
        public static final int ALERT_STATE_FIELD_NUMBER = 13;
        public static final int ASSETID_FIELD_NUMBER = 1;
        public static final int BATTERY_POWER_FIELD_NUMBER = 7;
        public static final int DEVICE_ID_FIELD_NUMBER = 10;
        public static final int DEVICE_PN_ID_FIELD_NUMBER = 11;
        public static final int DEVICE_TYPE_FIELD_NUMBER = 9;
        public static final int DEVICE_UPTIME_FIELD_NUMBER = 12;
        private static final RIOSLiteStats DEFAULT_INSTANCE = new RIOSLiteStats();
        public static final int IS_PLUGGED_FIELD_NUMBER = 8;
        public static final int NETWORK_TYPE_FIELD_NUMBER = 5;
        private static volatile Parser<RIOSLiteStats> PARSER = null;
        public static final int RECEIVED_BYTES_FIELD_NUMBER = 3;
        public static final int ROUNDTRIP_TIME_FIELD_NUMBER = 4;
        public static final int SENT_BYTES_FIELD_NUMBER = 2;
        public static final int SIGNAL_STRENGTH_FIELD_NUMBER = 6;
        /**
         * Scalar backing fields hold their type's zero until set; the presence bits, not these
         * values, say whether a field was sent.
         */
        private boolean alertState_;
        private int assetID_;
        private double batteryPower_;
        /**
         * Presence bits go up by powers of two in field-number order: 1 assetID, 2 sentBytes, 4
         * receivedBytes, 8 roundtripTime, 16 networkType, 32 signalStrength, 64 batteryPower, 128
         * isPlugged, 256 deviceType, 512 deviceId, 1024 devicePnId, 2048 deviceUptime, 4096
         * alertState.
         */
        private int bitField0_;
        /**
         * Raw DeviceType number; getDeviceType turns it into the enum on each read.
         */
        private int deviceType_;
        private long deviceUptime_;
        private boolean isPlugged_;
        private int networkType_;
        private long receivedBytes_;
        private int roundtripTime_;
        private long sentBytes_;
        private double signalStrength_;
        private byte memoizedIsInitialized = -1;
        /**
         * String fields start non-null, so their getters and byte forms work before anything is
         * set.
         */
        private String deviceId_ = "";
        private String devicePnId_ = "";

        private RIOSLiteStats() {
        }

        /**
         * Builder for RIOSLiteStats; each change goes through copyOnWrite then the message's
         * private setter.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<RIOSLiteStats, Builder> implements RIOSLiteStatsOrBuilder {
            private Builder() {
                super(RIOSLiteStats.DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasAssetID() {
                return ((RIOSLiteStats) this.instance).hasAssetID();
            }

            @Override
            public int getAssetID() {
                return ((RIOSLiteStats) this.instance).getAssetID();
            }

            public Builder setAssetID(int value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setAssetID(value);
                return this;
            }

            public Builder clearAssetID() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearAssetID();
                return this;
            }

            @Override
            public boolean hasSentBytes() {
                return ((RIOSLiteStats) this.instance).hasSentBytes();
            }

            @Override
            public long getSentBytes() {
                return ((RIOSLiteStats) this.instance).getSentBytes();
            }

            /**
             * Stored as a signed long; negative values are accepted and cost 10 bytes on the wire.
             */
            public Builder setSentBytes(long value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setSentBytes(value);
                return this;
            }

            public Builder clearSentBytes() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearSentBytes();
                return this;
            }

            @Override
            public boolean hasReceivedBytes() {
                return ((RIOSLiteStats) this.instance).hasReceivedBytes();
            }

            @Override
            public long getReceivedBytes() {
                return ((RIOSLiteStats) this.instance).getReceivedBytes();
            }

            public Builder setReceivedBytes(long value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setReceivedBytes(value);
                return this;
            }

            public Builder clearReceivedBytes() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearReceivedBytes();
                return this;
            }

            @Override
            public boolean hasRoundtripTime() {
                return ((RIOSLiteStats) this.instance).hasRoundtripTime();
            }

            @Override
            public int getRoundtripTime() {
                return ((RIOSLiteStats) this.instance).getRoundtripTime();
            }

            public Builder setRoundtripTime(int value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setRoundtripTime(value);
                return this;
            }

            public Builder clearRoundtripTime() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearRoundtripTime();
                return this;
            }

            @Override
            public boolean hasNetworkType() {
                return ((RIOSLiteStats) this.instance).hasNetworkType();
            }

            @Override
            public int getNetworkType() {
                return ((RIOSLiteStats) this.instance).getNetworkType();
            }

            public Builder setNetworkType(int value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setNetworkType(value);
                return this;
            }

            public Builder clearNetworkType() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearNetworkType();
                return this;
            }

            @Override
            public boolean hasSignalStrength() {
                return ((RIOSLiteStats) this.instance).hasSignalStrength();
            }

            @Override
            public double getSignalStrength() {
                return ((RIOSLiteStats) this.instance).getSignalStrength();
            }

            /**
             * Any double is accepted, including NaN and infinities; writeTo emits its 8 raw bytes.
             */
            public Builder setSignalStrength(double value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setSignalStrength(value);
                return this;
            }

            public Builder clearSignalStrength() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearSignalStrength();
                return this;
            }

            @Override
            public boolean hasBatteryPower() {
                return ((RIOSLiteStats) this.instance).hasBatteryPower();
            }

            @Override
            public double getBatteryPower() {
                return ((RIOSLiteStats) this.instance).getBatteryPower();
            }

            public Builder setBatteryPower(double value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setBatteryPower(value);
                return this;
            }

            public Builder clearBatteryPower() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearBatteryPower();
                return this;
            }

            @Override
            public boolean hasIsPlugged() {
                return ((RIOSLiteStats) this.instance).hasIsPlugged();
            }

            @Override
            public boolean getIsPlugged() {
                return ((RIOSLiteStats) this.instance).getIsPlugged();
            }

            public Builder setIsPlugged(boolean value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setIsPlugged(value);
                return this;
            }

            public Builder clearIsPlugged() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearIsPlugged();
                return this;
            }

            @Override
            public boolean hasDeviceType() {
                return ((RIOSLiteStats) this.instance).hasDeviceType();
            }

            @Override
            public DeviceType getDeviceType() {
                return ((RIOSLiteStats) this.instance).getDeviceType();
            }

            /**
             * A null enum passes copyOnWrite and then makes the private setter throw
             * NullPointerException.
             */
            public Builder setDeviceType(DeviceType value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setDeviceType(value);
                return this;
            }

            public Builder clearDeviceType() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearDeviceType();
                return this;
            }

            @Override
            public boolean hasDeviceId() {
                return ((RIOSLiteStats) this.instance).hasDeviceId();
            }

            @Override
            public String getDeviceId() {
                return ((RIOSLiteStats) this.instance).getDeviceId();
            }

            @Override
            public ByteString getDeviceIdBytes() {
                return ((RIOSLiteStats) this.instance).getDeviceIdBytes();
            }

            public Builder setDeviceId(String value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setDeviceId(value);
                return this;
            }

            public Builder clearDeviceId() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearDeviceId();
                return this;
            }

            /**
             * Sets deviceId from raw bytes, which the private setter decodes as UTF-8.
             */
            public Builder setDeviceIdBytes(ByteString value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setDeviceIdBytes(value);
                return this;
            }

            @Override
            public boolean hasDevicePnId() {
                return ((RIOSLiteStats) this.instance).hasDevicePnId();
            }

            @Override
            public String getDevicePnId() {
                return ((RIOSLiteStats) this.instance).getDevicePnId();
            }

            @Override
            public ByteString getDevicePnIdBytes() {
                return ((RIOSLiteStats) this.instance).getDevicePnIdBytes();
            }

            public Builder setDevicePnId(String value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setDevicePnId(value);
                return this;
            }

            public Builder clearDevicePnId() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearDevicePnId();
                return this;
            }

            public Builder setDevicePnIdBytes(ByteString value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setDevicePnIdBytes(value);
                return this;
            }

            @Override
            public boolean hasDeviceUptime() {
                return ((RIOSLiteStats) this.instance).hasDeviceUptime();
            }

            @Override
            public long getDeviceUptime() {
                return ((RIOSLiteStats) this.instance).getDeviceUptime();
            }

            /**
             * Stored as a long; on the wire it is an unsigned 64-bit varint, so negative longs
             * become 10-byte values read back as the same bits.
             */
            public Builder setDeviceUptime(long value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setDeviceUptime(value);
                return this;
            }

            public Builder clearDeviceUptime() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearDeviceUptime();
                return this;
            }

            @Override
            public boolean hasAlertState() {
                return ((RIOSLiteStats) this.instance).hasAlertState();
            }

            @Override
            public boolean getAlertState() {
                return ((RIOSLiteStats) this.instance).getAlertState();
            }

            public Builder setAlertState(boolean value) {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).setAlertState(value);
                return this;
            }

            public Builder clearAlertState() {
                copyOnWrite();
                ((RIOSLiteStats) this.instance).clearAlertState();
                return this;
            }
        }

        /**
         * Dispatch for RIOSLiteStats; all thirteen fields are scalars or strings, so no nested
         * merging is needed.
         */
        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new RIOSLiteStats();
                case IS_INITIALIZED:
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Required fields are checked in field-number order and the first gap ends the
                    // check; for example stats with everything except batteryPower fail only at
                    // the last branch.
                    if (!hasAssetID()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasSentBytes()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasReceivedBytes()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasRoundtripTime()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasNetworkType()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasSignalStrength()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasBatteryPower()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!shouldMemoize) {
                        return DEFAULT_INSTANCE;
                    } else {
                        this.memoizedIsInitialized = 1;
                        return DEFAULT_INSTANCE;
                    }
                // No repeated fields, so nothing further to freeze.
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT:
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    RIOSLiteStats other = (RIOSLiteStats) arg1;
                    // Under the merge visitor, each of the thirteen fields set in other replaces
                    // this one's, while fields unset in other keep their current values.
                    this.assetID_ = visitor.visitInt(hasAssetID(), this.assetID_, other.hasAssetID(), other.assetID_);
                    this.sentBytes_ = visitor.visitLong(hasSentBytes(), this.sentBytes_, other.hasSentBytes(), other.sentBytes_);
                    this.receivedBytes_ = visitor.visitLong(hasReceivedBytes(), this.receivedBytes_, other.hasReceivedBytes(), other.receivedBytes_);
                    this.roundtripTime_ = visitor.visitInt(hasRoundtripTime(), this.roundtripTime_, other.hasRoundtripTime(), other.roundtripTime_);
                    this.networkType_ = visitor.visitInt(hasNetworkType(), this.networkType_, other.hasNetworkType(), other.networkType_);
                    this.signalStrength_ = visitor.visitDouble(hasSignalStrength(), this.signalStrength_, other.hasSignalStrength(), other.signalStrength_);
                    this.batteryPower_ = visitor.visitDouble(hasBatteryPower(), this.batteryPower_, other.hasBatteryPower(), other.batteryPower_);
                    this.isPlugged_ = visitor.visitBoolean(hasIsPlugged(), this.isPlugged_, other.hasIsPlugged(), other.isPlugged_);
                    this.deviceType_ = visitor.visitInt(hasDeviceType(), this.deviceType_, other.hasDeviceType(), other.deviceType_);
                    this.deviceId_ = visitor.visitString(hasDeviceId(), this.deviceId_, other.hasDeviceId(), other.deviceId_);
                    this.devicePnId_ = visitor.visitString(hasDevicePnId(), this.devicePnId_, other.hasDevicePnId(), other.devicePnId_);
                    this.deviceUptime_ = visitor.visitLong(hasDeviceUptime(), this.deviceUptime_, other.hasDeviceUptime(), other.deviceUptime_);
                    this.alertState_ = visitor.visitBoolean(hasAlertState(), this.alertState_, other.hasAlertState(), other.alertState_);
                    // Presence bits from other are added only for a merge.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 8 is field 1 as a varint, the uint32 asset ID.
                                if (tag == 8) {
                                    this.bitField0_ |= 1;
                                    this.assetID_ = input.readUInt32();
                                } else if (tag == 16) {
                                    this.bitField0_ |= 2;
                                    // Tag 16 is field 2; readInt64 keeps the sign, unlike the
                                    // uint32 reads around it.
                                    this.sentBytes_ = input.readInt64();
                                } else if (tag == 24) {
                                    this.bitField0_ |= 4;
                                    this.receivedBytes_ = input.readInt64();
                                } else if (tag == 32) {
                                    this.bitField0_ |= 8;
                                    // Tag 32 is field 4 as a varint; uint32 values above
                                    // 2147483647 land in the int as negatives with the same bits.
                                    this.roundtripTime_ = input.readUInt32();
                                } else if (tag == 40) {
                                    this.bitField0_ |= 16;
                                    // Tag 40 is field 5 as a varint, stored as a plain int rather
                                    // than an enum.
                                    this.networkType_ = input.readUInt32();
                                } else if (tag == 49) {
                                    // Tag 49 is field 6 with wire type 1, a fixed 8-byte value
                                    // read as a double.
                                    this.bitField0_ |= 32;
                                    this.signalStrength_ = input.readDouble();
                                } else if (tag == 57) {
                                    // Tag 57 is field 7, likewise a fixed 8-byte double.
                                    this.bitField0_ |= 64;
                                    this.batteryPower_ = input.readDouble();
                                } else if (tag == 64) {
                                    // Tag 64 is field 8 as a varint; any nonzero varint reads as
                                    // true.
                                    this.bitField0_ |= 128;
                                    this.isPlugged_ = input.readBool();
                                } else if (tag == 72) {
                                    // Tag 72 is field 9, the DeviceType number.
                                    int rawValue = input.readEnum();
                                    if (DeviceType.forNumber(rawValue) == null) {
                                        // A number outside 0 to 3, say 7, is kept among the
                                        // unknown fields under field 9, leaving hasDeviceType
                                        // false while still writing the 7 back out.
                                        super.mergeVarintField(9, rawValue);
                                    } else {
                                        this.bitField0_ |= 256;
                                        this.deviceType_ = rawValue;
                                    }
                                } else if (tag == 82) {
                                    // Tag 82 is field 10, length-delimited: the deviceId string.
                                    // The same tag means a different field in RIOSLitePdu, since
                                    // tags are scoped to each message.
                                    String s = input.readString();
                                    this.bitField0_ |= 512;
                                    this.deviceId_ = s;
                                } else if (tag == 90) {
                                    // Tag 90 is field 11, the devicePnId string.
                                    String s2 = input.readString();
                                    this.bitField0_ |= 1024;
                                    this.devicePnId_ = s2;
                                } else if (tag == 96) {
                                    this.bitField0_ |= 2048;
                                    // Tag 96 is field 12 as a varint; readUInt64 returns the raw
                                    // 64 bits, so values above Long.MAX_VALUE show up as negative
                                    // longs.
                                    this.deviceUptime_ = input.readUInt64();
                                } else if (tag == 104) {
                                    // Tag 104 is field 13 as a varint, the alertState boolean.
                                    this.bitField0_ |= 4096;
                                    this.alertState_ = input.readBool();
                                } else if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse failures are wrapped with the partly filled stats attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Parser created once under the class lock and then reused.
                    if (PARSER == null) {
                        synchronized (RIOSLiteStats.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasAssetID() {
            // Bit 1 marks assetID; it is the first field the required check tests.
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public int getAssetID() {
            return this.assetID_;
        }

        private void setAssetID(int value) {
            this.bitField0_ |= 1;
            this.assetID_ = value;
        }

        private void clearAssetID() {
            this.bitField0_ &= -2;
            this.assetID_ = 0;
        }

        @Override
        public boolean hasSentBytes() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public long getSentBytes() {
            // Returns 0 when unset; the required check relies on hasSentBytes, not on this value.
            return this.sentBytes_;
        }

        private void setSentBytes(long value) {
            this.bitField0_ |= 2;
            // Bit 2 is set even for 0, which matters because sentBytes is required and must be
            // marked present.
            this.sentBytes_ = value;
        }

        private void clearSentBytes() {
            this.bitField0_ &= -3;
            // Clears bit 2, which makes the stats fail the required check until sentBytes is set
            // again.
            this.sentBytes_ = 0;
        }

        @Override
        public boolean hasReceivedBytes() {
            return (this.bitField0_ & 4) == 4;
        }

        @Override
        public long getReceivedBytes() {
            return this.receivedBytes_;
        }

        private void setReceivedBytes(long value) {
            this.bitField0_ |= 4;
            this.receivedBytes_ = value;
        }

        private void clearReceivedBytes() {
            this.bitField0_ &= -5;
            this.receivedBytes_ = 0;
        }

        @Override
        public boolean hasRoundtripTime() {
            return (this.bitField0_ & 8) == 8;
        }

        @Override
        public int getRoundtripTime() {
            return this.roundtripTime_;
        }

        private void setRoundtripTime(int value) {
            this.bitField0_ |= 8;
            this.roundtripTime_ = value;
        }

        private void clearRoundtripTime() {
            this.bitField0_ &= -9;
            // Resetting roundtripTime to 0 with its bit cleared makes the stats incomplete until
            // it is set again.
            this.roundtripTime_ = 0;
        }

        @Override
        public boolean hasNetworkType() {
            return (this.bitField0_ & 16) == 16;
        }

        @Override
        public int getNetworkType() {
            return this.networkType_;
        }

        private void setNetworkType(int value) {
            this.bitField0_ |= 16;
            this.networkType_ = value;
        }

        private void clearNetworkType() {
            this.bitField0_ &= -17;
            this.networkType_ = 0;
        }

        @Override
        public boolean hasSignalStrength() {
            return (this.bitField0_ & 32) == 32;
        }

        @Override
        public double getSignalStrength() {
            return this.signalStrength_;
        }

        private void setSignalStrength(double value) {
            this.bitField0_ |= 32;
            this.signalStrength_ = value;
        }

        private void clearSignalStrength() {
            this.bitField0_ &= -33;
            // Resets to 0.0 and clears bit 32; signalStrength is one of the required fields.
            this.signalStrength_ = 0.0d;
        }

        @Override
        public boolean hasBatteryPower() {
            return (this.bitField0_ & 64) == 64;
        }

        @Override
        public double getBatteryPower() {
            return this.batteryPower_;
        }

        private void setBatteryPower(double value) {
            this.bitField0_ |= 64;
            this.batteryPower_ = value;
        }

        private void clearBatteryPower() {
            this.bitField0_ &= -65;
            // -65 clears bit 64, the last of the required-field bits.
            this.batteryPower_ = 0.0d;
        }

        @Override
        public boolean hasIsPlugged() {
            return (this.bitField0_ & 128) == 128;
        }

        @Override
        public boolean getIsPlugged() {
            return this.isPlugged_;
        }

        private void setIsPlugged(boolean value) {
            this.bitField0_ |= 128;
            // Optional field: setting it only turns on bit 128 and has no effect on the required
            // check.
            this.isPlugged_ = value;
        }

        private void clearIsPlugged() {
            this.bitField0_ &= -129;
            this.isPlugged_ = false;
        }

        @Override
        public boolean hasDeviceType() {
            return (this.bitField0_ & 256) == 256;
        }

        @Override
        public DeviceType getDeviceType() {
            // An unset field and a number with no constant both read as RIOS_WINDOWS, the constant
            // numbered 0.
            DeviceType result = DeviceType.forNumber(this.deviceType_);
            return result == null ? DeviceType.RIOS_WINDOWS : result;
        }

        private void setDeviceType(DeviceType value) {
            if (value != null) {
                this.bitField0_ |= 256;
                // Stores the enum's number so writeTo can emit it directly as a varint.
                this.deviceType_ = value.getNumber();
                return;
            }
            // Throws NullPointerException for a null enum before any state changes.
            throw null;
        }

        private void clearDeviceType() {
            this.bitField0_ &= -257;
            // Clears bit 256 and resets the number to 0, which getDeviceType also reports as
            // RIOS_WINDOWS.
            this.deviceType_ = 0;
        }

        @Override
        public boolean hasDeviceId() {
            return (this.bitField0_ & 512) == 512;
        }

        @Override
        public String getDeviceId() {
            return this.deviceId_;
        }

        @Override
        public ByteString getDeviceIdBytes() {
            // Fresh UTF-8 encoding on every call; the String is the stored form.
            return ByteString.copyFromUtf8(this.deviceId_);
        }

        private void setDeviceId(String value) {
            if (value != null) {
                this.bitField0_ |= 512;
                this.deviceId_ = value;
                return;
            }
            throw null;
        }

        private void clearDeviceId() {
            this.bitField0_ &= -513;
            // Takes the default instance's value, keeping a cleared field identical to a never-set
            // one.
            this.deviceId_ = getDefaultInstance().getDeviceId();
        }

        private void setDeviceIdBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 512;
                // Raw bytes are decoded to a String as UTF-8 before storing.
                this.deviceId_ = value.toStringUtf8();
                return;
            }
            throw null;
        }

        @Override
        public boolean hasDevicePnId() {
            return (this.bitField0_ & 1024) == 1024;
        }

        @Override
        public String getDevicePnId() {
            return this.devicePnId_;
        }

        @Override
        public ByteString getDevicePnIdBytes() {
            // Encodes devicePnId to UTF-8 on each call, the same way as getDeviceIdBytes.
            return ByteString.copyFromUtf8(this.devicePnId_);
        }

        private void setDevicePnId(String value) {
            if (value != null) {
                this.bitField0_ |= 1024;
                this.devicePnId_ = value;
                return;
            }
            throw null;
        }

        private void clearDevicePnId() {
            this.bitField0_ &= -1025;
            // Clears bit 1024 and restores the default instance's string.
            this.devicePnId_ = getDefaultInstance().getDevicePnId();
        }

        private void setDevicePnIdBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 1024;
                this.devicePnId_ = value.toStringUtf8();
                return;
            }
            throw null;
        }

        @Override
        public boolean hasDeviceUptime() {
            return (this.bitField0_ & 2048) == 2048;
        }

        @Override
        public long getDeviceUptime() {
            return this.deviceUptime_;
        }

        private void setDeviceUptime(long value) {
            this.bitField0_ |= 2048;
            // Stored as given; no range check is applied to the uptime value.
            this.deviceUptime_ = value;
        }

        private void clearDeviceUptime() {
            this.bitField0_ &= -2049;
            this.deviceUptime_ = 0;
        }

        @Override
        public boolean hasAlertState() {
            return (this.bitField0_ & 4096) == 4096;
        }

        @Override
        public boolean getAlertState() {
            return this.alertState_;
        }

        private void setAlertState(boolean value) {
            this.bitField0_ |= 4096;
            // Optional boolean; false still sets bit 4096 and is written out.
            this.alertState_ = value;
        }

        private void clearAlertState() {
            this.bitField0_ &= -4097;
            this.alertState_ = false;
        }

        /**
         * Emits each present field in number order with its own encoding: varints for ints,
         * booleans and the enum, fixed 8 bytes for the two doubles, and length-prefixed UTF-8 for
         * the strings.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeUInt32(1, this.assetID_);
            }
            if ((this.bitField0_ & 2) == 2) {
                // writeInt64 uses a plain varint, so a negative count such as -1 takes the maximum
                // 10 varint bytes.
                output.writeInt64(2, this.sentBytes_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeInt64(3, this.receivedBytes_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeUInt32(4, this.roundtripTime_);
            }
            if ((this.bitField0_ & 16) == 16) {
                output.writeUInt32(5, this.networkType_);
            }
            if ((this.bitField0_ & 32) == 32) {
                // Doubles go out as 8 little-endian bytes whatever their value.
                output.writeDouble(6, this.signalStrength_);
            }
            if ((this.bitField0_ & 64) == 64) {
                output.writeDouble(7, this.batteryPower_);
            }
            if ((this.bitField0_ & 128) == 128) {
                output.writeBool(8, this.isPlugged_);
            }
            if ((this.bitField0_ & 256) == 256) {
                // The raw DeviceType number is written; an unknown number parsed earlier lives in
                // the unknown fields instead and is written at the end.
                output.writeEnum(9, this.deviceType_);
            }
            if ((this.bitField0_ & 512) == 512) {
                output.writeString(10, getDeviceId());
            }
            if ((this.bitField0_ & 1024) == 1024) {
                output.writeString(11, getDevicePnId());
            }
            if ((this.bitField0_ & 2048) == 2048) {
                // Written as an unsigned varint, the counterpart of readUInt64 in the parser.
                output.writeUInt64(12, this.deviceUptime_);
            }
            if ((this.bitField0_ & 4096) == 4096) {
                output.writeBool(13, this.alertState_);
            }
            // Appends unknown fields, including any DeviceType numbers rejected during parsing.
            this.unknownFields.writeTo(output);
        }

        /**
         * Cached byte count. For example assetID 1 takes 2 bytes, sentBytes -1 takes 1 tag byte
         * plus 10 varint bytes, and each double takes 9 bytes whatever its value, so the two
         * doubles together always add 18 when present.
         */
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int total = 0;
            if ((this.bitField0_ & 1) == 1) {
                // The first present field assigns the total; later ones add to it.
                total = 0 + CodedOutputStream.computeUInt32Size(1, this.assetID_);
            }
            if ((this.bitField0_ & 2) == 2) {
                // computeInt64Size treats negatives as 10-byte varints, matching what writeInt64
                // emits.
                total += CodedOutputStream.computeInt64Size(2, this.sentBytes_);
            }
            if ((this.bitField0_ & 4) == 4) {
                total += CodedOutputStream.computeInt64Size(3, this.receivedBytes_);
            }
            if ((this.bitField0_ & 8) == 8) {
                total += CodedOutputStream.computeUInt32Size(4, this.roundtripTime_);
            }
            if ((this.bitField0_ & 16) == 16) {
                total += CodedOutputStream.computeUInt32Size(5, this.networkType_);
            }
            if ((this.bitField0_ & 32) == 32) {
                total += CodedOutputStream.computeDoubleSize(6, this.signalStrength_);
            }
            if ((this.bitField0_ & 64) == 64) {
                total += CodedOutputStream.computeDoubleSize(7, this.batteryPower_);
            }
            if ((this.bitField0_ & 128) == 128) {
                total += CodedOutputStream.computeBoolSize(8, this.isPlugged_);
            }
            if ((this.bitField0_ & 256) == 256) {
                total += CodedOutputStream.computeEnumSize(9, this.deviceType_);
            }
            if ((this.bitField0_ & 512) == 512) {
                total += CodedOutputStream.computeStringSize(10, getDeviceId());
            }
            if ((this.bitField0_ & 1024) == 1024) {
                // String sizes include the tag byte, the length varint and the UTF-8 byte count,
                // which can exceed the character count for non-ASCII text.
                total += CodedOutputStream.computeStringSize(11, getDevicePnId());
            }
            if ((this.bitField0_ & 2048) == 2048) {
                total += CodedOutputStream.computeUInt64Size(12, this.deviceUptime_);
            }
            if ((this.bitField0_ & 4096) == 4096) {
                total += CodedOutputStream.computeBoolSize(13, this.alertState_);
            }
            total += this.unknownFields.getSerializedSize();
            // Cached here, so later calls return at once without walking the fields again.
            this.memoizedSerializedSize = total;
            return total;
        }

        /**
         * Parses and then requires all seven mandatory fields; stats lacking any of them make this
         * throw.
         */
        public static RIOSLiteStats parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RIOSLiteStats parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RIOSLiteStats parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RIOSLiteStats parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RIOSLiteStats parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLiteStats parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed stats message from the stream.
         */
        public static RIOSLiteStats parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLiteStats parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RIOSLiteStats parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RIOSLiteStats parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RIOSLiteStats) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Fresh builder from the default instance, with every field unset.
         */
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * New builder pre-filled with the prototype's set fields.
         */
        public static Builder newBuilder(RIOSLiteStats prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static RIOSLiteStats getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<RIOSLiteStats> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Freezes the shared empty stats when the class loads.
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    /**
     * Read-only view shared by RIOSLiteStats and its Builder.
     */
    public interface RIOSLiteStatsOrBuilder extends MessageLiteOrBuilder {
        boolean getAlertState();

        int getAssetID();

        double getBatteryPower();

        String getDeviceId();

        ByteString getDeviceIdBytes();

        String getDevicePnId();

        ByteString getDevicePnIdBytes();

        DeviceType getDeviceType();

        long getDeviceUptime();

        boolean getIsPlugged();

        int getNetworkType();

        long getReceivedBytes();

        int getRoundtripTime();

        long getSentBytes();

        double getSignalStrength();

        boolean hasAlertState();

        boolean hasAssetID();

        boolean hasBatteryPower();

        boolean hasDeviceId();

        boolean hasDevicePnId();

        boolean hasDeviceType();

        boolean hasDeviceUptime();

        boolean hasIsPlugged();

        boolean hasNetworkType();

        boolean hasReceivedBytes();

        boolean hasRoundtripTime();

        boolean hasSentBytes();

        boolean hasSignalStrength();
    }

    /**
     * Three required fields: an asset ID, a location message and a nested RIOSLiteStats; both
     * nested messages must also pass their own required checks.
     */
    public static final class KeepAliveRequest extends GeneratedMessageLite<KeepAliveRequest, KeepAliveRequest.Builder> implements KeepAliveRequestOrBuilder {
        public static final int ASSETID_FIELD_NUMBER = 1;
        /**
         * Field numbers 1, 2 and 3 give the wire tags 8, 18 and 26 used when parsing.
         */
        public static final int DEVICE_STATS_FIELD_NUMBER = 3;
        private static final KeepAliveRequest DEFAULT_INSTANCE = new KeepAliveRequest();
        public static final int LOCATION_FIELD_NUMBER = 2;
        private static volatile Parser<KeepAliveRequest> PARSER;
        private int assetID_;
        /**
         * Presence bits: 1 assetID, 2 location, 4 deviceStats.
         */
        private int bitField0_;
        private RIOSLiteStats deviceStats_;
        /**
         * Reference to a message type from another package; it stays null until set or parsed, and
         * getLocation substitutes that type's default instance.
         */
        private Gps.Location location_;
        private byte memoizedIsInitialized = -1;

        private KeepAliveRequest() {
        }

        /**
         * Builder for KeepAliveRequest; nested setters come in message and builder forms, as in
         * RIOSLitePdu's builder.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<KeepAliveRequest, Builder> implements KeepAliveRequestOrBuilder {
            private Builder() {
                super(KeepAliveRequest.DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasAssetID() {
                return ((KeepAliveRequest) this.instance).hasAssetID();
            }

            @Override
            public int getAssetID() {
                return ((KeepAliveRequest) this.instance).getAssetID();
            }

            public Builder setAssetID(int value) {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).setAssetID(value);
                return this;
            }

            public Builder clearAssetID() {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).clearAssetID();
                return this;
            }

            @Override
            public boolean hasLocation() {
                return ((KeepAliveRequest) this.instance).hasLocation();
            }

            @Override
            public Gps.Location getLocation() {
                return ((KeepAliveRequest) this.instance).getLocation();
            }

            /**
             * Stores the location by reference; null is refused by the private setter after
             * copyOnWrite runs.
             */
            public Builder setLocation(Gps.Location value) {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).setLocation(value);
                return this;
            }

            /**
             * Builds the location immediately, so later edits to the passed builder are not
             * reflected here.
             */
            public Builder setLocation(Gps.Location.Builder builderForValue) {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).setLocation(builderForValue);
                return this;
            }

            /**
             * Merges into any stored location instead of replacing it, following the same rule as
             * the other nested merges.
             */
            public Builder mergeLocation(Gps.Location value) {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).mergeLocation(value);
                return this;
            }

            public Builder clearLocation() {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).clearLocation();
                return this;
            }

            @Override
            public boolean hasDeviceStats() {
                return ((KeepAliveRequest) this.instance).hasDeviceStats();
            }

            @Override
            public RIOSLiteStats getDeviceStats() {
                return ((KeepAliveRequest) this.instance).getDeviceStats();
            }

            public Builder setDeviceStats(RIOSLiteStats value) {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).setDeviceStats(value);
                return this;
            }

            public Builder setDeviceStats(RIOSLiteStats.Builder builderForValue) {
                // Builds the stats now; stats missing any of their seven required fields make
                // build throw.
                copyOnWrite();
                ((KeepAliveRequest) this.instance).setDeviceStats(builderForValue);
                return this;
            }

            public Builder mergeDeviceStats(RIOSLiteStats value) {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).mergeDeviceStats(value);
                return this;
            }

            public Builder clearDeviceStats() {
                copyOnWrite();
                ((KeepAliveRequest) this.instance).clearDeviceStats();
                return this;
            }
        }

        /**
         * Dispatch for KeepAliveRequest; the visit and parse steps handle two nested messages plus
         * one integer.
         */
        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new KeepAliveRequest();
                case IS_INITIALIZED:
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Presence of all three fields is checked before any nested check, so a
                    // missing field is reported even when a nested message present would also
                    // fail.
                    if (!hasAssetID()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasLocation()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasDeviceStats()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!getLocation().isInitialized()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!getDeviceStats().isInitialized()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!shouldMemoize) {
                        return DEFAULT_INSTANCE;
                    } else {
                        this.memoizedIsInitialized = 1;
                        return DEFAULT_INSTANCE;
                    }
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT:
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    KeepAliveRequest other = (KeepAliveRequest) arg1;
                    this.assetID_ = visitor.visitInt(hasAssetID(), this.assetID_, other.hasAssetID(), other.assetID_);
                    // Under the merge visitor, nested messages from other are merged into this
                    // one's rather than replacing them.
                    this.location_ = (Gps.Location) visitor.visitMessage(this.location_, other.location_);
                    this.deviceStats_ = (RIOSLiteStats) visitor.visitMessage(this.deviceStats_, other.deviceStats_);
                    // Presence bits are combined only for a merge.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 8 is field 1 as a varint, the uint32 asset ID.
                                if (tag == 8) {
                                    this.bitField0_ |= 1;
                                    this.assetID_ = input.readUInt32();
                                } else if (tag == 18) {
                                    // Tag 18 is field 2, length-delimited: the location, merged
                                    // into any location already read.
                                    Gps.Location.Builder subBuilder = null;
                                    if ((this.bitField0_ & 2) == 2) {
                                        subBuilder = (Gps.Location.Builder) this.location_.toBuilder();
                                    }
                                    Gps.Location location = (Gps.Location) input.readMessage(Gps.Location.parser(), extensionRegistry);
                                    this.location_ = location;
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(location);
                                        // buildPartial keeps the merged location even if it is not
                                        // yet complete; the required check comes later.
                                        this.location_ = (Gps.Location) subBuilder.buildPartial();
                                    }
                                    this.bitField0_ |= 2;
                                } else if (tag == 26) {
                                    // Tag 26 is field 3, length-delimited: the nested stats,
                                    // merged across repeats.
                                    RIOSLiteStats.Builder subBuilder2 = null;
                                    if ((this.bitField0_ & 4) == 4) {
                                        subBuilder2 = (RIOSLiteStats.Builder) this.deviceStats_.toBuilder();
                                    }
                                    RIOSLiteStats liteStats = (RIOSLiteStats) input.readMessage(RIOSLiteStats.parser(), extensionRegistry);
                                    this.deviceStats_ = liteStats;
                                    if (subBuilder2 != null) {
                                        subBuilder2.mergeFrom(liteStats);
                                        this.deviceStats_ = (RIOSLiteStats) subBuilder2.buildPartial();
                                    }
                                    this.bitField0_ |= 4;
                                } else if (!parseUnknownField(tag, input)) {
                                    // A group-end tag ends the loop; other unknown tags are kept
                                    // for re-serialization.
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Failures are wrapped with the partially read request attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Lazily built parser shared by every KeepAliveRequest parse.
                    if (PARSER == null) {
                        synchronized (KeepAliveRequest.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasAssetID() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public int getAssetID() {
            // Returns 0 when unset; hasAssetID is the required-field signal.
            return this.assetID_;
        }

        private void setAssetID(int value) {
            this.bitField0_ |= 1;
            this.assetID_ = value;
        }

        private void clearAssetID() {
            this.bitField0_ &= -2;
            this.assetID_ = 0;
        }

        @Override
        public boolean hasLocation() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public Gps.Location getLocation() {
            Gps.Location location = this.location_;
            // Falls back to the location type's default instance when no location is stored.
            return location == null ? Gps.Location.getDefaultInstance() : location;
        }

        private void setLocation(Gps.Location value) {
            if (value != null) {
                this.location_ = value;
                this.bitField0_ |= 2;
                return;
            }
            throw null;
        }

        private void setLocation(Gps.Location.Builder builderForValue) {
            // build here checks the location's own required fields before it is stored.
            this.location_ = (Gps.Location) builderForValue.build();
            this.bitField0_ |= 2;
        }

        /**
         * Stores the argument directly when nothing or only the default is stored; otherwise
         * builds a merged copy from the old location with the argument's set fields taking
         * priority.
         */
        private void mergeLocation(Gps.Location value) {
            Gps.Location location = this.location_;
            if (location == null || location == Gps.Location.getDefaultInstance()) {
                this.location_ = value;
            } else {
                this.location_ = (Gps.Location) Gps.Location.newBuilder(this.location_).mergeFrom(value).buildPartial();
            }
            this.bitField0_ |= 2;
        }

        private void clearLocation() {
            // Nulls the reference and clears bit 2, so the request becomes incomplete until a
            // location is set again.
            this.location_ = null;
            this.bitField0_ &= -3;
        }

        @Override
        public boolean hasDeviceStats() {
            return (this.bitField0_ & 4) == 4;
        }

        @Override
        public RIOSLiteStats getDeviceStats() {
            RIOSLiteStats liteStats = this.deviceStats_;
            // Returns the stored stats or the shared empty RIOSLiteStats, never null.
            return liteStats == null ? RIOSLiteStats.getDefaultInstance() : liteStats;
        }

        private void setDeviceStats(RIOSLiteStats value) {
            if (value != null) {
                this.deviceStats_ = value;
                this.bitField0_ |= 4;
                return;
            }
            throw null;
        }

        private void setDeviceStats(RIOSLiteStats.Builder builderForValue) {
            // The stats builder is built at once, enforcing its seven required fields.
            this.deviceStats_ = (RIOSLiteStats) builderForValue.build();
            this.bitField0_ |= 4;
        }

        /**
         * Merges incoming stats field by field into the stored ones; with nothing stored the
         * argument is kept as is.
         */
        private void mergeDeviceStats(RIOSLiteStats value) {
            RIOSLiteStats liteStats = this.deviceStats_;
            if (liteStats == null || liteStats == RIOSLiteStats.getDefaultInstance()) {
                this.deviceStats_ = value;
            } else {
                this.deviceStats_ = (RIOSLiteStats) RIOSLiteStats.newBuilder(this.deviceStats_).mergeFrom(value).buildPartial();
            }
            this.bitField0_ |= 4;
        }

        private void clearDeviceStats() {
            // Clearing the stats also makes the request fail its required check.
            this.deviceStats_ = null;
            this.bitField0_ &= -5;
        }

        /**
         * Writes the asset ID, then the location, then the stats, each only when its bit is on,
         * followed by unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeUInt32(1, this.assetID_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeMessage(2, getLocation());
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeMessage(3, getDeviceStats());
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * Sums the tag and value sizes of the present fields; nested sizes include their length
         * prefixes and come from each nested message's own cached count.
         */
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int total = 0;
            if ((this.bitField0_ & 1) == 1) {
                total = 0 + CodedOutputStream.computeUInt32Size(1, this.assetID_);
            }
            if ((this.bitField0_ & 2) == 2) {
                total += CodedOutputStream.computeMessageSize(2, getLocation());
            }
            if ((this.bitField0_ & 4) == 4) {
                total += CodedOutputStream.computeMessageSize(3, getDeviceStats());
            }
            total += this.unknownFields.getSerializedSize();
            this.memoizedSerializedSize = total;
            return total;
        }

        /**
         * Parses and enforces the three required fields plus the nested checks, throwing if any
         * fail.
         */
        public static KeepAliveRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static KeepAliveRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static KeepAliveRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static KeepAliveRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static KeepAliveRequest parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static KeepAliveRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed request from a stream shared with other messages.
         */
        public static KeepAliveRequest parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static KeepAliveRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static KeepAliveRequest parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static KeepAliveRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Builder pre-filled from the prototype, nested messages included.
         */
        public static Builder newBuilder(KeepAliveRequest prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static KeepAliveRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<KeepAliveRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Freezes the shared empty request at class load.
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    /**
     * Read-only accessors common to KeepAliveRequest and its Builder.
     */
    public interface KeepAliveRequestOrBuilder extends MessageLiteOrBuilder {
        int getAssetID();

        RIOSLiteStats getDeviceStats();

        Gps.Location getLocation();

        boolean hasAssetID();

        boolean hasDeviceStats();

        boolean hasLocation();
    }

    /**
     * Two required fields: an asset ID and a nested RIOSLiteStats, which must pass its own
     * required check. Here the stats sit at field 2, not field 3 as in KeepAliveRequest, so their
     * wire tag is 18 rather than 26.
     */
    public static final class KeepAliveResponse extends GeneratedMessageLite<KeepAliveResponse, KeepAliveResponse.Builder> implements KeepAliveResponseOrBuilder {
        public static final int ASSETID_FIELD_NUMBER = 1;
        public static final int DEVICE_STATS_FIELD_NUMBER = 2;
        private static final KeepAliveResponse DEFAULT_INSTANCE = new KeepAliveResponse();
        private static volatile Parser<KeepAliveResponse> PARSER;
        private int assetID_;
        /**
         * Presence bits: 1 assetID, 2 deviceStats.
         */
        private int bitField0_;
        private RIOSLiteStats deviceStats_;
        private byte memoizedIsInitialized = -1;

        private KeepAliveResponse() {
        }

        /**
         * Builder for KeepAliveResponse with the usual copy-on-write mutators.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<KeepAliveResponse, Builder> implements KeepAliveResponseOrBuilder {
            private Builder() {
                super(KeepAliveResponse.DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasAssetID() {
                return ((KeepAliveResponse) this.instance).hasAssetID();
            }

            @Override
            public int getAssetID() {
                return ((KeepAliveResponse) this.instance).getAssetID();
            }

            public Builder setAssetID(int value) {
                copyOnWrite();
                ((KeepAliveResponse) this.instance).setAssetID(value);
                return this;
            }

            public Builder clearAssetID() {
                copyOnWrite();
                ((KeepAliveResponse) this.instance).clearAssetID();
                return this;
            }

            @Override
            public boolean hasDeviceStats() {
                return ((KeepAliveResponse) this.instance).hasDeviceStats();
            }

            @Override
            public RIOSLiteStats getDeviceStats() {
                return ((KeepAliveResponse) this.instance).getDeviceStats();
            }

            public Builder setDeviceStats(RIOSLiteStats value) {
                copyOnWrite();
                ((KeepAliveResponse) this.instance).setDeviceStats(value);
                return this;
            }

            /**
             * Builds the stats immediately, so incomplete stats make build throw here rather than
             * later.
             */
            public Builder setDeviceStats(RIOSLiteStats.Builder builderForValue) {
                copyOnWrite();
                ((KeepAliveResponse) this.instance).setDeviceStats(builderForValue);
                return this;
            }

            public Builder mergeDeviceStats(RIOSLiteStats value) {
                copyOnWrite();
                ((KeepAliveResponse) this.instance).mergeDeviceStats(value);
                return this;
            }

            public Builder clearDeviceStats() {
                copyOnWrite();
                ((KeepAliveResponse) this.instance).clearDeviceStats();
                return this;
            }
        }

        /**
         * Dispatch for KeepAliveResponse; only one nested message is involved in visiting and
         * parsing.
         */
        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new KeepAliveResponse();
                case IS_INITIALIZED:
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Asset ID first, then stats presence, then the stats' own completeness.
                    if (!hasAssetID()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasDeviceStats()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!getDeviceStats().isInitialized()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!shouldMemoize) {
                        return DEFAULT_INSTANCE;
                    } else {
                        this.memoizedIsInitialized = 1;
                        return DEFAULT_INSTANCE;
                    }
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT:
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    KeepAliveResponse other = (KeepAliveResponse) arg1;
                    this.assetID_ = visitor.visitInt(hasAssetID(), this.assetID_, other.hasAssetID(), other.assetID_);
                    // Merge visits combine the nested stats rather than replacing them.
                    this.deviceStats_ = (RIOSLiteStats) visitor.visitMessage(this.deviceStats_, other.deviceStats_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 8 is field 1 as a varint.
                                if (tag == 8) {
                                    this.bitField0_ |= 1;
                                    this.assetID_ = input.readUInt32();
                                } else if (tag == 18) {
                                    // Tag 18 is field 2, length-delimited: the stats; a repeated
                                    // occurrence is merged into the one already read.
                                    RIOSLiteStats.Builder subBuilder = null;
                                    if ((this.bitField0_ & 2) == 2) {
                                        subBuilder = (RIOSLiteStats.Builder) this.deviceStats_.toBuilder();
                                    }
                                    RIOSLiteStats liteStats = (RIOSLiteStats) input.readMessage(RIOSLiteStats.parser(), extensionRegistry);
                                    this.deviceStats_ = liteStats;
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(liteStats);
                                        // buildPartial defers the stats' required check until the
                                        // whole response is checked.
                                        this.deviceStats_ = (RIOSLiteStats) subBuilder.buildPartial();
                                    }
                                    this.bitField0_ |= 2;
                                } else if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wrapped with the partial response attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // One parser per class, created on first use under the class lock.
                    if (PARSER == null) {
                        synchronized (KeepAliveResponse.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasAssetID() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public int getAssetID() {
            // Returns 0 for an unset ID; hasAssetID distinguishes that case.
            return this.assetID_;
        }

        private void setAssetID(int value) {
            this.bitField0_ |= 1;
            this.assetID_ = value;
        }

        private void clearAssetID() {
            this.bitField0_ &= -2;
            this.assetID_ = 0;
        }

        @Override
        public boolean hasDeviceStats() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public RIOSLiteStats getDeviceStats() {
            RIOSLiteStats liteStats = this.deviceStats_;
            // Falls back to the shared empty stats when none is stored.
            return liteStats == null ? RIOSLiteStats.getDefaultInstance() : liteStats;
        }

        private void setDeviceStats(RIOSLiteStats value) {
            if (value != null) {
                this.deviceStats_ = value;
                this.bitField0_ |= 2;
                return;
            }
            throw null;
        }

        private void setDeviceStats(RIOSLiteStats.Builder builderForValue) {
            this.deviceStats_ = (RIOSLiteStats) builderForValue.build();
            this.bitField0_ |= 2;
        }

        /**
         * Same merge rule as the request's stats: store directly if empty or default, otherwise
         * merge into a new built copy.
         */
        private void mergeDeviceStats(RIOSLiteStats value) {
            RIOSLiteStats liteStats = this.deviceStats_;
            if (liteStats == null || liteStats == RIOSLiteStats.getDefaultInstance()) {
                this.deviceStats_ = value;
            } else {
                this.deviceStats_ = (RIOSLiteStats) RIOSLiteStats.newBuilder(this.deviceStats_).mergeFrom(value).buildPartial();
            }
            this.bitField0_ |= 2;
        }

        private void clearDeviceStats() {
            // Dropping the stats makes the response incomplete until they are set again.
            this.deviceStats_ = null;
            this.bitField0_ &= -3;
        }

        /**
         * Writes the ID and then the stats when present, followed by unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeUInt32(1, this.assetID_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeMessage(2, getDeviceStats());
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * Cached size. For example assetID 5 costs 2 bytes, and stats whose serialized size is 40
         * cost 1 tag byte, 1 length byte and 40 bytes, 42 in all, so 44 overall.
         */
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int total = 0;
            if ((this.bitField0_ & 1) == 1) {
                total = 0 + CodedOutputStream.computeUInt32Size(1, this.assetID_);
            }
            if ((this.bitField0_ & 2) == 2) {
                total += CodedOutputStream.computeMessageSize(2, getDeviceStats());
            }
            total += this.unknownFields.getSerializedSize();
            this.memoizedSerializedSize = total;
            return total;
        }

        /**
         * Parses and checks both required fields and the nested stats.
         */
        public static KeepAliveResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static KeepAliveResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static KeepAliveResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static KeepAliveResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static KeepAliveResponse parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static KeepAliveResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed response from a shared stream.
         */
        public static KeepAliveResponse parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static KeepAliveResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static KeepAliveResponse parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static KeepAliveResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (KeepAliveResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Builder starting with the prototype's set fields.
         */
        public static Builder newBuilder(KeepAliveResponse prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static KeepAliveResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<KeepAliveResponse> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Freezes the shared empty response when the class loads.
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    /**
     * Read-only view for KeepAliveResponse and its Builder.
     */
    public interface KeepAliveResponseOrBuilder extends MessageLiteOrBuilder {
        int getAssetID();

        RIOSLiteStats getDeviceStats();

        boolean hasAssetID();

        boolean hasDeviceStats();
    }

    /**
     * Four fields: level, logMessage and userId are required, logType is optional. The field
     * numbers go level 1, logMessage 2, userId 3, logType 4, which sets the order they are written
     * in.
     */
    public static final class LiteLogEvent extends GeneratedMessageLite<LiteLogEvent, LiteLogEvent.Builder> implements LiteLogEventOrBuilder {
        public static final int LEVEL_FIELD_NUMBER = 1;
        public static final int LOGMESSAGE_FIELD_NUMBER = 2;
        public static final int LOGTYPE_FIELD_NUMBER = 4;
        private static final LiteLogEvent DEFAULT_INSTANCE = new LiteLogEvent();
        private static volatile Parser<LiteLogEvent> PARSER = null;
        public static final int USERID_FIELD_NUMBER = 3;
        /**
         * Presence bits: 1 level, 2 logMessage, 4 userId, 8 logType.
         */
        private int bitField0_;
        /**
         * The level is a plain uint32 held in an int; nothing in this message ties it to an enum.
         */
        private int level_;
        private byte memoizedIsInitialized = -1;
        /**
         * All three strings start non-null so their getters and byte forms work before any set.
         */
        private String logMessage_ = "";
        private String userId_ = "";
        private String logType_ = "";

        private LiteLogEvent() {
        }

        /**
         * Builder for LiteLogEvent; the string fields have both String and ByteString setters.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<LiteLogEvent, Builder> implements LiteLogEventOrBuilder {
            private Builder() {
                super(LiteLogEvent.DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasLevel() {
                return ((LiteLogEvent) this.instance).hasLevel();
            }

            @Override
            public int getLevel() {
                return ((LiteLogEvent) this.instance).getLevel();
            }

            public Builder setLevel(int value) {
                copyOnWrite();
                ((LiteLogEvent) this.instance).setLevel(value);
                return this;
            }

            public Builder clearLevel() {
                copyOnWrite();
                ((LiteLogEvent) this.instance).clearLevel();
                return this;
            }

            @Override
            public boolean hasLogMessage() {
                return ((LiteLogEvent) this.instance).hasLogMessage();
            }

            @Override
            public String getLogMessage() {
                return ((LiteLogEvent) this.instance).getLogMessage();
            }

            @Override
            public ByteString getLogMessageBytes() {
                return ((LiteLogEvent) this.instance).getLogMessageBytes();
            }

            /**
             * Null is refused by the private setter after copyOnWrite has run.
             */
            public Builder setLogMessage(String value) {
                copyOnWrite();
                ((LiteLogEvent) this.instance).setLogMessage(value);
                return this;
            }

            public Builder clearLogMessage() {
                copyOnWrite();
                ((LiteLogEvent) this.instance).clearLogMessage();
                return this;
            }

            /**
             * Sets the message from raw bytes, decoded as UTF-8 by the private setter.
             */
            public Builder setLogMessageBytes(ByteString value) {
                copyOnWrite();
                ((LiteLogEvent) this.instance).setLogMessageBytes(value);
                return this;
            }

            @Override
            public boolean hasUserId() {
                return ((LiteLogEvent) this.instance).hasUserId();
            }

            @Override
            public String getUserId() {
                return ((LiteLogEvent) this.instance).getUserId();
            }

            @Override
            public ByteString getUserIdBytes() {
                return ((LiteLogEvent) this.instance).getUserIdBytes();
            }

            public Builder setUserId(String value) {
                copyOnWrite();
                ((LiteLogEvent) this.instance).setUserId(value);
                return this;
            }

            public Builder clearUserId() {
                copyOnWrite();
                ((LiteLogEvent) this.instance).clearUserId();
                return this;
            }

            public Builder setUserIdBytes(ByteString value) {
                copyOnWrite();
                ((LiteLogEvent) this.instance).setUserIdBytes(value);
                return this;
            }

            @Override
            public boolean hasLogType() {
                return ((LiteLogEvent) this.instance).hasLogType();
            }

            @Override
            public String getLogType() {
                return ((LiteLogEvent) this.instance).getLogType();
            }

            @Override
            public ByteString getLogTypeBytes() {
                return ((LiteLogEvent) this.instance).getLogTypeBytes();
            }

            /**
             * Optional field: setting it only adds bit 8 and has no effect on the required check.
             */
            public Builder setLogType(String value) {
                copyOnWrite();
                ((LiteLogEvent) this.instance).setLogType(value);
                return this;
            }

            public Builder clearLogType() {
                copyOnWrite();
                ((LiteLogEvent) this.instance).clearLogType();
                return this;
            }

            public Builder setLogTypeBytes(ByteString value) {
                copyOnWrite();
                ((LiteLogEvent) this.instance).setLogTypeBytes(value);
                return this;
            }
        }

        /**
         * Dispatch for LiteLogEvent; all four fields are scalars or strings.
         */
        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new LiteLogEvent();
                case IS_INITIALIZED:
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Checks level, then logMessage, then userId; logType is never examined, so an
                    // event without it still counts as complete.
                    if (!hasLevel()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasLogMessage()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!hasUserId()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = 0;
                        }
                        return null;
                    } else if (!shouldMemoize) {
                        return DEFAULT_INSTANCE;
                    } else {
                        this.memoizedIsInitialized = 1;
                        return DEFAULT_INSTANCE;
                    }
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT:
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    LiteLogEvent other = (LiteLogEvent) arg1;
                    // Under the merge visitor each field set in other replaces this one's; the
                    // strings are replaced whole, not joined.
                    this.level_ = visitor.visitInt(hasLevel(), this.level_, other.hasLevel(), other.level_);
                    this.logMessage_ = visitor.visitString(hasLogMessage(), this.logMessage_, other.hasLogMessage(), other.logMessage_);
                    this.userId_ = visitor.visitString(hasUserId(), this.userId_, other.hasUserId(), other.userId_);
                    this.logType_ = visitor.visitString(hasLogType(), this.logType_, other.hasLogType(), other.logType_);
                    // Presence bits are combined only during a merge.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 8 is field 1 as a varint, the level.
                                if (tag == 8) {
                                    this.bitField0_ |= 1;
                                    this.level_ = input.readUInt32();
                                } else if (tag == 18) {
                                    // Tag 18 is field 2, length-delimited: the log message, read
                                    // before its bit is set.
                                    String s = input.readString();
                                    this.bitField0_ |= 2;
                                    this.logMessage_ = s;
                                } else if (tag == 26) {
                                    // Tag 26 is field 3, the user ID string.
                                    String s2 = input.readString();
                                    this.bitField0_ |= 4;
                                    this.userId_ = s2;
                                } else if (tag == 34) {
                                    // Tag 34 is field 4, the optional log type string; 34 is four
                                    // times eight plus two.
                                    String s3 = input.readString();
                                    this.bitField0_ |= 8;
                                    this.logType_ = s3;
                                } else if (!parseUnknownField(tag, input)) {
                                    // Group-end tags stop the loop; other unknown tags are kept
                                    // for re-serialization.
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wrapped with the partially parsed event attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Parser built once under the class lock and reused.
                    if (PARSER == null) {
                        synchronized (LiteLogEvent.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasLevel() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public int getLevel() {
            // 0 when unset; since level is required, hasLevel matters for the completeness check.
            return this.level_;
        }

        private void setLevel(int value) {
            this.bitField0_ |= 1;
            // Bit 1 is set even for level 0, so a zero level still satisfies the required check.
            this.level_ = value;
        }

        private void clearLevel() {
            this.bitField0_ &= -2;
            this.level_ = 0;
        }

        @Override
        public boolean hasLogMessage() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public String getLogMessage() {
            return this.logMessage_;
        }

        @Override
        public ByteString getLogMessageBytes() {
            // UTF-8 encoding made fresh on every call.
            return ByteString.copyFromUtf8(this.logMessage_);
        }

        private void setLogMessage(String value) {
            if (value != null) {
                this.bitField0_ |= 2;
                this.logMessage_ = value;
                return;
            }
            throw null;
        }

        private void clearLogMessage() {
            this.bitField0_ &= -3;
            // Restores the default instance's value and clears bit 2, making the event incomplete.
            this.logMessage_ = getDefaultInstance().getLogMessage();
        }

        private void setLogMessageBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 2;
                // Decodes the raw bytes as UTF-8 into the stored String.
                this.logMessage_ = value.toStringUtf8();
                return;
            }
            throw null;
        }

        @Override
        public boolean hasUserId() {
            return (this.bitField0_ & 4) == 4;
        }

        @Override
        public String getUserId() {
            return this.userId_;
        }

        @Override
        public ByteString getUserIdBytes() {
            // Fresh UTF-8 bytes of the user ID on each call.
            return ByteString.copyFromUtf8(this.userId_);
        }

        private void setUserId(String value) {
            if (value != null) {
                this.bitField0_ |= 4;
                this.userId_ = value;
                return;
            }
            throw null;
        }

        private void clearUserId() {
            this.bitField0_ &= -5;
            // Clearing the user ID also makes the event fail its required check.
            this.userId_ = getDefaultInstance().getUserId();
        }

        private void setUserIdBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 4;
                // Stores the user ID decoded from UTF-8 bytes and marks it present.
                this.userId_ = value.toStringUtf8();
                return;
            }
            throw null;
        }

        @Override
        public boolean hasLogType() {
            return (this.bitField0_ & 8) == 8;
        }

        @Override
        public String getLogType() {
            return this.logType_;
        }

        @Override
        public ByteString getLogTypeBytes() {
            // Encodes the optional log type to UTF-8 on each call, even when it is unset.
            return ByteString.copyFromUtf8(this.logType_);
        }

        private void setLogType(String value) {
            if (value != null) {
                this.bitField0_ |= 8;
                this.logType_ = value;
                return;
            }
            throw null;
        }

        private void clearLogType() {
            this.bitField0_ &= -9;
            // Clears bit 8 and restores the default string; the event's completeness is
            // unaffected.
            this.logType_ = getDefaultInstance().getLogType();
        }

        private void setLogTypeBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 8;
                // Decoded from UTF-8 before storing, like the other byte setters.
                this.logType_ = value.toStringUtf8();
                return;
            }
            throw null;
        }

        /**
         * Writes the level and the three strings in field order when present, then unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeUInt32(1, this.level_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeString(2, getLogMessage());
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeString(3, getUserId());
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeString(4, getLogType());
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * Cached size. For example level 3 costs 2 bytes, logMessage "hello" costs 1 tag, 1 length
         * and 5 data bytes, 7 in all, and userId "u1" costs 4, so 13 overall with no logType.
         */
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int total = 0;
            if ((this.bitField0_ & 1) == 1) {
                total = 0 + CodedOutputStream.computeUInt32Size(1, this.level_);
            }
            if ((this.bitField0_ & 2) == 2) {
                total += CodedOutputStream.computeStringSize(2, getLogMessage());
            }
            if ((this.bitField0_ & 4) == 4) {
                total += CodedOutputStream.computeStringSize(3, getUserId());
            }
            if ((this.bitField0_ & 8) == 8) {
                total += CodedOutputStream.computeStringSize(4, getLogType());
            }
            total += this.unknownFields.getSerializedSize();
            // Cached so repeated calls, such as the one made when this event is nested in a PDU,
            // skip recomputation.
            this.memoizedSerializedSize = total;
            return total;
        }

        /**
         * Parses and requires level, logMessage and userId, throwing if any is missing.
         */
        public static LiteLogEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static LiteLogEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static LiteLogEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static LiteLogEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static LiteLogEvent parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static LiteLogEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed event from a stream that may hold several.
         */
        public static LiteLogEvent parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static LiteLogEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static LiteLogEvent parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static LiteLogEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (LiteLogEvent) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Builder pre-filled with the prototype's set fields.
         */
        public static Builder newBuilder(LiteLogEvent prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static LiteLogEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<LiteLogEvent> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Freezes the shared empty event when the class loads.
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    /**
     * Read-only view shared by LiteLogEvent and its Builder.
     */
    public interface LiteLogEventOrBuilder extends MessageLiteOrBuilder {
        int getLevel();

        String getLogMessage();

        ByteString getLogMessageBytes();

        String getLogType();

        ByteString getLogTypeBytes();

        String getUserId();

        ByteString getUserIdBytes();

        boolean hasLevel();

        boolean hasLogMessage();

        boolean hasLogType();

        boolean hasUserId();
    }

    /**
     * Sixteen constants whose numbers are the multiples of 256 from 256 to 4096, one per step of
     * 256.
     */
    public enum TLogCategory implements Internal.EnumLite {
        LOG_SYS(256),
        LOG_ERR(512),
        LOG_DBG(768),
        LOG_CON(1024),
        LOG_USR(1280),
        LOG_NET(1536),
        LOG_TXM(1792),
        LOG_PHN(2048),
        LOG_REC(2304),
        LOG_CHD(2560),
        LOG_PRT(2816),
        LOG_PRS(3072),
        LOG_CHT(3328),
        LOG_FCP(3584),
        LOG_FTS(3840),
        LOG_RLT(4096);
        
        /**
         * Constant copies of the sixteen numbers, listed alphabetically; each must match its
         * constructor argument above.
         */
        public static final int LOG_CHD_VALUE = 2560;
        public static final int LOG_CHT_VALUE = 3328;
        public static final int LOG_CON_VALUE = 1024;
        public static final int LOG_DBG_VALUE = 768;
        public static final int LOG_ERR_VALUE = 512;
        public static final int LOG_FCP_VALUE = 3584;
        public static final int LOG_FTS_VALUE = 3840;
        public static final int LOG_NET_VALUE = 1536;
        public static final int LOG_PHN_VALUE = 2048;
        public static final int LOG_PRS_VALUE = 3072;
        public static final int LOG_PRT_VALUE = 2816;
        public static final int LOG_REC_VALUE = 2304;
        public static final int LOG_RLT_VALUE = 4096;
        public static final int LOG_SYS_VALUE = 256;
        public static final int LOG_TXM_VALUE = 1792;
        public static final int LOG_USR_VALUE = 1280;
        /**
         * Runtime lookups go through forNumber, so the table stays in one place.
         */
        private static final Internal.EnumLiteMap<TLogCategory> internalValueMap = new Internal.EnumLiteMap<TLogCategory>() {
            @Override
            public TLogCategory findValueByNumber(int number) {
                return TLogCategory.forNumber(number);
            }
        };
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static TLogCategory valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Exact-match switch: 4096 returns LOG_RLT, while 0, 257 or 4352 return null because only
         * exact multiples from 256 to 4096 are listed.
         */
        public static TLogCategory forNumber(int value) {
            switch (value) {
                case 256:
                    return LOG_SYS;
                case 512:
                    return LOG_ERR;
                case 768:
                    return LOG_DBG;
                case 1024:
                    return LOG_CON;
                case 1280:
                    return LOG_USR;
                case 1536:
                    return LOG_NET;
                case 1792:
                    return LOG_TXM;
                case 2048:
                    return LOG_PHN;
                case 2304:
                    return LOG_REC;
                case 2560:
                    return LOG_CHD;
                case 2816:
                    return LOG_PRT;
                case 3072:
                    return LOG_PRS;
                case 3328:
                    return LOG_CHT;
                case 3584:
                    return LOG_FCP;
                case 3840:
                    return LOG_FTS;
                case 4096:
                    return LOG_RLT;
                default:
                    return null;
            }
        }

        /**
         * Exposes the map created once with the enum class.
         */
        public static Internal.EnumLiteMap<TLogCategory> internalGetValueMap() {
            return internalValueMap;
        }

        TLogCategory(int value) {
            this.value = value;
        }
    }

    /**
     * Single constant numbered 1; any other number has no constant here.
     */
    public enum VoipControlPayload implements Internal.EnumLite {
        PT_RIOSLitePDU(1);
        
        public static final int PT_RIOSLitePDU_VALUE = 1;
        /**
         * Delegates to forNumber like the other enums' maps.
         */
        private static final Internal.EnumLiteMap<VoipControlPayload> internalValueMap = new Internal.EnumLiteMap<VoipControlPayload>() {
            @Override
            public VoipControlPayload findValueByNumber(int number) {
                return VoipControlPayload.forNumber(number);
            }
        };
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static VoipControlPayload valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Only 1 maps to PT_RIOSLitePDU; 0, 2 or any other number returns null.
         */
        public static VoipControlPayload forNumber(int value) {
            if (value != 1) {
                return null;
            }
            return PT_RIOSLitePDU;
        }

        public static Internal.EnumLiteMap<VoipControlPayload> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Stores the single constant's number for getNumber.
         */
        VoipControlPayload(int value) {
            this.value = value;
        }
    }
}
