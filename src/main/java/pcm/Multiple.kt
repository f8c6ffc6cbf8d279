/*
 * Declares a value made of a list of sub-values. Chaining methods add one or many, remove one or
 * clear the list, and a lookup finds a sub-value by an id string.
 */
package pcm

interface Multiple : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var subvalues: List<pcm.Value>
     fun addSubvalues(subvalues: pcm.Value): Multiple
     fun addAllSubvalues(subvalues: List<pcm.Value>): Multiple
     fun removeSubvalues(subvalues: pcm.Value): Multiple
     fun removeAllSubvalues():Multiple
     fun findSubvaluesByID(key: String): pcm.Value?
}
