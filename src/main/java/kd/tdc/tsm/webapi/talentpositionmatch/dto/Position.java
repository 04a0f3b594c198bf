/*
 * Describes a position as listed by the /positions endpoint: its identity, organization name, duty
 * text, tags and a popular flag.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

import java.util.List;

/**
 * 岗位
 */
public class Position {
    /** 岗位ID */
    private String id;
    /** 名称 */
    private String name;
    /** 编号 */
    private String number;
    /** 所属组织 */
    private String orgName;
    /** 岗位职责 */
    private String responsibility;
    /** 标签列表 */
    private List<String> tags;
    /** 是否热门推荐 */
    private boolean popular;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * The duty text is stored raw, and numbered items are not split here.
     */
    public String getResponsibility() {
        return responsibility;
    }

    public void setResponsibility(String responsibility) {
        this.responsibility = responsibility;
    }

    /**
     * The tag list may be null if it was never set. It is stored by reference, not copied.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * popular is primitive, so a position whose flag was never set reads as not popular.
     */
    public boolean isPopular() {
        return popular;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }
}
