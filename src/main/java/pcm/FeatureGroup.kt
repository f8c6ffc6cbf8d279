/*
 * Declares a feature that holds a list of sub-features. Chaining methods add one or many, remove
 * one or clear the list, and a lookup finds a sub-feature by an id string.
 */
package pcm

interface FeatureGroup : org.kevoree.modeling.api.KMFContainer, pcm.AbstractFeature {
     var subFeatures: List<pcm.AbstractFeature>
     fun addSubFeatures(subFeatures: pcm.AbstractFeature): FeatureGroup
     fun addAllSubFeatures(subFeatures: List<pcm.AbstractFeature>): FeatureGroup
     fun removeSubFeatures(subFeatures: pcm.AbstractFeature): FeatureGroup
     fun removeAllSubFeatures():FeatureGroup
     fun findSubFeaturesByID(key: String): pcm.AbstractFeature?
}
