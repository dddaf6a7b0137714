/*
 * Defines a compact protocol-buffer message, transmission_log_event, with ten required fields:
 * five unsigned 32-bit numbers (position, transmissionID, otherPort, flags, thisPort) and five
 * strings (thisPortName, unitID, zone, channel, patchName). Each field's presence is one bit in
 * bitField0_, and the has, set and clear methods, writeTo, getSerializedSize, the stream parser
 * and the initialization check all read or change that same bit. The immutable DEFAULT_INSTANCE is
 * the starting point for every parseFrom and newBuilder call. The Builder changes its own copy of
 * a message through the private setters, bytes come in through the MERGE_FROM_STREAM branch of
 * dynamicMethod, and they go out through writeTo, with getSerializedSize giving the byte count.
 */
package com.cyrevia.rios.events;

/**
 * Holds the message type and its read-only interface; it carries no state of its own.
 */
public final class RiosEvents {
  /**
   * The private constructor means no RiosEvents object can be created; only the nested types are
   * used.
   */
  private RiosEvents() { }
  /**
   * The body is empty, so the registry passed in comes back unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Read-only view that both the message and its Builder implement, so code that only reads fields
   * can accept either one.
   */
  public interface transmission_log_eventOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>required uint32 position = 1;</code>
     */
    boolean hasPosition();
    /**
     * <code>required uint32 position = 1;</code>
     */
    int getPosition();

    /**
     * <code>required uint32 transmissionID = 2;</code>
     */
    boolean hasTransmissionID();
    /**
     * <code>required uint32 transmissionID = 2;</code>
     */
    int getTransmissionID();

    /**
     * <code>required uint32 otherPort = 3;</code>
     */
    boolean hasOtherPort();
    /**
     * <code>required uint32 otherPort = 3;</code>
     */
    int getOtherPort();

    /**
     * <code>required uint32 flags = 4;</code>
     */
    boolean hasFlags();
    /**
     * <code>required uint32 flags = 4;</code>
     */
    int getFlags();

    /**
     * <code>required uint32 thisPort = 5;</code>
     */
    boolean hasThisPort();
    /**
     * <code>required uint32 thisPort = 5;</code>
     */
    int getThisPort();

    /**
     * <code>required string thisPortName = 6;</code>
     */
    boolean hasThisPortName();
    /**
     * <code>required string thisPortName = 6;</code>
     */
    String getThisPortName();
    /**
     * <code>required string thisPortName = 6;</code>
     */
    com.google.protobuf.ByteString
        getThisPortNameBytes();

    /**
     * <code>required string unitID = 7;</code>
     */
    boolean hasUnitID();
    /**
     * <code>required string unitID = 7;</code>
     */
    String getUnitID();
    /**
     * <code>required string unitID = 7;</code>
     */
    com.google.protobuf.ByteString
        getUnitIDBytes();

    /**
     * <code>required string zone = 8;</code>
     */
    boolean hasZone();
    /**
     * <code>required string zone = 8;</code>
     */
    String getZone();
    /**
     * <code>required string zone = 8;</code>
     */
    com.google.protobuf.ByteString
        getZoneBytes();

    /**
     * <code>required string channel = 9;</code>
     */
    boolean hasChannel();
    /**
     * <code>required string channel = 9;</code>
     */
    String getChannel();
    /**
     * <code>required string channel = 9;</code>
     */
    com.google.protobuf.ByteString
        getChannelBytes();

    /**
     * <code>required string patchName = 10;</code>
     */
    boolean hasPatchName();
    /**
     * <code>required string patchName = 10;</code>
     */
    String getPatchName();
    /**
     * <code>required string patchName = 10;</code>
     */
    com.google.protobuf.ByteString
        getPatchNameBytes();
  }
  /**
   * Protobuf type {@code transmission_log_event}
   */
  public  static final class transmission_log_event extends
      com.google.protobuf.GeneratedMessageLite<
          transmission_log_event, transmission_log_event.Builder> implements
      transmission_log_eventOrBuilder {
    /**
     * The strings start out non-null so their getters never return null, even when the field is
     * unset; the int fields keep Java's default of 0.
     */
    private transmission_log_event() {
      thisPortName_ = "";
      unitID_ = "";
      zone_ = "";
      channel_ = "";
      patchName_ = "";
    }
    /**
     * Bit n-1 marks field n as set. For example, setting position (0x1) and zone (0x80) gives
     * 0x81, which is 129; no other bits are used, because there are only ten fields.
     */
    private int bitField0_;
    public static final int POSITION_FIELD_NUMBER = 1;
    /**
     * A uint32 is held in a signed int, so a wire value of 4294967295 reads back from getPosition
     * as -1; callers that need the unsigned value must widen it themselves.
     */
    private int position_;
    /**
     * <code>required uint32 position = 1;</code>
     */
    public boolean hasPosition() {
      // Presence comes only from the bit, never from the value, so a field explicitly set to 0
      // still reports true here.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required uint32 position = 1;</code>
     */
    public int getPosition() {
      return position_;
    }
    private void setPosition(int value) {
      // The bit is set together with the value, so writeTo and the IS_INITIALIZED check will both
      // see the field as present.
      bitField0_ |= 0x00000001;
      position_ = value;
    }
    private void clearPosition() {
      // Clearing drops the bit and resets the value, so writeTo skips the field and the message
      // fails IS_INITIALIZED until the field is set again.
      bitField0_ = (bitField0_ & ~0x00000001);
      position_ = 0;
    }

    public static final int TRANSMISSIONID_FIELD_NUMBER = 2;
    private int transmissionID_;
    /**
     * <code>required uint32 transmissionID = 2;</code>
     */
    public boolean hasTransmissionID() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required uint32 transmissionID = 2;</code>
     */
    public int getTransmissionID() {
      return transmissionID_;
    }
    private void setTransmissionID(int value) {
      bitField0_ |= 0x00000002;
      transmissionID_ = value;
    }
    private void clearTransmissionID() {
      bitField0_ = (bitField0_ & ~0x00000002);
      transmissionID_ = 0;
    }

    public static final int OTHERPORT_FIELD_NUMBER = 3;
    private int otherPort_;
    /**
     * <code>required uint32 otherPort = 3;</code>
     */
    public boolean hasOtherPort() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required uint32 otherPort = 3;</code>
     */
    public int getOtherPort() {
      return otherPort_;
    }
    private void setOtherPort(int value) {
      bitField0_ |= 0x00000004;
      otherPort_ = value;
    }
    private void clearOtherPort() {
      bitField0_ = (bitField0_ & ~0x00000004);
      otherPort_ = 0;
    }

    public static final int FLAGS_FIELD_NUMBER = 4;
    private int flags_;
    /**
     * <code>required uint32 flags = 4;</code>
     */
    public boolean hasFlags() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>required uint32 flags = 4;</code>
     */
    public int getFlags() {
      return flags_;
    }
    private void setFlags(int value) {
      bitField0_ |= 0x00000008;
      flags_ = value;
    }
    private void clearFlags() {
      bitField0_ = (bitField0_ & ~0x00000008);
      flags_ = 0;
    }

    public static final int THISPORT_FIELD_NUMBER = 5;
    private int thisPort_;
    /**
     * <code>required uint32 thisPort = 5;</code>
     */
    public boolean hasThisPort() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>required uint32 thisPort = 5;</code>
     */
    public int getThisPort() {
      return thisPort_;
    }
    private void setThisPort(int value) {
      bitField0_ |= 0x00000010;
      thisPort_ = value;
    }
    private void clearThisPort() {
      bitField0_ = (bitField0_ & ~0x00000010);
      thisPort_ = 0;
    }

    public static final int THISPORTNAME_FIELD_NUMBER = 6;
    private String thisPortName_;
    /**
     * <code>required string thisPortName = 6;</code>
     */
    public boolean hasThisPortName() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>required string thisPortName = 6;</code>
     */
    public String getThisPortName() {
      return thisPortName_;
    }
    /**
     * <code>required string thisPortName = 6;</code>
     */
    public com.google.protobuf.ByteString
        getThisPortNameBytes() {
      // A fresh UTF-8 encoding is built on every call, because only the String form is stored.
      return com.google.protobuf.ByteString.copyFromUtf8(thisPortName_);
    }
    private void setThisPortName(
        String value) {
      // Null is rejected before the bit is touched, so a failed call leaves both the value and its
      // presence bit unchanged.
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
      thisPortName_ = value;
    }
    private void clearThisPortName() {
      bitField0_ = (bitField0_ & ~0x00000020);
      // Resets to the default instance's value, the one its private constructor assigned, so a
      // cleared field reads the same as a field that was never set.
      thisPortName_ = getDefaultInstance().getThisPortName();
    }
    /**
     * <code>required string thisPortName = 6;</code>
     */
    private void setThisPortNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
      // The bytes are decoded to a String at once, and only that String is kept; later reads
      // re-encode it.
      thisPortName_ = value.toStringUtf8();
    }

    public static final int UNITID_FIELD_NUMBER = 7;
    private String unitID_;
    /**
     * <code>required string unitID = 7;</code>
     */
    public boolean hasUnitID() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>required string unitID = 7;</code>
     */
    public String getUnitID() {
      return unitID_;
    }
    /**
     * <code>required string unitID = 7;</code>
     */
    public com.google.protobuf.ByteString
        getUnitIDBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(unitID_);
    }
    private void setUnitID(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
      unitID_ = value;
    }
    private void clearUnitID() {
      bitField0_ = (bitField0_ & ~0x00000040);
      unitID_ = getDefaultInstance().getUnitID();
    }
    /**
     * <code>required string unitID = 7;</code>
     */
    private void setUnitIDBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
      unitID_ = value.toStringUtf8();
    }

    public static final int ZONE_FIELD_NUMBER = 8;
    private String zone_;
    /**
     * <code>required string zone = 8;</code>
     */
    public boolean hasZone() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>required string zone = 8;</code>
     */
    public String getZone() {
      return zone_;
    }
    /**
     * <code>required string zone = 8;</code>
     */
    public com.google.protobuf.ByteString
        getZoneBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(zone_);
    }
    private void setZone(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
      zone_ = value;
    }
    private void clearZone() {
      bitField0_ = (bitField0_ & ~0x00000080);
      zone_ = getDefaultInstance().getZone();
    }
    /**
     * <code>required string zone = 8;</code>
     */
    private void setZoneBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
      zone_ = value.toStringUtf8();
    }

    public static final int CHANNEL_FIELD_NUMBER = 9;
    private String channel_;
    /**
     * <code>required string channel = 9;</code>
     */
    public boolean hasChannel() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>required string channel = 9;</code>
     */
    public String getChannel() {
      return channel_;
    }
    /**
     * <code>required string channel = 9;</code>
     */
    public com.google.protobuf.ByteString
        getChannelBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(channel_);
    }
    private void setChannel(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
      channel_ = value;
    }
    private void clearChannel() {
      bitField0_ = (bitField0_ & ~0x00000100);
      channel_ = getDefaultInstance().getChannel();
    }
    /**
     * <code>required string channel = 9;</code>
     */
    private void setChannelBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
      channel_ = value.toStringUtf8();
    }

    public static final int PATCHNAME_FIELD_NUMBER = 10;
    private String patchName_;
    /**
     * <code>required string patchName = 10;</code>
     */
    public boolean hasPatchName() {
      // Field 10 uses bit 0x200, which is 1 shifted left by 9, following the same bit n-1 rule as
      // the other fields.
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>required string patchName = 10;</code>
     */
    public String getPatchName() {
      return patchName_;
    }
    /**
     * <code>required string patchName = 10;</code>
     */
    public com.google.protobuf.ByteString
        getPatchNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(patchName_);
    }
    private void setPatchName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
      patchName_ = value;
    }
    private void clearPatchName() {
      bitField0_ = (bitField0_ & ~0x00000200);
      patchName_ = getDefaultInstance().getPatchName();
    }
    /**
     * <code>required string patchName = 10;</code>
     */
    private void setPatchNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
      patchName_ = value.toStringUtf8();
    }

    /**
     * Tri-state cache for IS_INITIALIZED: -1 means not yet checked, 0 means a required field was
     * missing and 1 means all ten were present.
     */
    private byte memoizedIsInitialized = -1;

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fields are written in ascending field-number order, and only those whose bit is set; an
      // unset field produces no bytes at all.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, position_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, transmissionID_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, otherPort_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(4, flags_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt32(5, thisPort_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeString(6, getThisPortName());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeString(7, getUnitID());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeString(8, getZone());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeString(9, getChannel());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeString(10, getPatchName());
      }
      // Fields that were parsed but not recognized are written after the known ones, so a parse
      // followed by a write keeps them.
      unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      // A size of -1 means not yet computed; any other value is returned as is, so the size is
      // worked out at most once per instance.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Each uint32 costs one tag byte plus its varint. For example, position 300 needs 9 bits,
        // so it takes 2 varint bytes, for 3 bytes in all; a value stored as a negative int takes 5
        // varint bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(1, position_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(2, transmissionID_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(3, otherPort_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(4, flags_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(5, thisPort_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // A string costs its tag, a varint length and its UTF-8 bytes. For example, "ab" takes 1 +
        // 1 + 2 = 4 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(6, getThisPortName());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(7, getUnitID());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(8, getZone());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(9, getChannel());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(10, getPatchName());
      }
      // Unknown fields count toward the size because writeTo emits them too; leaving them out
      // would make the count smaller than the bytes written.
      size += unknownFields.getSerializedSize();
      // The cached value goes stale if a field changes after this, which is why the Builder makes
      // its changes on a copy.
      memoizedSerializedSize = size;
      return size;
    }

    public static transmission_log_event parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parsing starts from DEFAULT_INSTANCE and fills a new mutable instance through
      // MERGE_FROM_STREAM. Input that lacks any required field is rejected by the library's
      // initialization check, not returned.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static transmission_log_event parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static transmission_log_event parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static transmission_log_event parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static transmission_log_event parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static transmission_log_event parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static transmission_log_event parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Reads a varint length prefix first and then only that many bytes, so several messages can
      // follow one another on a single stream.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static transmission_log_event parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static transmission_log_event parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static transmission_log_event parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // The builder starts from the default instance, so every field is unset until a setter is
      // called.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(transmission_log_event prototype) {
      // Copies each field that is set on the prototype into the new builder; fields unset on the
      // prototype stay unset.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code transmission_log_event}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          transmission_log_event, Builder> implements
        transmission_log_eventOrBuilder {
      // Construct using transmission_log_event.newBuilder()
      private Builder() {
        // The builder's working instance is derived from DEFAULT_INSTANCE, and each setter makes
        // it private with copyOnWrite before the first change.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>required uint32 position = 1;</code>
       */
      public boolean hasPosition() {
        // Builder reads go straight to the working instance, so they show every change made so
        // far.
        return instance.hasPosition();
      }
      /**
       * <code>required uint32 position = 1;</code>
       */
      public int getPosition() {
        return instance.getPosition();
      }
      /**
       * <code>required uint32 position = 1;</code>
       */
      public Builder setPosition(int value) {
        // copyOnWrite runs before the change, so a message the builder already handed out is not
        // modified afterwards.
        copyOnWrite();
        instance.setPosition(value);
        return this;
      }
      /**
       * <code>required uint32 position = 1;</code>
       */
      public Builder clearPosition() {
        copyOnWrite();
        instance.clearPosition();
        return this;
      }

      /**
       * <code>required uint32 transmissionID = 2;</code>
       */
      public boolean hasTransmissionID() {
        return instance.hasTransmissionID();
      }
      /**
       * <code>required uint32 transmissionID = 2;</code>
       */
      public int getTransmissionID() {
        return instance.getTransmissionID();
      }
      /**
       * <code>required uint32 transmissionID = 2;</code>
       */
      public Builder setTransmissionID(int value) {
        copyOnWrite();
        instance.setTransmissionID(value);
        return this;
      }
      /**
       * <code>required uint32 transmissionID = 2;</code>
       */
      public Builder clearTransmissionID() {
        copyOnWrite();
        instance.clearTransmissionID();
        return this;
      }

      /**
       * <code>required uint32 otherPort = 3;</code>
       */
      public boolean hasOtherPort() {
        return instance.hasOtherPort();
      }
      /**
       * <code>required uint32 otherPort = 3;</code>
       */
      public int getOtherPort() {
        return instance.getOtherPort();
      }
      /**
       * <code>required uint32 otherPort = 3;</code>
       */
      public Builder setOtherPort(int value) {
        copyOnWrite();
        instance.setOtherPort(value);
        return this;
      }
      /**
       * <code>required uint32 otherPort = 3;</code>
       */
      public Builder clearOtherPort() {
        copyOnWrite();
        instance.clearOtherPort();
        return this;
      }

      /**
       * <code>required uint32 flags = 4;</code>
       */
      public boolean hasFlags() {
        return instance.hasFlags();
      }
      /**
       * <code>required uint32 flags = 4;</code>
       */
      public int getFlags() {
        return instance.getFlags();
      }
      /**
       * <code>required uint32 flags = 4;</code>
       */
      public Builder setFlags(int value) {
        copyOnWrite();
        instance.setFlags(value);
        return this;
      }
      /**
       * <code>required uint32 flags = 4;</code>
       */
      public Builder clearFlags() {
        copyOnWrite();
        instance.clearFlags();
        return this;
      }

      /**
       * <code>required uint32 thisPort = 5;</code>
       */
      public boolean hasThisPort() {
        return instance.hasThisPort();
      }
      /**
       * <code>required uint32 thisPort = 5;</code>
       */
      public int getThisPort() {
        return instance.getThisPort();
      }
      /**
       * <code>required uint32 thisPort = 5;</code>
       */
      public Builder setThisPort(int value) {
        copyOnWrite();
        instance.setThisPort(value);
        return this;
      }
      /**
       * <code>required uint32 thisPort = 5;</code>
       */
      public Builder clearThisPort() {
        copyOnWrite();
        instance.clearThisPort();
        return this;
      }

      /**
       * <code>required string thisPortName = 6;</code>
       */
      public boolean hasThisPortName() {
        return instance.hasThisPortName();
      }
      /**
       * <code>required string thisPortName = 6;</code>
       */
      public String getThisPortName() {
        return instance.getThisPortName();
      }
      /**
       * <code>required string thisPortName = 6;</code>
       */
      public com.google.protobuf.ByteString
          getThisPortNameBytes() {
        return instance.getThisPortNameBytes();
      }
      /**
       * <code>required string thisPortName = 6;</code>
       */
      public Builder setThisPortName(
          String value) {
        copyOnWrite();
        // The null check runs after copyOnWrite, so a null argument throws NullPointerException
        // and the field keeps its old value and bit.
        instance.setThisPortName(value);
        return this;
      }
      /**
       * <code>required string thisPortName = 6;</code>
       */
      public Builder clearThisPortName() {
        copyOnWrite();
        instance.clearThisPortName();
        return this;
      }
      /**
       * <code>required string thisPortName = 6;</code>
       */
      public Builder setThisPortNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setThisPortNameBytes(value);
        return this;
      }

      /**
       * <code>required string unitID = 7;</code>
       */
      public boolean hasUnitID() {
        return instance.hasUnitID();
      }
      /**
       * <code>required string unitID = 7;</code>
       */
      public String getUnitID() {
        return instance.getUnitID();
      }
      /**
       * <code>required string unitID = 7;</code>
       */
      public com.google.protobuf.ByteString
          getUnitIDBytes() {
        return instance.getUnitIDBytes();
      }
      /**
       * <code>required string unitID = 7;</code>
       */
      public Builder setUnitID(
          String value) {
        copyOnWrite();
        instance.setUnitID(value);
        return this;
      }
      /**
       * <code>required string unitID = 7;</code>
       */
      public Builder clearUnitID() {
        copyOnWrite();
        instance.clearUnitID();
        return this;
      }
      /**
       * <code>required string unitID = 7;</code>
       */
      public Builder setUnitIDBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setUnitIDBytes(value);
        return this;
      }

      /**
       * <code>required string zone = 8;</code>
       */
      public boolean hasZone() {
        return instance.hasZone();
      }
      /**
       * <code>required string zone = 8;</code>
       */
      public String getZone() {
        return instance.getZone();
      }
      /**
       * <code>required string zone = 8;</code>
       */
      public com.google.protobuf.ByteString
          getZoneBytes() {
        return instance.getZoneBytes();
      }
      /**
       * <code>required string zone = 8;</code>
       */
      public Builder setZone(
          String value) {
        copyOnWrite();
        instance.setZone(value);
        return this;
      }
      /**
       * <code>required string zone = 8;</code>
       */
      public Builder clearZone() {
        copyOnWrite();
        instance.clearZone();
        return this;
      }
      /**
       * <code>required string zone = 8;</code>
       */
      public Builder setZoneBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setZoneBytes(value);
        return this;
      }

      /**
       * <code>required string channel = 9;</code>
       */
      public boolean hasChannel() {
        return instance.hasChannel();
      }
      /**
       * <code>required string channel = 9;</code>
       */
      public String getChannel() {
        return instance.getChannel();
      }
      /**
       * <code>required string channel = 9;</code>
       */
      public com.google.protobuf.ByteString
          getChannelBytes() {
        return instance.getChannelBytes();
      }
      /**
       * <code>required string channel = 9;</code>
       */
      public Builder setChannel(
          String value) {
        copyOnWrite();
        instance.setChannel(value);
        return this;
      }
      /**
       * <code>required string channel = 9;</code>
       */
      public Builder clearChannel() {
        copyOnWrite();
        instance.clearChannel();
        return this;
      }
      /**
       * <code>required string channel = 9;</code>
       */
      public Builder setChannelBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setChannelBytes(value);
        return this;
      }

      /**
       * <code>required string patchName = 10;</code>
       */
      public boolean hasPatchName() {
        return instance.hasPatchName();
      }
      /**
       * <code>required string patchName = 10;</code>
       */
      public String getPatchName() {
        return instance.getPatchName();
      }
      /**
       * <code>required string patchName = 10;</code>
       */
      public com.google.protobuf.ByteString
          getPatchNameBytes() {
        return instance.getPatchNameBytes();
      }
      /**
       * <code>required string patchName = 10;</code>
       */
      public Builder setPatchName(
          String value) {
        copyOnWrite();
        instance.setPatchName(value);
        return this;
      }
      /**
       * <code>required string patchName = 10;</code>
       */
      public Builder clearPatchName() {
        copyOnWrite();
        instance.clearPatchName();
        return this;
      }
      /**
       * <code>required string patchName = 10;</code>
       */
      public Builder setPatchNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setPatchNameBytes(value);
        return this;
      }
    }
    @SuppressWarnings("unchecked")
    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      // The library calls this single method for every type-specific action, naming the action
      // with a MethodToInvoke value.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // A new instance with every bit clear; the parser and the builder fill it in.
          return new transmission_log_event();
        }
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          // A non-null return means initialized, and DEFAULT_INSTANCE serves as that marker; null
          // means a required field is missing.
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // arg0 tells whether the result may be cached; without caching the fields are checked
          // again on every call.
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // The fields are checked in field-number order and the first one missing ends the check.
          // For example, an instance with only position set fails at transmissionID.
          if (!hasPosition()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasTransmissionID()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasOtherPort()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasFlags()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasThisPort()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasThisPortName()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasUnitID()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasZone()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasChannel()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasPatchName()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          // Reached only when all ten presence bits are set.
          if (shouldMemoize) {
            memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing needs freezing, since every field is a number or an immutable String and none
          // is repeated.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // arg0 is the visitor and arg1 the other message; each line below lets the visitor pick
          // or compare the value for one field, given both presence flags.
          Visitor visitor = (Visitor) arg0;
          transmission_log_event other = (transmission_log_event) arg1;
          position_ = visitor.visitInt(hasPosition(), position_,
              other.hasPosition(), other.position_);
          transmissionID_ = visitor.visitInt(hasTransmissionID(), transmissionID_,
              other.hasTransmissionID(), other.transmissionID_);
          otherPort_ = visitor.visitInt(hasOtherPort(), otherPort_,
              other.hasOtherPort(), other.otherPort_);
          flags_ = visitor.visitInt(hasFlags(), flags_,
              other.hasFlags(), other.flags_);
          thisPort_ = visitor.visitInt(hasThisPort(), thisPort_,
              other.hasThisPort(), other.thisPort_);
          thisPortName_ = visitor.visitString(hasThisPortName(), thisPortName_,
              other.hasThisPortName(), other.thisPortName_);
          unitID_ = visitor.visitString(hasUnitID(), unitID_,
              other.hasUnitID(), other.unitID_);
          zone_ = visitor.visitString(hasZone(), zone_,
              other.hasZone(), other.zone_);
          channel_ = visitor.visitString(hasChannel(), channel_,
              other.hasChannel(), other.channel_);
          patchName_ = visitor.visitString(hasPatchName(), patchName_,
              other.hasPatchName(), other.patchName_);
          // Presence bits are combined only when merging, so after a merge every field set on
          // either side counts as set; other visitors leave the bits as they are.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // readTag returns 0 at the end of the input, which ends the loop in case 0.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  // Tags that match no case are kept in unknownFields. That includes a known field
                  // number sent with the wrong wire type: tag 10 is field 1 with wire type 2, so
                  // it is stored as unknown and does not touch position. A false return, as at an
                  // end-group tag, stops the loop.
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 with wire type 0 (varint), since 1 << 3 | 0 = 8. If a field
                // appears twice, the later value overwrites the earlier one.
                case 8: {
                  int rawValue = input.readUInt32();
                  bitField0_ |= 0x00000001;
                  position_ = rawValue;
                  break;
                }
                case 16: {
                  int rawValue = input.readUInt32();
                  bitField0_ |= 0x00000002;
                  transmissionID_ = rawValue;
                  break;
                }
                case 24: {
                  int rawValue = input.readUInt32();
                  bitField0_ |= 0x00000004;
                  otherPort_ = rawValue;
                  break;
                }
                case 32: {
                  int rawValue = input.readUInt32();
                  bitField0_ |= 0x00000008;
                  flags_ = rawValue;
                  break;
                }
                case 40: {
                  int rawValue = input.readUInt32();
                  bitField0_ |= 0x00000010;
                  thisPort_ = rawValue;
                  break;
                }
                // Tag 50 is field 6 with wire type 2 (length-delimited), since 6 << 3 | 2 = 50;
                // the same rule gives 58, 66, 74 and 82 for fields 7 to 10.
                case 50: {
                  String s = input.readString();
                  bitField0_ |= 0x00000020;
                  thisPortName_ = s;
                  break;
                }
                case 58: {
                  String s = input.readString();
                  bitField0_ |= 0x00000040;
                  unitID_ = s;
                  break;
                }
                case 66: {
                  String s = input.readString();
                  bitField0_ |= 0x00000080;
                  zone_ = s;
                  break;
                }
                case 74: {
                  String s = input.readString();
                  bitField0_ |= 0x00000100;
                  channel_ = s;
                  break;
                }
                case 82: {
                  String s = input.readString();
                  bitField0_ |= 0x00000200;
                  patchName_ = s;
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partly filled instance is attached to the exception so the caller can inspect
            // what was read before the failure, and the checked exception travels out wrapped in a
            // RuntimeException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // A plain I/O failure is turned into the same parse-exception form, so callers see a
            // single kind of error.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // MERGE_FROM_STREAM has no return of its own, so after its loop ends, control falls
        // through to this case and returns DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // The parser is created lazily, with double-checked locking on the class; the second
          // null test stops two threads from each creating one.
          if (PARSER == null) {    synchronized (transmission_log_event.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<transmission_log_event>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          // Any action not handled above is refused with UnsupportedOperationException.
          throw new UnsupportedOperationException();
      }
    }


    private static final transmission_log_event DEFAULT_INSTANCE;
    static {
      // The default instance is created once, when the class loads, with every bit clear.
      DEFAULT_INSTANCE = new transmission_log_event();
      // Once frozen, the default can be shared as the template for parsing and building without
      // any risk of being changed.
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returns the shared, unchanging message whose fields are all unset; it fails the
     * required-field check.
     */
    public static transmission_log_event getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile makes sure a thread that sees a non-null PARSER also sees the fully built object.
     */
    private static volatile com.google.protobuf.Parser<transmission_log_event> PARSER;

    public static com.google.protobuf.Parser<transmission_log_event> parser() {
      // Goes through GET_PARSER, so the first call creates the parser and later calls reuse it.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
