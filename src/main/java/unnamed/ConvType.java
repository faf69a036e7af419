/*
 * App-side conversation kinds that ConvConverter maps SDK types onto.
 */
package unnamed;

public enum ConvType {
    CONV_TYPE_UNKNOW,
    CONV_TYPE_SINGLE,
    CONV_TYPE_GROUP
}
