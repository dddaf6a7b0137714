/*
 * Defines protobuf-lite message types for nets and their members, and converts them to and from
 * the protobuf wire format. SwMessage pairs a required operation type with one optional Net and a
 * list of Nets. Net carries an id, a type, flags and a list of NetMember entries; NetMembers wraps
 * a bare member list; NetFile puts three required counters around a list of Nets. Every message
 * class answers the library's parse, merge, build, freeze and required-field requests in
 * dynamicMethod, writes itself in writeTo, and sums the same fields in getSerializedSize. Values
 * change only through private mutators, which the nested Builders call after copying their wrapped
 * instance, and through parsing and merging; the enums map wire numbers to constants and return
 * null for numbers they lack.
 */
package com.cyrevia.rios.sw;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Groups every message, read-only interface and enum type as static nested members. Nothing is
 * stored at this level, and the private constructor that follows keeps the class from being
 * instantiated.
 */
public final class SW {
  private SW() {}
  /**
   * Leaves the registry untouched. The messages below extend the plain lite base class and declare
   * no extensions, so there is nothing to add, though callers may still pass a registry to the
   * parse overloads that take one.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf type {@code rios.sw.SwMessage}
   */
  public static final class SwMessage extends
      com.google.protobuf.GeneratedMessageLite<
          SwMessage, SwMessage.Builder> implements
      SwMessageOrBuilder {
    /**
     * Starts nets_ as the library's shared empty list rather than a new list. That list reports
     * itself as not modifiable, so the first add or set goes through ensureNetsIsMutable and swaps
     * in a private copy, while messages that never get nets all share one empty list.
     */
    private SwMessage() {
      nets_ = emptyProtobufList();
    }
    /**
     * Presence mask for the singular fields: bit 0x1 marks op_type and bit 0x2 marks net. The
     * repeated nets field has no bit; its presence is just a non-empty list. Example: after
     * setOpType and setNet the mask is 0x3, and clearOpType then drops it to 0x2.
     */
    private int bitField0_;
    /**
     * Cached outcome of the required-field check in IS_INITIALIZED: -1 means not yet computed, 0
     * means a required field was missing, and 1 means everything checked out. Once 0 or 1 is
     * stored, later checks return it without walking the fields again.
     */
    private byte memoizedIsInitialized = -1;
    public static final int OP_TYPE_FIELD_NUMBER = 1;
    /**
     * Holds the raw enum number rather than the enum constant, so writeTo, getSerializedSize and
     * VISIT all work on plain ints. Its initial value 0 is also the number of OP_NONE.
     */
    private int opType_;
    /**
     * <pre>
     * Operation type for NET
     * </pre>
     *
     * <code>required .rios.sw.SwOperationType op_type = 1;</code>
     */
    public boolean hasOpType() {
      // Reads only the presence bit, so it tells an explicitly set OP_NONE apart from an unset
      // field, even though getOpType returns OP_NONE in both cases.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <pre>
     * Operation type for NET
     * </pre>
     *
     * <code>required .rios.sw.SwOperationType op_type = 1;</code>
     */
    public com.cyrevia.rios.sw.SW.SwOperationType getOpType() {
      // Maps the stored number back to a constant. Any number outside 0 to 7 gives null from
      // forNumber, and that null is replaced by OP_NONE, so this getter never returns null.
      com.cyrevia.rios.sw.SW.SwOperationType result = com.cyrevia.rios.sw.SW.SwOperationType.forNumber(opType_);
      return result == null ? com.cyrevia.rios.sw.SW.SwOperationType.OP_NONE : result;
    }
    /**
     * <pre>
     * Operation type for NET
     * </pre>
     *
     * <code>required .rios.sw.SwOperationType op_type = 1;</code>
     */
    private void setOpType(com.cyrevia.rios.sw.SW.SwOperationType value) {
      // The null check runs before the presence bit is touched, so a rejected call leaves both
      // bitField0_ and opType_ exactly as they were.
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      opType_ = value.getNumber();
      
    }
    /**
     * <pre>
     * Operation type for NET
     * </pre>
     *
     * <code>required .rios.sw.SwOperationType op_type = 1;</code>
     */
    private void clearOpType() {
      // Clears the bit and resets the number to 0. After that hasOpType is false, getOpType yields
      // OP_NONE, writeTo skips field 1, and the message fails IS_INITIALIZED until op_type is set
      // again.
      bitField0_ = (bitField0_ & ~0x00000001);
      opType_ = 0;
    }

    public static final int NET_FIELD_NUMBER = 2;
    /**
     * Null until a Net is stored. getNet hides that by handing out the shared default Net, so code
     * must use hasNet, not a null test on the getter, to learn whether field 2 is present.
     */
    private com.cyrevia.rios.sw.SW.Net net_;
    /**
     * <code>optional .rios.sw.Net net = 2;</code>
     */
    public boolean hasNet() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional .rios.sw.Net net = 2;</code>
     */
    public com.cyrevia.rios.sw.SW.Net getNet() {
      // Never returns null. With net_ unset, the immutable default Net comes back, whose netId
      // reads 0 and whose hasNetId is false.
      return net_ == null ? com.cyrevia.rios.sw.SW.Net.getDefaultInstance() : net_;
    }
    /**
     * <code>optional .rios.sw.Net net = 2;</code>
     */
    private void setNet(com.cyrevia.rios.sw.SW.Net value) {
      // Refusing null here means net_ is null only in its initial state or after clearNet, the two
      // cases that getNet covers with the default instance.
      if (value == null) {
        throw new NullPointerException();
      }
      net_ = value;
      bitField0_ |= 0x00000002;
    }
    /**
     * <code>optional .rios.sw.Net net = 2;</code>
     */
    private void setNet(
        com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
      // Calls build() on the given Net builder, which in the lite library throws when the Net's
      // required netId is unset. This overload can therefore fail where passing a finished Net
      // would not.
      net_ = builderForValue.build();
      bitField0_ |= 0x00000002;
    }
    /**
     * <code>optional .rios.sw.Net net = 2;</code>
     */
    private void mergeNet(com.cyrevia.rios.sw.SW.Net value) {
      // Merges instead of replacing when a real Net is already stored: set scalars of value
      // overwrite, unset ones keep the old value, and the net_members lists are joined. Example:
      // an existing name "a" with netId 5, merged with a value carrying only netId 7, gives name
      // "a" and netId 7. buildPartial skips the required check, so an incomplete result is still
      // stored.
      if (net_ != null &&
          net_ != com.cyrevia.rios.sw.SW.Net.getDefaultInstance()) {
        net_ =
          com.cyrevia.rios.sw.SW.Net.newBuilder(net_).mergeFrom(value).buildPartial();
      } else {
        // With nothing to merge into, value itself is stored without a copy; later merges start
        // from it through a new builder rather than changing it.
        net_ = value;
      }
      // The bit is set in both branches, so even merging the default Net makes hasNet true.
      // writeTo then emits field 2 as two bytes: a tag and a zero length.
      bitField0_ |= 0x00000002;
    }
    /**
     * <code>optional .rios.sw.Net net = 2;</code>
     */
    private void clearNet() {  net_ = null;
      // Dropping the reference to null, rather than to the default instance, keeps getNet and
      // mergeNet on their unset paths.
      bitField0_ = (bitField0_ & ~0x00000002);
    }

    public static final int NETS_FIELD_NUMBER = 3;
    /**
     * List of whole Net messages in wire order. It may be the shared empty list or a frozen list,
     * so every mutator passes through ensureNetsIsMutable first.
     */
    private com.google.protobuf.Internal.ProtobufList<com.cyrevia.rios.sw.SW.Net> nets_;
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    public java.util.List<com.cyrevia.rios.sw.SW.Net> getNetsList() {
      // Returns the backing list itself, not a copy. Once MAKE_IMMUTABLE has frozen it, attempts
      // to modify it through this reference throw, and the Builder hands out an unmodifiable view
      // instead.
      return nets_;
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    public java.util.List<? extends com.cyrevia.rios.sw.SW.NetOrBuilder> 
        getNetsOrBuilderList() {
      return nets_;
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    public int getNetsCount() {
      // Zero for a message that never received nets, since the shared empty list starts with size
      // 0.
      return nets_.size();
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    public com.cyrevia.rios.sw.SW.Net getNets(int index) {
      // Plain list indexing: any index outside 0 to getNetsCount()-1 throws
      // IndexOutOfBoundsException rather than returning a default Net.
      return nets_.get(index);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    public com.cyrevia.rios.sw.SW.NetOrBuilder getNetsOrBuilder(
        int index) {
      return nets_.get(index);
    }
    /**
     * Copy on first write for the list. A frozen or shared empty list reports isModifiable as
     * false, and mutableCopy builds a new list with the same elements, leaving the original
     * untouched for any other message still holding it.
     */
    private void ensureNetsIsMutable() {
      if (!nets_.isModifiable()) {
        nets_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(nets_);
       }
    }

    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void setNets(
        int index, com.cyrevia.rios.sw.SW.Net value) {
      // Null elements are refused because writeTo, getSerializedSize and IS_INITIALIZED all call
      // methods on each element of nets.
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetsIsMutable();
      // Replaces the entry at index. set needs an existing position, so index must be below the
      // current count.
      nets_.set(index, value);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void setNets(
        int index, com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
      ensureNetsIsMutable();
      // Same index rule as the other setNets. build() first checks the Net builder's required
      // netId, so an exception can come from either step.
      nets_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void addNets(com.cyrevia.rios.sw.SW.Net value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetsIsMutable();
      // Appends at the end, which is also where writeTo will emit it, because list order is wire
      // order.
      nets_.add(value);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void addNets(
        int index, com.cyrevia.rios.sw.SW.Net value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetsIsMutable();
      // Inserts and shifts later entries up by one. index may equal the count, which appends;
      // anything larger throws. Example: with 2 nets, addNets(2, n) appends while addNets(3, n)
      // throws.
      nets_.add(index, value);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void addNets(
        com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
      ensureNetsIsMutable();
      // The list is made mutable before build() runs, so a failing build can leave nets_ swapped
      // for an equal mutable copy with no new element.
      nets_.add(builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void addNets(
        int index, com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
      ensureNetsIsMutable();
      nets_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void addAllNets(
        java.lang.Iterable<? extends com.cyrevia.rios.sw.SW.Net> values) {
      ensureNetsIsMutable();
      // Appends the values in iteration order after a single mutability check, through the
      // library's shared helper.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, nets_);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void clearNets() {
      // Swaps in the shared empty list instead of clearing in place, since the current list may be
      // frozen and would throw on clear.
      nets_ = emptyProtobufList();
    }
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    private void removeNets(int index) {
      ensureNetsIsMutable();
      // Removes by position and shifts later nets down; the index must name an existing entry.
      nets_.remove(index);
    }

    /**
     * Emits fields in field-number order, and only those whose presence bit is set. Each Net in
     * nets becomes its own field-3 entry in list order. unknownFields come last, so values the
     * parser did not recognise, such as unknown op_type numbers, are written back out.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Writes the raw number, so a value held in opType_ is sent as stored even when forNumber
        // would not recognise it.
        output.writeEnum(1, opType_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Goes through getNet, so if net_ were null while bit 0x2 is set, the empty default Net
        // would be written rather than failing.
        output.writeMessage(2, getNet());
      }
      for (int i = 0; i < nets_.size(); i++) {
        output.writeMessage(3, nets_.get(i));
      }
      unknownFields.writeTo(output);
    }

    /**
     * Sums exactly the fields writeTo emits, so the two must change together. The result is cached
     * in memoizedSerializedSize, where -1 means not yet computed. Example: op_type OP_ADDNET alone
     * costs computeEnumSize(1, 1), which is one tag byte plus one value byte, 2 bytes.
     */
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream.computeEnumSize(1, opType_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // A nested message costs its tag byte, a varint length and its own serialized size. A Net
        // of 10 bytes adds 1 + 1 + 10 = 12 bytes here.
        size += CodedOutputStream.computeMessageSize(2, getNet());
      }
      for (int i = 0; i < nets_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(3, nets_.get(i));
      }
      size += unknownFields.getSerializedSize();
      // Later calls return this cached total without recomputing, so the fields of this instance
      // must not change once a size has been taken.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each parse overload hands DEFAULT_INSTANCE to the library as the prototype. The library
     * creates a new instance through dynamicMethod, fills it via MERGE_FROM_STREAM, and rejects
     * the result with InvalidProtocolBufferException when IS_INITIALIZED reports a required field
     * missing.
     */
    public static com.cyrevia.rios.sw.SW.SwMessage parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.SwMessage parseFrom(
        ByteString data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.SwMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.SwMessage parseFrom(
        byte[] data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * The plain InputStream variants treat the rest of the stream as one message; several messages
     * on one stream need the delimited variants below.
     */
    public static com.cyrevia.rios.sw.SW.SwMessage parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.SwMessage parseFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow each other on one stream. At a clean end of stream the library returns null instead
     * of throwing.
     */
    public static com.cyrevia.rios.sw.SW.SwMessage parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.SwMessage parseDelimitedFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.SwMessage parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.SwMessage parseFrom(
        CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builders start from the immutable default instance; the first mutation copies it, so the
     * shared default is never changed.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies a message by merging prototype into an empty builder. Only the fields set in
     * prototype end up set, and its nets are appended to the empty list.
     */
    public static Builder newBuilder(com.cyrevia.rios.sw.SW.SwMessage prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Single entry point through which the library asks this class for instances, the
     * initialization check, freezing, builders, merging, parsing and the parser. Each
     * MethodToInvoke case below handles one of those.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        // A fresh, mutable, empty SwMessage for whenever the library needs a new target, such as a
        // parse result or a builder's private copy.
        case NEW_MUTABLE_INSTANCE: {
          return new com.cyrevia.rios.sw.SW.SwMessage();
        }
        // Answers through the return value: DEFAULT_INSTANCE, a non-null object, means all
        // required fields are present, and null means one is missing. A cached answer
        // short-circuits the walk.
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // the argument tells whether the result may be memoized
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // op_type is the only required field at this level, so a message without it is
          // incomplete however full net and nets are.
          if (!hasOpType()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          // The optional net is checked only when present, but if present it must itself be
          // complete, which for a Net means netId is set.
          if (hasNet()) {
            if (!getNet().isInitialized()) {
              if (shouldMemoize) {
                memoizedIsInitialized = 0;
              }
              return null;
            }
          }
          // Every element of nets is checked. The first incomplete Net ends the scan, and an empty
          // list passes.
          for (int i = 0; i < getNetsCount(); i++) {
            if (!getNets(i).isInitialized()) {
              if (shouldMemoize) {
                memoizedIsInitialized = 0;
              }
              return null;
            }
          }
          // Success is cached only when allowed; with shouldMemoize false, the walk repeats on the
          // next call.
          if (shouldMemoize) memoizedIsInitialized = 1;
          return DEFAULT_INSTANCE;
        }
        // Freezes the only container; the scalars and the net reference have nothing to freeze.
        case MAKE_IMMUTABLE: {
          nets_.makeImmutable();
          return null;
        }
        // Builders are created through this case because Builder's constructor is private.
        case NEW_BUILDER: {
          return new com.cyrevia.rios.sw.SW.SwMessage.Builder();
        }
        // Walks every field with the visitor the library passes. Each visit call sees the
        // has-flags of both sides, so a merging visitor can take other's value only where other
        // actually set it.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.cyrevia.rios.sw.SW.SwMessage other = (com.cyrevia.rios.sw.SW.SwMessage) arg1;
          // Under merge, opType_ becomes other's number when other has op_type and otherwise stays
          // as it is. Example: this OP_ADDNET merged with other holding OP_DELNET gives OP_DELNET.
          opType_ = visitor.visitInt(hasOpType(), opType_,
              other.hasOpType(), other.opType_);
          // The message field is handed to the visitor as a whole, which under merge combines the
          // two Nets field by field instead of replacing one with the other.
          net_ = visitor.visitMessage(net_, other.net_);
          // Under merge, other's nets are appended after this message's nets, so merging lists of
          // 2 and 3 nets gives 5 in that order.
          nets_ = visitor.visitList(nets_, other.nets_);
          // Has-bits are OR-ed only when merging, since other visitors must not change presence.
          // Example: 0x1 here and 0x2 in other give 0x3.
          if (visitor == MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Reads tag after tag until the input ends or an end-group tag appears. Each tag packs the
        // field number and wire type as number << 3 | type.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // readTag returns 0 at the end of input, which case 0 turns into the end of the
              // loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0 = 8.
                case 8: {
                  int rawValue = input.readEnum();
                  // An op_type number the enum does not know is kept as an unknown varint for
                  // field 1 instead of being stored. hasOpType stays false, and writeTo still
                  // sends the number back through unknownFields. Example: a value 9 leaves the
                  // has-bit clear.
                  if (com.cyrevia.rios.sw.SW.SwOperationType.forNumber(rawValue) == null) {
                    super.mergeVarintField(1, rawValue);
                  } else {
                    bitField0_ |= 0x00000001;
                    opType_ = rawValue;
                  }
                  break;
                }
                // Tag 18 is field 2 with wire type 2 (length-delimited): 2 << 3 | 2 = 18.
                case 18: {
                  com.cyrevia.rios.sw.SW.Net.Builder subBuilder = null;
                  // When a Net was already read, its contents are held in a builder, so a repeated
                  // field 2 in the stream merges into the earlier Net instead of replacing it.
                  if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    subBuilder = net_.toBuilder();
                  }
                  // The nested Net is parsed with its own parser and the same registry. Its
                  // required netId is judged afterwards by the whole-message IS_INITIALIZED walk.
                  net_ = input.readMessage(com.cyrevia.rios.sw.SW.Net.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(net_);
                    // buildPartial joins the old and new Net without requiring netId, leaving that
                    // to the outer check.
                    net_ = subBuilder.buildPartial();
                  }
                  bitField0_ |= 0x00000002;
                  break;
                }
                // Tag 26 is field 3, length-delimited: 3 << 3 | 2 = 26. Each occurrence adds one
                // Net to the end of nets.
                case 26: {
                  // Parsing may start on a frozen or shared empty list, so it is copied before the
                  // first add, just as ensureNetsIsMutable does.
                  if (!nets_.isModifiable()) {
                    nets_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(nets_);
                  }
                  nets_.add(
                      input.readMessage(com.cyrevia.rios.sw.SW.Net.parser(), extensionRegistry));
                  break;
                }
                // Any other tag is stored as an unknown field, so it round-trips through writeTo.
                // parseUnknownField returns false only for an end-group tag, which ends this
                // message.
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so parse errors leave wrapped in
            // RuntimeException, with the partly filled message attached through
            // setUnfinishedMessage.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            // Plain I/O failures are first turned into InvalidProtocolBufferException with the
            // same message, so one exception type is wrapped either way.
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
          return DEFAULT_INSTANCE;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Builds the parser lazily with double-checked locking. The volatile PARSER read skips the
        // lock once a parser is set, and the second read inside the lock makes two racing threads
        // share one parser.
        case GET_PARSER: {
          com.google.protobuf.Parser<com.cyrevia.rios.sw.SW.SwMessage> parser = PARSER;
          if (parser == null) {
            synchronized (com.cyrevia.rios.sw.SW.SwMessage.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.cyrevia.rios.sw.SW.SwMessage>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      // Any MethodToInvoke not handled above falls out of the switch and is refused here.
      throw new UnsupportedOperationException();
    }


    /**
     * The shared empty message: getters return it for an unset net, builders start from it,
     * parsers use it as the prototype, and IS_INITIALIZED returns it as its success marker.
     */
    private static final com.cyrevia.rios.sw.SW.SwMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SwMessage();
      // Freezing it during class initialization makes its list immutable before any caller can
      // reach the shared default.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.cyrevia.rios.sw.SW.SwMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Volatile, so a parser published by one thread in GET_PARSER is seen fully built by the
     * others.
     */
    private static volatile com.google.protobuf.Parser<SwMessage> PARSER;

    /**
     * Goes through the default instance's getParserForType, which the library answers via
     * GET_PARSER, so every caller gets the one lazily created parser.
     */
    public static com.google.protobuf.Parser<SwMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
    /**
     * Protobuf type {@code rios.sw.SwMessage}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.cyrevia.rios.sw.SW.SwMessage, Builder> implements
        com.cyrevia.rios.sw.SW.SwMessageOrBuilder {
      /**
       * Starts out wrapping DEFAULT_INSTANCE; the first mutating call's copyOnWrite replaces it
       * with a private mutable copy, so a builder never changes the shared default.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * Operation type for NET
       * </pre>
       *
       * <code>required .rios.sw.SwOperationType op_type = 1;</code>
       */
      @java.lang.Override
      public boolean hasOpType() {
        // Reads go straight to the wrapped instance without copyOnWrite, since reading cannot
        // change it.
        return instance.hasOpType();
      }
      /**
       * <pre>
       * Operation type for NET
       * </pre>
       *
       * <code>required .rios.sw.SwOperationType op_type = 1;</code>
       */
      @java.lang.Override
      public com.cyrevia.rios.sw.SW.SwOperationType getOpType() {
        return instance.getOpType();
      }
      /**
       * <pre>
       * Operation type for NET
       * </pre>
       *
       * <code>required .rios.sw.SwOperationType op_type = 1;</code>
       */
      public Builder setOpType(com.cyrevia.rios.sw.SW.SwOperationType value) {
        // copyOnWrite runs before every change, so a message already handed out by build(), which
        // shares the wrapped instance, is not altered afterwards.
        copyOnWrite();
        // Forwards to the private setter, so a null value still throws NullPointerException, after
        // the copy has been made.
        instance.setOpType(value);
        return this;
      }
      /**
       * <pre>
       * Operation type for NET
       * </pre>
       *
       * <code>required .rios.sw.SwOperationType op_type = 1;</code>
       */
      public Builder clearOpType() {
        copyOnWrite();
        instance.clearOpType();
        return this;
      }

      /**
       * <code>optional .rios.sw.Net net = 2;</code>
       */
      @java.lang.Override
      public boolean hasNet() {
        return instance.hasNet();
      }
      /**
       * <code>optional .rios.sw.Net net = 2;</code>
       */
      @java.lang.Override
      public com.cyrevia.rios.sw.SW.Net getNet() {
        return instance.getNet();
      }
      /**
       * <code>optional .rios.sw.Net net = 2;</code>
       */
      public Builder setNet(com.cyrevia.rios.sw.SW.Net value) {
        // Same copy-then-forward pattern; the null check lives in the message's private setNet.
        copyOnWrite();
        instance.setNet(value);
        return this;
        }
      /**
       * <code>optional .rios.sw.Net net = 2;</code>
       */
      public Builder setNet(
          com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
        copyOnWrite();
        instance.setNet(builderForValue);
        return this;
      }
      /**
       * <code>optional .rios.sw.Net net = 2;</code>
       */
      public Builder mergeNet(com.cyrevia.rios.sw.SW.Net value) {
        // Merges into the current Net as the message's private mergeNet does. Calling it twice
        // merges both values in call order.
        copyOnWrite();
        instance.mergeNet(value);
        return this;
      }
      /**
       * <code>optional .rios.sw.Net net = 2;</code>
       */
      public Builder clearNet() {  copyOnWrite();
        instance.clearNet();
        return this;
      }

      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      @java.lang.Override
      public java.util.List<com.cyrevia.rios.sw.SW.Net> getNetsList() {
        // Wraps the instance's list in an unmodifiable view so callers cannot change it without
        // copyOnWrite. The view is tied to the instance current at the time of the call.
        return java.util.Collections.unmodifiableList(
            instance.getNetsList());
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      @java.lang.Override
      public int getNetsCount() {
        return instance.getNetsCount();
      }/**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      @java.lang.Override
      public com.cyrevia.rios.sw.SW.Net getNets(int index) {
        return instance.getNets(index);
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder setNets(
          int index, com.cyrevia.rios.sw.SW.Net value) {
        // Index rules and null checks follow the message's private setNets.
        copyOnWrite();
        instance.setNets(index, value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder setNets(
          int index, com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
        copyOnWrite();
        instance.setNets(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder addNets(com.cyrevia.rios.sw.SW.Net value) {
        copyOnWrite();
        instance.addNets(value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder addNets(
          int index, com.cyrevia.rios.sw.SW.Net value) {
        copyOnWrite();
        instance.addNets(index, value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder addNets(
          com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
        copyOnWrite();
        instance.addNets(builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder addNets(
          int index, com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
        copyOnWrite();
        instance.addNets(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder addAllNets(
          java.lang.Iterable<? extends com.cyrevia.rios.sw.SW.Net> values) {
        // Appends all values in iteration order after a single copy of the instance.
        copyOnWrite();
        instance.addAllNets(values);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder clearNets() {
        // Resets to the shared empty list on the private copy, leaving earlier built messages
        // untouched.
        copyOnWrite();
        instance.clearNets();
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 3;</code>
       */
      public Builder removeNets(int index) {
        copyOnWrite();
        instance.removeNets(index);
        return this;
      }

    }

  }
  /**
   * Read-only view shared by SwMessage and its Builder, so code that only reads op_type, net and
   * nets can accept either one.
   */
  public interface SwMessageOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <pre>
     * Operation type for NET
     * </pre>
     *
     * <code>required .rios.sw.SwOperationType op_type = 1;</code>
     */
    boolean hasOpType();
    /**
     * <pre>
     * Operation type for NET
     * </pre>
     *
     * <code>required .rios.sw.SwOperationType op_type = 1;</code>
     */
    com.cyrevia.rios.sw.SW.SwOperationType getOpType();

    /**
     * <code>optional .rios.sw.Net net = 2;</code>
     */
    boolean hasNet();
    /**
     * <code>optional .rios.sw.Net net = 2;</code>
     */
    com.cyrevia.rios.sw.SW.Net getNet();

    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    java.util.List<com.cyrevia.rios.sw.SW.Net> 
        getNetsList();
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    com.cyrevia.rios.sw.SW.Net getNets(int index);
    /**
     * <code>repeated .rios.sw.Net nets = 3;</code>
     */
    int getNetsCount();

  }
  /**
   * <pre>
   *  Net Object
   * </pre>
   *
   * Protobuf type {@code rios.sw.Net}
   */
  public static final class Net extends
      com.google.protobuf.GeneratedMessageLite<
          Net, Net.Builder> implements
      NetOrBuilder {
    /**
     * Sets the values that getters return for unset fields: an empty name, no members, and
     * net_enabled true, which matches that field's declared default. The int fields start at 0 and
     * is_private at false.
     */
    private Net() {
      name_ = "";
      netMembers_ = emptyProtobufList();
      netEnabled_ = true;
    }
    /**
     * Presence mask: 0x1 name, 0x2 netId, 0x4 net_type, 0x8 privateId, 0x10 net_enabled, 0x20
     * parentNetId, 0x40 netOwnerId, 0x80 is_private; net_members has no bit. Example: a Net with
     * only netId and net_enabled set has the mask 0x12.
     */
    private int bitField0_;
    private byte memoizedIsInitialized = -1;
    public static final int NAME_FIELD_NUMBER = 1;
    /**
     * Never null: it starts as the empty string, and both setters refuse null.
     */
    private java.lang.String name_;
    /**
     * <code>optional string name = 1;</code>
     */
    public boolean hasName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional string name = 1;</code>
     */
    public java.lang.String getName() {
      // Returns the empty string when unset, so hasName is the only way to tell an unset name from
      // one set to the empty string.
      return name_;
    }
    /**
     * <code>optional string name = 1;</code>
     */
    public com.google.protobuf.ByteString
        getNameBytes() {
      // Encodes the string anew on every call; a one-character name such as "é" yields two bytes.
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>optional string name = 1;</code>
     */
    private void setName(
        java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      name_ = value;
    }
    /**
     * <code>optional string name = 1;</code>
     */
    private void clearName() {
      bitField0_ = (bitField0_ & ~0x00000001);
      // Resets to the default instance's name, the empty string set by the constructor.
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>optional string name = 1;</code>
     */
    private void setNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      // The bytes are decoded as UTF-8 and kept as a String, so a later getNameBytes encodes them
      // again.
      name_ = value.toStringUtf8();
    }

    public static final int NET_ID_FIELD_NUMBER = 2;
    /**
     * Keeps a uint32 in a Java int. Values up to 2147483647 read normally, and larger ones wrap to
     * negative, so 4294967295 on the wire shows as -1 here.
     */
    private int netId_;
    /**
     * <code>required uint32 netId = 2;</code>
     */
    public boolean hasNetId() {
      // netId is the only required field of Net, so this bit alone decides whether a Net whose
      // members are complete passes IS_INITIALIZED.
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required uint32 netId = 2;</code>
     */
    public int getNetId() {
      // Returns 0 when unset; since 0 is also a legal stored value, hasNetId is needed to tell the
      // two apart.
      return netId_;
    }
    /**
     * <code>required uint32 netId = 2;</code>
     */
    private void setNetId(int value) {
      bitField0_ |= 0x00000002;
      netId_ = value;
    }
    /**
     * <code>required uint32 netId = 2;</code>
     */
    private void clearNetId() {
      bitField0_ = (bitField0_ & ~0x00000002);
      netId_ = 0;
    }

    public static final int NET_TYPE_FIELD_NUMBER = 3;
    /**
     * Raw enum number; its initial value 0 is the number of NT_INVALID.
     */
    private int netType_;
    /**
     * <pre>
     *  Type of NET
     * </pre>
     *
     * <code>optional .rios.sw.NetType net_type = 3;</code>
     */
    public boolean hasNetType() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <pre>
     *  Type of NET
     * </pre>
     *
     * <code>optional .rios.sw.NetType net_type = 3;</code>
     */
    public com.cyrevia.rios.sw.SW.NetType getNetType() {
      // Numbers outside the NetType set, such as 8 or 127, give null from forNumber and come back
      // as NT_INVALID.
      com.cyrevia.rios.sw.SW.NetType result = com.cyrevia.rios.sw.SW.NetType.forNumber(netType_);
      return result == null ? com.cyrevia.rios.sw.SW.NetType.NT_INVALID : result;
    }
    /**
     * <pre>
     *  Type of NET
     * </pre>
     *
     * <code>optional .rios.sw.NetType net_type = 3;</code>
     */
    private void setNetType(com.cyrevia.rios.sw.SW.NetType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000004;
      netType_ = value.getNumber();
      
    }
    /**
     * <pre>
     *  Type of NET
     * </pre>
     *
     * <code>optional .rios.sw.NetType net_type = 3;</code>
     */
    private void clearNetType() {
      // After clearing, getNetType yields NT_INVALID and writeTo no longer sends field 3.
      bitField0_ = (bitField0_ & ~0x00000004);
      netType_ = 0;
    }

    public static final int NET_MEMBERS_FIELD_NUMBER = 4;
    /**
     * Member entries in wire order. Like nets in SwMessage, it may be the shared empty list or a
     * frozen one until ensureNetMembersIsMutable copies it.
     */
    private com.google.protobuf.Internal.ProtobufList<com.cyrevia.rios.sw.SW.NetMember> netMembers_;
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    public java.util.List<com.cyrevia.rios.sw.SW.NetMember> getNetMembersList() {
      // Returns the backing list, which is frozen once the message is made immutable; the Builder
      // hands out an unmodifiable view instead.
      return netMembers_;
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    public java.util.List<? extends com.cyrevia.rios.sw.SW.NetMemberOrBuilder> 
        getNetMembersOrBuilderList() {
      return netMembers_;
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    public int getNetMembersCount() {
      return netMembers_.size();
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    public com.cyrevia.rios.sw.SW.NetMember getNetMembers(int index) {
      return netMembers_.get(index);
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    public com.cyrevia.rios.sw.SW.NetMemberOrBuilder getNetMembersOrBuilder(
        int index) {
      return netMembers_.get(index);
    }
    /**
     * Same copy on first write as for nets: only a list that reports isModifiable as false is
     * copied, after which later mutators reuse the copy.
     */
    private void ensureNetMembersIsMutable() {
      if (!netMembers_.isModifiable()) {
        netMembers_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(netMembers_);
       }
    }

    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void setNetMembers(
        int index, com.cyrevia.rios.sw.SW.NetMember value) {
      // Null members are refused because writeTo, getSerializedSize and the initialization check
      // call methods on every entry.
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetMembersIsMutable();
      netMembers_.set(index, value);
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void setNetMembers(
        int index, com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
      ensureNetMembersIsMutable();
      // build() on the member builder enforces NetMember's required net_member_type and siteID
      // before the entry is stored.
      netMembers_.set(index, builderForValue.build());
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void addNetMembers(com.cyrevia.rios.sw.SW.NetMember value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetMembersIsMutable();
      netMembers_.add(value);
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void addNetMembers(
        int index, com.cyrevia.rios.sw.SW.NetMember value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetMembersIsMutable();
      // index may equal the count, which appends; a larger index throws.
      netMembers_.add(index, value);
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void addNetMembers(
        com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
      ensureNetMembersIsMutable();
      netMembers_.add(builderForValue.build());
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void addNetMembers(
        int index, com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
      ensureNetMembersIsMutable();
      netMembers_.add(index, builderForValue.build());
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void addAllNetMembers(
        java.lang.Iterable<? extends com.cyrevia.rios.sw.SW.NetMember> values) {
      ensureNetMembersIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, netMembers_);
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void clearNetMembers() {
      // Replaces the list with the shared empty one instead of clearing the old list, which may be
      // frozen.
      netMembers_ = emptyProtobufList();
    }
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    private void removeNetMembers(int index) {
      ensureNetMembersIsMutable();
      netMembers_.remove(index);
    }

    public static final int PRIVATE_ID_FIELD_NUMBER = 5;
    /**
     * uint32 kept in an int, with the same wrap above 2147483647 as netId; 0 when unset.
     */
    private int privateId_;
    /**
     * <pre>
     * Private NET id
     * </pre>
     *
     * <code>optional uint32 privateId = 5;</code>
     */
    public boolean hasPrivateId() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <pre>
     * Private NET id
     * </pre>
     *
     * <code>optional uint32 privateId = 5;</code>
     */
    public int getPrivateId() {
      return privateId_;
    }
    /**
     * <pre>
     * Private NET id
     * </pre>
     *
     * <code>optional uint32 privateId = 5;</code>
     */
    private void setPrivateId(int value) {
      bitField0_ |= 0x00000008;
      privateId_ = value;
    }
    /**
     * <pre>
     * Private NET id
     * </pre>
     *
     * <code>optional uint32 privateId = 5;</code>
     */
    private void clearPrivateId() {
      bitField0_ = (bitField0_ & ~0x00000008);
      privateId_ = 0;
    }

    public static final int NET_ENABLED_FIELD_NUMBER = 6;
    /**
     * Starts true, so an unset net_enabled reads as enabled. The has-bit, not the value, records
     * whether the field was ever set.
     */
    private boolean netEnabled_;
    /**
     * <code>optional bool net_enabled = 6 [default = true];</code>
     */
    public boolean hasNetEnabled() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional bool net_enabled = 6 [default = true];</code>
     */
    public boolean getNetEnabled() {
      // True when never set, because of the constructor default.
      return netEnabled_;
    }
    /**
     * <code>optional bool net_enabled = 6 [default = true];</code>
     */
    private void setNetEnabled(boolean value) {
      bitField0_ |= 0x00000010;
      // Setting true still sets bit 0x10, so writeTo sends field 6 even though the value equals
      // the default.
      netEnabled_ = value;
    }
    /**
     * <code>optional bool net_enabled = 6 [default = true];</code>
     */
    private void clearNetEnabled() {
      bitField0_ = (bitField0_ & ~0x00000010);
      // Resets to true rather than false, restoring the declared default, and clears the bit so
      // field 6 is no longer written.
      netEnabled_ = true;
    }

    public static final int PARENT_NET_ID_FIELD_NUMBER = 7;
    /**
     * uint32 in an int, 0 when unset; hasParentNetId separates unset from an explicit 0.
     */
    private int parentNetId_;
    /**
     * <code>optional uint32 parentNetId = 7;</code>
     */
    public boolean hasParentNetId() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional uint32 parentNetId = 7;</code>
     */
    public int getParentNetId() {
      return parentNetId_;
    }
    /**
     * <code>optional uint32 parentNetId = 7;</code>
     */
    private void setParentNetId(int value) {
      bitField0_ |= 0x00000020;
      parentNetId_ = value;
    }
    /**
     * <code>optional uint32 parentNetId = 7;</code>
     */
    private void clearParentNetId() {
      bitField0_ = (bitField0_ & ~0x00000020);
      parentNetId_ = 0;
    }

    public static final int NET_OWNER_ID_FIELD_NUMBER = 8;
    /**
     * Same storage as parentNetId: an unsigned value in an int, read as 0 when bit 0x40 is clear.
     */
    private int netOwnerId_;
    /**
     * <code>optional uint32 netOwnerId = 8;</code>
     */
    public boolean hasNetOwnerId() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional uint32 netOwnerId = 8;</code>
     */
    public int getNetOwnerId() {
      return netOwnerId_;
    }
    /**
     * <code>optional uint32 netOwnerId = 8;</code>
     */
    private void setNetOwnerId(int value) {
      bitField0_ |= 0x00000040;
      netOwnerId_ = value;
    }
    /**
     * <code>optional uint32 netOwnerId = 8;</code>
     */
    private void clearNetOwnerId() {
      bitField0_ = (bitField0_ & ~0x00000040);
      netOwnerId_ = 0;
    }

    public static final int IS_PRIVATE_FIELD_NUMBER = 9;
    /**
     * Plain false default, so getIsPrivate alone cannot tell unset from false; hasIsPrivate can.
     */
    private boolean isPrivate_;
    /**
     * <code>optional bool is_private = 9;</code>
     */
    public boolean hasIsPrivate() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional bool is_private = 9;</code>
     */
    public boolean getIsPrivate() {
      return isPrivate_;
    }
    /**
     * <code>optional bool is_private = 9;</code>
     */
    private void setIsPrivate(boolean value) {
      bitField0_ |= 0x00000080;
      isPrivate_ = value;
    }
    /**
     * <code>optional bool is_private = 9;</code>
     */
    private void clearIsPrivate() {
      bitField0_ = (bitField0_ & ~0x00000080);
      isPrivate_ = false;
    }

    /**
     * Fields go out in number order, with net_members (field 4) between net_type and privateId.
     * Each member is its own field-4 entry, and unknown fields such as unrecognised net_type
     * numbers follow last.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeString(1, getName());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // writeUInt32 treats the int as unsigned, so -1 goes out as 4294967295 and takes five
        // varint bytes.
        output.writeUInt32(2, netId_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeEnum(3, netType_);
      }
      for (int i = 0; i < netMembers_.size(); i++) {
        output.writeMessage(4, netMembers_.get(i));
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(5, privateId_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        // A bool costs one tag byte and one value byte.
        output.writeBool(6, netEnabled_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(7, parentNetId_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(8, netOwnerId_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBool(9, isPrivate_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * Adds up the same fields writeTo emits and caches the sum. Example: name "abc" costs 1 tag +
     * 1 length + 3 = 5; netId 300 costs 1 + 2 = 3, since 300 needs two varint bytes; net_enabled
     * false costs 2; that is 10 in all, plus unknown fields.
     */
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream.computeStringSize(1, getName());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeUInt32Size(2, netId_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Enum numbers of 128 and above need two varint bytes, so NT_RXGROUP (128) costs 3 bytes
        // with its tag while NT_CHANNEL (7) costs 2.
        size += CodedOutputStream.computeEnumSize(3, netType_);
      }
      for (int i = 0; i < netMembers_.size(); i++) {
        // Each member costs its tag, its length varint and its own size; a 6-byte member adds 8.
        size += CodedOutputStream.computeMessageSize(4, netMembers_.get(i));
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream.computeUInt32Size(5, privateId_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream.computeBoolSize(6, netEnabled_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream.computeUInt32Size(7, parentNetId_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream.computeUInt32Size(8, netOwnerId_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream.computeBoolSize(9, isPrivate_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Same library path as SwMessage.parseFrom; a parsed Net missing netId is rejected.
     */
    public static com.cyrevia.rios.sw.SW.Net parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.Net parseFrom(
        ByteString data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.Net parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.Net parseFrom(
        byte[] data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.Net parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.Net parseFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.Net parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.Net parseDelimitedFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.Net parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.Net parseFrom(
        CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.cyrevia.rios.sw.SW.Net prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Same dispatch as in SwMessage, applied to Net's fields and its single required field.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.cyrevia.rios.sw.SW.Net();
        }
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // the argument tells whether the result may be memoized
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // Only netId is required; every other singular field, including net_type, may be absent.
          if (!hasNetId()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          // Each member must have both net_member_type and siteID; an empty member list passes.
          for (int i = 0; i < getNetMembersCount(); i++) {
            if (!getNetMembers(i).isInitialized()) {
              if (shouldMemoize) {
                memoizedIsInitialized = 0;
              }
              return null;
            }
          }
          if (shouldMemoize) memoizedIsInitialized = 1;
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // net_members is the only container; name is a String and the other fields are
          // primitives.
          netMembers_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new com.cyrevia.rios.sw.SW.Net.Builder();
        }
        // Visits each of the nine fields. Under merge, a field set in other overwrites this one, a
        // field unset in other keeps this value, and members are appended.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.cyrevia.rios.sw.SW.Net other = (com.cyrevia.rios.sw.SW.Net) arg1;
          // Strings follow the same rule as ints: other's name wins only when other has it set.
          name_ = visitor.visitString(
              hasName(), name_,
              other.hasName(), other.name_);
          netId_ = visitor.visitInt(
              hasNetId(), netId_,
              other.hasNetId(), other.netId_);
          netType_ = visitor.visitInt(hasNetType(), netType_,
              other.hasNetType(), other.netType_);
          netMembers_ = visitor.visitList(netMembers_, other.netMembers_);
          privateId_ = visitor.visitInt(
              hasPrivateId(), privateId_,
              other.hasPrivateId(), other.privateId_);
          // Under merge, an unset net_enabled in other leaves this value alone, even though
          // other's getter reads true.
          netEnabled_ = visitor.visitBoolean(
              hasNetEnabled(), netEnabled_,
              other.hasNetEnabled(), other.netEnabled_);
          parentNetId_ = visitor.visitInt(
              hasParentNetId(), parentNetId_,
              other.hasParentNetId(), other.parentNetId_);
          netOwnerId_ = visitor.visitInt(
              hasNetOwnerId(), netOwnerId_,
              other.hasNetOwnerId(), other.netOwnerId_);
          isPrivate_ = visitor.visitBoolean(
              hasIsPrivate(), isPrivate_,
              other.hasIsPrivate(), other.isPrivate_);
          // Presence bits are OR-ed only for the merge visitor. Example: 0x02 here and 0x11 in
          // other give 0x13.
          if (visitor == MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Same read loop as in SwMessage, with one case per Net field.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 10 is field 1, length-delimited: 1 << 3 | 2 = 10. The value is read as a
                // UTF-8 string.
                case 10: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000001;
                  name_ = s;
                  break;
                }
                // Tag 16 is field 2 as a varint: 2 << 3 | 0 = 16. A second occurrence overwrites
                // the first.
                case 16: {
                  bitField0_ |= 0x00000002;
                  netId_ = input.readUInt32();
                  break;
                }
                // Tag 24 is field 3 as a varint. An unknown NetType number, for example 200,
                // becomes an unknown varint in field 3 and leaves net_type unset.
                case 24: {
                  int rawValue = input.readEnum();
                  if (com.cyrevia.rios.sw.SW.NetType.forNumber(rawValue) == null) {
                    super.mergeVarintField(3, rawValue);
                  } else {
                    bitField0_ |= 0x00000004;
                    netType_ = rawValue;
                  }
                  break;
                }
                // Tag 34 is field 4, length-delimited: 4 << 3 | 2 = 34. Each occurrence appends
                // one parsed member.
                case 34: {
                  if (!netMembers_.isModifiable()) {
                    netMembers_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(netMembers_);
                  }
                  netMembers_.add(
                      input.readMessage(com.cyrevia.rios.sw.SW.NetMember.parser(), extensionRegistry));
                  break;
                }
                // Tag 40 is field 5 as a varint (5 << 3 = 40); the tags 48, 56, 64 and 72 below
                // are fields 6 to 9 in the same way.
                case 40: {
                  bitField0_ |= 0x00000008;
                  privateId_ = input.readUInt32();
                  break;
                }
                case 48: {
                  bitField0_ |= 0x00000010;
                  // readBool takes any non-zero varint as true.
                  netEnabled_ = input.readBool();
                  break;
                }
                case 56: {
                  bitField0_ |= 0x00000020;
                  parentNetId_ = input.readUInt32();
                  break;
                }
                case 64: {
                  bitField0_ |= 0x00000040;
                  netOwnerId_ = input.readUInt32();
                  break;
                }
                case 72: {
                  bitField0_ |= 0x00000080;
                  isPrivate_ = input.readBool();
                  break;
                }
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Wrapped as in SwMessage, so the partly parsed Net travels with the error.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
          return DEFAULT_INSTANCE;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Same lazy, once-only parser creation as in SwMessage, locked on the Net class.
        case GET_PARSER: {
          com.google.protobuf.Parser<com.cyrevia.rios.sw.SW.Net> parser = PARSER;
          if (parser == null) {
            synchronized (com.cyrevia.rios.sw.SW.Net.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.cyrevia.rios.sw.SW.Net>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final com.cyrevia.rios.sw.SW.Net DEFAULT_INSTANCE;
    static {
      // The frozen default Net has an empty name, netId 0 with its bit clear, and net_enabled
      // true.
      DEFAULT_INSTANCE = new Net();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.cyrevia.rios.sw.SW.Net getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Net> PARSER;

    public static com.google.protobuf.Parser<Net> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
    /**
     * <pre>
     *  Net Object
     * </pre>
     *
     * Protobuf type {@code rios.sw.Net}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.cyrevia.rios.sw.SW.Net, Builder> implements
        com.cyrevia.rios.sw.SW.NetOrBuilder {
      /**
       * Wraps the default Net until the first mutating call copies it.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional string name = 1;</code>
       */
      @java.lang.Override
      public boolean hasName() {
        return instance.hasName();
      }
      /**
       * <code>optional string name = 1;</code>
       */
      @java.lang.Override
      public java.lang.String getName() {
        return instance.getName();
      }
      /**
       * <code>optional string name = 1;</code>
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>optional string name = 1;</code>
       */
      public Builder setName(
          java.lang.String value) {
        copyOnWrite();
        // A null name throws from the private setter after the copy has been made.
        instance.setName(value);
        return this;
      }
      /**
       * <code>optional string name = 1;</code>
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * <code>optional string name = 1;</code>
       */
      public Builder setNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      /**
       * <code>required uint32 netId = 2;</code>
       */
      @java.lang.Override
      public boolean hasNetId() {
        return instance.hasNetId();
      }
      /**
       * <code>required uint32 netId = 2;</code>
       */
      @java.lang.Override
      public int getNetId() {
        return instance.getNetId();
      }
      /**
       * <code>required uint32 netId = 2;</code>
       */
      public Builder setNetId(int value) {
        copyOnWrite();
        // Accepts any int; negative values go out as large uint32 numbers.
        instance.setNetId(value);
        return this;
      }
      /**
       * <code>required uint32 netId = 2;</code>
       */
      public Builder clearNetId() {
        copyOnWrite();
        instance.clearNetId();
        return this;
      }

      /**
       * <pre>
       *  Type of NET
       * </pre>
       *
       * <code>optional .rios.sw.NetType net_type = 3;</code>
       */
      @java.lang.Override
      public boolean hasNetType() {
        return instance.hasNetType();
      }
      /**
       * <pre>
       *  Type of NET
       * </pre>
       *
       * <code>optional .rios.sw.NetType net_type = 3;</code>
       */
      @java.lang.Override
      public com.cyrevia.rios.sw.SW.NetType getNetType() {
        return instance.getNetType();
      }
      /**
       * <pre>
       *  Type of NET
       * </pre>
       *
       * <code>optional .rios.sw.NetType net_type = 3;</code>
       */
      public Builder setNetType(com.cyrevia.rios.sw.SW.NetType value) {
        copyOnWrite();
        instance.setNetType(value);
        return this;
      }
      /**
       * <pre>
       *  Type of NET
       * </pre>
       *
       * <code>optional .rios.sw.NetType net_type = 3;</code>
       */
      public Builder clearNetType() {
        copyOnWrite();
        instance.clearNetType();
        return this;
      }

      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      @java.lang.Override
      public java.util.List<com.cyrevia.rios.sw.SW.NetMember> getNetMembersList() {
        // Unmodifiable view over the current instance's members, so changes must go through the
        // builder's mutators.
        return java.util.Collections.unmodifiableList(
            instance.getNetMembersList());
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      @java.lang.Override
      public int getNetMembersCount() {
        return instance.getNetMembersCount();
      }/**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      @java.lang.Override
      public com.cyrevia.rios.sw.SW.NetMember getNetMembers(int index) {
        return instance.getNetMembers(index);
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder setNetMembers(
          int index, com.cyrevia.rios.sw.SW.NetMember value) {
        copyOnWrite();
        instance.setNetMembers(index, value);
        return this;
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder setNetMembers(
          int index, com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
        copyOnWrite();
        instance.setNetMembers(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder addNetMembers(com.cyrevia.rios.sw.SW.NetMember value) {
        copyOnWrite();
        instance.addNetMembers(value);
        return this;
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder addNetMembers(
          int index, com.cyrevia.rios.sw.SW.NetMember value) {
        copyOnWrite();
        instance.addNetMembers(index, value);
        return this;
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder addNetMembers(
          com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
        copyOnWrite();
        instance.addNetMembers(builderForValue);
        return this;
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder addNetMembers(
          int index, com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
        copyOnWrite();
        instance.addNetMembers(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder addAllNetMembers(
          java.lang.Iterable<? extends com.cyrevia.rios.sw.SW.NetMember> values) {
        copyOnWrite();
        instance.addAllNetMembers(values);
        return this;
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder clearNetMembers() {
        copyOnWrite();
        instance.clearNetMembers();
        return this;
      }
      /**
       * <pre>
       * NET member list
       * </pre>
       *
       * <code>repeated .rios.sw.NetMember net_members = 4;</code>
       */
      public Builder removeNetMembers(int index) {
        copyOnWrite();
        instance.removeNetMembers(index);
        return this;
      }

      /**
       * <pre>
       * Private NET id
       * </pre>
       *
       * <code>optional uint32 privateId = 5;</code>
       */
      @java.lang.Override
      public boolean hasPrivateId() {
        return instance.hasPrivateId();
      }
      /**
       * <pre>
       * Private NET id
       * </pre>
       *
       * <code>optional uint32 privateId = 5;</code>
       */
      @java.lang.Override
      public int getPrivateId() {
        return instance.getPrivateId();
      }
      /**
       * <pre>
       * Private NET id
       * </pre>
       *
       * <code>optional uint32 privateId = 5;</code>
       */
      public Builder setPrivateId(int value) {
        copyOnWrite();
        instance.setPrivateId(value);
        return this;
      }
      /**
       * <pre>
       * Private NET id
       * </pre>
       *
       * <code>optional uint32 privateId = 5;</code>
       */
      public Builder clearPrivateId() {
        copyOnWrite();
        instance.clearPrivateId();
        return this;
      }

      /**
       * <code>optional bool net_enabled = 6 [default = true];</code>
       */
      @java.lang.Override
      public boolean hasNetEnabled() {
        return instance.hasNetEnabled();
      }
      /**
       * <code>optional bool net_enabled = 6 [default = true];</code>
       */
      @java.lang.Override
      public boolean getNetEnabled() {
        return instance.getNetEnabled();
      }
      /**
       * <code>optional bool net_enabled = 6 [default = true];</code>
       */
      public Builder setNetEnabled(boolean value) {
        copyOnWrite();
        // setNetEnabled(true) still marks the field present, so it is written out.
        instance.setNetEnabled(value);
        return this;
      }
      /**
       * <code>optional bool net_enabled = 6 [default = true];</code>
       */
      public Builder clearNetEnabled() {
        copyOnWrite();
        // After clearing, getNetEnabled still returns true, because the private clear restores the
        // default.
        instance.clearNetEnabled();
        return this;
      }

      /**
       * <code>optional uint32 parentNetId = 7;</code>
       */
      @java.lang.Override
      public boolean hasParentNetId() {
        return instance.hasParentNetId();
      }
      /**
       * <code>optional uint32 parentNetId = 7;</code>
       */
      @java.lang.Override
      public int getParentNetId() {
        return instance.getParentNetId();
      }
      /**
       * <code>optional uint32 parentNetId = 7;</code>
       */
      public Builder setParentNetId(int value) {
        copyOnWrite();
        instance.setParentNetId(value);
        return this;
      }
      /**
       * <code>optional uint32 parentNetId = 7;</code>
       */
      public Builder clearParentNetId() {
        copyOnWrite();
        instance.clearParentNetId();
        return this;
      }

      /**
       * <code>optional uint32 netOwnerId = 8;</code>
       */
      @java.lang.Override
      public boolean hasNetOwnerId() {
        return instance.hasNetOwnerId();
      }
      /**
       * <code>optional uint32 netOwnerId = 8;</code>
       */
      @java.lang.Override
      public int getNetOwnerId() {
        return instance.getNetOwnerId();
      }
      /**
       * <code>optional uint32 netOwnerId = 8;</code>
       */
      public Builder setNetOwnerId(int value) {
        copyOnWrite();
        instance.setNetOwnerId(value);
        return this;
      }
      /**
       * <code>optional uint32 netOwnerId = 8;</code>
       */
      public Builder clearNetOwnerId() {
        copyOnWrite();
        instance.clearNetOwnerId();
        return this;
      }

      /**
       * <code>optional bool is_private = 9;</code>
       */
      @java.lang.Override
      public boolean hasIsPrivate() {
        return instance.hasIsPrivate();
      }
      /**
       * <code>optional bool is_private = 9;</code>
       */
      @java.lang.Override
      public boolean getIsPrivate() {
        return instance.getIsPrivate();
      }
      /**
       * <code>optional bool is_private = 9;</code>
       */
      public Builder setIsPrivate(boolean value) {
        copyOnWrite();
        instance.setIsPrivate(value);
        return this;
      }
      /**
       * <code>optional bool is_private = 9;</code>
       */
      public Builder clearIsPrivate() {
        copyOnWrite();
        instance.clearIsPrivate();
        return this;
      }

    }

  }
  /**
   * Read-only view shared by Net and its Builder, so reading code can take either one.
   */
  public interface NetOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional string name = 1;</code>
     */
    boolean hasName();
    /**
     * <code>optional string name = 1;</code>
     */
    java.lang.String getName();
    /**
     * <code>optional string name = 1;</code>
     */
    com.google.protobuf.ByteString
        getNameBytes();

    /**
     * <code>required uint32 netId = 2;</code>
     */
    boolean hasNetId();
    /**
     * <code>required uint32 netId = 2;</code>
     */
    int getNetId();

    /**
     * <pre>
     *  Type of NET
     * </pre>
     *
     * <code>optional .rios.sw.NetType net_type = 3;</code>
     */
    boolean hasNetType();
    /**
     * <pre>
     *  Type of NET
     * </pre>
     *
     * <code>optional .rios.sw.NetType net_type = 3;</code>
     */
    com.cyrevia.rios.sw.SW.NetType getNetType();

    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    java.util.List<com.cyrevia.rios.sw.SW.NetMember> 
        getNetMembersList();
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    com.cyrevia.rios.sw.SW.NetMember getNetMembers(int index);
    /**
     * <pre>
     * NET member list
     * </pre>
     *
     * <code>repeated .rios.sw.NetMember net_members = 4;</code>
     */
    int getNetMembersCount();

    /**
     * <pre>
     * Private NET id
     * </pre>
     *
     * <code>optional uint32 privateId = 5;</code>
     */
    boolean hasPrivateId();
    /**
     * <pre>
     * Private NET id
     * </pre>
     *
     * <code>optional uint32 privateId = 5;</code>
     */
    int getPrivateId();

    /**
     * <code>optional bool net_enabled = 6 [default = true];</code>
     */
    boolean hasNetEnabled();
    /**
     * <code>optional bool net_enabled = 6 [default = true];</code>
     */
    boolean getNetEnabled();

    /**
     * <code>optional uint32 parentNetId = 7;</code>
     */
    boolean hasParentNetId();
    /**
     * <code>optional uint32 parentNetId = 7;</code>
     */
    int getParentNetId();

    /**
     * <code>optional uint32 netOwnerId = 8;</code>
     */
    boolean hasNetOwnerId();
    /**
     * <code>optional uint32 netOwnerId = 8;</code>
     */
    int getNetOwnerId();

    /**
     * <code>optional bool is_private = 9;</code>
     */
    boolean hasIsPrivate();
    /**
     * <code>optional bool is_private = 9;</code>
     */
    boolean getIsPrivate();

  }
  /**
   * <pre>
   *  Net Member
   * </pre>
   *
   * Protobuf type {@code rios.sw.NetMember}
   */
  public static final class NetMember extends
      com.google.protobuf.GeneratedMessageLite<
          NetMember, NetMember.Builder> implements
      NetMemberOrBuilder {
    /**
     * Only subID needs a non-default start value; the ints start at 0, and net_member_type's 0 is
     * NMT_INVALID.
     */
    private NetMember() {
      subID_ = "";
    }
    /**
     * Presence mask: 0x1 net_member_type, 0x2 siteID, 0x4 priority, 0x8 portIndex, 0x10 subID. A
     * member passes IS_INITIALIZED only when 0x3 is fully set.
     */
    private int bitField0_;
    private byte memoizedIsInitialized = -1;
    public static final int NET_MEMBER_TYPE_FIELD_NUMBER = 1;
    private int netMemberType_;
    /**
     * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
     */
    public boolean hasNetMemberType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
     */
    public com.cyrevia.rios.sw.SW.NetMemberType getNetMemberType() {
      // Numbers outside 0 to 2, such as 3, give null from forNumber and come back as NMT_INVALID.
      com.cyrevia.rios.sw.SW.NetMemberType result = com.cyrevia.rios.sw.SW.NetMemberType.forNumber(netMemberType_);
      return result == null ? com.cyrevia.rios.sw.SW.NetMemberType.NMT_INVALID : result;
    }
    /**
     * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
     */
    private void setNetMemberType(com.cyrevia.rios.sw.SW.NetMemberType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      netMemberType_ = value.getNumber();
      
    }
    /**
     * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
     */
    private void clearNetMemberType() {
      bitField0_ = (bitField0_ & ~0x00000001);
      netMemberType_ = 0;
    }

    public static final int SITEID_FIELD_NUMBER = 2;
    /**
     * Required uint32 kept in an int; values above 2147483647 read as negative.
     */
    private int siteID_;
    /**
     * <code>required uint32 siteID = 2;</code>
     */
    public boolean hasSiteID() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required uint32 siteID = 2;</code>
     */
    public int getSiteID() {
      // Returns 0 when unset; hasSiteID tells that apart from a stored 0.
      return siteID_;
    }
    /**
     * <code>required uint32 siteID = 2;</code>
     */
    private void setSiteID(int value) {
      bitField0_ |= 0x00000002;
      siteID_ = value;
    }
    /**
     * <code>required uint32 siteID = 2;</code>
     */
    private void clearSiteID() {
      bitField0_ = (bitField0_ & ~0x00000002);
      siteID_ = 0;
    }

    public static final int PRIORITY_FIELD_NUMBER = 3;
    /**
     * Optional uint32 with the same int storage; 0 when unset.
     */
    private int priority_;
    /**
     * <code>optional uint32 priority = 3;</code>
     */
    public boolean hasPriority() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional uint32 priority = 3;</code>
     */
    public int getPriority() {
      return priority_;
    }
    /**
     * <code>optional uint32 priority = 3;</code>
     */
    private void setPriority(int value) {
      bitField0_ |= 0x00000004;
      priority_ = value;
    }
    /**
     * <code>optional uint32 priority = 3;</code>
     */
    private void clearPriority() {
      bitField0_ = (bitField0_ & ~0x00000004);
      priority_ = 0;
    }

    public static final int PORTINDEX_FIELD_NUMBER = 4;
    /**
     * Optional uint32 with the same int storage; 0 when unset.
     */
    private int portIndex_;
    /**
     * <code>optional uint32 portIndex = 4;</code>
     */
    public boolean hasPortIndex() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional uint32 portIndex = 4;</code>
     */
    public int getPortIndex() {
      return portIndex_;
    }
    /**
     * <code>optional uint32 portIndex = 4;</code>
     */
    private void setPortIndex(int value) {
      bitField0_ |= 0x00000008;
      portIndex_ = value;
    }
    /**
     * <code>optional uint32 portIndex = 4;</code>
     */
    private void clearPortIndex() {
      bitField0_ = (bitField0_ & ~0x00000008);
      portIndex_ = 0;
    }

    public static final int SUBID_FIELD_NUMBER = 5;
    /**
     * Never null: it starts as the empty string, and both setters refuse null.
     */
    private java.lang.String subID_;
    /**
     * <code>optional string subID = 5;</code>
     */
    public boolean hasSubID() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional string subID = 5;</code>
     */
    public java.lang.String getSubID() {
      return subID_;
    }
    /**
     * <code>optional string subID = 5;</code>
     */
    public com.google.protobuf.ByteString
        getSubIDBytes() {
      // Encodes a fresh copy of the string as UTF-8 on every call.
      return com.google.protobuf.ByteString.copyFromUtf8(subID_);
    }
    /**
     * <code>optional string subID = 5;</code>
     */
    private void setSubID(
        java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000010;
      subID_ = value;
    }
    /**
     * <code>optional string subID = 5;</code>
     */
    private void clearSubID() {
      bitField0_ = (bitField0_ & ~0x00000010);
      // Resets to the default instance's subID, the empty string.
      subID_ = getDefaultInstance().getSubID();
    }
    /**
     * <code>optional string subID = 5;</code>
     */
    private void setSubIDBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000010;
      // Stored as a decoded String; getSubIDBytes encodes it again when asked.
      subID_ = value.toStringUtf8();
    }

    /**
     * Writes the five fields in number order, only where their bits are set, then any unknown
     * fields.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, netMemberType_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, siteID_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, priority_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(4, portIndex_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeString(5, getSubID());
      }
      unknownFields.writeTo(output);
    }

    /**
     * Example: net_member_type NMT_PORT costs 2 bytes, siteID 1 costs 2, and subID "ab" costs 1 +
     * 1 + 2 = 4, giving 8 before unknown fields; the sum is cached.
     */
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream.computeEnumSize(1, netMemberType_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeUInt32Size(2, siteID_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream.computeUInt32Size(3, priority_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream.computeUInt32Size(4, portIndex_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream.computeStringSize(5, getSubID());
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static com.cyrevia.rios.sw.SW.NetMember parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseFrom(
        ByteString data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseFrom(
        byte[] data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseDelimitedFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetMember parseFrom(
        CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.cyrevia.rios.sw.SW.NetMember prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Same dispatch as the other messages, for a message with only scalar and string fields.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.cyrevia.rios.sw.SW.NetMember();
        }
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // the argument tells whether the result may be memoized
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // Both net_member_type and siteID must be set; the first missing one ends the check.
          if (!hasNetMemberType()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasSiteID()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (shouldMemoize) memoizedIsInitialized = 1;
          return DEFAULT_INSTANCE;
        }
        // Nothing to freeze, because NetMember holds no lists or nested messages.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new com.cyrevia.rios.sw.SW.NetMember.Builder();
        }
        // With no lists or nested messages, a merge here is plain field-by-field overwriting where
        // other has a field set.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.cyrevia.rios.sw.SW.NetMember other = (com.cyrevia.rios.sw.SW.NetMember) arg1;
          netMemberType_ = visitor.visitInt(hasNetMemberType(), netMemberType_,
              other.hasNetMemberType(), other.netMemberType_);
          siteID_ = visitor.visitInt(
              hasSiteID(), siteID_,
              other.hasSiteID(), other.siteID_);
          priority_ = visitor.visitInt(
              hasPriority(), priority_,
              other.hasPriority(), other.priority_);
          portIndex_ = visitor.visitInt(
              hasPortIndex(), portIndex_,
              other.hasPortIndex(), other.portIndex_);
          subID_ = visitor.visitString(
              hasSubID(), subID_,
              other.hasSubID(), other.subID_);
          if (visitor == MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Only the input is read; NetMember has no message fields, so there is no nested parse to
        // hand a registry to.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 8 is field 1 as a varint. An unknown type number, such as 3, is kept as an
                // unknown varint in field 1 and leaves the field unset, so the member then fails
                // IS_INITIALIZED.
                case 8: {
                  int rawValue = input.readEnum();
                  if (com.cyrevia.rios.sw.SW.NetMemberType.forNumber(rawValue) == null) {
                    super.mergeVarintField(1, rawValue);
                  } else {
                    bitField0_ |= 0x00000001;
                    netMemberType_ = rawValue;
                  }
                  break;
                }
                // Tag 16 is field 2 as a varint (2 << 3).
                case 16: {
                  bitField0_ |= 0x00000002;
                  siteID_ = input.readUInt32();
                  break;
                }
                // Tag 24 is field 3 as a varint (3 << 3).
                case 24: {
                  bitField0_ |= 0x00000004;
                  priority_ = input.readUInt32();
                  break;
                }
                // Tag 32 is field 4 as a varint (4 << 3).
                case 32: {
                  bitField0_ |= 0x00000008;
                  portIndex_ = input.readUInt32();
                  break;
                }
                // Tag 42 is field 5, length-delimited: 5 << 3 | 2 = 42.
                case 42: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000010;
                  subID_ = s;
                  break;
                }
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
          return DEFAULT_INSTANCE;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Same lazy, once-only parser creation, locked on the NetMember class.
        case GET_PARSER: {
          com.google.protobuf.Parser<com.cyrevia.rios.sw.SW.NetMember> parser = PARSER;
          if (parser == null) {
            synchronized (com.cyrevia.rios.sw.SW.NetMember.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.cyrevia.rios.sw.SW.NetMember>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final com.cyrevia.rios.sw.SW.NetMember DEFAULT_INSTANCE;
    static {
      // The frozen default member: NMT_INVALID type with its bit clear, siteID 0 and an empty
      // subID.
      DEFAULT_INSTANCE = new NetMember();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.cyrevia.rios.sw.SW.NetMember getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NetMember> PARSER;

    public static com.google.protobuf.Parser<NetMember> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
    /**
     * <pre>
     *  Net Member
     * </pre>
     *
     * Protobuf type {@code rios.sw.NetMember}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.cyrevia.rios.sw.SW.NetMember, Builder> implements
        com.cyrevia.rios.sw.SW.NetMemberOrBuilder {
      /**
       * Wraps the default member until the first mutating call copies it.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
       */
      @java.lang.Override
      public boolean hasNetMemberType() {
        return instance.hasNetMemberType();
      }
      /**
       * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
       */
      @java.lang.Override
      public com.cyrevia.rios.sw.SW.NetMemberType getNetMemberType() {
        return instance.getNetMemberType();
      }
      /**
       * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
       */
      public Builder setNetMemberType(com.cyrevia.rios.sw.SW.NetMemberType value) {
        // A null type throws from the private setter after the copy.
        copyOnWrite();
        instance.setNetMemberType(value);
        return this;
      }
      /**
       * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
       */
      public Builder clearNetMemberType() {
        copyOnWrite();
        instance.clearNetMemberType();
        return this;
      }

      /**
       * <code>required uint32 siteID = 2;</code>
       */
      @java.lang.Override
      public boolean hasSiteID() {
        return instance.hasSiteID();
      }
      /**
       * <code>required uint32 siteID = 2;</code>
       */
      @java.lang.Override
      public int getSiteID() {
        return instance.getSiteID();
      }
      /**
       * <code>required uint32 siteID = 2;</code>
       */
      public Builder setSiteID(int value) {
        copyOnWrite();
        // Any int is accepted; the required check only looks at whether siteID was set, not at its
        // value.
        instance.setSiteID(value);
        return this;
      }
      /**
       * <code>required uint32 siteID = 2;</code>
       */
      public Builder clearSiteID() {
        copyOnWrite();
        instance.clearSiteID();
        return this;
      }

      /**
       * <code>optional uint32 priority = 3;</code>
       */
      @java.lang.Override
      public boolean hasPriority() {
        return instance.hasPriority();
      }
      /**
       * <code>optional uint32 priority = 3;</code>
       */
      @java.lang.Override
      public int getPriority() {
        return instance.getPriority();
      }
      /**
       * <code>optional uint32 priority = 3;</code>
       */
      public Builder setPriority(int value) {
        copyOnWrite();
        instance.setPriority(value);
        return this;
      }
      /**
       * <code>optional uint32 priority = 3;</code>
       */
      public Builder clearPriority() {
        copyOnWrite();
        instance.clearPriority();
        return this;
      }

      /**
       * <code>optional uint32 portIndex = 4;</code>
       */
      @java.lang.Override
      public boolean hasPortIndex() {
        return instance.hasPortIndex();
      }
      /**
       * <code>optional uint32 portIndex = 4;</code>
       */
      @java.lang.Override
      public int getPortIndex() {
        return instance.getPortIndex();
      }
      /**
       * <code>optional uint32 portIndex = 4;</code>
       */
      public Builder setPortIndex(int value) {
        copyOnWrite();
        instance.setPortIndex(value);
        return this;
      }
      /**
       * <code>optional uint32 portIndex = 4;</code>
       */
      public Builder clearPortIndex() {
        copyOnWrite();
        instance.clearPortIndex();
        return this;
      }

      /**
       * <code>optional string subID = 5;</code>
       */
      @java.lang.Override
      public boolean hasSubID() {
        return instance.hasSubID();
      }
      /**
       * <code>optional string subID = 5;</code>
       */
      @java.lang.Override
      public java.lang.String getSubID() {
        return instance.getSubID();
      }
      /**
       * <code>optional string subID = 5;</code>
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getSubIDBytes() {
        return instance.getSubIDBytes();
      }
      /**
       * <code>optional string subID = 5;</code>
       */
      public Builder setSubID(
          java.lang.String value) {
        copyOnWrite();
        instance.setSubID(value);
        return this;
      }
      /**
       * <code>optional string subID = 5;</code>
       */
      public Builder clearSubID() {
        copyOnWrite();
        instance.clearSubID();
        return this;
      }
      /**
       * <code>optional string subID = 5;</code>
       */
      public Builder setSubIDBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSubIDBytes(value);
        return this;
      }

    }

  }
  /**
   * Read-only view shared by NetMember and its Builder.
   */
  public interface NetMemberOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
     */
    boolean hasNetMemberType();
    /**
     * <code>required .rios.sw.NetMemberType net_member_type = 1;</code>
     */
    com.cyrevia.rios.sw.SW.NetMemberType getNetMemberType();

    /**
     * <code>required uint32 siteID = 2;</code>
     */
    boolean hasSiteID();
    /**
     * <code>required uint32 siteID = 2;</code>
     */
    int getSiteID();

    /**
     * <code>optional uint32 priority = 3;</code>
     */
    boolean hasPriority();
    /**
     * <code>optional uint32 priority = 3;</code>
     */
    int getPriority();

    /**
     * <code>optional uint32 portIndex = 4;</code>
     */
    boolean hasPortIndex();
    /**
     * <code>optional uint32 portIndex = 4;</code>
     */
    int getPortIndex();

    /**
     * <code>optional string subID = 5;</code>
     */
    boolean hasSubID();
    /**
     * <code>optional string subID = 5;</code>
     */
    java.lang.String getSubID();
    /**
     * <code>optional string subID = 5;</code>
     */
    com.google.protobuf.ByteString
        getSubIDBytes();

  }
  /**
   * Protobuf type {@code rios.sw.NetMembers}
   */
  public static final class NetMembers extends
      com.google.protobuf.GeneratedMessageLite<
          NetMembers, NetMembers.Builder> implements
      NetMembersOrBuilder {
    /**
     * The list starts as the shared empty one, like the other repeated fields.
     */
    private NetMembers() {
      netMember_ = emptyProtobufList();
    }
    /**
     * There is no bitField0_ here, since the only field is repeated and its presence is the list
     * size.
     */
    private byte memoizedIsInitialized = -1;
    public static final int NET_MEMBER_FIELD_NUMBER = 1;
    /**
     * Members in wire order; it may be the shared empty list or a frozen one until
     * ensureNetMemberIsMutable copies it.
     */
    private com.google.protobuf.Internal.ProtobufList<com.cyrevia.rios.sw.SW.NetMember> netMember_;
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    public java.util.List<com.cyrevia.rios.sw.SW.NetMember> getNetMemberList() {
      // Returns the backing list, which is frozen once the message is made immutable.
      return netMember_;
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    public java.util.List<? extends com.cyrevia.rios.sw.SW.NetMemberOrBuilder> 
        getNetMemberOrBuilderList() {
      return netMember_;
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    public int getNetMemberCount() {
      return netMember_.size();
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    public com.cyrevia.rios.sw.SW.NetMember getNetMember(int index) {
      return netMember_.get(index);
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    public com.cyrevia.rios.sw.SW.NetMemberOrBuilder getNetMemberOrBuilder(
        int index) {
      return netMember_.get(index);
    }
    /**
     * Copies only a list that reports isModifiable as false, so later mutators reuse the same
     * copy.
     */
    private void ensureNetMemberIsMutable() {
      if (!netMember_.isModifiable()) {
        netMember_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(netMember_);
       }
    }

    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void setNetMember(
        int index, com.cyrevia.rios.sw.SW.NetMember value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetMemberIsMutable();
      netMember_.set(index, value);
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void setNetMember(
        int index, com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
      ensureNetMemberIsMutable();
      netMember_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void addNetMember(com.cyrevia.rios.sw.SW.NetMember value) {
      // Null members are refused because writeTo and the initialization check call methods on
      // every entry.
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetMemberIsMutable();
      netMember_.add(value);
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void addNetMember(
        int index, com.cyrevia.rios.sw.SW.NetMember value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetMemberIsMutable();
      netMember_.add(index, value);
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void addNetMember(
        com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
      ensureNetMemberIsMutable();
      netMember_.add(builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void addNetMember(
        int index, com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
      ensureNetMemberIsMutable();
      netMember_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void addAllNetMember(
        java.lang.Iterable<? extends com.cyrevia.rios.sw.SW.NetMember> values) {
      ensureNetMemberIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, netMember_);
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void clearNetMember() {
      // Swaps in the shared empty list instead of clearing a list that may be frozen.
      netMember_ = emptyProtobufList();
    }
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    private void removeNetMember(int index) {
      ensureNetMemberIsMutable();
      netMember_.remove(index);
    }

    /**
     * Writes each member as its own field-1 entry in list order, then unknown fields; an empty
     * list writes only the unknown fields.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      for (int i = 0; i < netMember_.size(); i++) {
        output.writeMessage(1, netMember_.get(i));
      }
      unknownFields.writeTo(output);
    }

    /**
     * Example: two members of 6 bytes each cost 2 × (1 + 1 + 6) = 16 bytes; the total is cached.
     */
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      for (int i = 0; i < netMember_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(1, netMember_.get(i));
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static com.cyrevia.rios.sw.SW.NetMembers parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseFrom(
        ByteString data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseFrom(
        byte[] data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseDelimitedFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetMembers parseFrom(
        CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.cyrevia.rios.sw.SW.NetMembers prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Same dispatch as the other messages, for a message holding just one member list.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.cyrevia.rios.sw.SW.NetMembers();
        }
        // There are no required fields of its own, so only the members are checked; an empty list
        // passes.
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // the argument tells whether the result may be memoized
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          for (int i = 0; i < getNetMemberCount(); i++) {
            if (!getNetMember(i).isInitialized()) {
              if (shouldMemoize) {
                memoizedIsInitialized = 0;
              }
              return null;
            }
          }
          if (shouldMemoize) memoizedIsInitialized = 1;
          return DEFAULT_INSTANCE;
        }
        // Freezes the member list, the only container.
        case MAKE_IMMUTABLE: {
          netMember_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new com.cyrevia.rios.sw.SW.NetMembers.Builder();
        }
        // With no presence bits there is nothing to OR after the merge; the lists are simply
        // combined by the visitor.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.cyrevia.rios.sw.SW.NetMembers other = (com.cyrevia.rios.sw.SW.NetMembers) arg1;
          netMember_ = visitor.visitList(netMember_, other.netMember_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 10 is field 1, length-delimited: 1 << 3 | 2 = 10. Each occurrence appends
                // one member.
                case 10: {
                  if (!netMember_.isModifiable()) {
                    netMember_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(netMember_);
                  }
                  netMember_.add(
                      input.readMessage(com.cyrevia.rios.sw.SW.NetMember.parser(), extensionRegistry));
                  break;
                }
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
          return DEFAULT_INSTANCE;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Same lazy, once-only parser creation, locked on the NetMembers class.
        case GET_PARSER: {
          com.google.protobuf.Parser<com.cyrevia.rios.sw.SW.NetMembers> parser = PARSER;
          if (parser == null) {
            synchronized (com.cyrevia.rios.sw.SW.NetMembers.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.cyrevia.rios.sw.SW.NetMembers>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final com.cyrevia.rios.sw.SW.NetMembers DEFAULT_INSTANCE;
    static {
      // The frozen default holds the shared empty member list.
      DEFAULT_INSTANCE = new NetMembers();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.cyrevia.rios.sw.SW.NetMembers getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NetMembers> PARSER;

    public static com.google.protobuf.Parser<NetMembers> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
    /**
     * Protobuf type {@code rios.sw.NetMembers}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.cyrevia.rios.sw.SW.NetMembers, Builder> implements
        com.cyrevia.rios.sw.SW.NetMembersOrBuilder {
      /**
       * Wraps the default until the first mutating call copies it.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      @java.lang.Override
      public java.util.List<com.cyrevia.rios.sw.SW.NetMember> getNetMemberList() {
        // Unmodifiable view over the current instance's list.
        return java.util.Collections.unmodifiableList(
            instance.getNetMemberList());
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      @java.lang.Override
      public int getNetMemberCount() {
        return instance.getNetMemberCount();
      }/**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      @java.lang.Override
      public com.cyrevia.rios.sw.SW.NetMember getNetMember(int index) {
        return instance.getNetMember(index);
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder setNetMember(
          int index, com.cyrevia.rios.sw.SW.NetMember value) {
        copyOnWrite();
        instance.setNetMember(index, value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder setNetMember(
          int index, com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
        copyOnWrite();
        instance.setNetMember(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder addNetMember(com.cyrevia.rios.sw.SW.NetMember value) {
        // Copies the instance, then appends after the private null check.
        copyOnWrite();
        instance.addNetMember(value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder addNetMember(
          int index, com.cyrevia.rios.sw.SW.NetMember value) {
        copyOnWrite();
        instance.addNetMember(index, value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder addNetMember(
          com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
        copyOnWrite();
        instance.addNetMember(builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder addNetMember(
          int index, com.cyrevia.rios.sw.SW.NetMember.Builder builderForValue) {
        copyOnWrite();
        instance.addNetMember(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder addAllNetMember(
          java.lang.Iterable<? extends com.cyrevia.rios.sw.SW.NetMember> values) {
        copyOnWrite();
        instance.addAllNetMember(values);
        return this;
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder clearNetMember() {
        copyOnWrite();
        instance.clearNetMember();
        return this;
      }
      /**
       * <code>repeated .rios.sw.NetMember net_member = 1;</code>
       */
      public Builder removeNetMember(int index) {
        copyOnWrite();
        instance.removeNetMember(index);
        return this;
      }

    }

  }
  /**
   * Read-only view shared by NetMembers and its Builder.
   */
  public interface NetMembersOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    java.util.List<com.cyrevia.rios.sw.SW.NetMember> 
        getNetMemberList();
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    com.cyrevia.rios.sw.SW.NetMember getNetMember(int index);
    /**
     * <code>repeated .rios.sw.NetMember net_member = 1;</code>
     */
    int getNetMemberCount();

  }
  /**
   * Protobuf type {@code rios.sw.NetFile}
   */
  public static final class NetFile extends
      com.google.protobuf.GeneratedMessageLite<
          NetFile, NetFile.Builder> implements
      NetFileOrBuilder {
    /**
     * Starts with the shared empty list of nets; the three counters start at 0 with their bits
     * clear.
     */
    private NetFile() {
      nets_ = emptyProtobufList();
    }
    /**
     * Presence mask: 0x1 last_updated, 0x2 write_count, 0x4 next_netid. A NetFile passes
     * IS_INITIALIZED only with all of 0x7 set and every Net complete.
     */
    private int bitField0_;
    private byte memoizedIsInitialized = -1;
    public static final int LAST_UPDATED_FIELD_NUMBER = 1;
    /**
     * Required uint32 kept in an int; values above 2147483647 read as negative.
     */
    private int lastUpdated_;
    /**
     * <code>required uint32 last_updated = 1;</code>
     */
    public boolean hasLastUpdated() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required uint32 last_updated = 1;</code>
     */
    public int getLastUpdated() {
      return lastUpdated_;
    }
    /**
     * <code>required uint32 last_updated = 1;</code>
     */
    private void setLastUpdated(int value) {
      bitField0_ |= 0x00000001;
      lastUpdated_ = value;
    }
    /**
     * <code>required uint32 last_updated = 1;</code>
     */
    private void clearLastUpdated() {
      bitField0_ = (bitField0_ & ~0x00000001);
      lastUpdated_ = 0;
    }

    public static final int WRITE_COUNT_FIELD_NUMBER = 2;
    /**
     * Required uint32 in an int; 0 when unset, so hasWriteCount separates unset from 0.
     */
    private int writeCount_;
    /**
     * <code>required uint32 write_count = 2;</code>
     */
    public boolean hasWriteCount() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required uint32 write_count = 2;</code>
     */
    public int getWriteCount() {
      return writeCount_;
    }
    /**
     * <code>required uint32 write_count = 2;</code>
     */
    private void setWriteCount(int value) {
      bitField0_ |= 0x00000002;
      writeCount_ = value;
    }
    /**
     * <code>required uint32 write_count = 2;</code>
     */
    private void clearWriteCount() {
      bitField0_ = (bitField0_ & ~0x00000002);
      writeCount_ = 0;
    }

    public static final int NEXT_NETID_FIELD_NUMBER = 3;
    /**
     * Required uint32 in an int; 0 when unset.
     */
    private int nextNetid_;
    /**
     * <code>required uint32 next_netid = 3;</code>
     */
    public boolean hasNextNetid() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required uint32 next_netid = 3;</code>
     */
    public int getNextNetid() {
      return nextNetid_;
    }
    /**
     * <code>required uint32 next_netid = 3;</code>
     */
    private void setNextNetid(int value) {
      bitField0_ |= 0x00000004;
      nextNetid_ = value;
    }
    /**
     * <code>required uint32 next_netid = 3;</code>
     */
    private void clearNextNetid() {
      bitField0_ = (bitField0_ & ~0x00000004);
      nextNetid_ = 0;
    }

    public static final int NETS_FIELD_NUMBER = 4;
    /**
     * Nets in wire order; may be the shared empty list or a frozen one until ensureNetsIsMutable
     * copies it.
     */
    private com.google.protobuf.Internal.ProtobufList<com.cyrevia.rios.sw.SW.Net> nets_;
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    public java.util.List<com.cyrevia.rios.sw.SW.Net> getNetsList() {
      return nets_;
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    public java.util.List<? extends com.cyrevia.rios.sw.SW.NetOrBuilder> 
        getNetsOrBuilderList() {
      return nets_;
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    public int getNetsCount() {
      return nets_.size();
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    public com.cyrevia.rios.sw.SW.Net getNets(int index) {
      return nets_.get(index);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    public com.cyrevia.rios.sw.SW.NetOrBuilder getNetsOrBuilder(
        int index) {
      return nets_.get(index);
    }
    /**
     * Copies only a list that reports isModifiable as false, so later mutators reuse the same
     * copy.
     */
    private void ensureNetsIsMutable() {
      if (!nets_.isModifiable()) {
        nets_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(nets_);
       }
    }

    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void setNets(
        int index, com.cyrevia.rios.sw.SW.Net value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetsIsMutable();
      nets_.set(index, value);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void setNets(
        int index, com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
      ensureNetsIsMutable();
      nets_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void addNets(com.cyrevia.rios.sw.SW.Net value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetsIsMutable();
      nets_.add(value);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void addNets(
        int index, com.cyrevia.rios.sw.SW.Net value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureNetsIsMutable();
      nets_.add(index, value);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void addNets(
        com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
      ensureNetsIsMutable();
      nets_.add(builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void addNets(
        int index, com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
      ensureNetsIsMutable();
      nets_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void addAllNets(
        java.lang.Iterable<? extends com.cyrevia.rios.sw.SW.Net> values) {
      ensureNetsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, nets_);
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void clearNets() {
      nets_ = emptyProtobufList();
    }
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    private void removeNets(int index) {
      ensureNetsIsMutable();
      nets_.remove(index);
    }

    /**
     * Writes the three counters in number order where set, then each Net as its own field-4 entry,
     * then unknown fields.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, lastUpdated_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, writeCount_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, nextNetid_);
      }
      for (int i = 0; i < nets_.size(); i++) {
        output.writeMessage(4, nets_.get(i));
      }
      unknownFields.writeTo(output);
    }

    /**
     * Example: last_updated, write_count and next_netid all equal to 1 cost 2 bytes each, 6 in
     * all, before the nets; values of 128 or more need an extra byte each.
     */
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream.computeUInt32Size(1, lastUpdated_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeUInt32Size(2, writeCount_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream.computeUInt32Size(3, nextNetid_);
      }
      for (int i = 0; i < nets_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(4, nets_.get(i));
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static com.cyrevia.rios.sw.SW.NetFile parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseFrom(
        ByteString data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseFrom(
        byte[] data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseDelimitedFrom(
        InputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cyrevia.rios.sw.SW.NetFile parseFrom(
        CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.cyrevia.rios.sw.SW.NetFile prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Same dispatch as the other messages, with three required counters and a list of Nets.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.cyrevia.rios.sw.SW.NetFile();
        }
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // the argument tells whether the result may be memoized
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // The three counters are checked in order, and the first one missing ends the check.
          if (!hasLastUpdated()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasWriteCount()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasNextNetid()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          // Every Net must have its netId and complete members; an empty list passes.
          for (int i = 0; i < getNetsCount(); i++) {
            if (!getNets(i).isInitialized()) {
              if (shouldMemoize) {
                memoizedIsInitialized = 0;
              }
              return null;
            }
          }
          if (shouldMemoize) memoizedIsInitialized = 1;
          return DEFAULT_INSTANCE;
        }
        // Freezes the nets list, the only container.
        case MAKE_IMMUTABLE: {
          nets_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new com.cyrevia.rios.sw.SW.NetFile.Builder();
        }
        // Under merge, each counter set in other overwrites this one, and other's nets are
        // appended after these.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.cyrevia.rios.sw.SW.NetFile other = (com.cyrevia.rios.sw.SW.NetFile) arg1;
          lastUpdated_ = visitor.visitInt(
              hasLastUpdated(), lastUpdated_,
              other.hasLastUpdated(), other.lastUpdated_);
          writeCount_ = visitor.visitInt(
              hasWriteCount(), writeCount_,
              other.hasWriteCount(), other.writeCount_);
          nextNetid_ = visitor.visitInt(
              hasNextNetid(), nextNetid_,
              other.hasNextNetid(), other.nextNetid_);
          nets_ = visitor.visitList(nets_, other.nets_);
          if (visitor == MergeFromVisitor.INSTANCE) {
            // Example: 0x1 here and 0x6 in other give 0x7, which satisfies all three required
            // counters.
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 8 is field 1 as a varint; 16 and 24 below are fields 2 and 3.
                case 8: {
                  bitField0_ |= 0x00000001;
                  lastUpdated_ = input.readUInt32();
                  break;
                }
                case 16: {
                  bitField0_ |= 0x00000002;
                  writeCount_ = input.readUInt32();
                  break;
                }
                case 24: {
                  bitField0_ |= 0x00000004;
                  nextNetid_ = input.readUInt32();
                  break;
                }
                // Tag 34 is field 4, length-delimited: 4 << 3 | 2 = 34. Each occurrence appends
                // one Net.
                case 34: {
                  if (!nets_.isModifiable()) {
                    nets_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(nets_);
                  }
                  nets_.add(
                      input.readMessage(com.cyrevia.rios.sw.SW.Net.parser(), extensionRegistry));
                  break;
                }
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
          return DEFAULT_INSTANCE;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Same lazy, once-only parser creation, locked on the NetFile class.
        case GET_PARSER: {
          com.google.protobuf.Parser<com.cyrevia.rios.sw.SW.NetFile> parser = PARSER;
          if (parser == null) {
            synchronized (com.cyrevia.rios.sw.SW.NetFile.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.cyrevia.rios.sw.SW.NetFile>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final com.cyrevia.rios.sw.SW.NetFile DEFAULT_INSTANCE;
    static {
      // The frozen default has all three counters at 0 with their bits clear, so it fails
      // IS_INITIALIZED itself.
      DEFAULT_INSTANCE = new NetFile();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.cyrevia.rios.sw.SW.NetFile getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NetFile> PARSER;

    public static com.google.protobuf.Parser<NetFile> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
    /**
     * Protobuf type {@code rios.sw.NetFile}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.cyrevia.rios.sw.SW.NetFile, Builder> implements
        com.cyrevia.rios.sw.SW.NetFileOrBuilder {
      /**
       * Wraps the default until the first mutating call copies it.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>required uint32 last_updated = 1;</code>
       */
      @java.lang.Override
      public boolean hasLastUpdated() {
        return instance.hasLastUpdated();
      }
      /**
       * <code>required uint32 last_updated = 1;</code>
       */
      @java.lang.Override
      public int getLastUpdated() {
        return instance.getLastUpdated();
      }
      /**
       * <code>required uint32 last_updated = 1;</code>
       */
      public Builder setLastUpdated(int value) {
        // Any int is stored; the required check only looks at the bit.
        copyOnWrite();
        instance.setLastUpdated(value);
        return this;
      }
      /**
       * <code>required uint32 last_updated = 1;</code>
       */
      public Builder clearLastUpdated() {
        copyOnWrite();
        instance.clearLastUpdated();
        return this;
      }

      /**
       * <code>required uint32 write_count = 2;</code>
       */
      @java.lang.Override
      public boolean hasWriteCount() {
        return instance.hasWriteCount();
      }
      /**
       * <code>required uint32 write_count = 2;</code>
       */
      @java.lang.Override
      public int getWriteCount() {
        return instance.getWriteCount();
      }
      /**
       * <code>required uint32 write_count = 2;</code>
       */
      public Builder setWriteCount(int value) {
        copyOnWrite();
        instance.setWriteCount(value);
        return this;
      }
      /**
       * <code>required uint32 write_count = 2;</code>
       */
      public Builder clearWriteCount() {
        copyOnWrite();
        instance.clearWriteCount();
        return this;
      }

      /**
       * <code>required uint32 next_netid = 3;</code>
       */
      @java.lang.Override
      public boolean hasNextNetid() {
        return instance.hasNextNetid();
      }
      /**
       * <code>required uint32 next_netid = 3;</code>
       */
      @java.lang.Override
      public int getNextNetid() {
        return instance.getNextNetid();
      }
      /**
       * <code>required uint32 next_netid = 3;</code>
       */
      public Builder setNextNetid(int value) {
        copyOnWrite();
        // Stores the value as given; nothing here derives it from the nets list.
        instance.setNextNetid(value);
        return this;
      }
      /**
       * <code>required uint32 next_netid = 3;</code>
       */
      public Builder clearNextNetid() {
        copyOnWrite();
        instance.clearNextNetid();
        return this;
      }

      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      @java.lang.Override
      public java.util.List<com.cyrevia.rios.sw.SW.Net> getNetsList() {
        // Unmodifiable view over the current instance's nets.
        return java.util.Collections.unmodifiableList(
            instance.getNetsList());
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      @java.lang.Override
      public int getNetsCount() {
        return instance.getNetsCount();
      }/**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      @java.lang.Override
      public com.cyrevia.rios.sw.SW.Net getNets(int index) {
        return instance.getNets(index);
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder setNets(
          int index, com.cyrevia.rios.sw.SW.Net value) {
        copyOnWrite();
        instance.setNets(index, value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder setNets(
          int index, com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
        copyOnWrite();
        instance.setNets(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder addNets(com.cyrevia.rios.sw.SW.Net value) {
        copyOnWrite();
        instance.addNets(value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder addNets(
          int index, com.cyrevia.rios.sw.SW.Net value) {
        copyOnWrite();
        instance.addNets(index, value);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder addNets(
          com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
        copyOnWrite();
        instance.addNets(builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder addNets(
          int index, com.cyrevia.rios.sw.SW.Net.Builder builderForValue) {
        copyOnWrite();
        instance.addNets(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder addAllNets(
          java.lang.Iterable<? extends com.cyrevia.rios.sw.SW.Net> values) {
        copyOnWrite();
        instance.addAllNets(values);
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder clearNets() {
        copyOnWrite();
        instance.clearNets();
        return this;
      }
      /**
       * <code>repeated .rios.sw.Net nets = 4;</code>
       */
      public Builder removeNets(int index) {
        copyOnWrite();
        instance.removeNets(index);
        return this;
      }

    }

  }
  /**
   * Read-only view shared by NetFile and its Builder.
   */
  public interface NetFileOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>required uint32 last_updated = 1;</code>
     */
    boolean hasLastUpdated();
    /**
     * <code>required uint32 last_updated = 1;</code>
     */
    int getLastUpdated();

    /**
     * <code>required uint32 write_count = 2;</code>
     */
    boolean hasWriteCount();
    /**
     * <code>required uint32 write_count = 2;</code>
     */
    int getWriteCount();

    /**
     * <code>required uint32 next_netid = 3;</code>
     */
    boolean hasNextNetid();
    /**
     * <code>required uint32 next_netid = 3;</code>
     */
    int getNextNetid();

    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    java.util.List<com.cyrevia.rios.sw.SW.Net> 
        getNetsList();
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    com.cyrevia.rios.sw.SW.Net getNets(int index);
    /**
     * <code>repeated .rios.sw.Net nets = 4;</code>
     */
    int getNetsCount();

  }
  /**
   * Protobuf enum {@code rios.sw.NetMemberType}
   */
  public enum NetMemberType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>NMT_INVALID = 0;</code>
     */
    NMT_INVALID(0),
    /**
     * <code>NMT_NET = 1;</code>
     */
    NMT_NET(1),
    /**
     * <code>NMT_PORT = 2;</code>
     */
    NMT_PORT(2),
    ;

    /**
     * <code>NMT_INVALID = 0;</code>
     */
    public static final int NMT_INVALID_VALUE = 0;
    /**
     * <code>NMT_NET = 1;</code>
     */
    public static final int NMT_NET_VALUE = 1;
    /**
     * <code>NMT_PORT = 2;</code>
     */
    public static final int NMT_PORT_VALUE = 2;


    /**
     * The number written on the wire for this constant.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static NetMemberType valueOf(int value) {
      // Same as forNumber, so an unknown number gives null rather than an exception.
      return forNumber(value);
    }

    /**
     * Returns null for any number other than 0, 1 or 2; the parsers use that null to keep the
     * value as an unknown field.
     */
    public static NetMemberType forNumber(int value) {
      switch (value) {
        case 0: return NMT_INVALID;
        case 1: return NMT_NET;
        case 2: return NMT_PORT;
        default: return null;
      }
    }

    /**
     * Exposes the lookup object the library uses for enum fields of this type.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<NetMemberType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Delegates to forNumber, so lookups through the map have the same null result for unknown
     * numbers.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        NetMemberType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<NetMemberType>() {
            public NetMemberType findValueByNumber(int number) {
              return NetMemberType.forNumber(number);
            }
          };


    /**
     * Fixed when the constant is created; getNumber returns it.
     */
    private final int value;

    private NetMemberType(int value) {
      this.value = value;
    }

  }

  /**
   * <pre>
   * Types of Nets
   * </pre>
   *
   * Protobuf enum {@code rios.sw.NetType}
   */
  public enum NetType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>NT_INVALID = 0;</code>
     */
    NT_INVALID(0),
    /**
     * <code>NT_TALKGROUP = 1;</code>
     */
    NT_TALKGROUP(1),
    /**
     * <code>NT_DISPATCHGROUP = 2;</code>
     */
    NT_DISPATCHGROUP(2),
    /**
     * <code>NT_PRIVATE = 3;</code>
     */
    NT_PRIVATE(3),
    /**
     * <code>NT_FULL_DUPLEX = 4;</code>
     */
    NT_FULL_DUPLEX(4),
    /**
     * <code>NT_STRAN = 5;</code>
     */
    NT_STRAN(5),
    /**
     * <code>NT_CHAT = 6;</code>
     */
    NT_CHAT(6),
    /**
     * <code>NT_CHANNEL = 7;</code>
     */
    NT_CHANNEL(7),
    /**
     * <code>NT_RXGROUP = 128;</code>
     */
    NT_RXGROUP(128),
    /**
     * <code>NT_LFD = 129;</code>
     */
    NT_LFD(129),
    /**
     * <code>NT_ALL = 130;</code>
     */
    NT_ALL(130),
    /**
     * <code>NT_VRXGROUP = 131;</code>
     */
    NT_VRXGROUP(131),
    /**
     * <code>NT_GRXGROUP = 132;</code>
     */
    NT_GRXGROUP(132),
    /**
     * <code>NT_DCONNECT = 133;</code>
     */
    NT_DCONNECT(133),
    /**
     * <code>NT_MAP = 134;</code>
     */
    NT_MAP(134),
    ;

    /**
     * <code>NT_INVALID = 0;</code>
     */
    public static final int NT_INVALID_VALUE = 0;
    /**
     * <code>NT_TALKGROUP = 1;</code>
     */
    public static final int NT_TALKGROUP_VALUE = 1;
    /**
     * <code>NT_DISPATCHGROUP = 2;</code>
     */
    public static final int NT_DISPATCHGROUP_VALUE = 2;
    /**
     * <code>NT_PRIVATE = 3;</code>
     */
    public static final int NT_PRIVATE_VALUE = 3;
    /**
     * <code>NT_FULL_DUPLEX = 4;</code>
     */
    public static final int NT_FULL_DUPLEX_VALUE = 4;
    /**
     * <code>NT_STRAN = 5;</code>
     */
    public static final int NT_STRAN_VALUE = 5;
    /**
     * <code>NT_CHAT = 6;</code>
     */
    public static final int NT_CHAT_VALUE = 6;
    /**
     * <code>NT_CHANNEL = 7;</code>
     */
    public static final int NT_CHANNEL_VALUE = 7;
    /**
     * <code>NT_RXGROUP = 128;</code>
     */
    public static final int NT_RXGROUP_VALUE = 128;
    /**
     * <code>NT_LFD = 129;</code>
     */
    public static final int NT_LFD_VALUE = 129;
    /**
     * <code>NT_ALL = 130;</code>
     */
    public static final int NT_ALL_VALUE = 130;
    /**
     * <code>NT_VRXGROUP = 131;</code>
     */
    public static final int NT_VRXGROUP_VALUE = 131;
    /**
     * <code>NT_GRXGROUP = 132;</code>
     */
    public static final int NT_GRXGROUP_VALUE = 132;
    /**
     * <code>NT_DCONNECT = 133;</code>
     */
    public static final int NT_DCONNECT_VALUE = 133;
    /**
     * <code>NT_MAP = 134;</code>
     */
    public static final int NT_MAP_VALUE = 134;


    /**
     * The number written on the wire for this constant.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static NetType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * The known numbers are 0 to 7 and 128 to 134; anything else, for example 8 or 135, returns
     * null.
     */
    public static NetType forNumber(int value) {
      switch (value) {
        case 0: return NT_INVALID;
        case 1: return NT_TALKGROUP;
        case 2: return NT_DISPATCHGROUP;
        case 3: return NT_PRIVATE;
        case 4: return NT_FULL_DUPLEX;
        case 5: return NT_STRAN;
        case 6: return NT_CHAT;
        case 7: return NT_CHANNEL;
        case 128: return NT_RXGROUP;
        case 129: return NT_LFD;
        case 130: return NT_ALL;
        case 131: return NT_VRXGROUP;
        case 132: return NT_GRXGROUP;
        case 133: return NT_DCONNECT;
        case 134: return NT_MAP;
        default: return null;
      }
    }

    /**
     * Exposes the lookup object the library uses for enum fields of this type.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<NetType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        NetType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<NetType>() {
            public NetType findValueByNumber(int number) {
              return NetType.forNumber(number);
            }
          };


    /**
     * Fixed when the constant is created; getNumber returns it.
     */
    private final int value;

    private NetType(int value) {
      this.value = value;
    }

  }

  /**
   * <pre>
   * Operation Types
   * </pre>
   *
   * Protobuf enum {@code rios.sw.SwOperationType}
   */
  public enum SwOperationType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>OP_NONE = 0;</code>
     */
    OP_NONE(0),
    /**
     * <code>OP_ADDNET = 1;</code>
     */
    OP_ADDNET(1),
    /**
     * <code>OP_DELNET = 2;</code>
     */
    OP_DELNET(2),
    /**
     * <code>OP_ADDMB = 3;</code>
     */
    OP_ADDMB(3),
    /**
     * <code>OP_DELMB = 4;</code>
     */
    OP_DELMB(4),
    /**
     * <code>OP_ENABLE = 5;</code>
     */
    OP_ENABLE(5),
    /**
     * <code>OP_DISABLE = 6;</code>
     */
    OP_DISABLE(6),
    /**
     * <code>OP_RENAME = 7;</code>
     */
    OP_RENAME(7),
    ;

    /**
     * <code>OP_NONE = 0;</code>
     */
    public static final int OP_NONE_VALUE = 0;
    /**
     * <code>OP_ADDNET = 1;</code>
     */
    public static final int OP_ADDNET_VALUE = 1;
    /**
     * <code>OP_DELNET = 2;</code>
     */
    public static final int OP_DELNET_VALUE = 2;
    /**
     * <code>OP_ADDMB = 3;</code>
     */
    public static final int OP_ADDMB_VALUE = 3;
    /**
     * <code>OP_DELMB = 4;</code>
     */
    public static final int OP_DELMB_VALUE = 4;
    /**
     * <code>OP_ENABLE = 5;</code>
     */
    public static final int OP_ENABLE_VALUE = 5;
    /**
     * <code>OP_DISABLE = 6;</code>
     */
    public static final int OP_DISABLE_VALUE = 6;
    /**
     * <code>OP_RENAME = 7;</code>
     */
    public static final int OP_RENAME_VALUE = 7;


    /**
     * The number written on the wire for this constant.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static SwOperationType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Known numbers run from 0 to 7; any other number returns null, which SwMessage's parser keeps
     * as an unknown field 1.
     */
    public static SwOperationType forNumber(int value) {
      switch (value) {
        case 0: return OP_NONE;
        case 1: return OP_ADDNET;
        case 2: return OP_DELNET;
        case 3: return OP_ADDMB;
        case 4: return OP_DELMB;
        case 5: return OP_ENABLE;
        case 6: return OP_DISABLE;
        case 7: return OP_RENAME;
        default: return null;
      }
    }

    /**
     * Exposes the lookup object the library uses for enum fields of this type.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<SwOperationType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        SwOperationType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<SwOperationType>() {
            public SwOperationType findValueByNumber(int number) {
              return SwOperationType.forNumber(number);
            }
          };


    /**
     * Fixed when the constant is created; getNumber returns it.
     */
    private final int value;

    private SwOperationType(int value) {
      this.value = value;
    }

  }

}
