/*
 * Five constant tables of integer attribute identifiers, one per group of settings; within each
 * table the values run in ascending order, and one identifier appears in both the theme and layout
 * tables.
 */
package resources;

public abstract class AttributeIds {
    public static final int[] themeAttrs = {16843173, 16843551, 16844359, 2130968622, 2130969187};
    public static final int[] dialogAttrs = {2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091};
    public static final int[] widgetAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969083, 2130969092, 2130969093, 2130969094, 2130969783};
    public static final int[] textAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] layoutAttrs = {16843173, 16844052};
}
