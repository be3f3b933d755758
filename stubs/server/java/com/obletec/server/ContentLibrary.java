package com.obletec.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the catalogue behind the reader's content server (the real one cannot be had): the
 * sample books of the data folder (stubs/server/data/content/&lt;content id&gt;/book.properties and
 * the files it names), their chapters, the pages a chapter is served in when read online, and
 * the book files built from them (see {@link BookFiles}).
 */
final class ContentLibrary {

	/** Visible characters a page served online holds at most (a page ends with a whole line). */
	static final int PAGE_CHARACTERS = 160;

	final File dir;
	final Map<String, Book> books = new LinkedHashMap<>();
	/** Seeds of the recently-read list: content id and chapter id in turn. */
	final List<String> recent = new ArrayList<>();

	ContentLibrary(File dir) throws IOException {
		this.dir = dir;
		File[] folders = dir.listFiles(f -> new File(f, "book.properties").isFile());
		Arrays.sort(folders);
		for (File folder : folders) {
			books.put(folder.getName(), new Book(folder));
		}
		for (String line : Files.readAllLines(new File(dir, "recent.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				recent.addAll(Arrays.asList(line.trim().split("\\s+")));
			}
		}
	}

	static final class Chapter {
		final String id;
		final String name;
		final boolean paid;
		/** Place in the book, from 0. */
		final int index;

		Chapter(String id, String name, boolean paid, int index) {
			this.id = id;
			this.name = name;
			this.paid = paid;
			this.index = index;
		}
	}

	static final class Book {
		final String id;
		final File folder;
		final Properties p = new Properties();
		final List<Chapter> chapters = new ArrayList<>();
		/** The content key of the billing pages: made here, kept here. */
		final byte[] contentKey = BookFiles.newContentKey();
		private final Map<String, Object> built = new ConcurrentHashMap<>();

		Book(File folder) throws IOException {
			this.folder = folder;
			id = folder.getName();
			try (Reader in = Files.newBufferedReader(new File(folder, "book.properties").toPath(), StandardCharsets.UTF_8)) {
				p.load(in);
			}
			List<String> paid = Arrays.asList(p.getProperty("paid", "").split(","));
			for (String chapterId : p.getProperty("chapters").split(",")) {
				chapters.add(new Chapter(chapterId, p.getProperty("name." + chapterId), paid.contains(chapterId), chapters.size()));
			}
		}

		String get(String key) {
			return p.getProperty(key, "");
		}

		/** 1 book, 2 comic, 3 magazine. */
		String contentType() {
			return get("contentType");
		}

		/** 0 free, 1 the whole book is sold, 2 chapters are sold one by one. */
		int chargeMode() {
			return Integer.parseInt(get("chargeMode"));
		}

		boolean html() {
			return "html".equals(get("format"));
		}

		Chapter chapter(String chapterId) {
			for (Chapter c : chapters) {
				if (c.id.equals(chapterId)) {
					return c;
				}
			}
			return null;
		}

		byte[] read(String path) throws IOException {
			return Files.readAllBytes(new File(folder, path).toPath());
		}

		/** The lines between body tags of a chapter's HTML file. */
		List<String> lines(Chapter c) throws IOException {
			String html = new String(read(c.id + ".html"), StandardCharsets.UTF_8);
			String body = html.substring(html.indexOf('>', html.indexOf("<body")) + 1, html.indexOf("</body>"));
			return Arrays.stream(body.split("\n")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
		}

		/** Visible characters of an HTML chapter (tags left out), or 0 for a picture chapter. */
		int size(Chapter c) throws IOException {
			int size = 0;
			if (html()) {
				for (String line : lines(c)) {
					size += visible(line);
				}
			}
			return size;
		}

		/**
		 * The pages a chapter is served in online: {offset, count, HTML} with offset and count in
		 * visible characters; relative image sources point at the server's copy under base.
		 */
		List<Object[]> pages(Chapter c, String base) throws IOException {
			List<Object[]> pages = new ArrayList<>();
			StringBuilder page = new StringBuilder();
			int offset = 0;
			int count = 0;
			for (String line : lines(c)) {
				page.append(line.replaceAll("src=\"(?!http)", "src=\"" + base)).append('\n');
				count += visible(line);
				if (count >= PAGE_CHARACTERS) {
					pages.add(new Object[] { offset, count, page.toString() });
					offset += count;
					count = 0;
					page.setLength(0);
				}
			}
			if (page.length() > 0 || pages.isEmpty()) {
				pages.add(new Object[] { offset, count, page.toString() });
			}
			return pages;
		}

		private static int visible(String line) {
			return line.replaceAll("<[^>]*>", "").length();
		}

		/** The file a download or an online magazine reads: the whole MEB book, or one chapter's magazine. */
		byte[] file(Chapter c) throws IOException {
			if (html()) {
				return (byte[]) built.computeIfAbsent("", k -> build(this::meb));
			}
			return "vmag2012".equals(get("format")) ? (byte[]) built.computeIfAbsent(c.id, k -> build(() -> vmag2012(c)))
					: vmag2002(c).file;
		}

		/** The first-request push of a magazine chapter for a page or article (from 0). */
		byte[] push(Chapter c, int page) throws IOException {
			return "vmag2012".equals(get("format")) ? BookFiles.push2012(file(c), page) : BookFiles.push2002(vmag2002(c), page);
		}

		private interface Builder {
			Object build() throws IOException;
		}

		private static Object build(Builder b) {
			try {
				return b.build();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		private byte[] meb() throws IOException {
			String opf = "<?xml version=\"1.0\" encoding=\"utf-8\"?><package><metadata>"
					+ ContentServer.el("bookname", get("name")) + ContentServer.el("author", get("author"))
					+ ContentServer.el("finishflag", "1".equals(get("finished")) ? "是" : "否")
					+ ContentServer.el("chargeflag", chargeMode() == 0 ? "否" : "是")
					+ ContentServer.el("chargeway", chargeMode() == 1 ? "单本收费" : "章节收费") + ContentServer.el("sort", "书籍")
					+ ContentServer.el("shortdescription", get("description")) + "</metadata></package>";
			StringBuilder ncx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx><navMap><navPoint id=\"v1\" playOrder=\"0\">"
					+ "<navLabel>" + ContentServer.el("text", get("volume")) + "</navLabel>");
			List<Object> chapterFiles = new ArrayList<>();
			List<Object> images = new ArrayList<>();
			for (Chapter c : chapters) {
				ncx.append("<navPoint id=\"").append(c.id).append("\" playOrder=\"").append(c.index + 1).append("\"><navLabel>")
						.append(ContentServer.el("text", c.name)).append("</navLabel><content src=\"").append(c.id)
						.append(".html\" offset=\"0\" len=\"").append(size(c)).append("\"/></navPoint>");
				chapterFiles.addAll(Arrays.asList(c.id + ".html", read(c.id + ".html"), c.paid ? "1" : "0"));
			}
			ncx.append("</navPoint></navMap></ncx>");
			Path imageFolder = new File(folder, "images").toPath();
			if (Files.isDirectory(imageFolder)) {
				try (Stream<Path> files = Files.list(imageFolder)) {
					for (Path image : files.sorted().collect(Collectors.toList())) {
						images.addAll(Arrays.asList("images/" + image.getFileName(), Files.readAllBytes(image)));
					}
				}
			}
			List<Object> meta = Arrays.asList("book.opf", BookFiles.utf8(opf), "book.ncx", BookFiles.utf8(ncx.toString()), "cover.xml",
					BookFiles.utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><cover><item id=\"cover\" width=\"60\" height=\"80\" href=\"cover.png\"/></cover>"),
					"cover.png", read("cover.png"));
			return BookFiles.meb(id, contentKey, meta, chapterFiles, images);
		}

		/** Pages of a 2002 chapter from &lt;chapter id&gt;.pages: image | catalog title | text, a line each. */
		private BookFiles.Vmag2002 vmag2002(Chapter c) throws IOException {
			return (BookFiles.Vmag2002) built.computeIfAbsent(c.id + ".2002", k -> build(() -> {
				List<Object[]> pages = new ArrayList<>();
				for (String line : Files.readAllLines(new File(folder, c.id + ".pages").toPath(), StandardCharsets.UTF_8)) {
					if (!line.startsWith("#") && !line.trim().isEmpty()) {
						String[] cells = (line + "| | ").split("\\|");
						pages.add(new Object[] { read(cells[0].trim()), cells[1].trim(), cells[2].trim() });
					}
				}
				return BookFiles.vmag2002(chapters.size() > 1 ? get("name") + " " + c.name : get("name"), pages);
			}));
		}

		/**
		 * A 2012 chapter from its folder: meta.xml listing the pages (catalog first), share with
		 * the css folder, and one article container a sub-folder.
		 */
		private byte[] vmag2012(Chapter c) throws IOException {
			Path issue = new File(folder, c.id).toPath();
			List<Object> top = new ArrayList<>();
			StringBuilder meta = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vmag>");
			List<Object> articles = new ArrayList<>();
			List<Path> folders;
			try (Stream<Path> list = Files.list(issue)) {
				folders = list.filter(Files::isDirectory).sorted((a, b) -> a.endsWith("catalog") ? -1 : b.endsWith("catalog") ? 1 : a.compareTo(b))
						.collect(Collectors.toList());
			}
			for (Path article : folders) {
				List<Object> entries = new ArrayList<>();
				List<Path> files;
				try (Stream<Path> walk = Files.walk(article)) {
					files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
				}
				for (Path f : files) {
					String name = issue.relativize(f).toString().replace(File.separatorChar, '/');
					entries.addAll(Arrays.asList(name, type(name), Files.readAllBytes(f)));
					if (name.endsWith(".html") && !article.endsWith("css")) {
						meta.append(ContentServer.el("page", name));
					}
				}
				if (article.endsWith("css")) {
					top.addAll(Arrays.asList("share", 1000, BookFiles.container(1000, entries)));
				} else {
					articles.addAll(Arrays.asList(article.getFileName().toString(), 1001, BookFiles.container(1001, entries)));
				}
			}
			top.addAll(0, Arrays.asList("meta.xml", 2006, BookFiles.utf8(meta.append("</vmag>").toString())));
			top.addAll(articles);
			return BookFiles.container(1000, top);
		}

		private static int type(String name) {
			return name.endsWith(".png") ? 2001 : name.endsWith(".jpg") ? 2000 : name.endsWith(".css") ? 2011 : name.endsWith(".js") ? 2012 : 2006;
		}
	}
}
