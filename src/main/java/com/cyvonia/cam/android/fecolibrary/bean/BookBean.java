package com.cyvonia.cam.android.fecolibrary.bean;

import java.io.Serializable;

/**
 * 图书（书目信息与借阅记录）
 */
public class BookBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String author;
    private String translator;
    private String publisher;
    private String pubdate;
    private String isbn;
    private String category;
    private String tags;
    private String image;
    private String address;
    private int inventory;
    private int state;
    private long borrowdate;
    private long returndate;
    private int expired;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTranslator(String translator) {
        this.translator = translator;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getBorrowdate() {
        return borrowdate;
    }

    public void setBorrowdate(long borrowdate) {
        this.borrowdate = borrowdate;
    }

    public long getReturndate() {
        return returndate;
    }

    public void setReturndate(long returndate) {
        this.returndate = returndate;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }
}
