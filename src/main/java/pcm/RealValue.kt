/*
 * Declares a model value that holds a nullable double and has a chaining setter.
 */
package pcm

interface RealValue : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var value: Double?
     fun withValue(p: Double):RealValue
}
