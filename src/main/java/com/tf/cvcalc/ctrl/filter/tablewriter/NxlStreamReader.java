/*
 * Reads one length-prefixed record at a time from a forward-only stream into 32 KB blocks and
 * decodes little-endian integers, doubles, RK numbers, colors, strings and formulas from them.
 * readRecord drains what is left of the previous record, reads the header and loads the first
 * block. Reads that run past a block end pull in the next block, using two buffers and caching the
 * block just before or after the current one. Going back more than one block makes the stream be
 * read again from its start up to that block.
 */
package com.tf.cvcalc.ctrl.filter.tablewriter;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.common.i18n.EncodingUtil;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.base.util.NumberUtil;
import com.tf.cvcalc.ctrl.filter.biff.RecordSource;
import com.tf.cvcalc.doc.Formula;
import com.tf.cvcalc.doc.RichText;
import com.tf.ole.compound.IStream;

import java.awt.Color;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class NxlStreamReader implements RecordSource {
	/**
	 * Two reusable buffers; the second is allocated by otherBlock only when it is first needed.
	 */
	protected byte[][] blocks;

	protected byte[] currentBlock;
	
	/**
	 * Blocks kept after moving one block forward or back, so a single step the other way needs no
	 * stream read.
	 */
	private byte[] previousBlock;
	private byte[] nextBlock;
	
	private int markBlock;
	private int markPosition;
	
	protected IStream stream;
	/**
	 * Offset within the record, counted from the first header byte, at which currentBlock begins;
	 * it moves in steps of BLOCK_SIZE.
	 */
	private int blockStart;
	/**
	 * Header size, 4 or 6 bytes, which is where the record data starts in the first block.
	 */
	protected int dataStart;
	private int blockPos;
	protected int recordType;
	protected int recordLength;
	protected String encoding = EncodingUtil.getDefaultEncoding();
	private static final int BLOCK_SIZE = 32768;
	/** Bytes read from the stream, and the stream offset after the current record. */
	private long streamPos, recordEnd;
	
	protected void allocateBlocks() {
		blocks = new byte[2][];
		currentBlock = new byte[NxlStreamReader.BLOCK_SIZE];
		blocks[0] = currentBlock;
	}
	
	public NxlStreamReader() {
	}
	
	public NxlStreamReader(IStream aStream) {
		stream = aStream;
		allocateBlocks();
	}
	
	/**
	 * Returns whichever of the two buffers is not the given one.
	 */
	private byte[] otherBlock(byte[] otherThan) {
		if(otherThan == blocks[0]) {
			if (blocks[1] == null) {
				blocks[1] = new byte[BLOCK_SIZE];
			}
			return blocks[1];
		} else {
			return blocks[0];
		}
	}
	
	public int getPosition() {
		return blockStart + blockPos;
	}

	public byte[] getCurrentBlock() {
		return getRecordLength() <= BLOCK_SIZE ? currentBlock : currentBlock;
	}
	public int getRecordLength() {
		return recordLength;
	}
	
	public boolean hasExtended(int flags) {
		return false;
	}

	public boolean hasPhonetic(int flags) {
		return false;
	}
	
	public boolean isRichText(int flags) {
		return (flags & 0x1) == 0x1;
	}
	
	public byte[] readBytes(int num) {
		byte[] arr = new byte[num];
		
		// Copies from the current block when the bytes fit. Otherwise it copies what is left, then
		// loads the following blocks in place and copies whole blocks until fewer than BLOCK_SIZE
		// bytes remain. With blockPos 32760 and num 20, 8 bytes come from this block and 12 from
		// the next, leaving blockPos at 12.
		int len = BLOCK_SIZE - blockPos;
		if(len >= num) {
			System.arraycopy(currentBlock, blockPos, arr, 0, num);
			blockPos += num;
			// Ending exactly at the block end loads the next block at once, so the next read
			// starts there.
			if(len == num) {
				checkBlockEnd();
			}
		} else {
			System.arraycopy(currentBlock, blockPos, arr, 0, len);
			int pos = len;
			int rem = num - len;
			len = 0;
			loadBlock();
			while(rem > 0) {
				if(rem >= BLOCK_SIZE) {
					len = BLOCK_SIZE;
					System.arraycopy(currentBlock, blockPos, arr, pos, len);
					loadBlock();
				} else {
					len = rem;
					System.arraycopy(currentBlock, blockPos, arr, pos, len);
					blockPos += len;
				}
				rem -= len;
				pos += len;
			}
		}
		
		return arr;
		
	}
	
	public RichText readRichText(int len, int flag) throws IOException {
		StringBuffer buf = new StringBuffer();
		int style;
		boolean useStyle;
		useStyle = isRichText(flag);
		
		for(int i = 0; i < len; i++) {
			buf.append((char) readUShort());
		}
		
		// for character style settings
		FormatRun[] cs = null;
		if(useStyle) {
			// With bit 0 of the flag set, a run count follows the characters, then one pair of
			// character position and font index for each run.
			style = readUShort();
			if(style > 0) {
				cs = new FormatRun[style];
				for(int i = 0; i < cs.length; i++) {
					int pos = readUShort();
					int font = readUShort();
					// Font indices above 4 are lowered by one, so 5 becomes 4 while 0 to 4 stay as
					// read.
					if (font > 4) {
						font--;
					}
					cs[i] = new FormatRun((short) pos, (short) font);
				}
			}
		}
		
		if (!useStyle) {
			cs = null;
		}
		
		return new RichText(buf.toString(), cs);
	}
	
	public void readFully(byte[] b, int off, int len) throws IOException {
		// streamPos grows by the count the stream reports; readRecord, rewindTo and hasMoreRecords
		// compare against it.
		streamPos += stream.read(b, off, len);
	}
	
	public int readUByte() {
		int i = currentBlock[blockPos++] & 0xFF;
		
		checkBlockEnd();
		
		return i;
	}
	
	public int peekUByte() {
		int i = currentBlock[blockPos] & 0xFF;
		
		return i;
	}

	private void checkBlockEnd() {
		if(blockPos >= BLOCK_SIZE) {
			previousBlock = currentBlock;
					
			if(nextBlock != null) {
				swapToNextBlock();
			} else {
				// Switching to the other buffer before loadBlock keeps the finished block intact
				// as previousBlock for a later step back.
				currentBlock = otherBlock(currentBlock);
				loadBlock();
			}
		}
	}
	
	private void swapToNextBlock() {
		currentBlock = nextBlock;
		blockStart += BLOCK_SIZE;
		blockPos = 0;
		nextBlock = null;
	}
	
	private void swapToPrevBlock() {
		currentBlock = previousBlock;
		blockStart -= BLOCK_SIZE;
		blockPos = 0;
		previousBlock = null;
	}
	
	private void loadBlock() {
		int read = BLOCK_SIZE;
		blockStart += read;
		blockPos = 0;

		// Reads only the part of the record left from the new block start. For 40000 data bytes
		// after a 4-byte header, the second block gets min(32768, 40004 - 32768) = 7236 bytes.
		read = Math.min(BLOCK_SIZE, getRecordLength() + dataStart - blockStart);
		try {
			readFully(currentBlock, blockPos, read);
		} catch (IOException e) {
			throw new IllegalStateException();
		}
	}
	
	private void seekTo(int anOffset) {
		// Rounds down to the start of the block that holds the offset, so 40000 gives 32768.
		int offBlock = anOffset / BLOCK_SIZE * BLOCK_SIZE;
		
		if(offBlock != blockStart) {
			// Moving forward uses the cached next block when there is one, and otherwise reads the
			// next block into the other buffer.
			if(offBlock > blockStart) {
				previousBlock = currentBlock;
				currentBlock = otherBlock(currentBlock);
				if(nextBlock != null) {
					currentBlock = nextBlock;
					nextBlock = null;
					blockStart += BLOCK_SIZE;
				} else {
					loadBlock();
				}
			} else {
				nextBlock = currentBlock;
				currentBlock = otherBlock(currentBlock);
				// One block back with a cached previous block is only a swap; any other backward
				// move rereads the stream.
				if(previousBlock != null && offBlock == blockStart - BLOCK_SIZE) {
					currentBlock = previousBlock;
					previousBlock = null;
					blockStart -= BLOCK_SIZE;
				} else {
					// the stream reads forward only: it starts again and is read up to the block
					nextBlock = null;
					previousBlock = null;
					rewindTo(offBlock);
					loadBlock();
				}
			}
		}
		// blockPos is made relative to the block that is now current.
		blockPos = anOffset - blockStart;
	}
	
	private void rewindTo(int offBlock) {
		// recordEnd - recordLength is the stream offset just after the header. Subtracting
		// dataStart gives the header's stream offset, and adding offBlock gives the target block's
		// offset.
		long blockAt = recordEnd - recordLength - dataStart + offBlock;
		try {
			stream.close();
			streamPos = 0;
			while (streamPos < blockAt) {
				readFully(currentBlock, 0, (int) Math.min(BLOCK_SIZE, blockAt - streamPos));
			}
		} catch (IOException e) {
			throw new IllegalStateException();
		}
		// Set one block below the target, because the loadBlock that follows adds BLOCK_SIZE
		// before reading.
		blockStart = offBlock - BLOCK_SIZE;
	}
	
	private void mark() {
		markBlock = blockStart;
		markPosition = blockPos;
	}
	
	private void reset() {
		// Undoes a seek of at most one block by swapping the cached buffers back, then restores
		// the saved block start and position.
		if(markBlock > blockStart) {
			nextBlock = currentBlock;
			currentBlock = previousBlock;
			previousBlock = null;
		} else if(markBlock < blockStart) {
			previousBlock = currentBlock;
			currentBlock = nextBlock;
			nextBlock = null;
		}
		blockStart = markBlock;
		blockPos = markPosition;
	}
	
	public int readUByteAt(int pos) {
		// Reads at an absolute record position, then returns to where reading was, so getPosition
		// is unchanged afterwards.
		mark();
		seekTo(pos);
		
		int ret = readUByte();
		reset();
		
		return ret;
	}
	
	public int readUShortValue() {
		return readUShort();
	}
	
	public double readDouble() {
		double value = Double.longBitsToDouble(readLong());
		// NaN is kept bit for bit; every other value goes through NumberUtil.normalize.
		if (!Double.isNaN(value)) {
			value = NumberUtil.normalize(value);
		}
		return value;
	}
	
	/**
	 * Reads a string of the given length, preceded by up to two optional prefix bytes.
	 */
	public RichText readPrefixedString(int len) {
		int firstPrefix = -1;
		int secondPrefix = -1;
		// Each prefix byte found shortens the character count by one, except a first prefix equal
		// to 3. The count is clamped at 0 so readString gets no negative length.
		if (RichText.isFirstPrefix(peekUByte())) {
			firstPrefix = readUByte();
			if (firstPrefix != 3) {
				len--;
			}
			if (RichText.isSecondPrefix(peekUByte())) {
				secondPrefix = readUByte();
				len--;
			}
		}
		if (len < 0) {
			len = 0;
		}
		String s = readString(len);
		return new RichText(s, null, firstPrefix, secondPrefix);
	}
	
	public RichText readPrefixedRichString(int len, int flag) {
		int firstPrefix = -1;
		int secondPrefix = -1;
		// hasPhonetic returns false in this class, so the one-byte branch runs unless a subclass
		// overrides it.
		if (hasPhonetic(flag)) {
			if (RichText.isFirstPrefix(readUShortAt(getPosition()))) {
				firstPrefix = readUShort();
				len--;
			}
			if (RichText.isSecondPrefix(readUShortAt(getPosition()))) {
				secondPrefix = readUShort();
				len--;
			}
		} else {
			if (RichText.isFirstPrefix(peekUByte())) {
				firstPrefix = readUByte();
				len--;
			}
			if (RichText.isSecondPrefix(peekUByte())) {
				secondPrefix = readUByte();
				len--;
			}
		}
		String s = readRichString(len, flag);
		return new RichText(s, null, firstPrefix, secondPrefix);
	}
	
	public void setPosition(int offset) {
        seekTo(offset);
    }
	
	public int readIntValue() {
		return readInt();
	}
	
	public int readUShortAt(int pos) {
		mark();
		seekTo(pos);
		
		int ret = readUShort();
		reset();
		
		return ret;
	}
	
	public int readIntAt(int pos) {
		mark();
		seekTo(pos);
		
		int ret = readInt();
		reset();
		
		return ret;
	}
	
	public int readInt() {
		int ret;
		int pos = blockPos + 4;
		
		if(pos <= BLOCK_SIZE) {
			// Fast path for when all four bytes lie in the current block. The top byte's sign bits
			// shift out, giving a signed little-endian int: bytes 0x01 0x00 0x00 0x80 read as
			// 0x80000001.
			ret = (currentBlock[blockPos] & 0xFF) | 
				  ((currentBlock[blockPos + 1] & 0xFF) << 8) |
				  ((currentBlock[blockPos + 2] & 0xFF) << 16) |
				  (currentBlock[blockPos + 3] << 24);
			
			blockPos = pos;
			// A value ending exactly at the block end triggers loading of the next block.
			if(pos == BLOCK_SIZE) {
				checkBlockEnd();
			}
		} else {
			// Across a block boundary the bytes are read one at a time, so readUByte can switch
			// blocks between them.
			ret = (readUByte()) | 
				  ((readUByte() & 0xFF) << 8) |
				  ((readUByte() & 0xFF) << 16) |
				  (readUByte() << 24);
		}
		
		return ret;
	}
	
	public long readLong() {
		long ret;
		int pos = blockPos + 8;
		
		if(pos <= BLOCK_SIZE) {
			// Each 32-bit half is built separately. Masking the low half with 0xFFFFFFFFL clears
			// the sign bits that the (long) cast of byte 3 spreads upward, while the sign bits of
			// byte 7 are shifted out past bit 63.
			ret = ((currentBlock[blockPos] & 0xFFL) | 
				  ((currentBlock[blockPos + 1] & 0xFFL) << 8) |
				  ((currentBlock[blockPos + 2] & 0xFFL) << 16) |
				  ((long) currentBlock[blockPos + 3] << 24)) & 0xFFFFFFFFL |
				  ((currentBlock[blockPos + 4] & 0xFFL) |
				  ((currentBlock[blockPos + 5] & 0xFFL) << 8) |
				  ((currentBlock[blockPos + 6] & 0xFFL) << 16) |
				  ((long) currentBlock[blockPos + 7] << 24)) << 32;
			
			blockPos = pos;
			if(pos == BLOCK_SIZE) {
				checkBlockEnd();
			}
		} else {
			ret = ((readUByte() | 
					((long) readUByte() << 8) | 
					((long) readUByte() << 16) | 
					((long) readUByte() << 24)) & 0xFFFFFFFFL) |
				 ((readUByte() | 
					((long) readUByte() << 8) | 
					((long) readUByte() << 16) | 
					((long) readUByte() << 24)) << 32);
		}
		
		return ret;
	}
	
	public int readColor() {
		// Reads red, green and blue bytes, then skips one byte. The result is packed ARGB with
		// alpha 255.
		int red = 0xFF & readUByte();
		int green = 0xFF & readUByte();
		int blue = 0xFF & readUByte();
		skip(1);
		return new Color(red, green, blue).getRGB();
	}
	
	public int readUShort() {
		int ret;
		int pos = blockPos + 2;
		
		// Takes the fast path only when the value ends before the block end. A value ending
		// exactly at it goes through readUByte, whose check loads the next block.
		if(pos < BLOCK_SIZE) {
			ret = (currentBlock[blockPos] & 0xFF) | 
				  ((currentBlock[blockPos + 1] & 0xFF) << 8);
			
			blockPos = pos;
			if(pos == BLOCK_SIZE) {
				checkBlockEnd();
			}
		} else {
			ret = (readUByte()) | 
				  ((readUByte() & 0xFF) << 8);
		}
		
		return ret;
	}
	
	public double readRkValue() {
		double d;
		int rk = readInt();
		
		// With bit 1 set, the upper 30 bits are a signed integer. With it clear, they are the high
		// 30 bits of a double whose low 32 bits are zero. Bit 0 set divides by 100, so rk 403
		// gives 403 >> 2 = 100 and then 1.0.
		if((rk & 0x2) != 0) {
			d = (rk >> 2);
		} else {
			long temp = rk & 0xFFFFFFFCL;
			d = Double.longBitsToDouble(temp << 32);
		}
		if((rk & 0x1) != 0) {
			d /= (double) 100;
		}
		
		return d;
	}
	
	/**
	 * Reads the next record header and fills the buffer with the record data.
	 */
    public void readRecord() throws IOException {
    	// a record not read to its end leaves the rest of its blocks in the stream
    	for (long before = -1; streamPos < recordEnd && streamPos != before; ) {
    		// The loop also stops when a read adds nothing, so a stream that ends early cannot
    		// make it spin.
    		before = streamPos;
    		readFully(currentBlock, 0, (int) Math.min(BLOCK_SIZE, recordEnd - streamPos));
    	}
    	// The new record's first block starts at position 0, and no cached next block belongs to
    	// it.
    	blockStart = 0;
    	nextBlock = null;
    	readHeader();
    	// Taken after the header is read, so recordEnd is the stream offset just past this
    	// record's data.
    	recordEnd = streamPos + recordLength;
    	// Fills only up to the end of the first block; later blocks are read as they are reached.
    	fillBuffer(recordLength);
    }
    
    public void fillBuffer(int needed) throws IOException {
    	int read = Math.min(needed, BLOCK_SIZE - blockPos);
        readFully(currentBlock, blockPos, read);
    }

	public void readHeader() throws IOException {
		readFully(currentBlock, 0, 4);
		blockPos = 4;
		// Type and length are little-endian 16-bit values. If the top bit of the length is set,
		// two more bytes supply length bits from bit 15 up. Length bytes 0x01 0x80 with extra
		// bytes 0x02 0x00 give 1 + (2 << 15) = 65537 and a 6-byte header.
		recordType = (currentBlock[0] & 0xFF) | ((currentBlock[1] & 0xFF) << 8);
		recordLength = (currentBlock[2] & 0xFF) | ((currentBlock[3] & 0xFF) << 8);
		if((currentBlock[3] & 0x80) == 0x80) {
			readFully(currentBlock, 4, 2);
			recordLength &= 0x7FFF;
			recordLength += ((currentBlock[4] & 0xFF) |
							((currentBlock[5] & 0xFF) << 8))
							<< 15;
			blockPos = 6;
		} else {
			blockPos = 4;
		}
		dataStart = blockPos;
	}

	public boolean isContinued() {
		return false;
	}
	
	public int getRecordType() {
		return recordType;
	}
	
	public String readShortString() {
		// The length is a single unsigned byte before the characters.
		return readString(readUByte());
	}
	
	public String readString(int len) {
		return readString(len, encoding);
	}
	
	public String readString(int len, String charsetName) {
		byte[] bytes = readBytes(len);
		try {
			return new String(bytes, charsetName);
		} catch (UnsupportedEncodingException e) {
			DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			return new String(bytes);
		}
	}
	
	public RichText readUnicodeText(boolean wide, int len) throws IOException {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			builder.append((char) readUShort());
		}
		return new RichText(builder.toString(), null);
	}
	
	public String readShortRichString() {
		return readRichString(readUByte());
	}
	
	public String readRichString(int len) {
		// The option byte is read first and used as the flag.
		return readRichString(len, readUByte());
	}
	
	public String readRichString(int len, int flag) {
		try {
			RichText field = readRichText(len, flag);
			
			if (field == null) {
				return null;
			}
			return field.getText();
		} catch (IOException e) {
			return null;
		}
	}
	
	public void skip(int count) {
		// A skip past the block end loads the next block and places blockPos inside it. Only one
		// block end is crossed per call, so counts must stay within BLOCK_SIZE, as skipRecord
		// keeps them.
		int pos = blockPos + count;
		if (pos >= BLOCK_SIZE) {
			blockPos = BLOCK_SIZE;
			checkBlockEnd();
			if (pos > BLOCK_SIZE) {
				blockPos = pos - BLOCK_SIZE;
			}
		} else {
			blockPos = pos;
		}
	}
	// ---------------------------------------------------------------- the rest of RecordSource:
	// the widened layout's strings are always UTF-16; positions count from the record header

	/** The option byte of the last string read. */
	private int lastOptions;

	public int readByte() {
		return readUByte();
	}

	public int readShort() {
		return readUShort();
	}

	public int readUInt() {
		return readInt();
	}

	public int readUnsigned(int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			// Little-endian: len 3 with bytes 0x01 0x02 0x03 gives 0x030201.
			value |= readUByte() << (8 * i);
		}
		return value;
	}

	/** A row or column index. */
	public int readIndex() {
		return readUShort();
	}

	/** Reads the option byte of an ncch-character string; the bytes its characters take. */
	public int readCharCount(int ncch) {
		lastOptions = readUByte();
		// Characters always take 2 bytes here, so 5 characters give 10.
		return 2 * ncch;
	}

	public int readCharLength(int ncch) {
		return 2 * ncch;
	}

	/** A string with a 16-bit character count and an option byte. */
	public String readString() {
		return readUnicodeString();
	}

	public String readUnicodeString() {
		return readUnicodeString(readUShort());
	}

	/** cch characters whose option byte comes first. */
	public String readUnicodeString(int cch) {
		// The option byte is only peeked into lastOptions; readRichString then consumes it as the
		// flag.
		lastOptions = peekUByte();
		return readRichString(cch);
	}

	/** len bytes of 8-bit characters in the platform's code page. */
	public String readByteString(int len) {
		return readString(len);
	}

	public String readEncodedString(int len, String enc) {
		return readString(len, enc);
	}

	/** A shared string: the option byte, the characters, the runs. */
	public RichText readRichText(int cch) {
		lastOptions = peekUByte();
		try {
			return readRichText(cch, readUByte());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public RichText readRichTextWithCount(int len, int cnch) {
		// Whatever the text consumed, reading resumes len bytes after where it began.
		int end = getPosition() + len;
		RichText text = readRichText(cnch);
		setPosition(end);
		return text;
	}

	/** len characters without an option byte. */
	public String readChars(int len) {
		// Two bytes per character, decoded as UTF-16LE.
		return new String(readBytes(2 * len), StandardCharsets.UTF_16LE);
	}

	public String readCharsWithCount(int len, int cnch) {
		String text = readChars(cnch);
		// len is in bytes, so len 10 with cnch 3 reads 6 bytes and skips 4.
		skip(len - 2 * cnch);
		return text;
	}

	public boolean hasFlag(int mask) {
		return (lastOptions & mask) == mask;
	}

	public boolean hasBit(int i) {
		return (lastOptions & (1 << i)) != 0;
	}

	/** Whether bit i of the next byte is set; the position stays. */
	public boolean testBit(int i) {
		return (peekUByte() & (1 << i)) != 0;
	}

	/** The len bytes of formula tokens at the position, with their 2-byte length first. */
	public Formula readFormula(boolean logicalFmla, int len) {
		byte[] tokens = new byte[len + 2];
		// The length is stored little-endian ahead of the tokens, so len 300 gives the bytes 44
		// and 1.
		tokens[0] = (byte) len;
		tokens[1] = (byte) (len >> 8);
		System.arraycopy(readBytes(len), 0, tokens, 2, len);
		return new Formula(tokens);
	}

	/** The formula at the offset of the record's data. */
	public Formula readFormulaAt(int len, int offset) {
		// offset counts from the record data, so the header size is added.
		setPosition(dataStart + offset);
		return readFormula(false, len);
	}

	public void read(byte[] data, int offset, int len) {
		System.arraycopy(readBytes(len), 0, data, offset, len);
	}

	/** Moves to the end of the current record. */
	public void skipRecord() {
		// Steps at most one block at a time because skip crosses only one block end per call.
		for (int end = dataStart + recordLength; getPosition() < end; ) {
			skip(Math.min(BLOCK_SIZE, end - getPosition()));
		}
	}

	public boolean hasMoreRecords() {
		// Compares the bytes read so far with the stream size.
		return streamPos < stream.getSize();
	}

	/** Cuts the current record's data to len bytes. */
	public void setLength(int len) {
		// Only recordLength changes, which limits later block loads and skipRecord.
		recordLength = len;
	}

	/** The current record from its header on (its first block for a record of more than 32 KB). */
	public byte[] getData() {
		return currentBlock;
	}
}
