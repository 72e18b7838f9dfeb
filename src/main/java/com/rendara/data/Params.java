/*
 * Carries request arguments as plain fields for Gson to serialize, with @Since marking the version
 * each field joined. A Gson built with setVersion below a field's mark leaves that field out,
 * while unmarked fields such as sn, hardware and version are always written. Most strings start as
 * empty text, so they are sent as "" even when unused. card_pwd, id, item_uuid and app_id start
 * null instead, and under Gson's default of skipping nulls they appear only once set. The orderby
 * and conditions lists are built up one item at a time through addOrderBy and addCondition.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:参数集
 */
public class Params {
    public String sn = "";

    @Since(1.2)
    public String client_id = "";
    @Since(1.2)
    public String password = "";
    @Since(1.0)
    public String device_id = "";
    @Since(1.3)
    public String token = "";
    @Since(1.4)
    public String card_sn = "";
    @Since(1.4)
    public String card_pwd;
    public String hardware = "";

    public String version = "";
    @Since(1.5)
    public String id;
    @Since(1.5)
    public String get = "";
    @Since(1.5)
    public String item_uuid;
    /**
     * page, number and category are ints that default to 0, so they are written as 0 when never
     * set and have no null to mark them as unset.
     */
    @Since(1.5)
    public int page;
    @Since(1.5)
    public int number;
    @Since(1.5)
    public int category;
    /**
     * Starts with no list and has no adder, so it stays null unless setTag_ids supplies one; the
     * list given is stored as that same reference.
     */
    @Since(1.5)
    public List<Integer> tag_ids;
    @Since(1.5)
    public String title = "";
    @Since(1.5)
    public String letter = "";
    /**
     * This list has no getter or setter here and only grows through addOrderBy.
     */
    @Since(1.5)
    public List<OrderbyItem> orderby;
    @Since(1.5)
    public String order = "";
    @Since(1.5)
    public List<ConditionsItem> conditions;
    @Since(1.5)
    public String area = "";
    @Since(1.5)
    public String language = "";
    @Since(1.5)
    public String year = "";
    @Since(1.6)
    public String app_id;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCard_sn() {
        return card_sn;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public String getCard_pwd() {
        return card_pwd;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGet() {
        return get;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public String getItem_uuid() {
        return item_uuid;
    }

    public void setItem_uuid(String item_uuid) {
        this.item_uuid = item_uuid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public List<Integer> getTag_ids() {
        return tag_ids;
    }

    public void setTag_ids(List<Integer> tag_ids) {
        this.tag_ids = tag_ids;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * Ignores null items and creates the list on first use, so orderby stays null, and absent from
     * output, until a real item is added; the same item added twice is appended twice.
     */
    public void addOrderBy(OrderbyItem itm) {
        if (itm == null) return;

        if (orderby == null) orderby = new ArrayList<>();
        orderby.add(itm);
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Works like addOrderBy: null is dropped, the list is made on the first add, and duplicates
     * are kept.
     */
    public void addCondition(ConditionsItem item) {
        if (item == null) return;

        if (conditions == null) conditions = new ArrayList<>();
        conditions.add(item);
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    @Override
    public String toString() {
        // Reports only the five identity fields, not the query or paging ones.
        return String.format("[Params: sn=%s client_id=%s password=%s device_id=%s token=%s]",
                sn, client_id, password, device_id, token);
    }
}
