/*
 * Encodes, decodes and holds two protocol buffer messages for the lite runtime, plus the three
 * enums they use. Pdu is an extendable message with a PDU type, session and request identifiers, a
 * timestamp, a response string, a flags value and two keepalive durations; RIOSCertificate holds
 * certificate names, a revocation string, raw certificate bytes, their encoding, a CA marker and a
 * site number. Each message keeps its values in private fields and marks which ones were set in a
 * single presence bit field, one bit per field in field-number order. Callers read through has/get
 * methods and write only through the nested Builder, which copies the instance before changing it.
 * Serialization (writeTo, getSerializedSize) and parsing (the stream branch of dynamicMethod) both
 * test those same bits and tags, and enum numbers the enums do not recognize are kept as unknown
 * fields instead of being stored.
 */
package com.cyrevia.chat;

/**
 * Only a container for the nested message and enum types; the private constructor means it is
 * never instantiated.
 */
public final class Api {
  private Api() {}
  /**
   * Read-only view implemented by both Pdu and Pdu.Builder, so code can inspect either one the
   * same way; every field has a has-method that reports presence separately from the value,
   * because an unset field still returns a default from its getter.
   */
  public interface PduOrBuilder extends
      com.google.protobuf.GeneratedMessageLite.
          ExtendableMessageOrBuilder<Pdu, Pdu.Builder> {

    boolean hasApiSessionPduType();
    ApiSessionPduType getApiSessionPduType();

    boolean hasSessionID();
    com.google.protobuf.ByteString getSessionID();

    boolean hasTimestamp();
    int getTimestamp();

    boolean hasResponse();
    String getResponse();
    com.google.protobuf.ByteString
        getResponseBytes();

    boolean hasFlags();
    ApiSessionFlags getFlags();

    boolean hasKeepaliveReceiveTimeoutSec();
    int getKeepaliveReceiveTimeoutSec();

    boolean hasKeepaliveSendIntervalSec();
    int getKeepaliveSendIntervalSec();

    boolean hasRequestId();
    com.google.protobuf.ByteString getRequestId();
  }
  /**
   * Immutable once built: all mutators are private and are reached only through Builder after it
   * copies the instance. Presence lives in bitField0_, with bit 0x01 for field 1 up to 0x80 for
   * field 8, and every getter, writeTo, getSerializedSize and the parser test or set exactly those
   * bits.
   */
  public  static final class Pdu extends
      com.google.protobuf.GeneratedMessageLite.ExtendableMessage<
        Pdu, Pdu.Builder> implements
      PduOrBuilder {
    /**
     * Seeds the reference-typed fields with empty, non-null values so getters never return null,
     * even for a message where nothing was set.
     */
    private Pdu() {
      sessionID_ = com.google.protobuf.ByteString.EMPTY;
      response_ = "";
      requestId_ = com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * Presence bits, one per field; setting a value ORs its bit in, clearing ANDs it out, and
     * merges OR in the other message's bits.
     */
    private int bitField0_;
    /**
     * Cache for the initialization check: -1 means not yet computed, 0 means a check failed, 1
     * means it passed; only the IS_INITIALIZED branch of dynamicMethod writes it.
     */
    private byte memoizedIsInitialized = -1;
    public static final int API_SESSION_PDU_TYPE_FIELD_NUMBER = 1;
    private int apiSessionPduType_;
    public boolean hasApiSessionPduType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * The stored value is a wire number, so it is mapped back through forNumber; a number with no
     * constant would read as NO_COMMAND. In this class the number is only ever written from a
     * valid constant, from 0 on clear, or from a parse that has already passed forNumber.
     */
    public ApiSessionPduType getApiSessionPduType() {
      ApiSessionPduType result = ApiSessionPduType.forNumber(apiSessionPduType_);
      return result == null ? ApiSessionPduType.NO_COMMAND : result;
    }
    /**
     * Rejects null before touching the presence bit, so a failed call leaves the message
     * unchanged; the enum is kept as its number.
     */
    private void setApiSessionPduType(ApiSessionPduType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      apiSessionPduType_ = value.getNumber();
      }
    /**
     * Resets both the bit and the number; 0 maps to NO_COMMAND, so a cleared field and a never-set
     * field read the same.
     */
    private void clearApiSessionPduType() {
      bitField0_ = (bitField0_ & ~0x00000001);
      apiSessionPduType_ = 0;
    }

    public static final int SESSIONID_FIELD_NUMBER = 2;
    private com.google.protobuf.ByteString sessionID_;
    public boolean hasSessionID() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public com.google.protobuf.ByteString getSessionID() {
      return sessionID_;
    }
    private void setSessionID(com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
      sessionID_ = value;
    }
    private void clearSessionID() {
      bitField0_ = (bitField0_ & ~0x00000002);
      // Restores the value held by the shared default instance, which its constructor set to the
      // empty ByteString.
      sessionID_ = getDefaultInstance().getSessionID();
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 3;
    private int timestamp_;
    public boolean hasTimestamp() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * Carried on the wire as an unsigned 32-bit integer but exposed as a Java int, so large values
     * look negative: a wire value of 3000000000 reads back here as -1294967296.
     */
    public int getTimestamp() {
      return timestamp_;
    }
    private void setTimestamp(int value) {
      bitField0_ |= 0x00000004;
      timestamp_ = value;
    }
    private void clearTimestamp() {
      bitField0_ = (bitField0_ & ~0x00000004);
      timestamp_ = 0;
    }

    public static final int RESPONSE_FIELD_NUMBER = 4;
    private String response_;
    public boolean hasResponse() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public String getResponse() {
      return response_;
    }
    /**
     * Builds a fresh UTF-8 copy of the string on every call; nothing is cached.
     */
    public com.google.protobuf.ByteString
        getResponseBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(response_);
    }
    private void setResponse(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
      response_ = value;
    }
    /**
     * Converts the bytes to a String at once, so afterwards the field holds text and
     * getResponseBytes re-encodes it.
     */
    private void setResponseBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
      response_ = value.toStringUtf8();
    }
    private void clearResponse() {
      bitField0_ = (bitField0_ & ~0x00000008);
      response_ = getDefaultInstance().getResponse();
    }

    public static final int FLAGS_FIELD_NUMBER = 5;
    private int flags_;
    public boolean hasFlags() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * Falls back to EMPTY for any number without a constant, mirroring the PDU type getter.
     */
    public ApiSessionFlags getFlags() {
      ApiSessionFlags result = ApiSessionFlags.forNumber(flags_);
      return result == null ? ApiSessionFlags.EMPTY : result;
    }
    /**
     * Stores the constant's number, so only values the enum knows (0 or 1) can be set through
     * here.
     */
    private void setFlags(ApiSessionFlags value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000010;
      flags_ = value.getNumber();
      }
    private void clearFlags() {
      bitField0_ = (bitField0_ & ~0x00000010);
      flags_ = 0;
    }

    public static final int KEEPALIVE_RECEIVE_TIMEOUT_SEC_FIELD_NUMBER = 6;
    private int keepaliveReceiveTimeoutSec_;
    public boolean hasKeepaliveReceiveTimeoutSec() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * Sent as a signed int32; a negative value is still accepted and, per protobuf varint rules,
     * takes ten bytes on the wire.
     */
    public int getKeepaliveReceiveTimeoutSec() {
      return keepaliveReceiveTimeoutSec_;
    }
    private void setKeepaliveReceiveTimeoutSec(int value) {
      bitField0_ |= 0x00000020;
      keepaliveReceiveTimeoutSec_ = value;
    }
    private void clearKeepaliveReceiveTimeoutSec() {
      bitField0_ = (bitField0_ & ~0x00000020);
      keepaliveReceiveTimeoutSec_ = 0;
    }

    public static final int KEEPALIVE_SEND_INTERVAL_SEC_FIELD_NUMBER = 7;
    private int keepaliveSendIntervalSec_;
    public boolean hasKeepaliveSendIntervalSec() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getKeepaliveSendIntervalSec() {
      return keepaliveSendIntervalSec_;
    }
    private void setKeepaliveSendIntervalSec(int value) {
      bitField0_ |= 0x00000040;
      keepaliveSendIntervalSec_ = value;
    }
    private void clearKeepaliveSendIntervalSec() {
      bitField0_ = (bitField0_ & ~0x00000040);
      keepaliveSendIntervalSec_ = 0;
    }

    public static final int REQUEST_ID_FIELD_NUMBER = 8;
    private com.google.protobuf.ByteString requestId_;
    public boolean hasRequestId() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * Holds raw bytes with no interpretation; the empty ByteString is returned when the field is
     * absent.
     */
    public com.google.protobuf.ByteString getRequestId() {
      return requestId_;
    }
    private void setRequestId(com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
      requestId_ = value;
    }
    private void clearRequestId() {
      bitField0_ = (bitField0_ & ~0x00000080);
      requestId_ = getDefaultInstance().getRequestId();
    }

    /**
     * Writes only fields whose presence bit is set, in ascending field number, then the
     * extensions, then any unknown fields kept from parsing. The conditions here must match
     * getSerializedSize exactly, or the cached size would disagree with the bytes written.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      com.google.protobuf.GeneratedMessageLite
        .ExtendableMessage<Pdu, Pdu.Builder>.ExtensionWriter
          extensionWriter = newExtensionWriter();
      // Each write emits a tag of (field number shifted left three) OR wire type, then the value:
      // CREATE_SESSION_REQ comes out as bytes 0x08 0x01, and CREATE_SESSION_RESP (65) still fits
      // one value byte as 0x08 0x41.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, apiSessionPduType_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, sessionID_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Written as unsigned, so the negative int that stands for 3000000000 is encoded as that
        // unsigned value in five varint bytes.
        output.writeUInt32(3, timestamp_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // Reads through the getter so the string is UTF-8 encoded at write time.
        output.writeString(4, getResponse());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeEnum(5, flags_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // A negative keepalive value is sign-extended to ten varint bytes; -1 therefore costs
        // eleven bytes including its tag.
        output.writeInt32(6, keepaliveReceiveTimeoutSec_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt32(7, keepaliveSendIntervalSec_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, requestId_);
      }
      // Writes every extension whose number is below 536870912, which is 2 to the 29th and one
      // past the largest legal protobuf field number, so no extension is left out.
      extensionWriter.writeUntil(536870912, output);
      // Unknown fields, including enum numbers the parser did not recognize, are written back, so
      // parsing and re-serializing keeps them.
      unknownFields.writeTo(output);
    }

    /**
     * Computes the encoded length once and caches it in memoizedSerializedSize, where -1 means not
     * computed yet. Example: a PDU type of 1 plus a 16-byte session ID gives 2 bytes (tag, value)
     * plus 18 bytes (tag, length, data), 20 in total. The cache relies on the message never
     * changing after it is built.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, apiSessionPduType_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, sessionID_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(3, timestamp_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getResponse());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(5, flags_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(6, keepaliveReceiveTimeoutSec_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(7, keepaliveSendIntervalSec_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(8, requestId_);
      }
      // Extensions and unknown fields are counted last, in the same order writeTo emits them.
      size += extensionsSerializedSize();
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parse overload hands DEFAULT_INSTANCE to the library as the prototype, which ends up
     * creating a new instance and filling it through the stream branch of dynamicMethod; malformed
     * input surfaces as InvalidProtocolBufferException.
     */
    public static Pdu parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Pdu parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Pdu parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    /**
     * Reads a varint length prefix and then only that many bytes, so several messages can be read
     * one after another from the same stream.
     */
    public static Pdu parseDelimitedFrom(
                    java.io.InputStream input)
                    throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * The registry lets the parser recognize extensions of Pdu; the overloads without it leave
     * extension data as unknown fields.
     */
    public static Pdu parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Pdu parseFrom(
        byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Pdu parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Pdu parseFrom(java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Pdu parseFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Pdu parseDelimitedFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * The shared, immutable empty message; every getter on it returns the defaults seeded in the
     * constructor.
     */
    public static Pdu getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Returns the parser created lazily by the GET_PARSER branch, so every call yields the same
     * object.
     */
    public static com.google.protobuf.Parser<Pdu> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts from the empty default and merges the prototype, so each field present in the
     * prototype is copied along with its presence bit.
     */
    public static Builder newBuilder(Pdu prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Wraps an instance of the message; each setter and clear method calls copyOnWrite first, so a
     * message already returned from this builder is not changed by later edits. Every mutator
     * returns this for chaining.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.ExtendableBuilder<
          Pdu, Builder> implements
        PduOrBuilder {
      // Construct using Pdu.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * Getters read straight from the working instance, so they reflect edits not yet turned into
       * a built message.
       */
      public boolean hasApiSessionPduType() {
        return instance.hasApiSessionPduType();
      }
      public ApiSessionPduType getApiSessionPduType() {
        return instance.getApiSessionPduType();
      }
      /**
       * A null value still triggers copyOnWrite before the instance setter throws
       * NullPointerException; the copy's field is left unchanged.
       */
      public Builder setApiSessionPduType(ApiSessionPduType value) {
        copyOnWrite();
        instance.setApiSessionPduType(value);
        return this;
      }
      public Builder clearApiSessionPduType() {
        copyOnWrite();
        instance.clearApiSessionPduType();
        return this;
      }

      public boolean hasSessionID() {
        return instance.hasSessionID();
      }
      public com.google.protobuf.ByteString getSessionID() {
        return instance.getSessionID();
      }
      public Builder setSessionID(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSessionID(value);
        return this;
      }
      public Builder clearSessionID() {
        copyOnWrite();
        instance.clearSessionID();
        return this;
      }

      public boolean hasTimestamp() {
        return instance.hasTimestamp();
      }
      public int getTimestamp() {
        return instance.getTimestamp();
      }
      public Builder setTimestamp(int value) {
        copyOnWrite();
        instance.setTimestamp(value);
        return this;
      }
      public Builder clearTimestamp() {
        copyOnWrite();
        instance.clearTimestamp();
        return this;
      }

      public boolean hasResponse() {
        return instance.hasResponse();
      }
      public String getResponse() {
        return instance.getResponse();
      }
      public com.google.protobuf.ByteString
          getResponseBytes() {
        return instance.getResponseBytes();
      }
      /**
       * Null is refused by the instance setter with NullPointerException; an empty string is
       * accepted and marks the field present.
       */
      public Builder setResponse(
          String value) {
        copyOnWrite();
        instance.setResponse(value);
        return this;
      }
      public Builder setResponseBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setResponseBytes(value);
        return this;
      }
      public Builder clearResponse() {
        copyOnWrite();
        instance.clearResponse();
        return this;
      }

      public boolean hasFlags() {
        return instance.hasFlags();
      }
      public ApiSessionFlags getFlags() {
        return instance.getFlags();
      }
      public Builder setFlags(ApiSessionFlags value) {
        copyOnWrite();
        instance.setFlags(value);
        return this;
      }
      public Builder clearFlags() {
        copyOnWrite();
        instance.clearFlags();
        return this;
      }

      public boolean hasKeepaliveReceiveTimeoutSec() {
        return instance.hasKeepaliveReceiveTimeoutSec();
      }
      public int getKeepaliveReceiveTimeoutSec() {
        return instance.getKeepaliveReceiveTimeoutSec();
      }
      public Builder setKeepaliveReceiveTimeoutSec(int value) {
        copyOnWrite();
        instance.setKeepaliveReceiveTimeoutSec(value);
        return this;
      }
      public Builder clearKeepaliveReceiveTimeoutSec() {
        copyOnWrite();
        instance.clearKeepaliveReceiveTimeoutSec();
        return this;
      }

      public boolean hasKeepaliveSendIntervalSec() {
        return instance.hasKeepaliveSendIntervalSec();
      }
      public int getKeepaliveSendIntervalSec() {
        return instance.getKeepaliveSendIntervalSec();
      }
      public Builder setKeepaliveSendIntervalSec(int value) {
        copyOnWrite();
        instance.setKeepaliveSendIntervalSec(value);
        return this;
      }
      public Builder clearKeepaliveSendIntervalSec() {
        copyOnWrite();
        instance.clearKeepaliveSendIntervalSec();
        return this;
      }

      public boolean hasRequestId() {
        return instance.hasRequestId();
      }
      public com.google.protobuf.ByteString getRequestId() {
        return instance.getRequestId();
      }
      public Builder setRequestId(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setRequestId(value);
        return this;
      }
      public Builder clearRequestId() {
        copyOnWrite();
        instance.clearRequestId();
        return this;
      }
    }
    /**
     * Single entry point the lite runtime calls for creation, initialization checks, merging,
     * parsing and parser lookup; the operation is chosen by method, and arg0 and arg1 change
     * meaning with it.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        // Creates a blank mutable message; the runtime uses it as the target for parsing and as
        // the copy made by copyOnWrite.
        case NEW_MUTABLE_INSTANCE: {
          return new Pdu();
        }
        // A non-null result means initialized, null means not; a cached answer short-circuits the
        // check.
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // arg0 says whether the result may be cached; when false, the answer is computed but not
          // stored.
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // Pdu declares no required fields, so only its extensions can make it uninitialized.
          if (!extensionsAreInitialized()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (shouldMemoize) memoizedIsInitialized = 1;
          return DEFAULT_INSTANCE;
        }
        // Nothing needs freezing here: every field is a primitive, a String or a ByteString.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Copies or merges field by field from other; the visitor chooses each result from both
        // messages' presence flags and values, and every one of the eight fields is passed through
        // it.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          Pdu other = (Pdu) arg1;
          apiSessionPduType_ = visitor.visitInt(hasApiSessionPduType(), apiSessionPduType_,
              other.hasApiSessionPduType(), other.apiSessionPduType_);
          sessionID_ = visitor.visitByteString(hasSessionID(), sessionID_,
              other.hasSessionID(), other.sessionID_);
          timestamp_ = visitor.visitInt(hasTimestamp(), timestamp_,
              other.hasTimestamp(), other.timestamp_);
          response_ = visitor.visitString(hasResponse(), response_,
              other.hasResponse(), other.response_);
          flags_ = visitor.visitInt(hasFlags(), flags_,
              other.hasFlags(), other.flags_);
          keepaliveReceiveTimeoutSec_ = visitor.visitInt(hasKeepaliveReceiveTimeoutSec(), keepaliveReceiveTimeoutSec_,
              other.hasKeepaliveReceiveTimeoutSec(), other.keepaliveReceiveTimeoutSec_);
          keepaliveSendIntervalSec_ = visitor.visitInt(hasKeepaliveSendIntervalSec(), keepaliveSendIntervalSec_,
              other.hasKeepaliveSendIntervalSec(), other.keepaliveSendIntervalSec_);
          requestId_ = visitor.visitByteString(hasRequestId(), requestId_,
              other.hasRequestId(), other.requestId_);
          // Only a merge ORs in other's presence bits, so a field set in either message counts as
          // present afterward.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;

          }
          return this;
        }
        // Reads tags until the end of input, filling fields in whatever order they arrive; a field
        // that appears twice keeps its last value.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // A tag of 0 means the input is exhausted, which ends the loop normally.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Any tag not matched below, including extension numbers, goes to the library with
                // the registry; a false return, such as on an end-group tag, stops parsing.
                default: {
                  if (!parseUnknownField(getDefaultInstanceForType(),
                      input, extensionRegistry, tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 with varint wire type (1 shifted left three, OR 0).
                case 8: {
                  int rawValue = input.readEnum();
                    // An enum number with no constant is kept as an unknown varint under field 1
                    // and the presence bit stays clear: reading 3 leaves hasApiSessionPduType
                    // false, yet writeTo still re-emits the 3.
                    if (ApiSessionPduType.forNumber(rawValue) == null) {
                      super.mergeVarintField(1, rawValue);
                    } else {
                      bitField0_ |= 0x00000001;
                      apiSessionPduType_ = rawValue;
                    }
                    break;
                }
                // Tag 18 is field 2 with length-delimited wire type (2 shifted left three, OR 2).
                case 18: {
                  bitField0_ |= 0x00000002;
                  sessionID_ = input.readBytes();
                  break;
                }
                // Tag 24 is field 3 as a varint; readUInt32 keeps the low 32 bits, which is why
                // large timestamps appear negative in Java.
                case 24: {
                  bitField0_ |= 0x00000004;
                  timestamp_ = input.readUInt32();
                  break;
                }
                // Tag 34 is field 4, length-delimited; the string is decoded before the presence
                // bit is set, so a failed read leaves the bit unchanged.
                case 34: {
                  String s = input.readString();
                  bitField0_ |= 0x00000008;
                  response_ = s;
                  break;
                }
                // Tag 40 is field 5; unknown flag numbers are diverted to unknown fields just as
                // for the PDU type.
                case 40: {
                  int rawValue = input.readEnum();
                    if (ApiSessionFlags.forNumber(rawValue) == null) {
                      super.mergeVarintField(5, rawValue);
                    } else {
                      bitField0_ |= 0x00000010;
                      flags_ = rawValue;
                    }
                    break;
                }
                // Tags 48 and 56 are fields 6 and 7, read as signed int32 varints.
                case 48: {
                  bitField0_ |= 0x00000020;
                  keepaliveReceiveTimeoutSec_ = input.readInt32();
                  break;
                }
                case 56: {
                  bitField0_ |= 0x00000040;
                  keepaliveSendIntervalSec_ = input.readInt32();
                  break;
                }
                // Tag 66 is field 8, length-delimited (8 shifted left three, OR 2).
                case 66: {
                  bitField0_ |= 0x00000080;
                  requestId_ = input.readBytes();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse errors leave the method wrapped in a RuntimeException, with the partly filled
            // message attached to the protobuf exception through setUnfinishedMessage.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // A plain I/O failure is recast as InvalidProtocolBufferException with the same
            // message, so callers see one exception type for parse failures.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling through once the stream loop ends without an exception, so that
        // branch returns the default instance rather than this.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking on the class: the volatile PARSER keeps a second thread from
          // seeing a half-built parser, and the inner test keeps two threads from both creating
          // one.
          if (PARSER == null) {
            synchronized (Pdu.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Any operation not listed above is unsupported for this type.
      throw new UnsupportedOperationException();
    }


    private static final Pdu DEFAULT_INSTANCE;
    static {
      // Made immutable at class load, before any builder or parser can use it as a prototype.
      DEFAULT_INSTANCE = new Pdu();
      DEFAULT_INSTANCE.makeImmutable();
    }

    private static volatile com.google.protobuf.Parser<Pdu> PARSER;
  }

  /**
   * Shared read-only view of RIOSCertificate and its Builder; each string field also has a Bytes
   * accessor that encodes it as UTF-8.
   */
  public interface RIOSCertificateOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    boolean hasIssuerName();
    String getIssuerName();
    com.google.protobuf.ByteString
        getIssuerNameBytes();

    boolean hasSerialNumber();
    String getSerialNumber();
    com.google.protobuf.ByteString
        getSerialNumberBytes();

    boolean hasSubjectName();
    String getSubjectName();
    com.google.protobuf.ByteString
        getSubjectNameBytes();

    boolean hasIsRevoked();
    String getIsRevoked();
    com.google.protobuf.ByteString
        getIsRevokedBytes();

    boolean hasCertData();
    com.google.protobuf.ByteString getCertData();

    boolean hasCertFormat();
    CertificateEncoding getCertFormat();

    boolean hasIsInstalledCA();
    boolean getIsInstalledCA();

    boolean hasSiteID();
    int getSiteID();
  }
  /**
   * A plain message without extensions. Issuer name, serial number and subject name must be
   * present for the message to count as initialized; the other five fields are optional. Presence
   * bits run from 0x01 for field 1 to 0x80 for field 8, as in Pdu.
   */
  public  static final class RIOSCertificate extends
      com.google.protobuf.GeneratedMessageLite<
          RIOSCertificate, RIOSCertificate.Builder> implements
      RIOSCertificateOrBuilder {
    /**
     * Gives every string and byte field a non-null empty default; the enum, boolean and int fields
     * start at 0 or false.
     */
    private RIOSCertificate() {
      issuerName_ = "";
      serialNumber_ = "";
      subjectName_ = "";
      isRevoked_ = "";
      certData_ = com.google.protobuf.ByteString.EMPTY;
    }
    private int bitField0_;
    /**
     * Initialization cache as in Pdu, with -1 unknown, 0 failed and 1 passed; here it records the
     * required-field check.
     */
    private byte memoizedIsInitialized = -1;
    public static final int ISSUER_NAME_FIELD_NUMBER = 1;
    private String issuerName_;
    public boolean hasIssuerName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public String getIssuerName() {
      return issuerName_;
    }
    public com.google.protobuf.ByteString
        getIssuerNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(issuerName_);
    }
    private void setIssuerName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
      issuerName_ = value;
    }
    /**
     * Decodes the bytes as UTF-8 at once; the field keeps only the String.
     */
    private void setIssuerNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
      issuerName_ = value.toStringUtf8();
    }
    private void clearIssuerName() {
      bitField0_ = (bitField0_ & ~0x00000001);
      issuerName_ = getDefaultInstance().getIssuerName();
    }

    public static final int SERIAL_NUMBER_FIELD_NUMBER = 2;
    private String serialNumber_;
    public boolean hasSerialNumber() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getSerialNumber() {
      return serialNumber_;
    }
    public com.google.protobuf.ByteString
        getSerialNumberBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(serialNumber_);
    }
    private void setSerialNumber(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
      serialNumber_ = value;
    }
    private void setSerialNumberBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
      serialNumber_ = value.toStringUtf8();
    }
    private void clearSerialNumber() {
      bitField0_ = (bitField0_ & ~0x00000002);
      serialNumber_ = getDefaultInstance().getSerialNumber();
    }

    public static final int SUBJECT_NAME_FIELD_NUMBER = 3;
    private String subjectName_;
    public boolean hasSubjectName() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getSubjectName() {
      return subjectName_;
    }
    public com.google.protobuf.ByteString
        getSubjectNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(subjectName_);
    }
    private void setSubjectName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
      subjectName_ = value;
    }
    private void setSubjectNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
      subjectName_ = value.toStringUtf8();
    }
    private void clearSubjectName() {
      bitField0_ = (bitField0_ & ~0x00000004);
      subjectName_ = getDefaultInstance().getSubjectName();
    }

    public static final int ISREVOKED_FIELD_NUMBER = 4;
    private String isRevoked_;
    public boolean hasIsRevoked() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * Stored and sent as a string field, not a boolean; the empty string is returned when absent.
     */
    public String getIsRevoked() {
      return isRevoked_;
    }
    public com.google.protobuf.ByteString
        getIsRevokedBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(isRevoked_);
    }
    private void setIsRevoked(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
      isRevoked_ = value;
    }
    private void setIsRevokedBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
      isRevoked_ = value.toStringUtf8();
    }
    private void clearIsRevoked() {
      bitField0_ = (bitField0_ & ~0x00000008);
      isRevoked_ = getDefaultInstance().getIsRevoked();
    }

    public static final int CERT_DATA_FIELD_NUMBER = 5;
    private com.google.protobuf.ByteString certData_;
    public boolean hasCertData() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * Raw certificate bytes, kept as given; the cert format field records which encoding they use.
     */
    public com.google.protobuf.ByteString getCertData() {
      return certData_;
    }
    private void setCertData(com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
      certData_ = value;
    }
    private void clearCertData() {
      bitField0_ = (bitField0_ & ~0x00000010);
      certData_ = getDefaultInstance().getCertData();
    }

    public static final int CERT_FORMAT_FIELD_NUMBER = 6;
    private int certFormat_;
    public boolean hasCertFormat() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * Falls back to RIOSCERT_PEM, number 0, for an unset field or a number without a constant.
     */
    public CertificateEncoding getCertFormat() {
      CertificateEncoding result = CertificateEncoding.forNumber(certFormat_);
      return result == null ? CertificateEncoding.RIOSCERT_PEM : result;
    }
    private void setCertFormat(CertificateEncoding value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000020;
      certFormat_ = value.getNumber();
      }
    private void clearCertFormat() {
      bitField0_ = (bitField0_ & ~0x00000020);
      certFormat_ = 0;
    }

    public static final int ISINSTALLEDCA_FIELD_NUMBER = 7;
    private boolean isInstalledCA_;
    public boolean hasIsInstalledCA() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public boolean getIsInstalledCA() {
      // Presence is tracked apart from the value: a field never set and one set to false both
      // return false here, and only hasIsInstalledCA tells them apart.
      return isInstalledCA_;
    }
    private void setIsInstalledCA(boolean value) {
      bitField0_ |= 0x00000040;
      isInstalledCA_ = value;
    }
    private void clearIsInstalledCA() {
      bitField0_ = (bitField0_ & ~0x00000040);
      isInstalledCA_ = false;
    }

    public static final int SITE_ID_FIELD_NUMBER = 8;
    private int siteID_;
    public boolean hasSiteID() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public int getSiteID() {
      // A signed int32 site number; 0 is returned when unset.
      return siteID_;
    }
    private void setSiteID(int value) {
      bitField0_ |= 0x00000080;
      siteID_ = value;
    }
    private void clearSiteID() {
      bitField0_ = (bitField0_ & ~0x00000080);
      siteID_ = 0;
    }

    /**
     * Same scheme as Pdu.writeTo: only present fields, ascending field number, then unknown
     * fields; there are no extensions to write.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeString(1, getIssuerName());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeString(2, getSerialNumber());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeString(3, getSubjectName());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeString(4, getIsRevoked());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, certData_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeEnum(6, certFormat_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        // A boolean is a one-byte varint, 0 or 1, after its tag byte, so this field always costs
        // two bytes.
        output.writeBool(7, isInstalledCA_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeInt32(8, siteID_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * Cached like Pdu's size. Example: an issuer name of "CA" alone costs 4 bytes, that is tag 10,
     * length 2 and two characters; adding isInstalledCA adds 2 more, giving 6.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getIssuerName());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getSerialNumber());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getSubjectName());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getIsRevoked());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, certData_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(6, certFormat_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(7, isInstalledCA_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(8, siteID_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * The library checks initialization after parsing, so these overloads fail with
     * InvalidProtocolBufferException when issuer name, serial number or subject name is missing,
     * even if the bytes are otherwise well formed.
     */
    public static RIOSCertificate parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static RIOSCertificate parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static RIOSCertificate parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    /**
     * Reads a varint length prefix and then that many bytes, leaving the stream positioned at the
     * next message.
     */
    public static RIOSCertificate parseDelimitedFrom(
                    java.io.InputStream input)
                    throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static RIOSCertificate parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RIOSCertificate parseFrom(
        byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static RIOSCertificate parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RIOSCertificate parseFrom(java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RIOSCertificate parseFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RIOSCertificate parseDelimitedFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static RIOSCertificate getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<RIOSCertificate> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies every field present in the prototype, together with its presence bit, into a fresh
     * builder.
     */
    public static Builder newBuilder(RIOSCertificate prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Same copy-before-write design as Pdu.Builder. Building a complete message succeeds only once
     * issuer name, serial number and subject name are all set.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          RIOSCertificate, Builder> implements
        RIOSCertificateOrBuilder {
      // Construct using RIOSCertificate.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public boolean hasIssuerName() {
        return instance.hasIssuerName();
      }
      public String getIssuerName() {
        return instance.getIssuerName();
      }
      public com.google.protobuf.ByteString
          getIssuerNameBytes() {
        return instance.getIssuerNameBytes();
      }
      /**
       * Null is rejected with NullPointerException; any other string, the empty one included,
       * marks the field present.
       */
      public Builder setIssuerName(
          String value) {
        copyOnWrite();
        instance.setIssuerName(value);
        return this;
      }
      public Builder setIssuerNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setIssuerNameBytes(value);
        return this;
      }
      public Builder clearIssuerName() {
        copyOnWrite();
        instance.clearIssuerName();
        return this;
      }

      public boolean hasSerialNumber() {
        return instance.hasSerialNumber();
      }
      public String getSerialNumber() {
        return instance.getSerialNumber();
      }
      public com.google.protobuf.ByteString
          getSerialNumberBytes() {
        return instance.getSerialNumberBytes();
      }
      public Builder setSerialNumber(
          String value) {
        copyOnWrite();
        instance.setSerialNumber(value);
        return this;
      }
      public Builder setSerialNumberBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSerialNumberBytes(value);
        return this;
      }
      public Builder clearSerialNumber() {
        copyOnWrite();
        instance.clearSerialNumber();
        return this;
      }

      public boolean hasSubjectName() {
        return instance.hasSubjectName();
      }
      public String getSubjectName() {
        return instance.getSubjectName();
      }
      public com.google.protobuf.ByteString
          getSubjectNameBytes() {
        return instance.getSubjectNameBytes();
      }
      public Builder setSubjectName(
          String value) {
        copyOnWrite();
        instance.setSubjectName(value);
        return this;
      }
      public Builder setSubjectNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSubjectNameBytes(value);
        return this;
      }
      public Builder clearSubjectName() {
        copyOnWrite();
        instance.clearSubjectName();
        return this;
      }

      public boolean hasIsRevoked() {
        return instance.hasIsRevoked();
      }
      public String getIsRevoked() {
        return instance.getIsRevoked();
      }
      public com.google.protobuf.ByteString
          getIsRevokedBytes() {
        return instance.getIsRevokedBytes();
      }
      public Builder setIsRevoked(
          String value) {
        copyOnWrite();
        instance.setIsRevoked(value);
        return this;
      }
      public Builder setIsRevokedBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setIsRevokedBytes(value);
        return this;
      }
      public Builder clearIsRevoked() {
        copyOnWrite();
        instance.clearIsRevoked();
        return this;
      }

      public boolean hasCertData() {
        return instance.hasCertData();
      }
      public com.google.protobuf.ByteString getCertData() {
        return instance.getCertData();
      }
      public Builder setCertData(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setCertData(value);
        return this;
      }
      public Builder clearCertData() {
        copyOnWrite();
        instance.clearCertData();
        return this;
      }

      public boolean hasCertFormat() {
        return instance.hasCertFormat();
      }
      public CertificateEncoding getCertFormat() {
        return instance.getCertFormat();
      }
      public Builder setCertFormat(CertificateEncoding value) {
        copyOnWrite();
        instance.setCertFormat(value);
        return this;
      }
      public Builder clearCertFormat() {
        copyOnWrite();
        instance.clearCertFormat();
        return this;
      }

      public boolean hasIsInstalledCA() {
        return instance.hasIsInstalledCA();
      }
      public boolean getIsInstalledCA() {
        return instance.getIsInstalledCA();
      }
      /**
       * Passing false still sets the presence bit, so the field is then encoded as an explicit
       * false.
       */
      public Builder setIsInstalledCA(boolean value) {
        copyOnWrite();
        instance.setIsInstalledCA(value);
        return this;
      }
      public Builder clearIsInstalledCA() {
        copyOnWrite();
        instance.clearIsInstalledCA();
        return this;
      }

      public boolean hasSiteID() {
        return instance.hasSiteID();
      }
      public int getSiteID() {
        return instance.getSiteID();
      }
      public Builder setSiteID(int value) {
        copyOnWrite();
        instance.setSiteID(value);
        return this;
      }
      public Builder clearSiteID() {
        copyOnWrite();
        instance.clearSiteID();
        return this;
      }
    }
    /**
     * Dispatch point for the lite runtime, laid out like Pdu's; the differences are the
     * required-field check and the unknown-field handling without an extension registry.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new RIOSCertificate();
        }
        case IS_INITIALIZED: {
          // A cached result answers at once: 1 returns the default instance, meaning initialized,
          // and 0 returns null.
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // issuer, serial number and subject are mandatory
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // The checks stop at the first missing required field, and with memoization allowed that
          // failure is cached as 0.
          if (!hasIssuerName()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasSerialNumber()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasSubjectName()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          // Reached only when all three required fields are present.
          if (shouldMemoize) memoizedIsInitialized = 1;
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Applies the visitor to each of the eight fields in field-number order, using both
        // messages' presence flags.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          RIOSCertificate other = (RIOSCertificate) arg1;
          issuerName_ = visitor.visitString(hasIssuerName(), issuerName_,
              other.hasIssuerName(), other.issuerName_);
          serialNumber_ = visitor.visitString(hasSerialNumber(), serialNumber_,
              other.hasSerialNumber(), other.serialNumber_);
          subjectName_ = visitor.visitString(hasSubjectName(), subjectName_,
              other.hasSubjectName(), other.subjectName_);
          isRevoked_ = visitor.visitString(hasIsRevoked(), isRevoked_,
              other.hasIsRevoked(), other.isRevoked_);
          certData_ = visitor.visitByteString(hasCertData(), certData_,
              other.hasCertData(), other.certData_);
          certFormat_ = visitor.visitInt(hasCertFormat(), certFormat_,
              other.hasCertFormat(), other.certFormat_);
          isInstalledCA_ = visitor.visitBoolean(hasIsInstalledCA(), isInstalledCA_,
              other.hasIsInstalledCA(), other.isInstalledCA_);
          siteID_ = visitor.visitInt(hasSiteID(), siteID_,
              other.hasSiteID(), other.siteID_);
          // A merge leaves a field marked present when it was set in either message.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Reads tags until the end of input; unlike Pdu, this message has no extensions, so no
        // registry is consulted.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  // Unrecognized tags are kept as unknown fields; a false return ends the loop.
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tags 10, 18, 26 and 34 are fields 1 to 4, each length-delimited (field shifted
                // left three, OR 2), and each is decoded as a string.
                case 10: {
                  String s = input.readString();
                  bitField0_ |= 0x00000001;
                  issuerName_ = s;
                  break;
                }
                case 18: {
                  String s = input.readString();
                  bitField0_ |= 0x00000002;
                  serialNumber_ = s;
                  break;
                }
                case 26: {
                  String s = input.readString();
                  bitField0_ |= 0x00000004;
                  subjectName_ = s;
                  break;
                }
                case 34: {
                  String s = input.readString();
                  bitField0_ |= 0x00000008;
                  isRevoked_ = s;
                  break;
                }
                // Tag 42 is field 5, length-delimited raw bytes.
                case 42: {
                  bitField0_ |= 0x00000010;
                  certData_ = input.readBytes();
                  break;
                }
                case 48: {
                  int rawValue = input.readEnum();
                    // Tag 48 is field 6; an encoding number above 2 or below 0 is kept as an
                    // unknown varint and the format stays unset.
                    if (CertificateEncoding.forNumber(rawValue) == null) {
                      super.mergeVarintField(6, rawValue);
                    } else {
                      bitField0_ |= 0x00000020;
                      certFormat_ = rawValue;
                    }
                    break;
                }
                // Tag 56 is field 7, a varint read as a boolean.
                case 56: {
                  bitField0_ |= 0x00000040;
                  isInstalledCA_ = input.readBool();
                  break;
                }
                // Tag 64 is field 8, a signed int32 varint.
                case 64: {
                  bitField0_ |= 0x00000080;
                  siteID_ = input.readInt32();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partly filled certificate rides along on the exception, so whatever fields were
            // read before the failure can be inspected.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling through when the stream loop ends normally.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked, volatile lazy creation as Pdu's parser.
          if (PARSER == null) {
            synchronized (RIOSCertificate.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final RIOSCertificate DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new RIOSCertificate();
      // Frozen at class load so builders and parsers can share it as their starting prototype.
      DEFAULT_INSTANCE.makeImmutable();
    }

    private static volatile com.google.protobuf.Parser<RIOSCertificate> PARSER;
  }

  /**
   * Wire values for the certificate format field; numbers 0 to 2 happen to match declaration
   * order, but wire encoding always goes through getNumber and forNumber.
   */
  public enum CertificateEncoding
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>RIOSCERT_PEM = 0;</code>
     */
    RIOSCERT_PEM(0),
    /**
     * <code>RIOSCERT_DER = 1;</code>
     */
    RIOSCERT_DER(1),
    /**
     * <code>RIOSCERT_PKCS12 = 2;</code>
     */
    RIOSCERT_PKCS12(2),
    ;

    /**
     * <code>RIOSCERT_PEM = 0;</code>
     */
    public static final int RIOSCERT_PEM_VALUE = 0;
    /**
     * <code>RIOSCERT_DER = 1;</code>
     */
    public static final int RIOSCERT_DER_VALUE = 1;
    /**
     * <code>RIOSCERT_PKCS12 = 2;</code>
     */
    public static final int RIOSCERT_PKCS12_VALUE = 2;


    @Override
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static CertificateEncoding valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for any number outside 0 to 2; the parser tests for that null to decide whether
     * a value goes to unknown fields.
     */
    public static CertificateEncoding forNumber(int value) {
      switch (value) {
        case 0: return RIOSCERT_PEM;
        case 1: return RIOSCERT_DER;
        case 2: return RIOSCERT_PKCS12;
        default: return null;
      }
    }

    /**
     * Lookup object the protobuf runtime uses to turn wire numbers into constants; it simply
     * defers to forNumber.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<CertificateEncoding>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CertificateEncoding> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CertificateEncoding>() {
            @Override
            public CertificateEncoding findValueByNumber(int number) {
              return CertificateEncoding.forNumber(number);
            }
          };



    /**
     * The wire number, fixed per constant when the enum is loaded.
     */
    private final int value;

    private CertificateEncoding(int value) {
      this.value = value;
    }
  }

  /**
   * Values for Pdu's flags field. The field holds one value from this set, not a bitwise
   * combination: forNumber accepts only 0 and 1, so a value such as 3 could never be set or parsed
   * into the field.
   */
  public enum ApiSessionFlags
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>EMPTY = 0;</code>
     */
    EMPTY(0),
    /**
     * <code>USE_TIMESTAMPS = 1;</code>
     */
    USE_TIMESTAMPS(1),
    ;

    /**
     * <code>EMPTY = 0;</code>
     */
    public static final int EMPTY_VALUE = 0;
    /**
     * <code>USE_TIMESTAMPS = 1;</code>
     */
    public static final int USE_TIMESTAMPS_VALUE = 1;


    @Override
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static ApiSessionFlags valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Null for anything but 0 or 1; Pdu's getter then reports EMPTY.
     */
    public static ApiSessionFlags forNumber(int value) {
      switch (value) {
        case 0: return EMPTY;
        case 1: return USE_TIMESTAMPS;
        default: return null;
      }
    }

    /**
     * Runtime lookup that delegates to forNumber.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<ApiSessionFlags>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        ApiSessionFlags> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<ApiSessionFlags>() {
            @Override
            public ApiSessionFlags findValueByNumber(int number) {
              return ApiSessionFlags.forNumber(number);
            }
          };



    private final int value;

    private ApiSessionFlags(int value) {
      this.value = value;
    }
  }

  /**
   * Values for Pdu's PDU type field. The numbers are sparse and not in declaration order, so
   * ordinal and wire number differ: CREATE_SESSION_RESP has ordinal 2 but number 65, and only
   * getNumber may be used for encoding.
   */
  public enum ApiSessionPduType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>NO_COMMAND = 0;</code>
     */
    NO_COMMAND(0),
    /**
     * <code>CREATE_SESSION_REQ = 1;</code>
     */
    CREATE_SESSION_REQ(1),
    /**
     * <code>CREATE_SESSION_RESP = 65;</code>
     */
    CREATE_SESSION_RESP(65),
    /**
     * <code>DESTROY_SESSION_REQ = 2;</code>
     */
    DESTROY_SESSION_REQ(2),
    /**
     * <code>DESTROY_SESSION_RESP = 66;</code>
     */
    DESTROY_SESSION_RESP(66),
    /**
     * <code>KEEPALIVE_SESSION_IND = 96;</code>
     */
    KEEPALIVE_SESSION_IND(96),
    /**
     * <code>ERROR_IND = 97;</code>
     */
    ERROR_IND(97),
    /**
     * <code>DESTROY_SESSION_IND = 98;</code>
     */
    DESTROY_SESSION_IND(98),
    ;

    /**
     * <code>NO_COMMAND = 0;</code>
     */
    public static final int NO_COMMAND_VALUE = 0;
    /**
     * <code>CREATE_SESSION_REQ = 1;</code>
     */
    public static final int CREATE_SESSION_REQ_VALUE = 1;
    /**
     * <code>CREATE_SESSION_RESP = 65;</code>
     */
    public static final int CREATE_SESSION_RESP_VALUE = 65;
    /**
     * <code>DESTROY_SESSION_REQ = 2;</code>
     */
    public static final int DESTROY_SESSION_REQ_VALUE = 2;
    /**
     * <code>DESTROY_SESSION_RESP = 66;</code>
     */
    public static final int DESTROY_SESSION_RESP_VALUE = 66;
    /**
     * <code>KEEPALIVE_SESSION_IND = 96;</code>
     */
    public static final int KEEPALIVE_SESSION_IND_VALUE = 96;
    /**
     * <code>ERROR_IND = 97;</code>
     */
    public static final int ERROR_IND_VALUE = 97;
    /**
     * <code>DESTROY_SESSION_IND = 98;</code>
     */
    public static final int DESTROY_SESSION_IND_VALUE = 98;


    @Override
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static ApiSessionPduType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Matches on the wire number, not on position; a number with no constant, such as 3, returns
     * null and Pdu's parser keeps it as an unknown field.
     */
    public static ApiSessionPduType forNumber(int value) {
      switch (value) {
        case 0: return NO_COMMAND;
        case 1: return CREATE_SESSION_REQ;
        case 65: return CREATE_SESSION_RESP;
        case 2: return DESTROY_SESSION_REQ;
        case 66: return DESTROY_SESSION_RESP;
        case 96: return KEEPALIVE_SESSION_IND;
        case 97: return ERROR_IND;
        case 98: return DESTROY_SESSION_IND;
        default: return null;
      }
    }

    /**
     * Runtime lookup that delegates to forNumber.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<ApiSessionPduType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        ApiSessionPduType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<ApiSessionPduType>() {
            @Override
            public ApiSessionPduType findValueByNumber(int number) {
              return ApiSessionPduType.forNumber(number);
            }
          };



    /**
     * The wire number passed to the constructor for each constant.
     */
    private final int value;

    private ApiSessionPduType(int value) {
      this.value = value;
    }
  }

  /**
   * No extensions are declared here, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
