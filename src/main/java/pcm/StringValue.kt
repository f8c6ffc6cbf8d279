/*
 * Declares a model value that holds nullable text and has a chaining setter.
 */
package pcm

interface StringValue : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var value: String?
     fun withValue(p: String):StringValue
}
