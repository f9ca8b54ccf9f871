/*
 * Parses and serializes an AVC decoder configuration record. The ByteBuffer constructor reads
 * fields in wire order, and write emits them in the same order. getSize returns the byte count
 * write produces, so a buffer can be sized first. Reserved padding bits are kept as read, so a
 * parsed record written back reproduces them. The extension block applies only when hasExts is set
 * and the profile is 100, 110, 122 or 144.
 */
package video.avc;

import buffer.BufferReader;
import buffer.BufferWriter;

import bits.BitReader;
import bits.BitWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AvcDecoderConfigRecord {

  public int configurationVersion;
  public int avcProfileIndication;
  public int profileCompatibility;
  public int avcLevelIndication;

  /**
   * Only the low 2 bits are written, so values range from 0 to 3.
   */
  public int lengthSizeMinusOne;

  /**
   * Each entry carries a 16-bit length prefix, and the set count occupies 5 bits, giving a range
   * of 0 to 31.
   */
  public List<byte[]> sequenceParameterSets = new ArrayList<byte[]>();
  /**
   * The picture set count is a full byte, giving a range of 0 to 255.
   */
  public List<byte[]> pictureParameterSets = new ArrayList<byte[]>();

  // Extension fields, only present for profiles 100, 110, 122 and 144
  public boolean hasExts = true;
  /**
   * These defaults apply only to records built empty; parsing overwrites them, or sets them to -1
   * when no extension is read.
   */
  public int chromaFormat = 1;
  public int bitDepthLumaMinus8=0;
  public int bitDepthChromaMinus8=0;
  public List<byte[]> sequenceParameterSetExts = new ArrayList<byte[]>();

  /**
   * Defaults fill each reserved field with ones, and the parsing constructor replaces them with
   * the bits actually found.
   */
  public int lengthSizeMinusOnePaddingBits = 63; // 0xfc 11111100
  public int numberOfSequenceParameterSetsPaddingBits = 7; // 0xe0 11100000
  public int chromaFormatPaddingBits = 63; // 0xfc 1111 1100
  public int bitDepthLumaMinus8PaddingBits = 31; // 0xf8 1111 1000
  public int bitDepthChromaMinus8PaddingBits = 31; // 0xf8 1111 1000

  public AvcDecoderConfigRecord() {
  }

  public void write(ByteBuffer bb) {

    BufferWriter.writeByte(bb, configurationVersion);
    BufferWriter.writeByte(bb, avcProfileIndication);
    BufferWriter.writeByte(bb, profileCompatibility);
    BufferWriter.writeByte(bb, avcLevelIndication);

    // Six plus two and three plus five bits fill exactly two bytes, so the set entries that follow
    // start on a byte boundary.
    BitWriter b = new BitWriter(bb);
    b.writeBits(lengthSizeMinusOnePaddingBits, 6);
    b.writeBits(lengthSizeMinusOne, 2);
    b.writeBits(numberOfSequenceParameterSetsPaddingBits, 3);
    b.writeBits(sequenceParameterSets.size(), 5);
    for (byte[] sequenceParameterSet : sequenceParameterSets) {
      // The length is written as 16 bits ahead of the raw NAL bytes.
      BufferWriter.writeShort(bb, sequenceParameterSet.length);
      bb.put(sequenceParameterSet);
    }

    BufferWriter.writeByte(bb, pictureParameterSets.size());
    for (byte[] pictureParameterSetNALUnit : pictureParameterSets) {
      BufferWriter.writeShort(bb, pictureParameterSetNALUnit.length);
      bb.put(pictureParameterSetNALUnit);
    }
    // This must match the condition in getSize and the constructor, or the computed size and the
    // parsed layout drift from what is written.
    if (hasExts && (avcProfileIndication == 100 || avcProfileIndication == 110
        || avcProfileIndication == 122 || avcProfileIndication == 144)) {
      // A fresh writer packs three more bytes: 6+2, 5+3 and 5+3 bits.
      b = new BitWriter(bb);
      b.writeBits(chromaFormatPaddingBits, 6);
      b.writeBits(chromaFormat, 2);
      b.writeBits(bitDepthLumaMinus8PaddingBits, 5);
      b.writeBits(bitDepthLumaMinus8, 3);
      b.writeBits(bitDepthChromaMinus8PaddingBits, 5);
      b.writeBits(bitDepthChromaMinus8, 3);

      BufferWriter.writeByte(bb, sequenceParameterSetExts.size());
      for (byte[] sequenceParameterSetExt : sequenceParameterSetExts) {
        BufferWriter.writeShort(bb, sequenceParameterSetExt.length);
        bb.put(sequenceParameterSetExt);
      }
    }


  }

  /**
   * Mirrors write. The 6 covers four single bytes plus two bit-packed bytes, the 1 is the picture
   * set count, and the 4 is three bit-packed bytes plus the extension count. For example, one
   * 20-byte sequence set and one 4-byte picture set at profile 66 give 6 + 22 + 1 + 6 = 35.
   */
  public long getSize() {
    long ret = 6;
    for (byte[] sequenceParameterSet : sequenceParameterSets) {
      ret += 2 + sequenceParameterSet.length;
    }
    ret += 1;
    for (byte[] pictureParameterSet : pictureParameterSets) {
      ret += 2 + pictureParameterSet.length;
    }
    if (hasExts && (avcProfileIndication == 100 || avcProfileIndication == 110
        || avcProfileIndication == 122 || avcProfileIndication == 144)) {
      ret += 4;
      for (byte[] sequenceParameterSetExt : sequenceParameterSetExts) {
        ret += 2 + sequenceParameterSetExt.length;
      }
    }
    return ret;

  }

  @Override
  public String toString() {
    return "AvcDecoderConfigurationRecord{" +
        "configurationVersion=" + configurationVersion +
        ", avcProfileIndication=" + avcProfileIndication +
        ", profileCompatibility=" + profileCompatibility +
        ", avcLevelIndication=" + avcLevelIndication +
        ", lengthSizeMinusOne=" + lengthSizeMinusOne +
        ", hasExts=" + hasExts +
        ", chromaFormat=" + chromaFormat +
        ", bitDepthLumaMinus8=" + bitDepthLumaMinus8 +
        ", bitDepthChromaMinus8=" + bitDepthChromaMinus8 +
        ", lengthSizeMinusOnePaddingBits=" + lengthSizeMinusOnePaddingBits +
        ", numberOfSequenceParameterSetsPaddingBits=" + numberOfSequenceParameterSetsPaddingBits +
        ", chromaFormatPaddingBits=" + chromaFormatPaddingBits +
        ", bitDepthLumaMinus8PaddingBits=" + bitDepthLumaMinus8PaddingBits +
        ", bitDepthChromaMinus8PaddingBits=" + bitDepthChromaMinus8PaddingBits +
        '}';
  }

  /**
   * in must be positioned at the record's first byte. in.get throws BufferUnderflowException when
   * a declared set length exceeds what remains.
   */
  public AvcDecoderConfigRecord(ByteBuffer in) {
    configurationVersion = BufferReader.readUnsignedByte(in);
    avcProfileIndication = BufferReader.readUnsignedByte(in);
    profileCompatibility = BufferReader.readUnsignedByte(in);
    avcLevelIndication = BufferReader.readUnsignedByte(in);

    {
      BitReader bitReader = new BitReader(in);
      lengthSizeMinusOnePaddingBits = bitReader.readBits(6);
      lengthSizeMinusOne = bitReader.readBits(2);
      numberOfSequenceParameterSetsPaddingBits = bitReader.readBits(3);
      // Five bits, so at most 31 sequence sets are read.
      long numberOfSequenceParameterSets = bitReader.readBits(5);

      for (int i = 0; i < numberOfSequenceParameterSets; i++) {
        byte[] sequenceParameterSetNALUnit = new byte[BufferReader.readUnsignedShort(in)];
        in.get(sequenceParameterSetNALUnit);
        sequenceParameterSets.add(sequenceParameterSetNALUnit);
      }
    }

    {
      long numberOfPictureParameterSets = BufferReader.readUnsignedByte(in);
      for (int i = 0; i < numberOfPictureParameterSets; i++) {
        byte[] pictureParameterSetNALUnit = new byte[BufferReader.readUnsignedShort(in)];
        in.get(pictureParameterSetNALUnit);
        pictureParameterSets.add(pictureParameterSetNALUnit);
      }
    }
    // The extension needs at least four bytes (three bit-packed bytes and a count), so fewer
    // remaining means no extension is parsed or later written.
    if (in.remaining() < 4) {
      hasExts = false;
    }

    if (hasExts && (avcProfileIndication == 100 || avcProfileIndication == 110
        || avcProfileIndication == 122 || avcProfileIndication == 144)) {
      BitReader bitReader = new BitReader(in);
      chromaFormatPaddingBits = bitReader.readBits(6);
      chromaFormat = bitReader.readBits(2);
      bitDepthLumaMinus8PaddingBits = bitReader.readBits(5);
      bitDepthLumaMinus8 = bitReader.readBits(3);
      bitDepthChromaMinus8PaddingBits = bitReader.readBits(5);
      bitDepthChromaMinus8 = bitReader.readBits(3);

      long numberOfSequenceParameterSetExt = BufferReader.readUnsignedByte(in);
      for (int i = 0; i < numberOfSequenceParameterSetExt; i++) {
        byte[] sequenceParameterSetExtNALUnit = new byte[BufferReader.readUnsignedShort(in)];
        in.get(sequenceParameterSetExtNALUnit);
        sequenceParameterSetExts.add(sequenceParameterSetExtNALUnit);
      }
    } else {
      // -1 marks extension fields absent from the input. write tests the same condition, so these
      // values are emitted only if hasExts or the profile is changed afterwards.
      chromaFormat = -1;
      bitDepthLumaMinus8 = -1;
      bitDepthChromaMinus8 = -1;
    }


  }
}
