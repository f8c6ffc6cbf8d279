/*
 * A singleton holding shared strings and values: error message texts, a default for each primitive
 * type, and the qualified names of model classes with the names of their references and
 * attributes. Every entry is a plain val rather than a const val, so it is read through the object
 * at run time and cannot serve as an annotation argument.
 */
package pcm.util

object Constants {
    // Exceptions and their messages
    val UNKNOWN_MUTATION_TYPE_EXCEPTION: String = "Unknown mutation type: "
    val READ_ONLY_EXCEPTION: String = "This model is ReadOnly. Elements are not modifiable."
    val LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION: String = "The list in parameter of the setter cannot be null. Use removeAll to empty a collection."
    val ELEMENT_HAS_NO_KEY_IN_COLLECTION: String = "Cannot set the collection, because at least one element of it has no key!"
    val EMPTY_KEY: String = "Key empty : please set the attribute key before adding the object."
    /**
     * Unlike its neighbours, this is a bare word, not a message.
     */
    val KMFQL_CONTAINED: String = "contained"

    // Default values
    val STRING_DEFAULTVAL: String = ""
    val INT_DEFAULTVAL: Int = 0
    val BOOLEAN_DEFAULTVAL: Boolean = false
    /**
     * The other defaults are zero, false or empty, but this one is a letter rather than the null
     * character.
     */
    val CHAR_DEFAULTVAL: Char = 'a'
    /**
     * A bare 0 compiles here, and for Long and Byte too, because the declared type fixes the type
     * of the integer literal.
     */
    val SHORT_DEFAULTVAL: Short = 0
    val LONG_DEFAULTVAL: Long = 0
    val DOUBLE_DEFAULTVAL: Double = 0.0
    val FLOAT_DEFAULTVAL: Float = 0.0F
    val BYTE_DEFAULTVAL: Byte = 0

    // Meta-class, reference and attribute names
    val pcm_DateValue: String = "pcm.DateValue"
    /**
     * Prefixes mark the kind of name: pcm_ for "pcm."-qualified classes, java_lang_ for boxed JVM
     * types, ref_ for references, att_ for attributes.
     */
    val pcm_NotApplicable: String = "pcm.NotApplicable"
    val pcm_NotAvailable: String = "pcm.NotAvailable"
    val ref_products: String = "products"
    val pcm_Unit: String = "pcm.Unit"
    val java_lang_Double: String = "java.lang.Double"
    val ref_subvalues: String = "subvalues"
    val pcm_Value: String = "pcm.Value"
    val pcm_Multiple: String = "pcm.Multiple"
    val java_lang_Integer: String = "java.lang.Integer"
    val pcm_Partial: String = "pcm.Partial"
    val ref_interpretation: String = "interpretation"
    val att_name: String = "name"
    val ref_condition: String = "condition"
    val pcm_PCM: String = "pcm.PCM"
    val pcm_BooleanValue: String = "pcm.BooleanValue"
    val java_lang_Boolean: String = "java.lang.Boolean"
    val att_content: String = "content"
    val ref_feature: String = "feature"
    val java_lang_String: String = "java.lang.String"
    val pcm_Version: String = "pcm.Version"
    val att_unit: String = "unit"
    val ref_subFeatures: String = "subFeatures"
    val pcm_Cell: String = "pcm.Cell"
    /**
     * Same string as att_value, so a lookup by name alone cannot tell this reference from that
     * attribute.
     */
    val ref_value: String = "value"
    val att_rawContent: String = "rawContent"
    val pcm_Feature: String = "pcm.Feature"
    val pcm_FeatureGroup: String = "pcm.FeatureGroup"
    val pcm_Product: String = "pcm.Product"
    val ref_parentGroup: String = "parentGroup"
    val pcm_RealValue: String = "pcm.RealValue"
    val att_value: String = "value"
    val pcm_Conditional: String = "pcm.Conditional"
    val pcm_Dimension: String = "pcm.Dimension"
    val ref_cells: String = "cells"
    val pcm_StringValue: String = "pcm.StringValue"
    val att_generated_KMF_ID: String = "generated_KMF_ID"
    val pcm_AbstractFeature: String = "pcm.AbstractFeature"
    val pcm_IntegerValue: String = "pcm.IntegerValue"
    val ref_features: String = "features"
    /**
     * Differs from ref_products only by the final s, so exact-match lookups keep the two apart.
     */
    val ref_product: String = "product"
}
