/*
 * Declares a model value that holds a nullable boolean and has a chaining setter.
 */
package pcm

interface BooleanValue : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var value: Boolean?
     fun withValue(p: Boolean):BooleanValue
}
