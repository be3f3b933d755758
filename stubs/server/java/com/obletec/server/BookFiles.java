package com.obletec.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the book files of the reader's content server (the real ones cannot be had): the
 * containers the reader SDK opens, built from the sample books of the data folder. The MEB book
 * container read by com.obletec.bplusc.meb (FileService, MebService), the 2002 single-file
 * magazine read by com.solnorix.mag.Vmag1 and the 2012 nested-container magazine read by
 * viva.vmag, plus the first-request pushes a getPartContent reply carries for the two magazine
 * formats. All integers are little-endian.
 */
final class BookFiles {

	private static final SecureRandom RANDOM = new SecureRandom();

	private BookFiles() {
	}

	/** A growing little-endian buffer. */
	static final class Le extends ByteArrayOutputStream {
		Le u8(int v) {
			write(v);
			return this;
		}

		Le u16(int v) {
			return u8(v & 0xff).u8(v >>> 8 & 0xff);
		}

		Le u32(long v) {
			return u16((int) (v & 0xffff)).u16((int) (v >>> 16 & 0xffff));
		}

		Le put(byte[] b) {
			write(b, 0, b.length);
			return this;
		}
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- MEB

	/**
	 * An MEB book: 32-byte head (byte 6 media type 1, u32 16 META-INF offset, u32 20 data-segment
	 * index offset), META-INF (book.opf, book.ncx, cover.xml, datablock.xml and the cover), the
	 * data-segment index, then one segment a chapter and one for the images. Pages of a paid
	 * chapter are billing pages: 16-byte IV + AES/CBC/PKCS7 under the book's content key, with the
	 * book id as certificate id; the key is handed to no one.
	 *
	 * @param metaFiles META-INF files, name and bytes in turn
	 * @param chapters each chapter: file name, bytes, paid ("1") or not, in turn
	 * @param images each image: path and bytes in turn
	 */
	static byte[] meb(String certId, byte[] contentKey, List<Object> metaFiles, List<Object> chapters, List<Object> images) {
		StringBuilder datablock = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><datablock>");
		List<byte[]> segments = new ArrayList<>();
		for (int i = 0; i < chapters.size(); i += 3) {
			datablock.append("<item href=\"").append(chapters.get(i)).append("\" blockid=\"").append(segments.size() + 1).append("\"/>");
			byte[] page = (byte[]) chapters.get(i + 1);
			boolean billing = "1".equals(chapters.get(i + 2));
			segments.add(segment(certId, Arrays.asList(chapters.get(i), billing ? encrypt(contentKey, page) : page, billing)));
		}
		List<Object> imageFiles = new ArrayList<>();
		for (int i = 0; i < images.size(); i += 2) {
			datablock.append("<item href=\"").append(images.get(i)).append("\" blockid=\"").append(segments.size() + 1).append("\"/>");
			imageFiles.addAll(Arrays.asList(images.get(i), images.get(i + 1), false));
		}
		if (!imageFiles.isEmpty()) {
			segments.add(segment(certId, imageFiles));
		}
		List<Object> meta = new ArrayList<>(metaFiles);
		meta.add("datablock.xml");
		meta.add(utf8(datablock.append("</datablock>").toString()));

		Le table = new Le();
		Le bodies = new Le();
		int tableSize = 0;
		for (int i = 0; i < meta.size(); i += 2) {
			tableSize += 12 + ((String) meta.get(i)).getBytes(Charset.forName("GB2312")).length;
		}
		for (int i = 0; i < meta.size(); i += 2) {
			byte[] name = ((String) meta.get(i)).getBytes(Charset.forName("GB2312"));
			byte[] body = (byte[]) meta.get(i + 1);
			table.u16(0).u32(4 + tableSize + bodies.size()).u32(body.length).u16(name.length).put(name);
			bodies.put(body);
		}
		Le metaInf = new Le().u16(meta.size() / 2).u16(tableSize).put(table.toByteArray()).put(bodies.toByteArray());

		int segIndexOffset = 32 + metaInf.size();
		Le segIndex = new Le().u16(segments.size()).u16(10 * segments.size());
		long at = segIndexOffset + 4 + 10 * segments.size();
		for (int i = 0; i < segments.size(); i++) {
			segIndex.u16(i + 1).u32(at).u32(segments.get(i).length);
			at += segments.get(i).length;
		}
		Le file = new Le().put(new byte[6]).u8(1).put(new byte[9]).u32(32).u32(segIndexOffset).put(new byte[8]);
		file.put(metaInf.toByteArray()).put(segIndex.toByteArray());
		for (byte[] s : segments) {
			file.put(s);
		}
		return file.toByteArray();
	}

	/** A data segment: 6-byte head (u16 file count at 2), the file entries, then the files. */
	private static byte[] segment(String certId, List<Object> files) {
		byte[] cert = Arrays.copyOf(utf8(certId), 24);
		for (int i = certId.length(); i < 24; i++) {
			cert[i] = ' ';
		}
		int at = 6;
		for (int i = 0; i < files.size(); i += 3) {
			at += 38 + utf8((String) files.get(i)).length;
		}
		Le entries = new Le().u16(0).u16(files.size() / 3).u16(0);
		Le bodies = new Le();
		for (int i = 0; i < files.size(); i += 3) {
			byte[] name = utf8((String) files.get(i));
			byte[] body = (byte[]) files.get(i + 1);
			entries.u16(0).u8(0).u8(Boolean.TRUE.equals(files.get(i + 2)) ? 1 : 0).put(cert).u32(at + bodies.size()).u32(body.length)
					.u16(name.length).put(name);
			bodies.put(body);
		}
		return entries.put(bodies.toByteArray()).toByteArray();
	}

	private static byte[] encrypt(byte[] key, byte[] data) {
		try {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return new Le().put(iv).put(aes.doFinal(data)).toByteArray();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A fresh content key: random, kept by the server, never given out. */
	static byte[] newContentKey() {
		byte[] key = new byte[16];
		RANDOM.nextBytes(key);
		return key;
	}

	// ---------------------------------------------------------------- 2002 magazine

	/** Where each blob of a 2002 file sits, and the page parts of each page (type, data). */
	static final class Vmag2002 {
		byte[] file;
		int indexLength;
		byte[] meta;
		byte[] catalog;
		final List<List<Object>> pageParts = new ArrayList<>();
	}

	/**
	 * A 2002 magazine: 520-byte head ("vmag2002", u32 16 file size, "EXIF" at 512, u16 516 entry
	 * count, u16 518 index length), the index of {u16 type, u16 id, u32 offset, u32 size}, the meta
	 * entry's id and "##", then the blobs. Each page is a 5001 layout naming a 9001 picture element
	 * (the image entry) and, when the page has text, a 6011 button whose text entry is shown under
	 * the picture; titled pages make the 6101 catalog.
	 *
	 * @param pages each page: image bytes, catalog title ("" for none), text ("" for none)
	 */
	static Vmag2002 vmag2002(String name, List<Object[]> pages) {
		List<int[]> entries = new ArrayList<>();
		List<byte[]> blobs = new ArrayList<>();
		Vmag2002 v = new Vmag2002();
		StringBuilder catalog = new StringBuilder();
		int metaId = add(entries, blobs, 10001, null);
		int nameId = add(entries, blobs, 10002, null);
		int firstPage = 0;
		for (int p = 0; p < pages.size(); p++) {
			Object[] page = pages.get(p);
			byte[] image = (byte[]) page[0];
			int imageType = image.length > 1 && (image[0] & 0xff) == 0xff ? 2002 : 2004;
			int layoutId = entries.size() + 1;
			int elementId = layoutId + 1;
			int imageId = layoutId + 2;
			Le layout = new Le().u8(2).u16(elementId).u16(2).u16(imageId);
			List<Object> parts = new ArrayList<>(Arrays.asList(5001, null, imageType, image));
			String text = (String) page[2];
			if (!text.isEmpty()) {
				layout.u8(2).u16(imageId + 1).u16(12).u16(0).u16(0).u16(100).u16(50).u16(8001).u16(imageId + 2);
				parts.addAll(Arrays.asList(1200, utf8(text)));
			}
			parts.set(1, layout.toByteArray());
			add(entries, blobs, 5001, layout.toByteArray());
			add(entries, blobs, 9001, null);
			add(entries, blobs, imageType, image);
			if (!text.isEmpty()) {
				add(entries, blobs, 6011, null);
				add(entries, blobs, 1200, utf8(text));
			}
			firstPage = firstPage == 0 ? layoutId : firstPage;
			if (!((String) page[1]).isEmpty()) {
				catalog.append('{').append(p + 1).append("}{0}{").append(page[1]).append("}{").append(p + 1).append("}{}{}{}{}");
			}
			v.pageParts.add(parts);
		}
		if (catalog.length() > 0) {
			v.catalog = utf8(catalog.toString());
			add(entries, blobs, 6101, v.catalog);
		}
		v.meta = new Le().u8(2).u16(nameId).u16(utf8(name).length).put(utf8(name)).u8(1).u16(firstPage).toByteArray();
		blobs.set(metaId - 1, v.meta);
		entries.get(metaId - 1)[2] = v.meta.length;

		v.indexLength = 12 * entries.size() + 4;
		long at = 520 + v.indexLength;
		Le index = new Le();
		for (int i = 0; i < entries.size(); i++) {
			int size = blobs.get(i) == null ? 0 : blobs.get(i).length;
			index.u16(entries.get(i)[0]).u16(entries.get(i)[1]).u32(size == 0 ? 0 : at).u32(size);
			at += size;
		}
		Le file = new Le().put(utf8("vmag2002")).put(new byte[8]).u32(at).put(new byte[492]).put(utf8("EXIF"));
		file.u16(entries.size()).u16(v.indexLength).put(index.toByteArray()).u16(metaId).put(utf8("##"));
		for (byte[] blob : blobs) {
			if (blob != null) {
				file.put(blob);
			}
		}
		v.file = file.toByteArray();
		return v;
	}

	private static int add(List<int[]> entries, List<byte[]> blobs, int type, byte[] blob) {
		int id = entries.size() + 1;
		entries.add(new int[] { type, id, blob == null ? 0 : blob.length });
		blobs.add(blob);
		return id;
	}

	/**
	 * The 2002 push for a page: 128 bytes of ASCII part lengths ("520-L-...-" padded with NULs),
	 * then the head, the index, the meta part, the catalog part (when there is a catalog) and the
	 * page's parts; a part is {u16 type, u16 1, u32 its own place in the push, u32 size} + data.
	 */
	static byte[] push2002(Vmag2002 v, int page) {
		List<Object> parts = new ArrayList<>(Arrays.asList(10001, v.meta));
		if (v.catalog != null) {
			parts.addAll(Arrays.asList(6101, v.catalog));
		}
		parts.addAll(v.pageParts.get(Math.max(0, Math.min(page, v.pageParts.size() - 1))));
		StringBuilder lengths = new StringBuilder("520-").append(v.indexLength).append('-');
		Le body = new Le().put(Arrays.copyOf(v.file, 520 + v.indexLength));
		for (int i = 0; i < parts.size(); i += 2) {
			byte[] data = (byte[]) parts.get(i + 1);
			lengths.append(12 + data.length).append('-');
			int at = 128 + body.size();
			body.u16((Integer) parts.get(i)).u16(1).u32(at).u32(data.length).put(data);
		}
		return new Le().put(Arrays.copyOf(utf8(lengths.toString()), 128)).put(body.toByteArray()).toByteArray();
	}

	// ---------------------------------------------------------------- 2012 magazine

	/**
	 * A 2012 container: 18-byte head (u16 type, u32 size, 8 bytes stamp, u32 index length), the
	 * index (u16 count, then {u32 id length, id, u16 type, u32 offset from the container start, u32
	 * length}), then the entries.
	 *
	 * @param entries id, type and bytes in turn
	 */
	static byte[] container(int type, List<Object> entries) {
		int indexLength = 2;
		for (int i = 0; i < entries.size(); i += 3) {
			indexLength += 14 + utf8((String) entries.get(i)).length;
		}
		Le index = new Le().u16(entries.size() / 3);
		Le bodies = new Le();
		for (int i = 0; i < entries.size(); i += 3) {
			byte[] id = utf8((String) entries.get(i));
			byte[] body = (byte[]) entries.get(i + 2);
			index.u32(id.length).put(id).u16((Integer) entries.get(i + 1)).u32(18 + indexLength + bodies.size()).u32(body.length);
			bodies.put(body);
		}
		return new Le().u16(type).u32(18 + indexLength + bodies.size()).put(utf8("00000000")).u32(indexLength)
				.put(index.toByteArray()).put(bodies.toByteArray()).toByteArray();
	}

	/**
	 * The 2012 push for an article: the top container's head and index, where meta.xml, share and
	 * the asked article are each followed by their bytes (meta.xml and share pointing at those
	 * bytes, the article at its place in the whole file), then the 0xFFFFFFFE marker and the other
	 * entries as they are in the whole file.
	 *
	 * @param file the whole top container
	 */
	static byte[] push2012(byte[] file, int article) {
		java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(file).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		int count = in.getShort(18) & 0xffff;
		List<Object[]> entries = new ArrayList<>();
		int articles = 0;
		for (int i = 0, at = 20; i < count; i++) {
			int idLength = in.getInt(at);
			String id = new String(file, at + 4, idLength, StandardCharsets.UTF_8);
			at += 4 + idLength;
			int type = in.getShort(at) & 0xffff;
			entries.add(new Object[] { id, type, in.getInt(at + 2), in.getInt(at + 6), type == 1001 ? articles++ : -1 });
			at += 10;
		}
		int asked = Math.max(0, Math.min(article, articles - 1));
		Le inline = new Le().u16(count);
		Le rest = new Le();
		for (Object[] e : entries) {
			int type = (Integer) e[1];
			boolean carried = type != 1001 || (Integer) e[4] == asked;
			Le to = carried ? inline : rest;
			byte[] id = utf8((String) e[0]);
			to.u32(id.length).put(id).u16(type);
			to.u32(type == 1001 ? (Integer) e[2] : 18 + to.size() + 8).u32((Integer) e[3]);
			if (carried) {
				to.put(Arrays.copyOfRange(file, (Integer) e[2], (Integer) e[2] + (Integer) e[3]));
			}
		}
		inline.u32(0xFFFFFFFEL).put(rest.toByteArray());
		return new Le().u16(1000).u32(18 + inline.size()).put(utf8("00000000")).u32(inline.size()).put(inline.toByteArray())
				.toByteArray();
	}
}
