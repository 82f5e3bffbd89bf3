// Books of the local backend stand-in: home page, market, detail, collect, trial, purchase codes,
// bookshelf, notes, and the class resources of a book.
package localserver;

import static localserver.LocalServer.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Books {

    static void register(LocalServer s) {
        s.v2pub("/api/xskt/v2/index/banners", r -> c200(s.table("banners").stream()
                .map(b -> m("id", b.get("id"), "redirect_url", s.abs(b.get("redirect_url")), "banner_img", s.abs(b.get("banner_img"))))
                .collect(Collectors.toList())));
        s.v2pub("/api/xskt/v2/index/lists", r -> {
            List<Map<String, Object>> latest = new ArrayList<>(s.table("books"));
            latest.sort(Comparator.comparing(b -> -num(b.get("id"))));
            return c200(m("latest", items(s, latest.subList(0, Math.min(6, latest.size()))),
                    "high_quality", items(s, s.rows("books", "high_quality", 1)),
                    "feature", s.table("features").stream().map(f -> m("icon", s.abs(f.get("icon")),
                            "title", f.get("title"), "content", f.get("content"))).collect(Collectors.toList()),
                    "partner_schools", s.table("schools").stream().map(f -> m("name", f.get("name"),
                            "logo", s.abs(f.get("logo")))).collect(Collectors.toList())));
        });
        s.v2pub("/api/xskt/v2/get/category/list", r -> c200(s.table("categories")));
        s.v2pub("/api/xskt/v2/get/book/lists", r -> {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> c : s.table("categories")) {
                categoryIds(c, r.s("categoryId"), false, ids);
            }
            String keyword = r.s("keyword");
            return c200(items(s, page(s.where("books", b -> keyword.isEmpty()
                    ? ids.stream().anyMatch(i -> same(i, b.get("bookCategoryId")))
                    : (b.get("title") + " " + b.get("author")).contains(keyword)), r)));
        });
        s.pub("/apinovalidation/get_book_by_shuhao", r -> {
            Map<String, Object> book = s.row("books", "shuhao", r.s("shuhao"));
            need(book != null, "未查找到对应的电子书");
            return ok(m("pkid", book.get("id"), "title", book.get("title")));
        });
        s.v2pub("/api/xskt/v2/get/book/detail", r -> {
            Map<String, Object> b = book(s, r.s("id"));
            int uid = r.user == null ? 0 : r.uid();
            Map<String, Object> d = pick(b, "id", "title", "author", "publisher", "shuhao", "info", "teacherIntroduction",
                    "price", "partnerInstitutions", "publisher_info", "bookType", "bookCategoryId", "bookStatus");
            d.put("litpic", s.abs(b.get("litpic")));
            d.put("base_fileUrl", "book" + b.get("id") + ".epub");
            d.put("fileUrl", s.abs(b.get("fileUrl")));
            d.put("share_url", s.abs("/h5/share/book/detail?bookId=" + b.get("id")));
            List<Map<String, Object>> res = new ArrayList<>();
            for (Map<String, Object> c : s.rows("resCates", "bookId", b.get("id"))) {
                List<Object> ids = new ArrayList<>();
                categoryIds(c, text(c.get("pkid")), false, ids);
                res.add(m("name", c.get("cateTitle"), "num", s.where("resources", x -> num(x.get("type")) == 1
                        && ids.stream().anyMatch(i -> same(i, x.get("cateId")))).size()));
            }
            d.put("resource", res);
            d.put("collectStatus", s.row("collects", "userId", uid, "bookId", b.get("id")) == null ? 0 : 1);
            d.put("isBuy", s.row("purchases", "userId", uid, "bookId", b.get("id")) == null ? 0 : 1);
            d.put("mulu", num(b.get("bookType")) == 3 ? mulu(s, b.get("id"), 0) : muluHtml(s, b.get("id")));
            return c200(d);
        });
        s.v2("/api/xskt/v2/get/user/book/collect", r -> {
            Map<String, Object> b = book(s, r.s("id"));
            Map<String, Object> c = s.row("collects", "userId", r.uid(), "bookId", b.get("id"));
            if (c == null) {
                s.add("collects", "userId", r.uid(), "bookId", b.get("id"), "createTime", now());
            } else {
                s.table("collects").remove(c);
            }
            return m("code", 200, "msg", c == null ? "收藏成功" : "取消收藏成功");
        });
        s.v2("/api/xskt/v2/buy/books", r -> {
            Map<String, Object> b = book(s, r.s("bookId"));
            if (num(b.get("bookType")) == 3) {
                return m("code", 403, "msg", "请使用购书码");
            }
            buy(s, r.uid(), num(b.get("id")));
            if (s.row("collects", "userId", r.uid(), "bookId", b.get("id")) == null) {
                s.add("collects", "userId", r.uid(), "bookId", b.get("id"), "createTime", now());
            }
            return m("code", 200, "msg", "成功");
        });
        s.api("/api/book/exchange_code_book", r -> {
            Map<String, Object> code = s.row("codes", "code", r.s("code").trim());
            need(code != null, "购书码无效");
            need(num(code.get("userId")) == 0, "购书码已被使用");
            need(!r.has("bookId") || same(code.get("bookId"), r.s("bookId")), "该购书码不适用于本书");
            code.put("userId", r.uid());
            buy(s, r.uid(), num(code.get("bookId")));
            if (s.row("collects", "userId", r.uid(), "bookId", code.get("bookId")) == null) {
                s.add("collects", "userId", r.uid(), "bookId", code.get("bookId"), "createTime", now());
            }
            return done("兑换成功");
        });
        s.v2("/api/xskt/v2/book/trial/reading", r -> {
            Map<String, Object> b = book(s, r.s("bookId"));
            s.table("trials").removeAll(s.rows("trials", "userId", r.uid(), "bookId", b.get("id")));
            s.add("trials", "userId", r.uid(), "bookId", b.get("id"), "createTime", now());
            return m("code", 200, "msg", "成功");
        });
        s.v2("/api/xskt/v2/get/user/book/lists", r -> {
            String table = r.i("type") == 1 ? "trials" : r.i("type") == 2 ? "collects" : "purchases";
            return c200(items(s, page(shelf(s, table, r.uid()), r)));
        });
        s.api("/api/book/purchased/list", r -> shelfOld(s, "purchases", r));
        s.api("/api/htbookcollectlog/list", r -> shelfOld(s, "collects", r));
        s.api("/api/book/upload_notes_v148", r -> {
            need(r.uploads.containsKey("file"), "请选择文件");
            String path = s.save(r.uploads.get("file"), "notes/" + r.uid());
            s.add("notes", "userId", r.uid(), "file", path, "createTime", now());
            return m("error", 0, "body", "同步成功", "url", s.abs(path));
        });
        s.v2("/api/xskt/v2/get/book/classes", r -> c200(Classes.myClasses(s, r).stream()
                .filter(c -> same(c.get("bookId"), r.s("bookId")))
                .map(c -> {
                    Map<String, Object> x = pick(c, "pkid", "title", "bookId", "teacherId", "inviteCode", "status");
                    x.put("litpic", s.abs(c.get("litpic")));
                    return x;
                }).collect(Collectors.toList())));
        Resources.register(s);
    }

    static Map<String, Object> book(LocalServer s, Object id) {
        Map<String, Object> b = s.row("books", "id", id);
        need(b != null, "书籍不存在");
        return b;
    }

    static void buy(LocalServer s, int userId, int bookId) {
        if (s.row("purchases", "userId", userId, "bookId", bookId) == null) {
            s.add("purchases", "userId", userId, "bookId", bookId, "createTime", now());
        }
    }

    /** The book list item: the v2 endpoints give full image addresses. */
    static List<Map<String, Object>> items(LocalServer s, List<Map<String, Object>> books) {
        return books.stream().map(b -> {
            Map<String, Object> x = pick(b, "id", "title", "price", "litpic", "author", "publisher", "shuhao", "bookType");
            x.put("litpic", s.abs(b.get("litpic")));
            x.put("bookId", b.get("id"));
            return x;
        }).collect(Collectors.toList());
    }

    /** The user's books in a shelf table, newest first. */
    static List<Map<String, Object>> shelf(LocalServer s, String table, int uid) {
        List<Map<String, Object>> list = s.rows(table, "userId", uid).stream()
                .map(x -> s.row("books", "id", x.get("bookId"))).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    static Map<String, Object> shelfOld(LocalServer s, String table, Req r) {
        return m("code", 0, "data", page(shelf(s, table, r.uid()), r).stream()
                .map(b -> m("bookId", b.get("id"), "litpic", b.get("litpic"), "title", b.get("title")))
                .collect(Collectors.toList()));
    }

    /** Collects the ids of the category with this id and of all below it, from a tree of categories. */
    static void categoryIds(Map<String, Object> c, String id, boolean under, List<Object> into) {
        Object own = c.containsKey("pkid") ? c.get("pkid") : c.get("id");
        under = under || same(own, id);
        if (under) {
            into.add(own);
        }
        Object kids = c.containsKey("subclass") ? c.get("subclass") : c.get("children");
        if (kids instanceof List) {
            for (Object k : (List<?>) kids) {
                categoryIds((Map<String, Object>) k, id, under, into);
            }
        }
    }

    /** The catalogue of an online book as a tree of nodes built from its chapters. */
    static List<Map<String, Object>> mulu(LocalServer s, Object bookId, int parent) {
        return s.rows("chapters", "bookId", bookId, "parentId", parent).stream().map(c -> m("id", text(c.get("pkid")),
                "parentId", text(parent), "label", c.get("title"), "isLocked", Boolean.TRUE.equals(c.get("locked")),
                "isExpanded", false, "children", mulu(s, bookId, num(c.get("pkid"))))).collect(Collectors.toList());
    }

    static String muluHtml(LocalServer s, Object bookId) {
        return s.rows("chapters", "bookId", bookId).stream().map(c -> "<p>" + c.get("title") + "</p>")
                .collect(Collectors.joining());
    }

    /** Builds each downloadable book's EPUB file from its chapters. */
    static void seedFiles(LocalServer s) throws Exception {
        for (Map<String, Object> b : s.table("books")) {
            if (num(b.get("bookType")) != 3) {
                String path = "uploads/books/book" + b.get("id") + ".epub";
                s.files().put(path, epub(s, b));
                b.put("fileUrl", path);
            }
        }
        Resources.seedFiles(s);
    }

    private static byte[] epub(LocalServer s, Map<String, Object> b) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mime);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder items = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
            int n = 0;
            for (Map<String, Object> c : s.rows("chapters", "bookId", b.get("id"))) {
                n++;
                put(zip, "OEBPS/c" + n + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + "<head><title>" + c.get("title") + "</title></head><body><h2>" + c.get("title") + "</h2><p>"
                        + text(c.get("content")) + "</p></body></html>");
                items.append("<item id=\"c").append(n).append("\" href=\"c").append(n).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(n).append("\"/>");
                nav.append("<navPoint id=\"n").append(n).append("\" playOrder=\"").append(n).append("\"><navLabel><text>")
                        .append(c.get("title")).append("</text></navLabel><content src=\"c").append(n).append(".xhtml\"/></navPoint>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>"
                    + b.get("title") + "</dc:title><dc:creator>" + b.get("author") + "</dc:creator><dc:language>zh</dc:language>"
                    + "<dc:identifier id=\"id\">" + b.get("shuhao") + "</dc:identifier></metadata><manifest>" + items
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\">"
                    + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                    + "version=\"2005-1\"><head/><docTitle><text>" + b.get("title") + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
