/*
 * Carries a book's detail fields, including price, purchase and collection flags, category ids and
 * a list of resource entries. The class extends Gson's TypeAdapter, but write emits nothing and
 * read returns null without consuming any input from the reader.
 */
package com.melvavio.htreader.bookmarket;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class BookDetail extends TypeAdapter<Object> {

    public int id;
    public String title;
    public String author;
    public String publisher;
    public String shuhao;
    public String info;
    public String litpic;
    public String teacherIntroduction;
    public String base_fileUrl;
    public String fileUrl;
    public String price;//定价
    public String partnerInstitutions;
    public List<ResourceBean> resource;
    public String publisher_info;//出版信息
    public String share_url;
    public int collectStatus;//收藏状态
    public int isBuy;//是否购买
    public int bookType;//书籍类型
    public int bookCategoryId;//书籍分类id
    public int bookStatus;
    /**
     * One resource entry, made up of a name and a number.
     */
    public static class ResourceBean {

        public int num;
        public String name;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {

    }

    /**
     * Returns null without touching the reader, so anything using this adapter to parse gets no
     * object back.
     */
    @Override
    public Object read(JsonReader in) throws IOException {
        return null;
    }
}
