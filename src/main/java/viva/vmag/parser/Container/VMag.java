/*
 * Parses a magazine package: the constructor reads an 18-byte header and then the index table from
 * a VMagReader at a given offset, and collects the ids of article entries. Index entries may carry
 * inline article content, which is unpacked into Page objects and cached under Vmag.VMAG_PATH.
 * Pages for which readAllInCacheFile returns false are kept until initIndexs adds their images.
 * Entries of type 0 are DRM-wrapped: parseDcf strips their wrapper, the Vmag2 observer decrypts
 * them, and the index entry found inside replaces them. Parse problems show up in the hasError and
 * drmFailed flags or in the observer's parse-failed message.
 */
package viva.vmag.parser.Container;

import com.solnorix.mag.Vmag;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import viva.vmag.enter.Vmag2;
import viva.vmag.parser.ByteArrayReader;
import viva.vmag.parser.VMagReader;

/**
 * the major class to store the article index,input vmag package path
 * 
 * 
 */
public class VMag extends Container {
	private static final String TAG = VMag.class.getName();

	/**
	 * When true, index entries are followed by inline article bytes until a -2 id-length marker
	 * appears; when false, no inline content is read.
	 */
	private boolean mIsOnline = false;

	/**
	 * Set when the index table or a DRM wrapper is malformed; these cases return early instead of
	 * throwing, so callers must check it after construction.
	 */
	public boolean hasError = false;

	/**
	 * Set when decrypting a type-0 entry throws, returns fewer than 4 bytes, or yields an id
	 * length that does not fit.
	 */
	public boolean drmFailed = false;

	/**
	 * Pages parsed from inline content that readAllInCacheFile did not finish; drained by
	 * initIndexs.
	 */
	private ArrayList<Page> mPages = new ArrayList<Page>();

	private ArrayList<String> mArticleIds;

	/**
	 * init the file entry
	 * 
	 * @param reader
	 *            vmag file feed
	 * @param offset
	 *            the location of the reader start offset
	 */
	public VMag(VMagReader reader, int offset, Boolean isOnline) {
		this.mId = "vmag";
		this.mReader = reader;
		this.mOffset = offset;
		this.mIsOnline = isOnline;

		// reset
		hasError = false;
		drmFailed = false;

		// The header is a fixed 18 bytes and the index table starts right after it, so mIndexsLen
		// must already hold the index length when the next read runs.
		byte[] headerData = this.mReader.getBytes(this.mOffset, 18);
		parserHeader(headerData, 0);
		byte[] indexsData = this.mReader.getBytes(this.mOffset + 18,
				mIndexsLen);
		parserIndexs(indexsData, 0);

		// Only TYPE_ARTICLE entries become article ids, and because parserIndexs merges entries
		// with the same id and type, each article id appears at most once.
		mArticleIds = new ArrayList<String>();
		for (Index index : mIndexs) {
			if (index.type == TYPE_ARTICLE) {
				mArticleIds.add(index.id);
			}
		}

	}

	/**
	 * get all the article ids in this package
	 * 
	 * @return
	 */
	public ArrayList<String> getArticleIds() {
		return this.mArticleIds;
	}

	/**
	 * Parses a standalone buffer laid out like a package, with each entry's content inline, and
	 * caches every article page in it. Returns true if at least one page was processed without an
	 * exception. Returns false for a buffer under 18 bytes, for a parse error (also reported to
	 * the observer), or when no article is found. A -2 id length ends parsing early with the
	 * current result.
	 */
	public static boolean parseGetPartContent(byte[] data) {
		if (data == null || data.length < 18)
			return false;
		boolean hasPage = false;
		int mElementNO; // 目录项的个数
		int cursor = 0;
		cursor += 2;// 头部长度
		cursor += 4;// 包版本

		cursor += 8;// 头部最后一次更新的时间戳

		cursor += 4;// 索引长度

		mElementNO = getInt2(data, cursor);
		cursor += 2;
		// Always true here, so every entry, article or not, is followed by length bytes of content
		// that the cursor skips.
		Boolean bIndexIsHaveContent = true;
		for (int i = 0; i < mElementNO; i++) {
			Index index = new Index();
			int idLen1 = getInt4(data, cursor);
			cursor += 4;

			// 遇到offline内容标记时结束解析
			if (idLen1 == 0xFFFFFFFE /* -2 */) {
				return hasPage;
			}

			// An entry needs idLen1 id bytes plus 10 more (2 type, 4 offset, 4 length); e.g. with
			// 30 bytes left after the length field, idLen1 may be at most 20.
			if (idLen1 < 0 || idLen1 > data.length - cursor - 10) {
				Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
				return false;
			}

			try {
				index.id = new String(data, cursor, idLen1);
			} catch (Exception e) {
				Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
				return false;
			}
			cursor += idLen1;

			index.type = getInt2(data, cursor);
			cursor += 2;

			index.offset = getInt4(data, cursor);
			cursor += 4;

			index.length = getInt4(data, cursor);
			cursor += 4;

			if (TYPE_ARTICLE == index.type && bIndexIsHaveContent) {
				// The article body must lie wholly inside the buffer, starting just past the
				// entry.
				if (index.length < 0 || index.length > data.length - cursor) {
					Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
					return false;
				}
				byte[] pageData = new byte[index.length];
				System.arraycopy(data, cursor, pageData, 0, index.length);
				Page page;
				try {
					// Page reads from a copy, so its reader starts at 0 instead of at the entry's
					// position in data.
					page = new Page(index.id, new ByteArrayReader(pageData), 0);
					page.readAllInCacheFile(Vmag.VMAG_PATH);
					hasPage = true;
				} catch (Exception e) {
					Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
					return false;
				}
			}
			if (bIndexIsHaveContent) {
				cursor += index.length;
			}
		}
		return hasPage;
	}

	/**
	 * Reads the entry count, then each entry (4-byte id length, id, 2-byte type, 4-byte offset,
	 * 4-byte length). It unwraps DRM entries, caches inline articles in online mode, and merges
	 * entries that repeat an id and type. On a bad length it sets a flag or reports to the
	 * observer and returns, keeping the entries read so far.
	 */
	@Override
	protected void parserIndexs(byte[] data, int offset) {
		int cursor = offset;
		mElementNO = getInt2(data, cursor);
		cursor += 2;
		this.mIndexs = new ArrayList<Index>(mElementNO);
		// Offline, a -2 marker is not special and fails the length check below, setting hasError.
		Boolean bIndexIsHaveContent = mIsOnline;
		for (int i = 0; i < mElementNO; i++) {
			Index index = new Index();
			int idLen1 = getInt4(data, cursor);
			cursor += 4;

			// 如果不是第一次下载content包，则跳过包内的offline内容。
			if (mIsOnline && (idLen1 == 0xFFFFFFFE /* -2 */)) {
				// The marker is not an entry, so i is stepped back to keep the loop reading
				// mElementNO real entries; its 4 bytes are already consumed.
				i--;

				bIndexIsHaveContent = false;
				continue;
			}
			if (idLen1 < 0 || idLen1 > data.length - cursor - 10) {
				hasError = true;
				return;
			}
			index.id = new String(data, cursor, idLen1);
			cursor += idLen1;

			index.type = getInt2(data, cursor);
			cursor += 2;

			index.offset = getInt4(data, cursor);
			cursor += 4;

			index.length = getInt4(data, cursor);
			cursor += 4;

			// ~drm
			if (0 == index.type) {
				// For type 0 the entry's offset, relative to mOffset, points at a block whose
				// first 24 bytes, trimmed, are the id passed to initDrm, followed by the wrapped
				// data.
				byte[] dataDrm = this.mReader.getBytes(this.mOffset
						+ index.offset, index.length);
				if (dataDrm == null || dataDrm.length < 24) {
					throw new RuntimeException();
				}
				byte[] tdata = new byte[dataDrm.length - 24];
				System.arraycopy(dataDrm, 24, tdata, 0, tdata.length);
				String cid = new String(dataDrm, 0, 24).trim();
				// decrypte the content
				byte[] drmRet = null;
				// Decryption goes through the observer, so without one a DRM entry aborts parsing
				// with an exception.
				if (Vmag2.mObserver == null) {
					throw new RuntimeException();
				}
				try {
					drmRet = initDrm(tdata, cid);
				} catch (Exception e) {
					drmFailed = true;
					return;
				}
				if (drmRet == null || drmRet.length < 4) {
					drmFailed = true;
					return;
				}
				// The decrypted bytes hold one index entry in the same layout, which replaces the
				// id, type, offset and length of the type-0 entry.
				int cursorDrm = 0;
				idLen1 = getInt4(drmRet, cursorDrm);
				cursorDrm += 4;
				if (idLen1 < 0 || idLen1 > drmRet.length - cursorDrm - 10) {
					drmFailed = true;
					return;
				}
				index.id = new String(drmRet, cursorDrm, idLen1);
				cursorDrm += idLen1;
				index.type = getInt2(drmRet, cursorDrm);
				cursorDrm += 2;
				index.offset = getInt4(drmRet, cursorDrm);
				cursorDrm += 4;
				index.length = getInt4(drmRet, cursorDrm);
				cursorDrm += 4;

			}
			// ~drm
			if (TYPE_ARTICLE == index.type && bIndexIsHaveContent) {
				if (index.length < 0 || index.length > data.length - cursor) {
					Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
					return;
				}
				byte[] pageData = new byte[index.length];
				System
						.arraycopy(data, cursor, pageData, 0,
								index.length);
				Page page;
				try {
					page = new Page(index.id, new ByteArrayReader(pageData), 0);
					if(!page.readAllInCacheFile(Vmag.VMAG_PATH))
					{
						mPages.add(page);
					}

				} catch (Exception e) {
					Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
					return;
				}
			}
			// In online mode every entry before the marker carries inline bytes, so the cursor
			// skips them to reach the next entry.
			if (bIndexIsHaveContent) {
				cursor += index.length;// for offset of next article
			}

			// 合并索引
			boolean replace = false;
			// A later entry with the same id and type updates the earlier one in place, keeping
			// list order; e.g. two entries for article "a1" leave one with the second offset and
			// length.
			for (int m = 0; m < mIndexs.size(); m++) {
				Index aIndex = mIndexs.get(m);
				if (aIndex.id.equals(index.id) && aIndex.type == index.type) {
					aIndex.offset = index.offset;
					aIndex.length = index.length;

					replace = true;
					break;
				}
			}

			if (!replace) {
				mIndexs.add(index);
			}
		}
	}

	// for drm
	private byte[] initDrm(byte[] srcContent, String strCerId) {
		// A malformed wrapper sets hasError and returns null, which parserIndexs also records as
		// drmFailed.
		byte[] data = parseDcf(srcContent);
		if (data == null) {
			hasError = true;
			return null;
		}
		// decrypte the content
		return Vmag2.mObserver.decrypteContent(data, strCerId);
	}

	/**
	 * Reads a version byte (ignored), a type length byte and a URI length byte, then the type and
	 * URI text. Next come two variable-length integers, the header length and the data length,
	 * then the header bytes and the data; only the data is returned. Returns null if a leading
	 * length byte is missing, an integer runs past 8 bytes, or the lengths exceed the bytes left.
	 */
	private byte[] parseDcf(byte[] srcContent)
	{
		ByteArrayInputStream in = new ByteArrayInputStream(srcContent);
		byte[] content = null;
		int lContentLength = srcContent.length;
		int cTypeLen;
		int cURILen;
		try {
			in.read(); //read version
			lContentLength--;
			int value = in.read();
			if (value < 0) {
				return null;
			}
			cTypeLen = value;
			lContentLength -= 1;
			lContentLength -= cTypeLen;
			
			value = in.read();
			if (value < 0) {
				return null;
			}
			cURILen = value;
			lContentLength -= 1;
			lContentLength -= cURILen;

			// read mime-type
			byte[] bufMimeType = new byte[cTypeLen]; // byte array or String
			in.read(bufMimeType);
			String sMime = new String(bufMimeType);

			// read the uri
			byte[] bufCID = new byte[cURILen]; // byte array or String
			in.read(bufCID);
			String sCID = new String(bufCID);
			
			byte b;
			int posHeadLen=0;
			int headerLen;
			int dataLen;
			byte[] byteHeaderLen = new byte[8];
			
			while (true) {
				// At end of stream read() gives -1, which as a byte has the high bit set, so the
				// loop goes on until the 8-byte limit returns null.
				b = (byte)in.read();
				lContentLength -= 1;

				if (posHeadLen >= byteHeaderLen.length) {
					return null;
				}
				byteHeaderLen[posHeadLen++] = b;
				if ((b & 0x80) == 0) {
					break;
				}
			}
			headerLen = unitvar(byteHeaderLen, posHeadLen);
			if (headerLen < 0) {
				return null;
			}
			lContentLength -= headerLen;
			
			int posDataLen=0;
			byte[] byteDataLen = new byte[8];
			while (true) {
				b = (byte)in.read();
				lContentLength -= 1;

				if (posDataLen >= byteDataLen.length) {
					return null;
				}
				byteDataLen[posDataLen++] = b;
				if ((b & 0x80) == 0) {
					break;
				}
			}
			dataLen = unitvar(byteDataLen, posDataLen);
			// Checks that the header and data both fit in what remains, written as subtractions so
			// the sum cannot overflow.
			if (dataLen < 0 || headerLen > in.available()
					|| dataLen > in.available() - headerLen) {
				return null;
			}
			lContentLength -= dataLen;
			
			// read the header data
			byte[] header = new byte[headerLen]; // byte array or String
			in.read(header);

			
			// read content
			content = new byte[dataLen];
			in.read(content);
			
		} catch (IOException e) {
			e.printStackTrace();
			content = null;
		}
		return content;
	}
	
	/**
	 * Combines the first len bytes as base-128 digits, most significant first, using the low 7
	 * bits of each; e.g. bytes 0x81, 0x05 give 1*128 + 5 = 133.
	 */
	public static int unitvar(byte[] unit, int len) {
		int value = 0;
		int b;
		for (int i = 0; i < len; i++) {
			b = unit[i];
			if ( b < 0 ) {
				// For a negative byte this keeps the low 7 bits of its unsigned value; e.g. -127
				// (0x81) becomes 1, and 0x81 & 0x7F is also 1.
				b = (Math.abs(b) ^ 0x7F) + 1;
			}
			
			value = value * 128 + ( b & 0x7F);
		}
		return value;
	}

	/**
	 * Adds the images of pages held back by parserIndexs, then clears the list so a second call
	 * does nothing.
	 */
	public void initIndexs() {
		if (mPages != null && mPages.size() > 0) {
			// query all image to the image list
			for (Page page : mPages) {
				page.addImageList(Vmag.VMAG_PATH);
			}

			mPages.clear();
		}
	}
	// ~drm

}
