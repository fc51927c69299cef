package com.branonor.smartRoomUtilities.xml;

import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusBooleanComponent;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusEnumComponent;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusNumericComponent;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.units.BUnit;

/**
 * A property of the XML schema: one slot of a device template. A property holds either a value
 * (leaf) or nested child properties, and can carry attributes such as the "nr" of a heat area.
 * min, max and precision stay null until they are set, so only the given ones become facets.
 */
public class OasXmlProperty extends OasXmlObject implements Cloneable {
    /**
     * Each field stays null or false until its setter runs; the constructor sets only name, lvl
     * and tag.
     */
    private String name = null;
    private String lvl = null;
    private String tag = null;
    private String type = null;
    private String defaultValue = null;
    /**
     * Boxed, so an unset bound (null) differs from a bound of 0.
     */
    private Integer min = null;
    private Integer max = null;
    private String unit = null;
    private Integer precision = null;
    private String trueText = null;
    private String falseText = null;
    private String range = null;
    private boolean isSummary = false;
    private boolean isHidden = false;
    private boolean isReadOnly = false;
    private boolean isPermanent = false;
    private List<OasXmlObject> children = null;
    private List<OasXmlAttribute> attributes = null;

    private static final String TYPE_INT = "int";
    private static final String TYPE_REAL = "real";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_ENUM = "enum";
    private static final String TYPE_BSTRING = "BString";
    private static final String TYPE_BTIME = "BTime";
    private static final String TYPE_BDATE = "BDate";
    private static final String TYPE_NUMERIC_COMPONENT = "numericComponent";
    private static final String TYPE_BOOLEAN_COMPONENT = "booleanComponent";
    private static final String TYPE_ENUM_COMPONENT = "enumComponent";

    /**
     * Both lists start empty. This class never sets them to null, since setChildren replaces null
     * with an empty list.
     */
    public OasXmlProperty(String name, String lvl, String tag) {
        this.setName(name);
        this.setLvl(lvl);
        this.setTag(tag);
        this.children = new ArrayList<OasXmlObject>();
        this.attributes = new ArrayList<OasXmlAttribute>();
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLvl() {
        return this.lvl;
    }

    public void setLvl(String lvl) {
        this.lvl = lvl;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * setMin(0) still adds a MIN facet of 0, unlike never calling it.
     */
    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setTrueText(String trueText) {
        this.trueText = trueText;
    }

    public void setFalseText(String falseText) {
        this.falseText = falseText;
    }

    /**
     * The name of the enum (see OasXmlEnum) that gives the range of an enum property.
     */
    public String getRange() {
        return this.range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    /**
     * A null argument throws on unboxing into the primitive field, as in OasXmlGroup.
     */
    public void setIsSummary(Boolean isSummary) {
        this.isSummary = isSummary;
    }

    public void setIsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
    }

    public void setIsReadOnly(Boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public void setIsPermanent(Boolean isPermanent) {
        this.isPermanent = isPermanent;
    }

    /**
     * Duplicates are kept; remove drops the first equal child only.
     */
    public boolean add(OasXmlObject child) {
        return this.children.add(child);
    }

    /**
     * A null list throws NullPointerException from addAll.
     */
    public boolean add(List<OasXmlObject> children) {
        return this.children.addAll(children);
    }

    public boolean remove(OasXmlObject child) {
        return this.children.remove(child);
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

    /**
     * Never null. The list itself is returned, so changes to it change this property.
     */
    public List<OasXmlObject> getChildren() {
        return this.children;
    }

    /**
     * The given list is stored as is; null is replaced by an empty list.
     */
    public void setChildren(List<OasXmlObject> list) {
        this.children = (list != null) ? list : new ArrayList<OasXmlObject>();
    }

    /**
     * Appended as is, so two attributes can share a name. setAttribute then changes only the first
     * of them. A null list throws.
     */
    public boolean addAttributes(List<OasXmlAttribute> attributeList) {
        return this.attributes.addAll(attributeList);
    }

    public boolean hasAttributes() {
        return !this.attributes.isEmpty();
    }

    /**
     * Never null. The list itself is returned, so callers may clear it or add to it.
     */
    public List<OasXmlAttribute> getAttributes() {
        return this.attributes;
    }

    /**
     * Sets the value of the first attribute with that name. An attribute that does not exist yet
     * is added with type "int", which is what the schema parser sets this way ("nr",
     * "shiftingtime").
     */
    public void setAttribute(String name, String value) {
        for (OasXmlAttribute attribute : this.attributes) {
            // Attributes without a name are skipped, and a null name never matches, so it is
            // always added.
            if (attribute.getName() != null && attribute.getName().equals(name)) {
                attribute.setValue(value);
                return;
            }
        }
        // E.g. setAttribute("nr", "3") on a property without nr adds nr=3 of type int; a second
        // call with "4" changes that same attribute to 4.
        this.attributes.add(new OasXmlAttribute(name, TYPE_INT, value));
    }

    /**
     * The slot flags from isSummary, isHidden and isReadOnly.
     */
    public int getPropertyFlags() {
        // isPermanent adds no flag here.
        int flags = 0;
        if (this.isSummary) {
            flags |= Flags.SUMMARY;
        }
        if (this.isHidden) {
            flags |= Flags.HIDDEN;
        }
        if (this.isReadOnly) {
            flags |= Flags.READONLY;
        }
        return flags;
    }

    /**
     * Always holds isSmartRoomSlot = true, which is how the device finds its slots again, plus
     * min, max, precision, units, trueText and falseText where the schema gives them. The enum
     * range is not a facet here: it needs the enum definitions, which only getPropertyValue
     * receives, and the enum value carries the range itself.
     */
    public BFacets getPropertyFacets() {
        // Each make returns new facets with one more key, so the SR slot facet is always present
        // and the order of the others doesn't matter.
        BFacets facets = BFacets.make(OasSmartRoomConstants.FACET_NAME_SR_SLOT, true);

        if (this.min != null) {
            facets = BFacets.make(facets, BFacets.MIN, BInteger.make(this.min));
        }
        if (this.max != null) {
            facets = BFacets.make(facets, BFacets.MAX, BInteger.make(this.max));
        }
        if (this.precision != null) {
            facets = BFacets.make(facets, BFacets.PRECISION, BInteger.make(this.precision));
        }
        if (this.unit != null) {
            facets = BFacets.make(facets, BFacets.UNITS, BUnit.getUnit(this.unit));
        }
        if (this.trueText != null) {
            facets = BFacets.make(facets, BFacets.TRUE_TEXT, BString.make(this.trueText));
        }
        if (this.falseText != null) {
            facets = BFacets.make(facets, BFacets.FALSE_TEXT, BString.make(this.falseText));
        }
        return facets;
    }

    /**
     * The initial slot value for type, built from defaultValue. Unparsable numbers give 0. An
     * enum takes its range from the enum in the list named like range, or BEnumRange.NULL when
     * there is none. A missing or unknown type gives null.
     */
    public BValue getPropertyValue(List<OasXmlEnum> enums) {
        if (this.type == null) {
            return null;
        }

        BStatus initialStatus = BStatus.ok;

        // int and real both become a double without rounding, so an int default of "21.5" gives
        // 21.5. A null default gives 0.
        if (this.type.equals(TYPE_INT) || this.type.equals(TYPE_REAL)) {
            return new BStatusNumeric(parseDouble(this.defaultValue), initialStatus);
        } else if (this.type.equals(TYPE_BOOLEAN)) {
            // "1" and "true" (any case) give true, anything else false.
            boolean value = this.defaultValue != null
                    && (this.defaultValue.trim().equals("1") || this.defaultValue.trim().equalsIgnoreCase("true"));
            return new BStatusBoolean(value, initialStatus);
        } else if (this.type.equals(TYPE_ENUM)) {
            // Only whole numbers count here: "3" gives ordinal 3, but "3.0" gives 0.
            BDynamicEnum value = BDynamicEnum.make(parseInt(this.defaultValue), getEnumRange(enums));
            return new BStatusEnum(value, initialStatus);
        } else if (this.type.equals(TYPE_BSTRING)) {
            String value = (this.defaultValue != null) ? this.defaultValue : "";
            return new BStatusString(value, initialStatus);
        } else if (this.type.equals(TYPE_BTIME)) {
            // "07:30" gives 07:30:00, and "07:30:15" also gives 07:30:00. "7" gives BTime.DEFAULT
            // because there is no second part.
            return parseTime(this.defaultValue);
        } else if (this.type.equals(TYPE_BDATE)) {
            // defaultValue is not read; a BDate always starts at 0 ms since the epoch.
            return BAbsTime.make(0);
        } else if (this.type.equals(TYPE_NUMERIC_COMPONENT)) {
            // A new component on every call, so each slot gets its own instance.
            return new BOasSmartRoomStatusNumericComponent();
        } else if (this.type.equals(TYPE_BOOLEAN_COMPONENT)) {
            return new BOasSmartRoomStatusBooleanComponent();
        } else if (this.type.equals(TYPE_ENUM_COMPONENT)) {
            // The read and write values carry the range, because doRead keeps the range of the
            // current read value. Both stay null and stale until the first read.
            BEnumRange enumRange = getEnumRange(enums);
            BOasSmartRoomStatusEnumComponent component = new BOasSmartRoomStatusEnumComponent();
            component.setReadValue(new BStatusEnum(BDynamicEnum.make(0, enumRange), BStatus.make(BStatus.NULL | BStatus.STALE)));
            component.setWriteValue(new BStatusEnum(BDynamicEnum.make(0, enumRange), BStatus.make(BStatus.NULL | BStatus.STALE)));
            return component;
        }
        // Type names are compared case-sensitively, so "Int" gives null.
        return null;
    }

    /**
     * Logs this property with its attributes and the names of its children.
     */
    public void displayProperty() {
        // The facets are built anew here, not cached.
        StringBuilder text = new StringBuilder("property name " + this.name + " lvl " + this.lvl + " tag " + this.tag
                + " type " + this.type + " defaultValue " + this.defaultValue + " range " + this.range
                + " flags " + getPropertyFlags() + " facets " + getPropertyFacets());
        for (OasXmlAttribute attribute : this.attributes) {
            text.append(" attribute ").append(attribute.getName()).append('=').append(attribute.getValue());
        }
        for (OasXmlObject child : this.children) {
            text.append(" child ").append(child.getName());
        }
        OasSchemaParser.LOG.info(text.toString());
    }

    /**
     * A deep copy: the children and attributes are cloned too, so renaming or renumbering the
     * clone (as the schema parser does for each slot) never changes the shared definition.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException  {
        // super.clone shares the scalar fields. These are Strings, Integers and booleans, which
        // cannot change, so only the two lists need copying.
        OasXmlProperty clone = (OasXmlProperty) super.clone();

        List<OasXmlObject> childrenClone = new ArrayList<OasXmlObject>();
        for (OasXmlObject child : this.children) {
            childrenClone.add((OasXmlObject) child.clone());
        }
        clone.children = childrenClone;

        List<OasXmlAttribute> attributesClone = new ArrayList<OasXmlAttribute>();
        for (OasXmlAttribute attribute : this.attributes) {
            attributesClone.add((OasXmlAttribute) attribute.clone());
        }
        clone.attributes = attributesClone;

        return clone;
    }

    private BEnumRange getEnumRange(List<OasXmlEnum> enums) {
        // The first enum with an exactly equal name wins.
        if (this.range != null && enums != null) {
            for (OasXmlEnum xmlEnum : enums) {
                if (this.range.equals(xmlEnum.getName())) {
                    return BEnumRange.make(xmlEnum.getOrdinals(), xmlEnum.getValues());
                }
            }
        }
        if (OasSchemaParser.LOG.isLoggable(Level.FINE)) {
            OasSchemaParser.LOG.fine("OasXmlProperty.getEnumRange " + this.name + " no enum found for range " + this.range);
        }
        return BEnumRange.NULL;
    }

    private static double parseDouble(String value) {
        try {
            // null throws inside the try and gives 0, as does "abc"; " 20.5 " gives 20.5.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            // null or not a number
            return 0;
        }
    }

    private static int parseInt(String value) {
        try {
            // Unlike OasXmlParser.parseInt, "3.0" gives 0 here, not 3.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "HH:MM" gives that time with 0 seconds; anything else BTime.DEFAULT.
     */
    private static BValue parseTime(String value) {
        try {
            String[] parts = value.trim().split(":");
            return BTime.make(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), 0);
        } catch (Exception e) {
            return BTime.DEFAULT;
        }
    }
}
