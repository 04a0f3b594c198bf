/*
 * Describes a skill by its ID, name, type and description. PositionInsight's skill lists use this
 * class.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 技能
 */
public class Skill {
    /** 技能ID */
    private String id;
    /** 名称 */
    private String name;
    /** 类型 */
    private String type;
    /** 描述 */
    private String description;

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

    /**
     * The type is free text, and no fixed set of values is enforced here.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
